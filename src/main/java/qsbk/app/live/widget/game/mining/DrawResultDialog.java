/*
 * Bottom-anchored, half-dimmed dialog that announces a mining result. initView binds the close
 * button and three views. initData then picks a "mine" or "other" banner by comparing the user
 * with the signed-in account, and loads the item image by URI. It also builds one line from a
 * congratulation string, the user's name, a "dug out" string and the item's name, joined by single
 * spaces, with the name and item segments in a highlight colour.
 */
package qsbk.app.live.widget.game.mining;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.q3.a_2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.UserInfo;

public class DrawResultDialog extends BaseDialog {
    private ImageView ivWho;
    private TextView tvTips;
    private SimpleDraweeView ivImage;
    private UserInfo mUser;
    private MiningConfig.MineItem mItem;

    public DrawResultDialog(Context context, UserInfo user, MiningConfig.MineItem item) {
        super(context);
        mUser = user;
        mItem = item;
    }

    @Override
    protected void initData() {
        // Both the origin id and the origin must match the signed-in user. A null user counts as
        // someone else, so the other-result banner is shown.
        boolean isMine = mUser != null && mUser.getOriginId() == AppHelper.getInstance().getUserInfoProvider().getUserId()
                && mUser.getOrigin() == AppHelper.getInstance().getUserInfoProvider().getUserOrigin();
        ivWho.setImageResource(isMine? R.drawable.live_game_mining_draw_my_result: R.drawable.live_game_mining_draw_other_result);
        // With no item or no user, the image and the text keep their layout defaults and only the
        // banner is set.
        if (mItem != null && mUser != null) {
            ivImage.setImageURI(mItem.gi);

            StringBuilder sb = new StringBuilder();
            sb.append(AppHelper.getString(R.string.live_game_mining_congratulation));
            sb.append(" ");
            sb.append(mUser.getName());
            sb.append(" ");
            sb.append(AppHelper.getString(R.string.live_game_mining_dig_out));
            sb.append(" ");
            sb.append(mItem.n);

            SpannableString text= new SpannableString(sb.toString());
            // Spans are found by counting spaces, and this assumes the first space is the one
            // appended after the congratulation string. For "A Bob B Gem", the first space is at 1
            // and the second at 5, so the name span is [1,5), including its leading space.
            int nameStartIndex = sb.indexOf(" ");
            int nameEndIndex = sb.indexOf(" ", nameStartIndex + 1);
            text.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF254")), nameStartIndex, nameEndIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            // The third space, the one before the item name, starts the second span, which runs to
            // the end of the text. In the "A Bob B Gem" example that is index 7 up to length 11.
            int itemNameStartIndex = sb.indexOf(" ", nameEndIndex + 1);
            int itemNameLen = sb.length();
            text.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF254")), itemNameStartIndex, itemNameLen, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tvTips.setText(text);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_game_mining_draw_result_dialog;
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
    protected void initView() {
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
        // initData dereferences these three fields, so they must be bound before it runs.
        ivWho = findViewById(R.id.iv_who);
        ivImage = findViewById(R.id.image);
        tvTips = findViewById(R.id.tv_tips);
    }
}
