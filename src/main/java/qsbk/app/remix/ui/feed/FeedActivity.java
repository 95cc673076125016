/*
 * Shows one video's detail by hosting a FeedFragment under a fixed tag. The video comes from a
 * serialized "article" extra, or is built from the routed videoId when that extra is missing. With
 * neither, the activity closes. Results are either turned into a delete result for the caller or
 * passed on to the hosted fragment.
 */
package qsbk.app.remix.ui.feed;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import qsbk.app.core.util.AppHelper;
import qsbk.app.remix.model.Video;

@Route(path = "/video/detail")
public class FeedActivity extends BaseVideoDetailActivity {

    private String TAG_FEED = "feed_detail";

    @Autowired(name = "videoId")
    public long videoId;

    private Video mVideo;
    private String from;
    private String path;

    @Override
    protected void initData() {
        // Injection has to run first, because the videoId check below reads the field it fills.
        ARouter.getInstance().inject(this);

        Intent intent = getIntent();

        if (intent != null) {
            mVideo = (Video) intent.getSerializableExtra("article");

            from = intent.getStringExtra("from");
            path = intent.getStringExtra("path");
        }

        if (mVideo == null) {
            // videoId defaults to 0, so a launch with neither "article" nor "videoId" ends here.
            if (videoId <= 0) {
                finish();
                return;
            }
            mVideo = Video.newInstance(videoId);
        }

        attachContentFragment(FeedFragment.newInstance(mVideo, 0, from, path), TAG_FEED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 来自删除动态返回参数
        if (resultCode == 1005) {
            // Returns the shown video as "deleteArticle" with the same 1005 code, then closes, so
            // the caller can drop that item.
            Intent intent = new Intent();
            intent.putExtra("deleteArticle", mVideo);
            setResult(1005, intent);
            finish();
        } else {
            // Any other result is forwarded to the FeedFragment attached under TAG_FEED in
            // initData.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_FEED);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // If this activity was the task's root, the main screen is opened after it closes, so
        // going back does not simply leave the app.
        if (isTaskRoot()) {
            AppHelper.getInstance().getUserInfoProvider().toMain(getActivity());
        }
    }
}
