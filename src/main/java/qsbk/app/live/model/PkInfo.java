package qsbk.app.live.model;

public class PkInfo extends LiveBaseContent{
    //PK通知消息
    public long ii;//发起方ID
    public long is;//发起方来源
    public String in;//发起方昵称
    public String ia;//发起方头像

    public long ri;//接收方ID
    public long rs;//接收方来源

    public long ir;//发起方房间ID
    public long rr;//接收方房间ID

    public int im;//发起方连麦ID
    public int rm;//接收方连麦ID

    public String c;//封面

    public int cd;//倒计时

    public int ps;//PK状态
    public int pl;//PK剩余时间

    public long r;
}
