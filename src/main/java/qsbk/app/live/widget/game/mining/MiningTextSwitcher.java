/*
 * Shows one mining notice at a time as user name, the "dig out" text, then prize name x count,
 * with the prize part colored. MiningGameView passes in the silver or gold record list, and this
 * override of textDisp renders the entry at currentPos.
 */
package qsbk.app.live.widget.game.mining;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import qsbk.app.core.util.AppHelper;
import qsbk.app.live.R;
import qsbk.app.live.widget.AdvanceTextSwitcher;

public class MiningTextSwitcher extends AdvanceTextSwitcher {
    public MiningTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void textDisp() {
        if (mTexts != null && (currentPos < mTexts.size())) {
            // The cast expects the list to hold MiningRecord entries. A position past the end, a
            // null record or a null name leaves the current text in place.
            MiningRecords.MiningRecord record = (MiningRecords.MiningRecord) mTexts.get(currentPos);
            if (record != null && record.un != null) {
                String userName = record.un;
                // Names longer than 6 characters are cut to their first 4 plus an ellipsis, so
                // "abcdefgh" becomes "abcd…". Names of 6 or fewer stay whole.
                if (record.un.length() > 6) {
                    userName = record.un.substring(0, 4) + "…";
                }

                // xxx 挖出了 xxx
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(userName)
                        .append(AppHelper.getString(R.string.live_game_mining_dig_out))
                        .append(" ").append(record.gn).append("x").append(record.gc);

                // lastIndexOf finds the space added before the prize name, or a later space inside
                // gn, so the color covers from there to the end; with EXCLUSIVE_INCLUSIVE, text
                // added at the end would take the color too.
                int start = stringBuilder.lastIndexOf(" ");
                int end = stringBuilder.length();
                SpannableString spannableString = new SpannableString(stringBuilder.toString());
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF254")),
                        start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                setText(spannableString);
            }
        } // if
    }
}
