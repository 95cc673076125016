/*
 * Top-level guard page payload that GuardTaskFragment reads from its GuardActivity: self status,
 * group-gift pack, payment info and tasks.
 */
package qsbk.app.live.ui.guard;

import java.util.List;

import qsbk.app.live.model.UserTask;

public class GuardResponse {
    public GuardSelfInfo self;
    public GuardPack pack;
    public GuardPayInfo pay_info; //支付信息
    public int intimacy;
    public List<UserTask> task_info; //任务列表
    public int count;
    public String ruleUrl;
}
