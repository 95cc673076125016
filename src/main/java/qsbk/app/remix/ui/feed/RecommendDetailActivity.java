/*
 * Hosts RecommendVideoDetailFragment for paging through recommended videos. It reads url,
 * position, page and an optional lat/lon pair from the intent. It attaches the fragment only when
 * AppController's cached feed list is non-empty and the position is not negative; otherwise it
 * finishes. A 1005 result returns the deleted video to the opener and closes this screen, and
 * other results go to the fragment found by tag.
 */
package qsbk.app.remix.ui.feed;

import android.content.Intent;

import java.util.List;

import qsbk.app.remix.AppController;
import qsbk.app.remix.model.Video;

public class RecommendDetailActivity extends BaseVideoDetailActivity {

    private List<Video> mItems;

    private String mUrl;
    private int mPosition;
    private int mPage;

    private String lat;
    private String lon;

    private String TAG_RECOMMEND_DETAIL = "recommend_video_detail";
    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mUrl = intent.getStringExtra("url");
            mPosition = intent.getIntExtra("pos", 0);
            mPage = intent.getIntExtra("page", 0);
            // Both values are null when the extras are absent.
            lat = intent.getStringExtra("lat");
            lon = intent.getStringExtra("lon");
        }
        mItems = AppController.getInstance().getTempCachedFeeds();
        if (mItems != null && mItems.size() != 0 && mPosition >= 0) {
            attachContentFragment(RecommendVideoDetailFragment.newInstance(mUrl, mPosition, mPage, lat, lon), TAG_RECOMMEND_DETAIL);
        } else {
            this.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1005) {
            Intent muk = new Intent();
            muk.putExtra("deleteArticle", data.getSerializableExtra("deleteArticle"));
            setResult(1005, muk);
            this.finish();
        }else if(getSupportFragmentManager().findFragmentByTag(TAG_RECOMMEND_DETAIL)!=null){
            getSupportFragmentManager().findFragmentByTag(TAG_RECOMMEND_DETAIL).onActivityResult(requestCode,resultCode,data);
        }
    }
}
