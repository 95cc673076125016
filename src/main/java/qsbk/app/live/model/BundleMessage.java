/*
 * Wraps a BundleInfo payload behind getters that each have their own fallback when m is missing:
 * null for id, name and path, an empty string for md5, and 0 for time.
 */
package qsbk.app.live.model;

/**
 * 后台配置的资源加载信息对象
 */
public final class BundleMessage extends LiveMessage {

    /*pk惩罚图*/
    public static final int TYPE_PK_PUNISH = 2;

    public BundleInfo m;

    public final Integer getBundleId() {
        return m != null ? Integer.valueOf(m.sid) : null;
    }

    public final String getBundleMd5() {
        return m != null ? m.md5 : "";
    }

    public final String getBundleName() {
        return m != null ? m.name : null;
    }

    public final String getBundlePath() {
        return m != null ? m.dwn : null;
    }

    public final long getBundleTime() {
        return m != null ? m.t : 0;
    }

    /**
     * Returns -1 when m is missing, so isPkPunishPic is then false rather than failing.
     */
    public final int getBundleType() {
        return m != null ? m.tp : -1;
    }

    public boolean isPkPunishPic(){
        return getBundleType() == TYPE_PK_PUNISH;
    }

    @Override
    public final BundleInfo getLiveMessageContent() {
        return m;
    }
}
