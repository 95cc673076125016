/*
 * Hosts a UserVideoFragment that pages through one user's videos, starting from a list that an
 * earlier screen put into AppController's temporary cache. It closes itself when that cache or the
 * arguments are unusable. It also passes deletion results back to its caller and hands every other
 * result to the fragment.
 */
package qsbk.app.remix.ui.feed;

import android.content.Intent;

import java.util.List;

import qsbk.app.remix.AppController;
import qsbk.app.remix.model.Video;

public class UserVideoActivity extends BaseVideoDetailActivity {
    private String TAG_USER_VIDEO = "user_video";

    private int mPosition;
    private int mPage;
    private long mUserId;

    private List<Video> mItems;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mPosition = intent.getIntExtra("pos", 0);
            mPage = intent.getIntExtra("page", 0);
            mUserId = intent.getLongExtra("userId", 0);
        }

        mItems = AppController.getInstance().getTempCachedFeeds();
        // Finishes without showing anything when the cache is empty or when the position or user
        // id is negative.
        if (mItems == null || mItems.size() == 0 || mPosition < 0 || mUserId < 0) {
            finish();
        } else {
            attachContentFragment(UserVideoFragment.newInstance(mUserId, mPosition, mPage), TAG_USER_VIDEO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result 1005 means a video was deleted. The deleted item is passed back to the caller
        // with the same code, and this screen closes.
        if (resultCode == 1005) {
            Intent intent = new Intent();
            intent.putExtra("deleteArticle", data.getSerializableExtra("deleteArticle"));
            setResult(1005, intent);
            finish();
        } else {
            //转发给Fragment
            if (getSupportFragmentManager().findFragmentByTag(TAG_USER_VIDEO) != null) {
                getSupportFragmentManager().findFragmentByTag(TAG_USER_VIDEO).onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
