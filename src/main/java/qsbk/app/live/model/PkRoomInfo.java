/*
 * PK room snapshot: anchor identity, cooldown, status, win time, visitor, point, a gift ranking of
 * OnlineUser entries and a mic id.
 */
package qsbk.app.live.model;

import java.util.List;

public class PkRoomInfo {
    public long room_id;
    public long AnchorId;
    public long AnchorSource;
    public String Avatar;
    public String Name;
    public int CoolDown;

    public int PKStatus;

    public long win_time;
    public long visitor;
    public long point;

    public List<OnlineUser> gift_rank;

    public int mic_id;

    public String NewbieIcon;
}
