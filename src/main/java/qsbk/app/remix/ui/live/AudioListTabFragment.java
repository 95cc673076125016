/*
 * Same voice-room list, but once the parent has built its views it shows the title bar with the
 * audio page label.
 */
package qsbk.app.remix.ui.live;

import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.remix.R;

public class AudioListTabFragment extends AudioListFragment{
    @Override
    protected void initView() {
        // super runs first so the layout exists before tv_title is looked up.
        super.initView();
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(tvTitle, View.VISIBLE);
        tvTitle.setText(R.string.grid_pager_audio);
    }
}
