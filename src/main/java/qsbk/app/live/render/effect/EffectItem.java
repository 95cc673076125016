package qsbk.app.live.render.effect;

/**
 * A face effect the beauty panel offers: where its bundle is downloaded from and kept, its
 * checksum, its kind (0 = no effect) and how it is shown (icon resource or picture, label).
 */
public class EffectItem {
    private final String bundleName;
    private final int resId;
    private final String path;
    private final int effectType;
    private final int maxFace;
    private final String description;
    private final String img;
    private final String md5;

    /**
     * @param bundleName the bundle's download address, which also names the download
     * @param maxFace    how many faces the effect tracks
     */
    public EffectItem(String bundleName, int resId, String path, int effectType, int maxFace, String description, String img, String md5) {
        this.bundleName = bundleName;
        this.resId = resId;
        this.path = path;
        this.effectType = effectType;
        this.maxFace = maxFace;
        this.description = description;
        this.img = img;
        this.md5 = md5;
    }

    public String bundleName() {
        return bundleName;
    }

    public String path() {
        return path;
    }

    public int effectType() {
        return effectType;
    }

    public String description() {
        return description;
    }

    public String img() {
        return img;
    }

    public String md5() {
        return md5;
    }
}
