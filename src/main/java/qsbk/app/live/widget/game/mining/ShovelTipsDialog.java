/*
 * Bottom-anchored, half-dimmed dialog shown when a gold or silver shovel is lacking, with ignore,
 * cancel and confirm buttons. initData fills the image, a title formatted with the shovel name,
 * and a tip text. The ignore button toggles its selected state, and dismiss reads that state to
 * store a per-mine-type preference that turns the tip off. Confirm dismisses first and then
 * forwards the click to the optional listener set through setOnConfirmBtnClickListener.
 */
package qsbk.app.live.widget.game.mining;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.q3.a_2;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;

public class ShovelTipsDialog extends BaseDialog {
    private boolean mGoldMine;
    private String mTips;
    private int mPrice;
    private View.OnClickListener mListener;

    public ShovelTipsDialog(Context context, boolean goldMine, String tips, int price) {
        super(context);
        mGoldMine = goldMine;
        mTips = tips;
        mPrice = price;
    }

    @Override
    public void dismiss() {
        // Every close path passes through here, so ticking ignore and then pressing cancel or
        // confirm writes the flag. For a gold mine the key becomes
        // live_game_mining_show_gold_draw_tips. Only false is ever written here.
        if (findViewById(R.id.btn_ignore).isSelected()) {
            PreferenceStore.instance().putBoolean(String.format("live_game_mining_show_%s_draw_tips", mGoldMine? "gold": "silver"), false);
        }
        super.dismiss();
    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected void initData() {
        ((ImageView)findViewById(R.id.iv_image)).setImageResource(mGoldMine?R.drawable.live_game_mining_shovel_gold_big:R.drawable.live_game_mining_shovel_silver_big);
        String shovelName = AppHelper.getString(mGoldMine? R.string.live_game_mining_gold_shovel: R.string.live_game_mining_silver_shovel);
        String title = AppHelper.getString(R.string.live_game_mining_shovel_not_enough, shovelName);
        ((TextView)findViewById(R.id.tv_title)).setText(title);

        TextView tipsTv = findViewById(R.id.tv_tips);
        // Non-empty tips from the caller win. Null or empty tips fall back to a string formatted
        // with the mine name and the shovel name.
        if (!TextUtils.isEmpty(mTips)) {
            tipsTv.setText(mTips);
        } else {
            String mineName = AppHelper.getString(mGoldMine? R.string.live_game_mining_gold_mine: R.string.live_game_mining_silver_mine);
            tipsTv.setText(AppHelper.getString(R.string.live_game_mining_get_shovel_tips, mineName, shovelName));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_game_mining_draw_tips_dialog;
    }

    @Override
    protected void initView() {
        findViewById(R.id.btn_ignore).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // The selected state acts as the checkbox value and is only read in dismiss.
                v.setSelected(!v.isSelected());
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // Dismissing first means the ignore preference is stored before the listener runs.
                dismiss();
                if (mListener != null) {
                    mListener.onClick(v);
                }
            }
        });
    }

    /**
     * Without a listener, confirm behaves like cancel.
     */
    public void setOnConfirmBtnClickListener(View.OnClickListener listener) {
        mListener = listener;
    }
}
