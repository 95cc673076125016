/*
 * Barrage live message whose content m supplies the barrage type and the key for decoration
 * lookup.
 */
package qsbk.app.live.model;

import qsbk.app.core.util.ConfigManager;

/**
 * 弹幕消息
 */
public class BarrageMessage extends LiveMessage {
    public BarrageContent m;

    @Override
    public LiveBaseContent getLiveMessageContent() {
        return m;
    }

    public String getBarrageType() {
        return m.type;
    }

    /**
     * Asks the ConfigManager singleton for decoration data keyed by m.b, so m must be non-null
     * here, as it must in getBarrageType.
     */
    public qsbk.app.core.model.CardInfo getBarrageDecorData(){
        return ConfigManager.instance().getBarrageDecorData(m.b);
    }
}
