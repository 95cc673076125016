/*
 * Binds a list of share MenuItems to an AdapterView, one row per item, each showing an icon and an
 * optional title from the item_share layout. A tap on a row reports its position to the listener
 * after the click is forwarded to two analytics trackers. Because getView reuses convertView,
 * every bound property is written again on each call.
 */
package qsbk.app.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

import qsbk.app.core.R;
import qsbk.app.core.model.MenuItem;

/**
 * 分享通用类
 */
public class ShareAdapter extends BaseAdapter {


    public interface OnShareItemClickListener {
        void onShareItemClicked(int pos);
    }

    /**
     * Stored by reference; getCount and getItem read it directly, so changes to the caller's list
     * appear on the next refresh.
     */
    private List<MenuItem> mShareItems;
    private Context mContext;
    private final OnShareItemClickListener mListener;
    /**
     * One flag for all rows; the title text is still set when the title is hidden.
     */
    private boolean showText;

    public ShareAdapter(Context context, List<MenuItem> shareItems, boolean showText, OnShareItemClickListener l) {
        mContext = context;
        mShareItems = shareItems;
        this.showText = showText;
        mListener = l;
    }


    @Override
    public int getCount() {
        return mShareItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mShareItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_share, null);
        }
        final MenuItem item = (MenuItem) getItem(position);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(((MenuItem) item).title);
        // Visibility is set on every bind because a recycled view may still carry the state from
        // an earlier row.
        int visibility = showText ? View.VISIBLE : View.GONE;
        title.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(title, visibility);
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        icon.setImageResource(item.iconResId);
        icon.setSelected(item.selected);
        // A new listener replaces the recycled view's old one on each bind, so a click always
        // reports the position the view currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                Tracker.onClick(v);
                VdsAgent.onClick(this, v);
                // A null listener is allowed; the tap is then only passed to the trackers.
                if (mListener != null) {
                    mListener.onShareItemClicked(position);
                }
            }
        });
        return convertView;
    }
}
