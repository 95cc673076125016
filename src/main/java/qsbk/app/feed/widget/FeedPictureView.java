/*
 * Grid of feed pictures built on a RecyclerView that sizes itself from the picture count.
 * setImageUrls takes the URLs from a FeedItem. For one picture it switches to a single column
 * sized by calculateSize from the item's stored width and height. For several it uses three
 * columns at full width and a height of LINE_NUM_ARR rows. With exactly four pictures a null is
 * inserted at index 2 so they form two rows of two; the adapter draws that blank cell invisible,
 * and getRealPos maps later taps back to the real picture index.
 */
package qsbk.app.feed.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.model.Gallery;
import qsbk.app.core.widget.SpaceItemDecoration;
import qsbk.app.feed.R;
import qsbk.app.feed.model.FeedItem;
import qsbk.app.feed.widget.imagepreview.UserImagePreviewActivity;

/**
 * 使用RecyclerView包含一个空白的ImageView显示空白
 */
public class FeedPictureView extends RecyclerView {
    private final static String TAG = "FeedPictureView";
    /**
     * Indexed by picture count 0–9, this gives the rows needed in a three-column grid. For
     * example, 4 pictures need 2 rows (2 + blank, then 2) and 7 need 3.
     */
    private static final int[] LINE_NUM_ARR = new int[]{
            0, 1, 1, 1, 2, 2, 2, 3, 3, 3
    };//根据图片的多少， 图片显示的行数
    private static final int SPACE = ScreenUtils.dp2Px(5);
    /**
     * Side of one square cell: the screen width minus 20dp of margins and four gaps, split across
     * three columns. On a 1080px screen at density 3 (SPACE 15, margins 60) this is (1080 - 60 -
     * 60) / 3 = 320.
     */
    private static final int ITEM_SIZE = (ScreenUtils.getScreenWidth() - ScreenUtils.dp2Px(20) - SPACE * 4) / 3;
    private static final int SPAN_COUNT = 3;
    private GridLayoutManager mGridLayoutManager;
    private PictureAdapter mAdapter;
    private ArrayList<String> mData = new ArrayList<>();
    private View.OnClickListener mListener;
    private FeedItem mFeedItem;
    private String mFrom;

    public FeedPictureView(@NonNull Context context) {
        this(context, null);
    }

    public FeedPictureView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedPictureView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 根据图片的宽高，获取对应的显示宽高，尽可能把图片显示完整
     *
     * @param w 图片宽度
     * @param h 图片高度
     * @return （图片显示宽度， 图片显示高度）
     */
    public static Pair<Integer, Integer> calculateSize(float w, float h) {
        // Non-positive dimensions fall back to a square, so the ratio becomes 1 and the division
        // below never divides by zero.
        if (w <= 0 || h <= 0) {
            w = h = 1;
        }
        final float drawRatio = w / h;//宽高比
        int drawWidth = 0;//显示宽高
        int drawHeight = 0;

        // Moderate ratios fit a box two cells long on the longer side. For example, 200x100 (ratio
        // 2) gives width getSize(2) and half of that as height.
        if (drawRatio >= 0.5 && drawRatio <= 2) {
            if (w > h) {//宽图
                drawWidth = getSize(2);
                drawHeight = (int) (drawWidth / drawRatio);
            } else {//长图
                drawHeight = getSize(2);
                drawWidth = (int) (drawHeight * drawRatio);
            }
        } else if (drawRatio < 0.5) {//竖图
            // Very tall images keep a height of two cells, but the width is floored at a third of
            // that. A 100x1000 picture (ratio 0.1) would otherwise be a sliver a tenth as wide.
            drawHeight = getSize(2);
            drawWidth = (int) (drawHeight * drawRatio);
            drawWidth = Math.max(drawWidth, getSize(2) / 3);
        } else {//横图
            // Very wide images get a height of one cell and a width of ratio times that, capped at
            // three cells. A 400x100 picture (ratio 4) would want four cells of width and is held
            // to getSize(3).
            drawHeight = getSize(1);
            drawWidth = (int) (drawHeight * drawRatio);
            drawWidth = Math.min(drawWidth, getSize(3));
        }

        return new Pair<Integer, Integer>((int) drawWidth, (int) drawHeight);
    }

    /**
     * Pixel length spanned by lineNum cells, counting one SPACE per cell for the gaps; getSize(2)
     * = 2 * (ITEM_SIZE + SPACE).
     */
    public static int getSize(int lineNum) {
        return ITEM_SIZE * lineNum + SPACE * lineNum;
    }

    private void init() {
        mGridLayoutManager = new GridLayoutManager(getContext(), SPAN_COUNT);
        setLayoutManager(mGridLayoutManager);
        addItemDecoration(new SpaceItemDecoration(SPACE));
        mAdapter = new PictureAdapter(getContext(), mData);
        setAdapter(mAdapter);
    }

    /**
     * Replaces the pictures shown. The view must already have layout params, because both branches
     * write into them. A null or empty list leaves size and span unchanged and clears the grid.
     */
    public void setImageUrls(FeedItem feedItem, String from) {
        mFeedItem = feedItem;
        List<String> newData = new ArrayList<>();
        List<String> pics = feedItem.getPicUrls();
        if (pics != null && !pics.isEmpty()) {
            int count = pics.size();
            if (count == 1) {
                mGridLayoutManager.setSpanCount(1);
                // Width and height come from the feed item's fields, not from the loaded image.
                Pair<Integer, Integer> size = calculateSize(feedItem.width, feedItem.height);
                getLayoutParams().width = size.first;
                getLayoutParams().height = size.second;
            } else {
                mGridLayoutManager.setSpanCount(3);
                getLayoutParams().width = LayoutParams.MATCH_PARENT;
                getLayoutParams().height = getSize(LINE_NUM_ARR[count]);
            }
            newData.addAll(pics);
            if (count == 4) {
                // The blank third cell pushes pictures 3 and 4 onto the second row, giving a 2x2
                // layout in the three-column grid.
                newData.add(2, null);
            }
        }
        mData.clear();
        mData.addAll(newData);
        mAdapter.notifyDataSetChanged();
        mFrom = from;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Logger.d(TAG, "onLayout: changed = %b, l = %d, t = %d, r = %d, b = %d", changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        Logger.d(TAG, "onMeasure: withSpec = %d, heightSpec = %d", widthSpec, heightSpec);
    }

    /**
     * 图片列表适配Adapter
     */
    private class PictureAdapter extends BaseRecyclerViewAdapter<String> {

        PictureAdapter(Context context, List<String> list) {
            super(context, list);
        }

        @Override
        protected int getLayoutId(int viewType) {
            return R.layout.feed_picture_view_item;
        }

        @Override
        protected void updateData(int viewType, ViewHolder holder, final int position, final String data) {
            final SimpleDraweeView draweeView = (SimpleDraweeView) holder.getView(R.id.iv_pic);
            ViewGroup.LayoutParams layoutParams = draweeView.getLayoutParams();
            // A single picture fills the whole view, whose size setImageUrls already set, so the
            // fixed aspect ratio is cleared. Several pictures use square cells of ITEM_SIZE
            // instead.
            if (mData.size() == 1) {
                draweeView.setAspectRatio(0);
                //直接一张图片，且是按照图片的宽高设置了view的宽高
                layoutParams.height = LayoutParams.MATCH_PARENT;

            } else {
                //多张图片，设置固定的宽高
                draweeView.setAspectRatio(1);
                layoutParams.height = ITEM_SIZE;
            }
            if (TextUtils.isEmpty(data)) {
                //补齐数据, 例如有4张图片的时候，第三格是空白
                holder.itemView.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(holder.itemView, View.INVISIBLE);
            } else {
                //正常图片
                holder.itemView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.itemView, View.VISIBLE);
                draweeView.setImageURI(data);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        com.bytedance.applog.q3.a_2.onClick(v);
                        VdsAgent.onClick(this, v);
                        // The preview list skips the blank placeholder, so after the gap its
                        // indices differ from the adapter positions.
                        ArrayList<Gallery> list = new ArrayList<>();
                        for (String s : mData) {
                            if (!TextUtils.isEmpty(s)) {
                                list.add(new Gallery(0, s, 0));
                            }
                        }
                        // position is captured at bind time; it is converted because the preview
                        // list has no blank entry.
                        int realPosition = getRealPos(position);
                        UserImagePreviewActivity.launch(mContext, mFeedItem, list, realPosition, mFrom);
                        if (mListener != null) {
                            mListener.onClick(v);
                        }
                    }
                });
            }
        }

        /**
         * Turns an adapter position into an index in the preview list. Only the four-picture
         * layout shifts (five entries with the blank at 2): positions 3 and 4 become 2 and 3.
         */
        private int getRealPos(int pos) {
            if (mData.size() == 5 && TextUtils.isEmpty(mData.get(2))
                    && pos > 2) {
                return pos - 1;
            } else {
                return pos;
            }
        }
    }
}
