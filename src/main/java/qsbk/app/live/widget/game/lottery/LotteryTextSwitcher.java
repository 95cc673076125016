/*
 * Shows one lottery result at a time as a line of text, built from a JSON array of entries with
 * short keys. setTexts stores the array and resets currentPos, then asks the base switcher to
 * refresh. The getTextsSize and textDisp overrides give the entry count and render the entry at
 * currentPos, with the prize part colored.
 */
package qsbk.app.live.widget.game.lottery;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.core.util.AppHelper;
import qsbk.app.live.R;
import qsbk.app.live.widget.AdvanceTextSwitcher;

public class LotteryTextSwitcher extends AdvanceTextSwitcher {
    private JSONArray mTexts;

    public LotteryTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getTextsSize() {
        // A null array counts as zero entries.
        return mTexts != null ? mTexts.length() : 0;
    }

    public void setTexts(JSONArray texts) {
        // A null argument keeps the previous array and position, but the display is still
        // refreshed.
        if (texts != null) {
            mTexts = texts;
            currentPos = 0;
        }
        updateDisp();
    }

    @Override
    protected void textDisp() {
        if (null == mTexts) return;
        JSONObject obj = mTexts.optJSONObject(currentPos);

        String name = obj.optString("n");
        // A missing b defaults to 1, which picks the silver string; any other value picks gold.
        // Only a w of exactly 10 picks the ten-draw wording.
        int bag = obj.optInt("b", 1);
        int winning = obj.optInt("w", 1);
        String count = obj.optString("c");
        String diamond = obj.optString("v");
        String award = obj.optString("a");
        //昵称过长时截断，十连抽时截得更短
        if (winning != 10) {
            // Example: a 7-character "ABCDEFG" becomes "ABCD…"; with w of 10, the 5-character
            // "ABCDE" becomes "AB…".
            if (name.length() > 6) {
                name = name.substring(0, 4) + "…";
            }
        } else {
            if (name.length() > 4) {
                name = name.substring(0, 2) + "…";
            }
        }

        StringBuilder str = new StringBuilder();
        str.append(name);
        str.append(AppHelper.getString( bag==1 ? R.string.game_lottery_silver:R.string.game_lottery_gold));
        str.append(AppHelper.getString(winning==10 ? R.string.game_lottery_ten_open: R.string.game_lottery_single_open));
        str.append(" ");
        // start marks where the prize text begins, so the color span covers only the prize and not
        // the name or draw wording.
        int start = str.length();

        // A non-empty a gives "award x count"; otherwise the text falls back to the v amount plus
        // the diamond label.
        if (!TextUtils.isEmpty(award)) {
            str.append(award);
            str.append("x");
            str.append(count);
        } else {
            str.append(diamond);
            str.append(AppHelper.getString(R.string.live_diamond));
        }
        int end = str.length();
        SpannableString ss = new SpannableString(str.toString());
        // SPAN_EXCLUSIVE_INCLUSIVE means text inserted at the end of the span would also take the
        // color.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF254")), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        setText(ss);

    }


}
