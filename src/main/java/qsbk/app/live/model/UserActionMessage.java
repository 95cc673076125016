/*
 * Live message reading the user id, level and a message string from its UserInfoContent payload m.
 */
package qsbk.app.live.model;

public class UserActionMessage extends LiveMessage {

    public UserInfoContent m;

    public long getId() {
        return m.uid;
    }

    public int getLevel() {
        return m.level;
    }

    public String getMsg() {
        return m.m;
    }

    @Override
    public UserInfoContent getLiveMessageContent() {
        return m;
    }

}
