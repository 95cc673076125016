/*
 * Draws dashed white outlines around screen areas highlighted by a guide overlay, and sends guide
 * interaction events to the stat service. Each drawing method copies the given rect, grows it by
 * the margin on every side, and strokes it with a freshly built paint. The rounded-rect overloads
 * pass down to the four-argument version, which uses a default corner radius of 10 dp. The
 * gift-guide stat methods ask GuideManager for the current round and send one event with step,
 * mode and action, while the other guides send only the action.
 */
package qsbk.app.live.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ScreenUtils;

public final class GuideUtils {

    /**
     * Values sent as GuideMode, chosen from the strongGuide flag.
     */
    public static final String MODE_STRONG = "Strong";
    public static final String MODE_WEAK = "Weak";
    /**
     * Values callers pass as the userAction parameter.
     */
    public static final String ACTION_CLICK = "click";
    public static final String ACTION_ENTER = "enter";
    public static final String ACTION_SHOW = "show";

    /**
     * The rect is copied so the caller's bounds are not changed. The circle sits at the centre of
     * the grown rect with a radius of half its shorter side. For example, a 100x60 rect with
     * margin 10 becomes 120x80, giving a radius of 40.
     */
    public static void drawCircleHighlight(Canvas canvas, RectF rectF, int margin) {
        rectF = new RectF(rectF);
        rectF.left -= margin;
        rectF.right += margin;
        rectF.top -= margin;
        rectF.bottom += margin;

        // cX and cY are half-sizes, not coordinates; the centre is found by adding them to left
        // and top.
        float cX = rectF.width() * 1.0f / 2;
        float cY = rectF.height() * 1.0f / 2;
        float radius = Math.min(cX, cY);
        canvas.drawCircle(rectF.left + cX, rectF.top + cY, radius, generatePaint());
    }

    public static void drawHighlight(Canvas canvas, RectF rectF) {
        drawHighlight(canvas, rectF, 0);
    }

    /**
     * A new paint is built on every draw: a 2 dp stroke with dashes of 8 dp on and 2 dp off,
     * starting at phase 0.
     */
    private static Paint generatePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ScreenUtils.dp2Px(2));
        paint.setPathEffect(new DashPathEffect(new float[]{ScreenUtils.dp2Px(8), ScreenUtils.dp2Px(2)}, 0));
        return paint;
    }

    public static void statGiftGuideOfChoose(Context context,boolean strongGuide, String action) {
        // The round depends on whether the strong or weak guide is active, and is sent as
        // guideToStep.
        int round = GuideManager.getGiftGuideRound(context,strongGuide);
        statGuideGift("GuideToSelectGift", round, strongGuide ? MODE_STRONG : MODE_WEAK, action);
    }

    public static void statGiftGuideOfGet(Context context,boolean strongGuide, String action) {
        int round = GuideManager.getGiftGuideRound(context,strongGuide);
        statGuideGift("GuideToGetGift", round, strongGuide ? MODE_STRONG : MODE_WEAK, action);
    }

    public static void statGiftGuideOfSend(Context context,boolean strongGuide, String action) {
        int round = GuideManager.getGiftGuideRound(context,strongGuide);
        statGuideGift("GuideToSendGift", round, strongGuide ? MODE_STRONG : MODE_WEAK, action);
    }

    private static void statGuideGift(String event, int step, String mode, String action) {
        // The capacity of 3 matches the three parameters put below.
        Map<String, String> params = new HashMap<>(3);
        params.put("guideToStep", step + "");
        params.put("GuideMode", mode);
        params.put("userAction", action);
        AppHelper.getStatService().onEvent(event, new JSONObject(params));
    }

    public static void stateDateGuide(boolean callModeF, String action) {
        Map<String, String> params = new HashMap<>(2);
        // A true callModeF is reported as f and false as p.
        params.put("CallMode", callModeF ? "f" : "p");
        params.put("userAction", action);
        AppHelper.getStatService().onEvent("GuideToCall", new JSONObject(params));
    }

    public static void stateLiveRoomGuide(String action) {
        AppHelper.getStatService().onEvent("GuideToLiveRoom", "userAction", action);
    }

    public static void stateOneVsOneGuide(String action) {
        AppHelper.getStatService().onEvent("GuideTo1V1", "userAction", action);
    }

    public static void stateQuickChatGuide(String action) {
        AppHelper.getStatService().onEvent("GuideQuickRoomSms", "userAction", action);
    }

    public static void drawHighlight(Canvas canvas, RectF rectF, int margin) {
        // Supplies the default corner radius of 10 dp, converted to pixels.
        drawHighlight(canvas, rectF, ScreenUtils.dp2Px(10), margin);
    }

    public static void drawHighlight(Canvas canvas, RectF rectF, int radius, int margin) {
        rectF = new RectF(rectF);
        rectF.left -= margin;
        rectF.right += margin;
        rectF.top -= margin;
        rectF.bottom += margin;

        // The same radius is used for the x and y corners, in pixels.
        canvas.drawRoundRect(rectF, radius, radius, generatePaint());
    }
}
