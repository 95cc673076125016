/*
 * Switches one inflated layout between a loading spinner and a message made of icon, text and
 * action, so a list can show it in place of its rows. Every message-showing method ends in
 * setContent, which sets icon, text, colour, action and click handling together and hides the
 * spinner; show or setEmptyContent then makes the whole view visible or gone. The public entry
 * points differ only in which resources and listener they pass. showError and showIfNetworkNotWell
 * ask NetworkMonitor about the network, and showIfUserNotLogin asks the user info provider from
 * AppHelper. The line mode set by setTextOnly or setMultilineText stays in force until the other
 * one is called.
 */
package qsbk.app.core.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import qsbk.app.core.R;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.NetworkMonitor;

/**
 * What a list shows instead of its rows: a spinner while loading, or an icon, a text and a tappable
 * action when it is empty, failed, offline or needs a login.
 */
public class EmptyPlaceholderView extends LinearLayout {

    /**
     * Request code of the login opened from {@link #showIfUserNotLogin}.
     */
    public static final int REQUEST_CODE_LOGIN = 1000;

    private final ProgressBar mProgressBar;
    private final ImageView mIcon;
    private final TextView mText;
    private final TextView mAction;
    /**
     * Colour the text had straight after inflation, read before any setTextColor call; it is
     * restored whenever a caller passes colour 0.
     */
    private final int mDefaultTextColor;

    public interface OnEmptyClickListener {
        void onEmptyClick(View view);
    }

    public EmptyPlaceholderView(Context context) {
        this(context, null);
    }

    public EmptyPlaceholderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.core_empty_placeholder, this);
        mProgressBar = findViewById(R.id.empty_progress);
        mIcon = findViewById(R.id.empty_icon);
        mText = findViewById(R.id.empty_text);
        mAction = findViewById(R.id.empty_action);
        mDefaultTextColor = mText.getCurrentTextColor();
    }

    /**
     * Turning the spinner off as well means a later show() reveals the message rather than an old
     * spinner.
     */
    public void hide() {
        mProgressBar.setVisibility(GONE);
        setVisibility(GONE);
    }

    /**
     * Only the spinner is turned off here; icon, text and action keep the visibility the last
     * setContent gave them, so straight after showProgressBar this shows an empty view until
     * setContent runs.
     */
    public void show() {
        mProgressBar.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    /**
     * The message parts are hidden one by one so the spinner sits alone in the centred column.
     */
    public void showProgressBar() {
        mIcon.setVisibility(GONE);
        mText.setVisibility(GONE);
        mAction.setVisibility(GONE);
        mProgressBar.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    public boolean isShowingProgressBar() {
        // Checks the container as well as the spinner, because the container can be hidden from
        // outside while the spinner's own flag is still VISIBLE.
        return getVisibility() == VISIBLE && mProgressBar.getVisibility() == VISIBLE;
    }

    /**
     * Each part's visibility follows its argument: icon 0 hides the icon, and empty or null text
     * or action hides that TextView. The listener is wrapped once and set on both the action and
     * the whole view, so a tap anywhere in it fires.
     */
    private void setContent(int iconResId, CharSequence text, int textColor, CharSequence action, final OnEmptyClickListener listener) {
        mProgressBar.setVisibility(GONE);
        if (iconResId != 0) {
            mIcon.setImageResource(iconResId);
            mIcon.setVisibility(VISIBLE);
        } else {
            mIcon.setVisibility(GONE);
        }
        mText.setText(text);
        // 0 means the default colour, so fully transparent black cannot be asked for through this
        // parameter.
        mText.setTextColor(textColor != 0 ? textColor : mDefaultTextColor);
        mText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        mAction.setText(action);
        mAction.setVisibility(TextUtils.isEmpty(action) ? GONE : VISIBLE);
        OnClickListener click = listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEmptyClick(v);
            }
        };
        mAction.setOnClickListener(click);
        setOnClickListener(click);
        // Must come after setOnClickListener, which marks a view clickable even when given null;
        // with no listener this clears it so the view stops taking taps.
        setClickable(listener != null);
    }

    private CharSequence text(int resId) {
        // Resource id 0 becomes null, which setContent treats as hiding that part.
        return resId != 0 ? getContext().getString(resId) : null;
    }

    /**
     * Shown when there is no content, hidden when there is.
     */
    public void setEmptyContent(boolean hasContent) {
        if (hasContent) {
            hide();
        } else {
            show();
        }
    }

    public void setEmptyContent(int iconResId, int textResId) {
        // No action and no listener, so the view is not tappable.
        setContent(iconResId, text(textResId), 0, null, null);
        show();
    }

    /**
     * @param hasContent hides the view when true
     * @param textColor  0 for the default colour
     */
    public void setEmptyContent(boolean hasContent, int iconResId, int textResId, int textColor, int actionResId, OnEmptyClickListener listener) {
        setEmptyContent(hasContent, iconResId, text(textResId), textColor, text(actionResId), listener);
    }

    public void setEmptyContent(boolean hasContent, int iconResId, CharSequence text, int textColor, CharSequence action, OnEmptyClickListener listener) {
        // Content is filled in first and visibility decided after, so the view is ready even when
        // hasContent hides it for now.
        setContent(iconResId, text, textColor, action, listener);
        setEmptyContent(hasContent);
    }

    public void setTextOnly(int textResId) {
        setTextOnly(text(textResId));
    }

    public void setTextOnly(CharSequence text) {
        setTextOnly(text, 0);
    }

    public void setTextOnly(CharSequence text, int textColor) {
        // Single line with an end ellipsis stays set for later calls until setMultilineText
        // changes it.
        mText.setSingleLine(true);
        mText.setEllipsize(TextUtils.TruncateAt.END);
        setContent(0, text, textColor, null, null);
        show();
    }

    /**
     * Text only, over as many lines as it needs.
     */
    public void setMultilineText(int textResId) {
        mText.setSingleLine(false);
        // The explicit limit lifts any line cap, so long text wraps in full.
        mText.setMaxLines(Integer.MAX_VALUE);
        setContent(0, text(textResId), 0, null, null);
        show();
    }

    public void setEmptyTextAndAction(int textResId, OnEmptyClickListener listener) {
        setEmptyTextAndAction(text(textResId), listener);
    }

    /**
     * The text and a retry action.
     */
    public void setEmptyTextAndAction(CharSequence text, OnEmptyClickListener listener) {
        // The retry label is always shown; with a null listener it does nothing when tapped.
        setContent(0, text, 0, getContext().getString(R.string.core_empty_retry), listener);
        show();
    }

    public void showError(Activity activity, int errorCode, OnEmptyClickListener listener) {
        showError(activity, errorCode, null, listener);
    }

    /**
     * A failed load in a small panel: showIcon false leaves the picture out.
     */
    public void showError(Activity activity, int errorCode, OnEmptyClickListener listener, boolean showIcon) {
        // The icon is hidden after the shared overload has set it, so the rest of the error
        // content stays the same.
        showError(activity, errorCode, null, listener);
        if (!showIcon) {
            mIcon.setVisibility(GONE);
        }
    }

    /**
     * A failed load: offline, the server's message, or a general failure; with a retry action.
     */
    public void showError(Activity activity, int errorCode, String message, OnEmptyClickListener listener) {
        // A null or finishing activity makes this do nothing, leaving whatever the view showed
        // before.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        CharSequence text;
        int icon;
        // Being offline wins over any message: with the network down, a server message is ignored
        // and the network text and icon are shown.
        if (!NetworkMonitor.getInstance().isNetworkAvailable()) {
            text = getContext().getString(R.string.core_empty_network_error);
            icon = R.drawable.core_empty_network;
        } else {
            // A null or empty message falls back to the general load-failure text.
            text = !TextUtils.isEmpty(message) ? message : getContext().getString(R.string.core_empty_load_fail);
            icon = R.drawable.core_empty_error;
        }
        setContent(icon, text, 0, getContext().getString(R.string.core_empty_retry), listener);
        show();
    }

    public boolean showIfUserNotLogin(int textResId, Activity activity) {
        return showIfUserNotLogin(getContext().getString(textResId), activity);
    }

    /**
     * When no user is logged in, shows text with a login action and answers true.
     */
    public boolean showIfUserNotLogin(String text, final Activity activity) {
        // When logged in nothing changes and the caller goes on to load.
        if (AppHelper.getInstance().getUserInfoProvider().isLogin()) {
            return false;
        }
        setContent(0, text, 0, getContext().getString(R.string.core_empty_login), new OnEmptyClickListener() {
            @Override
            public void onEmptyClick(View view) {
                // The captured activity opens the login, so its result comes back to it under
                // REQUEST_CODE_LOGIN.
                AppHelper.getInstance().getUserInfoProvider().toLogin(activity, REQUEST_CODE_LOGIN);
            }
        });
        show();
        return true;
    }

    /**
     * When the device is offline, shows so with a retry action and answers true.
     */
    public boolean showIfNetworkNotWell(Activity activity, OnEmptyClickListener listener) {
        if (NetworkMonitor.getInstance().isNetworkAvailable()) {
            return false;
        }
        // showError's own network check then chooses the offline text and icon; if the activity is
        // null or finishing it shows nothing, yet this still returns true.
        showError(activity, 0, null, listener);
        return true;
    }
}
