/*
 * Shows and edits a live room's intro or title in an overlay, and returns the submitted text to
 * the caller as the activity result. launch packs the room id, current text, caption, mode and
 * confirm flag into the intent, and initData unpacks them and sets up one of two modes. Caption
 * mode opens the editor at once with the keyboard shown; intro mode first shows read-only text and
 * switches to editing on the first confirm tap. change posts the new text and finishes. isHide is
 * shared by the setup code, the keyboard listener and the root touch handler, and decides whether
 * a tap outside hides the keyboard or closes the screen. initData reads the views bound in
 * initView, so it must run after it.
 */
package qsbk.app.live.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bytedance.applog.q3.a_2;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.RequestCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.KeyboardUtils;
import qsbk.app.core.util.MaxLengthFilter;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.live.R;

public class LiveNoticeActivity extends BaseActivity {

    /**
     * Stays -1 when the intent has no "room_id" extra, and that value is still sent to the server.
     */
    public long room_id;
    public ConstraintLayout root;
    public LinearLayout head;
    public TextView title;
    public TextView confirm;
    public EditText content;
    public TextView contentTv;
    /**
     * The text the screen opened with; change compares the submitted text against it to skip a
     * request when nothing changed.
     */
    public String contentStr;
    /**
     * Holds TYPE_INTRO or TYPE_CAPTION and selects the setup branch in initData and the "type"
     * parameter in change.
     */
    public int type;
    public static final int TYPE_INTRO = 0;
    public static final int TYPE_CAPTION = 1;
    protected KeyboardUtils mKeyboardUtils;
    /**
     * True while the soft keyboard is hidden; a tap outside then closes the screen instead of only
     * hiding the keyboard.
     */
    protected boolean isHide;
    public FrameLayout frameLayout;
    public ImageView close;
    public String caption;
    public boolean showConfirm = true;

    /**
     * Uses the view's on-screen origin plus its measured size, with inclusive edges: a view at
     * (100, 200) measuring 50 by 20 matches x from 100 to 150 and y from 200 to 220. A null view
     * never matches.
     */
    private boolean isTouchPointInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        return y >= top && y <= bottom && x >= left && x <= right;
    }


    /**
     * With an Activity context the screen starts for a result under REQUEST_CODE and with no
     * transition animation; any other context uses a plain start, so no result comes back.
     */
    public static void launch(Context context, long id, String content, String caption, int type, boolean showConfirm, int REQUEST_CODE) {
        Intent intent = new Intent();
        intent.setClass(context, LiveNoticeActivity.class);
        intent.putExtra("room_id", id);
        intent.putExtra("content", content);
        intent.putExtra("caption", caption);
        intent.putExtra("type", type);
        intent.putExtra("showConfirm", showConfirm);

        boolean result = context instanceof Activity;

        if (result) {
            Activity activity = ((Activity) context);
            activity.startActivityForResult(intent, REQUEST_CODE);
            activity.overridePendingTransition(0, 0);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * Only caption mode rejects empty text; an empty intro is still sent. On success the keyboard
     * is hidden and RESULT_OK carries the new text under "content". On failure the server message
     * is shown and the screen stays open for another try.
     */
    public void change(final String title) {

        if (TextUtils.isEmpty(title)) {
            if (type == TYPE_CAPTION) {
                ToastUtils.Short(R.string.live_notice_title_not_empty);
                return;
            }
        }

        // Unchanged text closes the screen as cancelled without any request.
        if (TextUtils.equals(contentStr, title)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        RequestManager.getInstance().post(ApiUrls.CHANGE_LIVE_NOTICE, new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", type == TYPE_CAPTION ? "title" : "intro");
                // The text goes under "intro" in both modes; only the "type" value tells the
                // server whether it is a title or an intro.
                params.put("intro", title);
                params.put("room_id", "" + room_id);
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                KeyboardUtils.hideSoftInput(LiveNoticeActivity.this);
                ToastUtils.Short(R.string.live_notice_change_success);
                Intent intent = new Intent();
                intent.putExtra("content", title);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailed(int code, String data) {
                ToastUtils.Short(data);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the closing animation, matching the zero transition used in launch.
        overridePendingTransition(0, 0);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_notice;
    }

    @Override
    protected void initData() {
        // With no "type" extra the default of 1 opens the caption editor.
        type = getIntent().getIntExtra("type", 1);
        contentStr = getIntent().getStringExtra("content");
        showConfirm = getIntent().getBooleanExtra("showConfirm", true);
        caption = getIntent().getStringExtra("caption");
        room_id = getIntent().getLongExtra("room_id", -1);

        // Without confirm the screen is read-only. An empty text is replaced by a welcome line
        // built from the caption, or by the empty-notice text when there is no caption.
        if (showConfirm) {
            confirm.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(confirm, View.VISIBLE);
        } else {
            confirm.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(confirm, View.GONE);
            if (TextUtils.isEmpty(contentStr)) {
                if (!TextUtils.isEmpty(caption)) {
                    content.setText(getString(R.string.live_notice_welcome, caption));
                    contentTv.setText(getString(R.string.live_notice_welcome, caption));
                } else {
                    content.setText(R.string.live_notice_empty);
                    contentTv.setText(R.string.live_notice_empty);
                }
            }
        }

        // Non-empty original text always wins over the placeholder, whether or not confirm is
        // shown.
        if (!TextUtils.isEmpty(contentStr)) {
            content.setText(contentStr);
            contentTv.setText(contentStr);
        }

        if (type == TYPE_CAPTION) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            // The cast requires the frame's parent to be a LinearLayout; any other parent throws
            // ClassCastException here.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
            params.bottomMargin = ScreenUtils.dp2Px(25);
            params.topMargin = ScreenUtils.dp2Px(18);
            frameLayout.setLayoutParams(params);
            contentTv.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(contentTv, View.GONE);
            content.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(content, View.VISIBLE);

            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) confirm.getLayoutParams();
            params1.bottomMargin = ScreenUtils.dp2Px(20);
            confirm.setLayoutParams(params1);

            title.setText(R.string.live_notice_change_title);
            confirm.setText(R.string.live_start_complete);
            content.setHint(R.string.live_notice_edit_title);

            content.requestFocus();
            // Puts the cursor after the existing text so typing appends to it.
            content.setSelection(content.getText().length());
            InputFilter[] filter = new InputFilter[1];
            // Limits the title to 64 characters, showing the too-long message when input is cut.
            filter[0] = new MaxLengthFilter(64, R.string.comment_too_long);
            content.setFilters(filter);
            KeyboardUtils.showSoftInput(this);
            // Set now, before any keyboard callback arrives, so the first tap outside only hides
            // the keyboard.
            isHide = false;
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    change(content.getText().toString());
                }
            });
        } else if (type == TYPE_INTRO) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            confirm.setText(R.string.live_notice_edit);
            title.setText(R.string.live_notice_title);
            KeyboardUtils.hideSoftInput(this);
            // The keyboard is hidden in this mode, so a tap outside closes the screen.
            isHide = true;
            contentTv.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(contentTv, View.VISIBLE);
            contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
            content.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(content, View.GONE);
            content.setEnabled(false);
            // The 300-character limit applies to the editor once the edit tap reveals it.
            InputFilter[] filter1 = {new InputFilter.LengthFilter(300)};
            content.setFilters(filter1);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    // Runs the switch to edit mode after the current click has been handled.
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            contentTv.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(contentTv, View.GONE);
                            content.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(content, View.VISIBLE);
                            content.setEnabled(true);
                            content.requestFocus();
                            content.setSelection(content.getText().length());
                            KeyboardUtils.showSoftInput(LiveNoticeActivity.this);
                            confirm.setText(R.string.live_start_complete);
                            // Replacing the listener makes the second tap submit instead of
                            // switching mode again.
                            confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(View v) {
                                    a_2.onClick(v);
                                    VdsAgent.onClick(this, v);
                                    change(content.getText().toString());
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void initView() {
        root = (ConstraintLayout) findViewById(R.id.root);
        head = (LinearLayout) findViewById(R.id.head);
        title = (TextView) findViewById(R.id.title);
        confirm = (TextView) findViewById(R.id.confirm);
        content = (EditText) findViewById(R.id.content);
        contentTv = (TextView) findViewById(R.id.content_tv);
        frameLayout = (FrameLayout) findViewById(R.id.frame);
        close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();
                        // Touches on the text area are left to the text view itself
                        if (isTouchPointInView(contentTv, x, y)) {
                            return false;
                        }
                        // Consuming ACTION_DOWN is what lets this listener receive the matching
                        // ACTION_UP.
                        return true;
                    case MotionEvent.ACTION_UP:
                        // When editing, the first tap outside hides the keyboard; once the
                        // keyboard callback sets isHide, the next tap closes the screen as
                        // cancelled.
                        if (!isHide) {
                            KeyboardUtils.hideSoftInput(LiveNoticeActivity.this);
                        } else {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                        return true;
                }
                return true;
            }
        });

        mKeyboardUtils = KeyboardUtils.build();
        // Keeps isHide in step with the real keyboard state and moves the header with it.
        mKeyboardUtils.setOnKeyboardHiddenChangedListener(this, new KeyboardUtils.KeyboardListener() {
            @Override
            public void onSoftKeyboardHiddenChanged(int height, boolean isHide) {
                LiveNoticeActivity.this.isHide = isHide;
                startUpOrDownAnim(!isHide, height);
            }

            @Override
            public void onNavigationBarChanged(int height) {

            }
        });

    }


    /**
     * Going up slides the header from 0 to minus half the keyboard height in 200 ms, so an 800 px
     * keyboard moves it 400 px; integer division makes 801 px move it 400 px as well. Going down
     * returns it from its current offset to 0 in 100 ms. A layout pass is requested when the
     * animation ends.
     */
    public void startUpOrDownAnim(boolean isUp, int height) {
        ObjectAnimator firstAnim = null;
        if (isUp) {
            firstAnim = ObjectAnimator.ofFloat(head, View.TRANSLATION_Y, 0, -height / 2);
        } else if (!isUp) {
            firstAnim = ObjectAnimator.ofFloat(head, View.TRANSLATION_Y, head.getTranslationY(), 0);
        }

        if (firstAnim != null) {
            firstAnim.setDuration(isUp ? 200 : 100);
            firstAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    head.requestLayout();
                }
            });
            firstAnim.start();
        }
    }

    @Override
    protected boolean isStatusBarTransparent() {
        // Makes the status bar transparent so the overlay can reach the top edge.
        return true;
    }
}
