/*
 * Full-screen preview of the images chosen for a post, where the user pages through them and
 * deletes the current one. It works on the inherited pager, adapter and item list. A delete
 * removes the entry from that list, refreshes the adapter and the title, and closes the screen
 * when no image is left. On finish, the trimmed list goes back to the caller as the activity
 * result, but only if something was deleted. Taps on an image reach onMediaClick through the
 * fragments and slide the header in or out.
 */
package qsbk.app.feed.widget.imagepreview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.bytedance.applog.q3.a_2;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.r0adkll.slidr.Slidr;

import java.util.ArrayList;

import qsbk.app.core.model.Gallery;
import qsbk.app.core.util.AppHelper;
import qsbk.app.feed.R;

public class PublishImagePreviewActivity extends UserImagePreviewActivity {

    /**
     * The list and index go out as the extras "infos" and "pos". The edited list comes back under
     * "infos" with this requestCode.
     */
    public static void launch(Activity context, ArrayList<Gallery> list, int pos, int requestCode) {
        Intent intent = new Intent(context, PublishImagePreviewActivity.class);
        intent.putExtra("infos", list);
        intent.putExtra("pos", pos);
        context.startActivityForResult(intent, requestCode);
    }

    private ImageView btnDelete;

    /**
     * Decides in finish whether the caller gets the changed list back.
     */
    private boolean hadDeleted = false; // 已删除

    @Override
    protected int getLayoutId() {
        return R.layout.activity_publish_image_preview;
    }

    @Override
    public void finish() {
        // With no delete, no result is set, so the caller gets the default RESULT_CANCELED and
        // keeps its own list.
        if (hadDeleted) {
            Intent intent = new Intent();
            intent.putExtra("infos", mItems);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected void initView() {
        super.initView();

        setUp();

        // 删除
        btnDelete = ((ImageView) findViewById(R.id.iv_action));
        btnDelete.setImageResource(R.drawable.feed_publish_image_delete);
        btnDelete.setVisibility(View.VISIBLE);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                a_2.onClick(v);
                VdsAgent.onClick(this, v);
                hadDeleted = true;
                // The index is read from the pager when the click happens. The bounds check skips
                // the removal when it is out of range, for example when the list is empty.
                int current = mViewPager.getCurrentItem();
                if (current >= 0 && current < mItems.size()) {
                    mItems.remove(current);
                    mAdapter.notifyDataSetChanged();
                }
                // Deleting the last image closes the preview. Because hadDeleted is already true,
                // the caller receives an empty list.
                if (mItems.isEmpty()) {
                    finish();
                } else {
                    // The title uses the pager's position after the refresh, not the removed
                    // index.
                    onUpdateTitle(mViewPager.getCurrentItem());
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Sets the title for the starting page once the inherited data setup has run.
        onUpdateTitle(mPosition);
    }

    private void onUpdateTitle(int position) {
        // One-based counter; for example, position 0 of 4 items shows "1/4".
        setTitle(String.format("%s/%s", (position + 1), mItems.size()));
    }

    @Override
    protected PublishImageFragment getImageFragment(Gallery info) {
        return PublishImageFragment.newInstance(info.gallery_url);
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppHelper.getSlidrConfig());
    }

    @Override
    public void onMediaClick() {
        final View header = findViewById(R.id.header);
        // The current visibility picks the direction. A visible header slides up by its own height
        // (0 to -1) and is hidden at the end. A hidden header starts one height above and slides
        // down to 0.
        final boolean isVisible = header.getVisibility() == View.VISIBLE;
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, isVisible ? 0.0f : -1.0f,
                Animation.RELATIVE_TO_SELF, isVisible ? -1.0f : 0.0f);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                // Made visible at the start so the slide-in can be drawn; on the hide path it is
                // already visible.
                header.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(header, View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Only the hide path ends with GONE; after a slide-in the header stays visible.
                if (isVisible) {
                    header.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(header, View.GONE);
                }
            }
        });
        animation.setDuration(500);
        header.startAnimation(animation);
    }

    @Override
    public void onPageSelected(int position) {
        onUpdateTitle(position);
    }
}
