/*
 * Live message over a MoneyContent exposing the gift id, money amount, background image, image
 * resource and an md5 string, each with a default when no payload exists.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class MoneyMessage extends LiveMessage {

    public MoneyContent m;

    public long getGiftId(){
        if (m != null) {
            return m.gd;
        }

        return 0;
    }

    public float getMoney(){
        if (m != null) {
            // mn is stored as hundredths: 250 gives 2.5, and dividing by the float 100f keeps the
            // fraction instead of truncating.
            return m.mn / 100f;
        }

        return 0L;
    }

    public String getBackgroundImage(){
        if (m != null) {
            return m.b;
        }

        return null;
    }

    public String getImageResource(){
        if (m != null) {
            return m.r;
        }

        return null;
    }

    public String getImageMd5(){
        if (m != null) {
            return m.m;
        }

        return "";
    }

    @JsonIgnore
    @Override
    public MoneyContent getLiveMessageContent() {
        return m;
    }
}
