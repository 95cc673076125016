/*
 * Base dialog whose onCreate runs initBar and then init; init inflates the subclass layout,
 * applies the gravity, calls initView and then initData, and sizes and places the window from the
 * overridable hooks (width and height factors, margins, dim amount, background). A Handler created
 * in init backs postDelayed; dismiss clears it and sets it to null, so later posts are dropped.
 * setUp wires the iv_up view to dismiss. Volume keys are passed to the Activity under the dialog's
 * context.
 */
package qsbk.app.core.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import qsbk.app.core.R;
import qsbk.app.core.util.ScreenUtils;

public abstract class BaseDialog extends Dialog {

	/**
	 * Null before onCreate and after dismiss; postDelayed does nothing while it is null.
	 */
	protected Handler mHandler;

	/**
	 * Kept so init can tell whether the fullscreen style is in use when it measures the display.
	 */
	protected int mTheme;

	// 弹窗宽度跟窗口宽度的比率，如果等于0，则表示自适应
	protected float getWidthFactor() {
		// A factor of exactly 1 gives the full display width minus the left and right margins.
		return 1.0f;
	}

	// 弹窗高度跟窗口高度的比率，如果等于0，则表示自适应
	protected float getHeightFactor() {
		// Read only when the width factor is nonzero; returning 0 leaves params.height as the
		// window already has it.
		return 0;
	}
	
	protected abstract void initData();

	protected abstract void initView();

	protected abstract int getLayoutId();
	
	protected boolean isNeedImmersiveStatusBar() {
		return false;
	}
	
	protected boolean isNeedImmersiveNavigationBar() {
		return false;
	}
	
	protected int getGravity() {
		return Gravity.BOTTOM;
	}
	
	protected Drawable getBackgroundDrawable() {
		return null;
	}

	
	protected float getDimAmount() {
		return 0f;
	}
	
	protected boolean cancelOutside() {
		return true;
	}
	
	protected void initBar() {
		
	}
	
	/**
	 * Order is left, top, right, bottom; a value becomes the window offset on the side the gravity
	 * points to, and it is taken off the size when the factor is exactly 1.
	 */
	protected int[] getMarginArr() {
		return new int[] { 0, 0, 0, 0 };
	}
	
	
	protected void init() {
		mHandler = new Handler();
		
		LayoutInflater inflater = getLayoutInflater();
		// Inflated with no parent, so the window sizing below decides the size rather than a
		// parent's layout params.
		View content = inflater.inflate(getLayoutId(), null);
		setContentView(content);

		Window window = getWindow();
		int gravity = getGravity();
		window.setGravity(getGravity());

		// Runs after setContentView so that findViewById works; initData comes after initView so
		// views exist when data is bound.
		initView();
		initData();

		WindowManager.LayoutParams params = window.getAttributes();
		final int[] margin = getMarginArr();
		// With the default BOTTOM gravity only the bottom test passes, so params.y = margin[3] and
		// params.x keeps its value.
		if ((gravity & Gravity.LEFT) == Gravity.LEFT || (gravity & Gravity.START) == Gravity.START) {
			params.x = margin[0];
		} else if ((gravity & Gravity.RIGHT) == Gravity.RIGHT || (gravity & Gravity.END) == Gravity.END) {
			params.x = margin[2];
		}
		if ((gravity & Gravity.TOP) == Gravity.TOP) {
			params.y = margin[1];
		} else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
			params.y = margin[3];
		}

		float widthFactor = getWidthFactor();
		// In wrap-content mode the dim amount, background drawable and FLAG_DIM_BEHIND below are
		// all skipped.
		if (widthFactor == 0) {
			params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
			params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
			window.setAttributes(params);
		} else {
			WindowManager windowManager = window.getWindowManager();
			DisplayMetrics metrics = new DisplayMetrics();
			// 处理高度比率
			float heightFactor = getHeightFactor();
			// Only a positive height factor with the fullscreen style on API 17+ reads the real
			// display size, which includes the system bars.
			if (heightFactor > 0) {
				if (mTheme == R.style.SimpleDialog_Fullscreen
						&& android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
					windowManager.getDefaultDisplay().getRealMetrics(metrics);
				} else {
					windowManager.getDefaultDisplay().getMetrics(metrics);
				}
			} else {
				windowManager.getDefaultDisplay().getMetrics(metrics);
			}

			int dialogWidth = (int) (metrics.widthPixels * widthFactor);
			// Example: widthPixels 1080 with margins 20 and 20 gives 1040 at factor 1, while
			// factor 0.8 gives 864 and ignores the margins.
			params.width = widthFactor == 1 ? dialogWidth - margin[0] - margin[2] : dialogWidth;
			if (heightFactor > 0) {
				int dialogHeight = (int) (metrics.heightPixels * heightFactor);
				params.height = heightFactor == 1 ? dialogHeight - margin[1] - margin[3] : dialogHeight;
			}

			float dimAmount = getDimAmount();
			params.dimAmount = dimAmount;

			Drawable backgroundDrawable = getBackgroundDrawable();
			if (backgroundDrawable != null) {
				window.setBackgroundDrawable(backgroundDrawable);
			}

			// The flag is always set on this branch, so how dark it gets depends only on
			// getDimAmount, which defaults to 0.
			window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			window.setAttributes(params);
		}
		
		setCanceledOnTouchOutside(cancelOutside());
	}

	/**
	 * Call after onCreate, since the iv_up view exists only once the content view is set.
	 */
	protected void setUp() {
		setOnUpClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				com.bytedance.applog.q3.a_2.onClick(v);
				VdsAgent.onClick(this, v);
				dismiss();
			}
		});
	}
	
	protected void postDelayed(Runnable runnable) {
		// A delay of 0 still queues the runnable on the handler rather than running it inline.
		postDelayed(runnable, 0);
	}
	
	@Override
	public void dismiss() {
		// Pending runnables are removed after the dialog is dismissed, so nothing posted earlier
		// runs on a closed dialog.
		super.dismiss();
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}

	protected void postDelayed(Runnable runnable, long delayMillis) {
		if (mHandler != null) {
			// Removing the runnable first means repeated posts of the same instance leave only the
			// latest one queued.
			mHandler.removeCallbacks(runnable);
			mHandler.postDelayed(runnable, delayMillis);
		}
	}
	
	protected void setOnUpClickListener(View.OnClickListener listener) {
		View btnBack = findViewById(qsbk.app.core.R.id.iv_up);
		// Layouts without an iv_up view are left unchanged.
		if (btnBack != null) {
			btnBack.setOnClickListener(listener);
		}
	}
	
	
	
	public BaseDialog(Context context) {
		this(context, qsbk.app.core.R.style.SimpleDialog);
	}

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		this.mTheme = theme;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initBar runs before init, so it acts before the content view is set.
		initBar();
		init();
	}

	@TargetApi(19)
	protected void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	
	protected int getImmersiveNavigationBarColor() {
		return qsbk.app.core.R.color.black_50_percent_transparent;
	}
	
	protected void setImmersiveNavigationBar(Window window) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Lets content lay out under the navigation bar on KitKat and up; the bar color is set
			// on every API level.
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		}
		ScreenUtils.setNavigationBarColor(window,getContext().getResources().getColor(getImmersiveNavigationBarColor()), true);
	}
	

	/**
	 * The cast is unchecked; a mismatched target type fails with ClassCastException at the call
	 * site.
	 */
	protected <T extends View> T $(int id) {
		return (T) findViewById(id);
	}
	
	
	public interface ClickCallback {
		void click();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are consumed even when no Activity is found, so they never reach the default
		// dialog handling.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			Context context = getBaseContext();
			if (context instanceof Activity) {
				((Activity) context).onKeyDown(keyCode, event);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public Context getBaseContext() {
		Context context = getContext();
		// Only one wrapper layer is removed; a context wrapped more deeply is returned as the
		// inner wrapper.
		if (context instanceof ContextThemeWrapper) {
			context = ((ContextThemeWrapper)context).getBaseContext(); 
		}
		return context;
	}
}
