package qsbk.app.core.ui.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import qsbk.app.core.R;
import qsbk.app.core.util.KeyboardUtils;
import qsbk.app.core.util.ScreenUtils;

/**
 * The app's screen template: onCreate sets the layout of {@link #getLayoutId()}, then runs
 * {@link #initView()} and {@link #initData()}. It also offers the title bar (views iv_up and
 * tv_title), a saving dialog, a snackbar, a main-thread handler and the status and navigation bar
 * handling the subclass asks for.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * True between onResume and onPause.
     */
    public boolean isOnResume;

    protected Dialog mProgressDialog;
    private TextView mSavingText;
    private KeyboardUtils mNavigationBarTracker;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    /**
     * True lays the content out under a transparent status bar.
     */
    protected boolean isStatusBarTransparent() {
        return false;
    }

    /**
     * A colour resource for the status bar; 0 keeps the theme's colour.
     */
    protected int getImmersiveStatusBarColor() {
        return 0;
    }

    /**
     * A colour resource for the navigation bar; 0 keeps the theme's colour.
     */
    protected int getNavigationBarColor() {
        return 0;
    }

    /**
     * True lays the content out under a translucent navigation bar, whose covering height
     * {@link #getNavigationHideHeight()} then reports.
     */
    protected boolean isNeedImmersiveNavigationBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        if (isNeedImmersiveNavigationBar()) {
            ScreenUtils.setTransparentNavigationBar(this);
        }
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        if (isNeedImmersiveNavigationBar()) {
            mNavigationBarTracker = KeyboardUtils.build();
            mNavigationBarTracker.setOnKeyboardHiddenChangedListener(this, new KeyboardUtils.KeyboardListener() {
                @Override
                public void onSoftKeyboardHiddenChanged(int keyboardHeight, boolean hidden) {
                    BaseActivity.this.onSoftKeyboardHiddenChanged(keyboardHeight, hidden);
                }

                @Override
                public void onNavigationBarChanged(int navigationBarHeight) {
                    BaseActivity.this.onNavigationBarChanged(navigationBarHeight);
                }
            });
        }
        initView();
        initData();
    }

    private void initStatusBar() {
        Window window = getWindow();
        if (isStatusBarTransparent()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (getImmersiveStatusBarColor() != 0) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, getImmersiveStatusBarColor()));
        }
        if (getNavigationBarColor() != 0) {
            window.setNavigationBarColor(ContextCompat.getColor(this, getNavigationBarColor()));
        }
    }

    public BaseActivity getActivity() {
        return this;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    /**
     * The up button (iv_up) goes back.
     */
    public void setUp() {
        setOnUpClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void setOnUpClickListener(View.OnClickListener listener) {
        View up = findViewById(R.id.iv_up);
        if (up != null) {
            up.setVisibility(View.VISIBLE);
            up.setOnClickListener(listener);
        }
    }

    /**
     * Also shows the title in the layout's title view (tv_title), if there is one.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView titleView = findViewById(R.id.tv_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void showSnackbar(String message) {
        View root = findViewById(android.R.id.content);
        if (root != null) {
            Snackbar.make(root, message, Snackbar.LENGTH_SHORT).show();
        }
    }

    public void showSavingDialog() {
        showSavingDialog(R.string.progress_dialog_loading);
    }

    public void showSavingDialog(int resId) {
        showSavingDialog(getString(resId));
    }

    public void showSavingDialog(String text) {
        showSavingDialog(text, false);
    }

    public void showSavingDialog(String text, boolean cancelable) {
        showSavingDialog(text, cancelable, null);
    }

    /**
     * Shows the saving dialog with text; while it is shown a new call only changes its text.
     */
    public void showSavingDialog(String text, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        if (isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new Dialog(this, R.style.SavingDialog);
            mProgressDialog.setContentView(R.layout.core_saving_dialog);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mSavingText = mProgressDialog.findViewById(R.id.tv_saving);
        }
        mSavingText.setText(text);
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.setOnCancelListener(cancelListener);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void hideSavingDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the window was already gone with the activity
                e.printStackTrace();
            }
        }
    }

    public void postDelayed(Runnable runnable) {
        postDelayed(runnable, 0L);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    public void removeDelayed(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
    }

    /**
     * The height of the navigation bar the content lies under; 0 unless
     * {@link #isNeedImmersiveNavigationBar()}.
     */
    public int getNavigationHideHeight() {
        return mNavigationBarTracker != null ? mNavigationBarTracker.getNavigationHideHeight() : 0;
    }

    /**
     * The soft keyboard's height when it was last shown; 0 unless
     * {@link #isNeedImmersiveNavigationBar()}.
     */
    public int getPreviousKeyboardHeight() {
        return mNavigationBarTracker != null ? mNavigationBarTracker.getPreviousKeyboardHeight() : 0;
    }

    /**
     * With {@link #isNeedImmersiveNavigationBar()}: the navigation bar showed or hid.
     */
    protected void onNavigationBarChanged(int navigationBarHeight) {
    }

    /**
     * With {@link #isNeedImmersiveNavigationBar()}: the soft keyboard opened or closed.
     */
    protected void onSoftKeyboardHiddenChanged(int keyboardHeight, boolean hidden) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOnResume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnResume = false;
    }

    @Override
    protected void onDestroy() {
        hideSavingDialog();
        if (mNavigationBarTracker != null) {
            mNavigationBarTracker.release(this);
        }
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
