package qsbk.app.pay.model;

/**
 * Plain holder for one withdrawal record with public fields and no validation.
 */
public class WithdrawInfo {
    public String result; // 提现结果
    public String money; // 提现金额
    public String withdraw_time; // 提现时间
    public int status; // 提现状态
}
