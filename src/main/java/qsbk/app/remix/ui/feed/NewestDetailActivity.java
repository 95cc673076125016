/*
 * Hosts NewestDetailFragment for paging through newest videos. It reads url, pos, page and last
 * from the intent. It attaches the fragment only when AppController's cached feed list is
 * non-empty and the position is not negative; otherwise it finishes at once. A 1005 result is
 * passed up to the list screen and closes this screen, and any other result is forwarded to the
 * fragment found by tag.
 */
package qsbk.app.remix.ui.feed;

import android.content.Intent;

import java.util.List;

import qsbk.app.remix.AppController;
import qsbk.app.remix.model.Video;

public class NewestDetailActivity extends BaseVideoDetailActivity {

    /**
     * Used only to check that the cache is non-empty before attaching.
     */
    private List<Video> mItems;

    private String mUrl;
    private int mPosition;
    private int mPage;

    private long mLast;
    private String TAG_NEWEST_DETAIL = "newest_detail";

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mUrl = intent.getStringExtra("url");
            mPosition = intent.getIntExtra("pos", 0);
            mPage = intent.getIntExtra("page", 0);
            mLast = intent.getLongExtra("last", 0);
        }
        mItems = AppController.getInstance().getTempCachedFeeds();
        if (mItems != null && mItems.size() != 0 && mPosition >= 0) {
            attachContentFragment(NewestDetailFragment.newInstance(mUrl, mPosition, mPage, mLast), TAG_NEWEST_DETAIL);
        } else {
            this.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1005) {
            Intent muk = new Intent();
            // Re-wraps the deleted video under the same key so the list screen can remove it.
            muk.putExtra("deleteArticle", data.getSerializableExtra("deleteArticle"));
            setResult(1005, muk);
            this.finish();
        }else if(getSupportFragmentManager().findFragmentByTag(TAG_NEWEST_DETAIL)!=null){
            getSupportFragmentManager().findFragmentByTag(TAG_NEWEST_DETAIL).onActivityResult(requestCode,resultCode,data);
        }
    }
}
