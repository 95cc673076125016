package qsbk.app.core.ui.base;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * A screen laid over the one it was opened from, which stays visible dimmed behind it (the
 * activity needs a translucent theme).
 */
public abstract class BaseBlurActivity extends BaseActivity {
    private static final float BEHIND_DIM_AMOUNT = 0.4f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = BEHIND_DIM_AMOUNT;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
