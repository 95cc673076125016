/*
 * Hosts a single HotGridDetailFragment that pages through the feed list the previous screen left
 * in AppController's temporary cache. The start position, order and score come from the launching
 * intent. The activity closes at once when the cache is empty or the position is negative. A 1005
 * result from a child screen is passed back up with its "deleteArticle" extra, and other results
 * go to the fragment.
 */
package qsbk.app.remix.ui.feed;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.remix.AppController;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Video;

public class HotGridDetailActivity extends BaseVideoDetailActivity {
    private String TAG_HOTGRID_DETAIL = "hot_grid_detail";
    private int mPosition;
    private List<Video> mItems;
    private String mOrder;
    private long mScore;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mPosition = intent.getIntExtra("pos", 0);
            mOrder = intent.getStringExtra("order");
            mScore = intent.getLongExtra("score", 0);
        }
        /* 上一个界面的缓存 */
        mItems = AppController.getInstance().getTempCachedFeeds();
        // The fragment reads the same cache, so without items there is nothing to page through.
        if (mItems == null || mItems.size() == 0 || mPosition < 0) {
            finish();
            return;
        }

        /* 创建Fragment */
        if (getSupportFragmentManager().findFragmentByTag(TAG_HOTGRID_DETAIL) == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment fragment = HotGridDetailFragment.newInstance(mPosition, mOrder, mScore);
            FragmentTransaction added = transaction.add(R.id.container, fragment, TAG_HOTGRID_DETAIL);
            VdsAgent.onFragmentTransactionAdd(transaction, R.id.container, fragment, TAG_HOTGRID_DETAIL, added);
            added.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1005 is relayed to this activity's caller with the deleted article, and the activity
        // then closes; every other result is left to the fragment.
        if (resultCode == 1005) {
            Intent intent = new Intent();
            intent.putExtra("deleteArticle",data.getSerializableExtra("deleteArticle"));
            setResult(1005,intent);
            finish();
        } else {
            if (getSupportFragmentManager().findFragmentByTag(TAG_HOTGRID_DETAIL) != null) {
                getSupportFragmentManager().findFragmentByTag(TAG_HOTGRID_DETAIL).onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
