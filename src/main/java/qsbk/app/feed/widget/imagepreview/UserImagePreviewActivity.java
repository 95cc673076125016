/*
 * Full-screen swipeable preview of a feed item's gallery images. launch packs the item, the image
 * list, the start index and a source tag into an intent, and initData reads them back. initData
 * uses mViewPager, which initView assigns, so initView must have run first. Each page shown sets
 * its image's viewed flag. finish hands the list and the current index back as the result and,
 * when a source tag is set, reports how many images were viewed.
 */
package qsbk.app.feed.widget.imagepreview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import qsbk.app.core.model.Gallery;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.feed.R;
import qsbk.app.feed.model.FeedItem;

public class UserImagePreviewActivity extends BaseActivity implements BrowseBaseFragment.MediaClickListener,
        ViewPager.OnPageChangeListener {

    protected ViewPager mViewPager;
    protected PagerAdapter mAdapter;
    protected ArrayList<Gallery> mItems;
    /**
     * Start index from the intent, default 0; a value outside the list is still passed to the
     * pager but marks nothing as viewed.
     */
    protected int mPosition = 0;
    protected FeedItem mFeedItem;
    //进入图片预览页面的来源，值为空时不统计
    protected String mFrom;

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    /**
     * Uses request code 0, so an Activity caller gets a result under code 0.
     */
    public static void launch(Context context, FeedItem item, ArrayList<Gallery> infos, int position, String from) {
        launch(context, item, infos, position, from, 0);
    }
    /**
     * @param context 上下文---必填
     * @param infos 相册图片列表----必填
     * @param position 图片列表中的焦点位置---必填
     * */
    public static void launch(Context context, FeedItem item, ArrayList<Gallery> infos, int position, String from, int requestCode) {
        Intent intent = new Intent(context, UserImagePreviewActivity.class);
        intent.putExtra("data", item);
        intent.putExtra("infos", infos);
        intent.putExtra("pos", position);
        intent.putExtra("from", from);
        // Only an Activity context gets the enter animation and a result. Other contexts start the
        // activity in a new task, with no result.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(R.anim.anim_image_preview_in, 0);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Subclasses can override this to build a different page fragment per image; the adapter calls
     * it for each page it creates.
     */
    protected UserImageFragment getImageFragment(Gallery item) {
        return UserImageFragment.newInstance(item.gallery_url);
    }

    public class ImagePreviewAdapter extends FragmentStatePagerAdapter {
        final LayoutInflater inflater;

        ImagePreviewAdapter(Context context, FragmentManager fm) {
            super(fm);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Fragment getItem(int position) {
            Gallery info = mItems.get(position);
            return getImageFragment(info);
        }

        /**
         * POSITION_NONE makes the pager drop and rebuild every page whenever the adapter reports a
         * data change, instead of keeping old fragments.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("infos", mItems);
        data.putExtra("pos", mViewPager.getCurrentItem());
        // -1 is Activity.RESULT_OK; the caller gets back the same list, with its viewed flags
        // updated.
        setResult(-1, data);
        super.finish();
        // Runs after super.finish so that only the exit animation is replaced.
        overridePendingTransition(0, R.anim.anim_image_preview_out);
        if (!TextUtils.isEmpty(mFrom)) {
            // Example: with three images, opened at index 1 and then swiped to 2, images 1 and 2
            // are flagged and the count is 2.
            int viewedCount = 0;
            for (Gallery gallery: mItems) {
                if (gallery.viewed) {
                    viewedCount ++;
                }
            }
            AppHelper.getInstance().getUserInfoProvider().getStatService().onImageViewedEvent(mFeedItem, viewedCount, mFrom);
        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mFeedItem = (FeedItem) intent.getSerializableExtra("data");
            mItems = (ArrayList<Gallery>) intent.getSerializableExtra("infos");
            mPosition = intent.getIntExtra("pos", 0);
            mFrom = intent.getStringExtra("from");
        }

        // A missing or unreadable list becomes empty, which the next check turns into an immediate
        // finish.
        if (mItems == null) {
            mItems = new ArrayList<>();
        }

        // finish reads mViewPager.getCurrentItem(), so the pager must already exist here, even
        // though it has no adapter yet.
        if (mItems.size() == 0) {
            finish();
            return;
        }

        mAdapter = new ImagePreviewAdapter(this, getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mPosition);

        // Marks the start page directly, so it counts as viewed even if no page-change callback
        // arrives for it.
        if (mPosition >= 0 && mPosition < mItems.size()) {
            mItems.get(mPosition).viewed = true;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_image_preview;
    }

    @Override
    protected void initView() {
        mViewPager = findViewById(R.id.preview_viewpager);
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMediaClick() {
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The bounds check keeps a position outside the list from throwing.
        if (position >= 0 && position < mItems.size()) {
            mItems.get(position).viewed = true;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
