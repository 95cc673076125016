/*
 * Guard message that returns its GuardContent through a narrower return type. getGuardCount needs
 * m to be non-null.
 */
package qsbk.app.live.model;

/**
 * 守护信息
 */
public class GuardMessage extends LiveMessage {

    public GuardContent m;

    @Override
    public GuardContent getLiveMessageContent() {
        return m;
    }

    public int getGuardCount(){
        return m.c;
    }
}
