/*
 * Takes the selection and the tapped picture from launchForResult and fixes the pages once in
 * initData. The selection list is changed in place by the mark, while the pages stay the same, so
 * a page remains even after its picture is unselected. refreshCheck keeps the mark and the done
 * label in step with the current page and the selection count, and it runs on every page change
 * and mark tap.
 */
package qsbk.app.feed.widget.imagepreview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.feed.R;
import qsbk.app.feed.widget.imagepicker.ImageFolderInfo;
import qsbk.app.feed.widget.imagepicker.ImageInfo;
import qsbk.app.feed.widget.imagepicker.ImagesPickerActivity;
import qsbk.app.feed.widget.imageviewer.FrescoTouchImageView;

/**
 * The image picker's preview: pages through the selected pictures (or the one tapped in the grid
 * when it is not selected), lets each be selected or unselected, and answers the picker with
 * result code KEY_PREVIEW and the new selection on back, or KEY_DIRECTOR_RETURN and the selection
 * as the picked paths on done.
 */
public class ImagePreviewActivity extends BaseActivity {
    private ArrayList<ImageInfo> mSelected;
    private final ArrayList<ImageInfo> mPages = new ArrayList<>();
    private ViewPager mPager;
    private TextView mCheck;
    private TextView mDone;

    public static void launchForResult(Activity activity, ArrayList<ImageInfo> checked, ImageFolderInfo folder, ImageInfo image, int requestCode) {
        Intent intent = new Intent(activity, ImagePreviewActivity.class);
        // The intent carries a new list holding the caller's checked pictures.
        intent.putExtra(ImagesPickerActivity.CHECKED_ARRAY_KEY, new ArrayList<>(checked));
        intent.putExtra("folder", folder);
        intent.putExtra("image", image);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feed_image_preview_activity;
    }

    @Override
    protected void initView() {
        setUp();
        mPager = $(R.id.preview_viewpager);
        mCheck = $(R.id.tv_check);
        mDone = $(R.id.tv_action);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initData() {
        // Used below without a null check, so callers must always pass a selection, as
        // launchForResult does.
        mSelected = (ArrayList<ImageInfo>) getIntent().getSerializableExtra(ImagesPickerActivity.CHECKED_ARRAY_KEY);
        ImageInfo image = (ImageInfo) getIntent().getSerializableExtra("image");
        // Example: with selection [A, B], tapping C gives one page, C; tapping B gives pages [A,
        // B] opening on B; a null image gives [A, B] opening on A.
        if (image != null && !mSelected.contains(image)) {
            mPages.add(image);
        } else {
            mPages.addAll(mSelected);
        }
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the page view itself, so the view is its own key.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                FrescoTouchImageView view = new FrescoTouchImageView(container.getContext());
                // No low-resolution picture is given, so the full picture loads directly.
                view.loadImage(null, Uri.parse(mPages.get(position).url));
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Each page view is removed when the pager drops it and is made again if the user
                // returns to it.
                container.removeView((View) object);
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshCheck();
            }
        });
        // indexOf gives -1 when the image is null, so the pager then opens on the first page.
        int start = mPages.indexOf(image);
        mPager.setCurrentItem(Math.max(start, 0));
        mCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mark always acts on the picture of the page now shown.
                ImageInfo current = mPages.get(mPager.getCurrentItem());
                if (mSelected.contains(current)) {
                    mSelected.remove(current);
                } else if (mSelected.size() >= ImagesPickerActivity.maxCount) {
                    ToastUtils.Short(getString(R.string.feed_image_select_limit, ImagesPickerActivity.maxCount));
                } else {
                    mSelected.add(current);
                }
                refreshCheck();
            }
        });
        mDone.setVisibility(View.VISIBLE);
        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // Done goes straight to finish, not through onBackPressed, so this result carries
                // only PATH_KEY, not CHECKED_ARRAY_KEY.
                data.putExtra(ImagesPickerActivity.PATH_KEY, mSelected);
                setResult(ImagesPickerActivity.KEY_DIRECTOR_RETURN, data);
                finish();
            }
        });
        refreshCheck();
    }

    private void refreshCheck() {
        // Guards the page lookup when there are no pages, for example with no tapped picture and
        // an empty selection.
        if (mPages.isEmpty()) {
            return;
        }
        int index = mSelected.indexOf(mPages.get(mPager.getCurrentItem()));
        mCheck.setSelected(index >= 0);
        mCheck.setText(index >= 0 ? String.valueOf(index + 1) : "");
        // Example: with three pictures selected the label is the done text plus "(3)"; with none
        // it is the bare text.
        mDone.setText(getString(R.string.live_start_complete) + (mSelected.isEmpty() ? "" : "(" + mSelected.size() + ")"));
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // The result is set before super.onBackPressed finishes the activity, so the picker
        // receives it.
        data.putExtra(ImagesPickerActivity.CHECKED_ARRAY_KEY, mSelected);
        setResult(ImagesPickerActivity.KEY_PREVIEW, data);
        super.onBackPressed();
    }
}
