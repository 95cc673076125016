/*
 * Lists rooms that can be challenged to a PK. Each row shows the room's avatar, an optional newbie
 * badge, its name and one action label whose state depends on the room's cool-down and PK status.
 * Binding gives the label one of three states: a grey countdown text, a white clickable invite
 * button, or a grey in-progress text with no click handler. Each view holder keeps its countdown
 * timer so that rebinding a recycled row can cancel it. Taps on the invite button go to the single
 * PkItemClickListener.
 */
package qsbk.app.live.adapter;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.q3.a_2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

import qsbk.app.core.util.AppHelper;
import qsbk.app.live.R;
import qsbk.app.live.model.PkRoomInfo;
import qsbk.app.live.ui.LiveBaseActivity;

public class PkListAdapter extends RecyclerView.Adapter<PkListAdapter.ViewHolder> {

    /**
     * Held by reference as passed in; getItemCount treats null as empty, while onBindViewHolder
     * indexes it directly.
     */
    private ArrayList<PkRoomInfo> mDatas;
    private LiveBaseActivity mLiveBaseActivity;
    /**
     * May be null, in which case taps do nothing. It is read at tap time, so setting it after rows
     * are bound still takes effect.
     */
    private PkItemClickListener mListener;

    public PkListAdapter(LiveBaseActivity activity, ArrayList<PkRoomInfo> datas) {
        mLiveBaseActivity = activity;
        mDatas = datas;
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    public void setOnClickListener(PkItemClickListener listener){
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final PkRoomInfo data = mDatas.get(position);
        // Holders are recycled, so a countdown started for an earlier row must be stopped first;
        // otherwise its onTick and onFinish would keep rewriting this row's label with another
        // room's state.
        if (holder.mTimer != null) {
            holder.mTimer.cancel();
            holder.mTimer = null;
        }
        // A null entry returns only after the old timer is cleared, so no countdown stays attached
        // to the row.
        if (data == null) return;
        holder.mAvatar.setImageURI(data.Avatar);
        if(!TextUtils.isEmpty(data.NewbieIcon)){
            holder.mTag.setImageURI(data.NewbieIcon);
            holder.mTag.setVisibility(View.VISIBLE);
        } else {
            holder.mTag.setVisibility(View.GONE);
        }
        holder.mName.setText(data.Name);

        // CoolDown is in seconds: a value of 5 becomes a 5000 ms timer that ticks every 500 ms,
        // and the label has no click handler until the timer finishes.
        if(data.CoolDown > 0) {
            holder.mAction.setText(AppHelper.getString(R.string.live_pk_cool_down,data.CoolDown));
            holder.mAction.setTextSize(12.0F);
            holder.mAction.setTextColor(Color.parseColor("#9A94A1"));
            holder.mAction.setBackgroundResource(0);
            holder.mAction.setOnClickListener(null);
            holder.mTimer = new CountDownTimer(data.CoolDown * 1000,500) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Remaining milliseconds are truncated to whole seconds, so 4600 ms left shows
                    // 4.
                    long second = millisUntilFinished / 1000;
                    holder.mAction.setText(AppHelper.getString(R.string.live_pk_cool_down,second));
                }

                @Override
                public void onFinish() {
                    // When the cool-down ends, the row switches to the same clickable invite state
                    // that the status branch below sets for an available room.
                    holder.mAction.setText(R.string.live_pk_initial);
                    holder.mAction.setTextSize(14.0F);
                    holder.mAction.setTextColor(Color.parseColor("#FFFFFF"));
                    holder.mAction.setBackgroundResource(R.drawable.bg_dialog_pk_list_btn);
                    holder.mAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            a_2.onClick(v);
                            VdsAgent.onClick(this, v);
                            if(mListener != null) {
                                mListener.onClick(data);
                            }
                        }
                    });
                }
            }.start();
        } else {
            // These five status values show the clickable invite button. Any other value shows the
            // grey in-progress label with taps removed.
            switch (data.PKStatus) {
                case 0:
                case 5:
                case 2:
                case 3:
                case 10: {
                    holder.mAction.setText(R.string.live_pk_initial);
                    holder.mAction.setTextSize(14.0F);
                    holder.mAction.setTextColor(Color.parseColor("#FFFFFF"));
                    holder.mAction.setBackgroundResource(R.drawable.bg_dialog_pk_list_btn);
                    holder.mAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            a_2.onClick(v);
                            VdsAgent.onClick(this, v);
                            if(mListener != null) {
                                mListener.onClick(data);
                            }
                        }
                    });
                    break;
                }
                default:{
                    holder.mAction.setText(R.string.live_pk_ing);
                    holder.mAction.setTextSize(14.0F);
                    holder.mAction.setTextColor(Color.parseColor("#9A94A1"));
                    holder.mAction.setBackgroundResource(0);
                    // The listener is cleared because a recycled holder may still carry the invite
                    // listener from a previous row.
                    holder.mAction.setOnClickListener(null);
                    break;
                }
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mLiveBaseActivity).inflate(R.layout.item_pk_list, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView mAvatar;
        public SimpleDraweeView mTag;
        public TextView mName;
        public TextView mAction;
        /**
         * Set only while a cool-down countdown is running for the bound row; it is null otherwise.
         */
        public CountDownTimer mTimer;

        public ViewHolder(View itemView) {
            super(itemView);
            mAvatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            mTag=(SimpleDraweeView)itemView.findViewById(R.id.iv_tag);
            mName = (TextView) itemView.findViewById(R.id.tv_name);
            mAction = (TextView) itemView.findViewById(R.id.tv_action);
        }
    }

    public interface PkItemClickListener {
        /**
         * Receives the tapped row's whole PkRoomInfo.
         */
        void onClick(PkRoomInfo roomId);
    }

}
