/*
 * Runs the image-post screen: the user picks up to nine images into a three-column grid, reorders
 * them by dragging, previews them, and then publishes them with the text, topic and location.
 * mItems holds the picked images followed, while there is room, by a placeholder object that the
 * grid shows as the add cell. Sending first asks the server for one upload token per image. It
 * then uploads the images one at a time in list order, collecting the returned ids, and finally
 * posts the feed with those ids. A progress dialog climbs to 10 on a once-a-second timer, and each
 * upload then fills its share of the remaining 90.
 */
package qsbk.app.feed.ui.publish;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.reflect.TypeToken;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.location.LocationInfo;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.util.Logger;
import qsbk.app.core.model.Gallery;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.upload.IUploadListener;
import qsbk.app.core.net.upload.NormalUpload;
import qsbk.app.core.net.upload.Upload;
import qsbk.app.core.widget.SpaceItemDecoration;
import qsbk.app.feed.R;
import qsbk.app.feed.model.Topic;
import qsbk.app.feed.widget.dragimage.GalleryAdapter;
import qsbk.app.feed.widget.dragimage.GalleryTouchHelperCallback;
import qsbk.app.feed.widget.dragimage.ItemMoveListener;
import qsbk.app.feed.widget.imagepicker.ImageInfo;
import qsbk.app.feed.widget.imagepreview.PublishImagePreviewActivity;

@Route(path = "/feed/publish/image")
public class PublishImageActivity extends PublishActivity implements ItemMoveListener {

    private static final String TAG = PublishImageActivity.class.getSimpleName();

    private static final int REQUEST_PREVIEW = 11111;

    public static final int PUBLISH_IMAGE_MAX_COUNT = 9 /* 图片最大数量 */;

    private RecyclerView mRecyclerView;

    /**
     * Mixed list of Gallery entries and at most one mEmptyItem; the grid adapter and the upload
     * loop both index straight into it.
     */
    private ArrayList<Object> mItems = new ArrayList<>();
    /**
     * Sentinel with identity equality only, so remove, contains and indexOf on mItems find exactly
     * this instance and never a Gallery.
     */
    private Object mEmptyItem = new Object();

    private GalleryAdapter mAdapter;

    /**
     * Number of tokens returned, i.e. how many images this send will upload.
     */
    private int mTotal;
    /**
     * Position of the image being uploaded; it indexes mUploadTokens and mItems alike.
     */
    private int mIndex;
    /**
     * Percentage shown in the dialog: 0–10 while waiting for tokens, then 10–100 across the
     * uploads.
     */
    private int mProgress;

    private ArrayList<UploadToken> mUploadTokens;
    /**
     * Server ids of finished uploads, in upload order, later joined for the publish request.
     */
    private ArrayList<Long> mUploadIds;

    /**
     * Ticks mProgress up by one per second until it reaches 10. The tick that reaches 10 still
     * refreshes the dialog but stops re-posting itself.
     */
    private Runnable mRefreshUploadProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mProgress < 10) {
                mProgress++;
                postDelayed(this, 1000L);
            }
            notifyUploadProgress();
        }
    };

    /**
     * 直接进入发表图片的发表页面
     *
     * @param context
     */
    public static void launch(Context context) {
        launch(context, null);
    }

    /**
     * 直接进入发表图片的发表页面，带有预选题目
     *
     * @param context
     */
    public static void launch(Context context, Topic topic) {
        // The topic extra is added only when present, so the plain launch(context) opens with no
        // preselected topic.
        Intent intent = new Intent();
        intent.setClass(context, PublishImageActivity.class);
        if (topic != null) {
            intent.putExtra("topic", topic);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getPublishTypeContentId() {
        return R.layout.activity_publish_image;
    }

    @Override
    protected void initView() {
        super.initView();
        mRecyclerView = findViewById(R.id.recyclerview);

        RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
        pool.setMaxRecycledViews(2, 20);
        mRecyclerView.setRecycledViewPool(pool);

        // The placeholder goes in before the adapter is built, so an empty grid still shows one
        // add cell.
        mUploadIds = new ArrayList<>();
        mItems.add(mEmptyItem);
        // 最多9张图片，空出一个用于显示添加图片
        mAdapter = new GalleryAdapter(mItems, this, PUBLISH_IMAGE_MAX_COUNT, true);
        // The preview receives only the Gallery entries, so the placeholder never appears among
        // the images being browsed.
        mAdapter.setItemClickListener(new GalleryAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ArrayList<Gallery> lists = new ArrayList<>();
                for (Object object : mItems) {
                    if (object instanceof Gallery) {
                        lists.add((Gallery) object);
                    }
                }
                // 设置图片浏览界面
                PublishImagePreviewActivity.launch(getActivity(), lists,
                        position, REQUEST_PREVIEW);
            }
        });
        // 设置三列的格网
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // 设置格子内图片之间的间距
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dp2Px(5)));
        // 拖拽
        GalleryTouchHelperCallback callback = new GalleryTouchHelperCallback(this);
        // Drag events from the callback come back to itemTouchOnMove, which reorders mItems to
        // match the grid.
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.setAdapter(mAdapter);
        AppHelper.weakenRecyclerViewAnimations(mRecyclerView);
    }

    @Override
    public Object getPublishFeed() {
        // Strips the placeholder from mItems itself, not from a copy, and returns null when no
        // images remain.
        mItems.remove(mEmptyItem);
        return mItems.isEmpty() ? null : mItems;

    }

    @Override
    public void setPublishFeed(String response) {
        // Appends saved images after removing the placeholder, then re-adds it only if there is
        // still room below nine.
        List<Gallery> data = AppHelper.getGson().fromJson(response, new TypeToken<ArrayList<Gallery>>() {
        }.getType());
        if (data != null) {
            mItems.remove(mEmptyItem);
            mItems.addAll(data);
            if (mItems.size() < PUBLISH_IMAGE_MAX_COUNT) {
                // 如果数量未满9，使用mEmptyItem占位，表示可以再添加
                mItems.add(mEmptyItem);
            }
            // The adapter exists only after initView, hence the null check.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected boolean isPublishFeedEmpty() {
        // At most one entry counts as empty, the usual case being the placeholder alone.
        return mItems.size() <= 1;
    }

    @Override
    protected void toPickerContent() {
        // The picker is blocked only when the grid is full, meaning nine images and no
        // placeholder.
        if (mItems.size() >= PUBLISH_IMAGE_MAX_COUNT && !mItems.contains(mEmptyItem)) {
            ToastUtils.Long(getString(R.string.feed_image_select_limit, PUBLISH_IMAGE_MAX_COUNT));
        } else {
            // Count passed to the picker is the remaining room: with 3 images plus the
            // placeholder, size is 4 and 9 - 4 + 1 = 6.
            ARouter.getInstance()
                    .build("/feed/picker/image")
                    .withInt("count", PUBLISH_IMAGE_MAX_COUNT - mItems.size() + 1)
                    .navigation(this, 945);
        }
    }

    @Override
    protected void onSendBtnClicked() {
        if (checkPublishContent()) {
            return;
        }
        if (isPublishFeedEmpty()) {
            ToastUtils.Short(R.string.feed_image_select_hint);
        } else {
            // Send stays disabled until doUploadResult reports a failure or the publish request
            // fails.
            btnSend.setEnabled(false);
            mProgress = 0;
            notifyUploadProgress();
            postDelayed(mRefreshUploadProgressRunnable);
            // Starts the chain: token request, then sequential uploads, then the publish call.
            getUploadPictureToken();
        }
    }

    /**
     * 获取多张图片的上传token
     */
    private void getUploadPictureToken() {
        Logger.d(TAG, "upload getUploadPictureToken");
        String url = ApiUrls.FEED_PICTURE_UPLOAD_TOKEN;
        RequestManager.getInstance().post(url, new JsonResponseCallback() {

            @Override
            public Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                // The token count excludes the placeholder, so "c" equals the number of images,
                // e.g. 4 entries with the placeholder gives 3.
                int index = mItems.indexOf(mEmptyItem);
                int picCount = index < 0 ? mItems.size() : mItems.size() - 1 /*去掉mEmptyItem*/;
                params.put("c", String.valueOf(picCount));
                return params;
            }

            @Override
            public void onFailed(int statusCode, String msg) {
                Logger.d(TAG, "upload getUploadPictureToken failed");
                // Any token failure ends the send through doUploadResult(false), which stops the
                // timer and re-enables the button.
                checkRealNameVerify(statusCode, msg);
                doUploadResult(false);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                Logger.d(TAG, "upload getUploadPictureToken success");
                /**
                 * 解析服务端返回的各个图片的上传token、key等
                 */
                mProgress = 10;
                notifyUploadProgress();
                // Clears ids left from an earlier failed attempt so the publish list holds only
                // this round's uploads.
                mUploadIds.clear();
                String feeds = response.getSimpleDataStr("feeds");
                mUploadTokens = AppHelper.fromJson(feeds, new TypeToken<ArrayList<UploadToken>>() {
                });
                // A missing or empty token list is treated as a failure instead of publishing with
                // no ids.
                if (mUploadTokens != null && !mUploadTokens.isEmpty()) {
                    mTotal = mUploadTokens.size();
                    mIndex = 0;
                    // 开始上传图片
                    doUploadPicture();
                } else {
                    doUploadResult(false);
                }

            }
        });
    }

    /**
     * 上传图片
     */
    private void doUploadPicture() {
        UploadToken token = mUploadTokens.get(mIndex);
        Gallery gallery = (Gallery) mItems.get(mIndex);
        doUploadPicture(token.key, token.token, gallery.gallery_url.replace("file://", ""));
    }

    private void notifyUploadProgress() {
        showSavingDialog(getString(R.string.video_uploading_progress, mProgress));
    }

    /**
     * 上传单张图片
     */
    private void doUploadPicture(final String key, String mToken, final String path) {
        Logger.d(TAG, "upload doUploadPicture filePath :" + path);

        Upload upload = new NormalUpload();
        upload.addUploadListener(new IUploadListener() {
            @Override
            public void uploadProgress(String mToken, double progress) {
                Logger.d(TAG, "upload uploadProgress " + progress + ", tag :" + mToken);
                // Integer share of 90 per image: with 3 images step is 30, so image index 1 at 50%
                // gives 10 + 30 + 15 = 55.
                int step = 90 / mTotal;
                mProgress = 10 + mIndex * step + (int) (step * progress);
                notifyUploadProgress();
            }

            @Override
            public void uploadStat(String mToken, boolean status, String statCode, JSONObject response) {
                Logger.d(TAG, "upload uploadStat result of " + mIndex + ": " + status + ", err :"
                        + statCode + ", extra: " + (response != null ? response.toString() : ""));
                // An upload counts as done only with both a true status and a response body;
                // either failure aborts the whole batch.
                if (status) {
                    if (response != null) {
                        mUploadIds.add(response.optLong("id"));//收集所有上传成功的id

                        // The next upload starts only from this callback, so images go up strictly
                        // one after another.
                        mIndex++;
                        if (mIndex < mTotal) {
                            doUploadPicture();
                        } else {
                            doUploadResult(true);
                        }
                    } else {
                        doUploadResult(false);
                    }
                } else {
                    doUploadResult(false);
                }
            }
        });
        Map<String, String> params = new HashMap<>();
        // Every upload carries the signed-in user's token and platform id alongside the file.
        params.put("token", AppHelper.getInstance().getUserInfoProvider().getToken());
        params.put("user_id", String.valueOf(AppHelper.
                getInstance().
                getUserInfoProvider().
                getUserPlatformId()));
        upload.uploadFile(path, key, mToken, params);
    }


    private void doUploadResult(boolean result) {
        Logger.d(TAG, "upload result " + result);
        // Stops the fake ticker on both outcomes so it cannot overwrite the dialog afterwards.
        removeDelayed(mRefreshUploadProgressRunnable);
        if (result) {
            RequestManager.getInstance().post(ApiUrls.FEED_PUBLISH, new JsonResponseCallback() {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("res_type", "0");//图片
                    params.put("content", getPublishContent());
                    // Joins the ids in upload order, e.g. [5, 8, 13] becomes "5,8,13". get(0) is
                    // reached only after every upload succeeded, so at least one id is present.
                    StringBuilder builder = new StringBuilder();
                    builder.append(mUploadIds.get(0));
                    for (int i = 1; i < mUploadIds.size(); i++) {
                        builder.append(",");
                        builder.append(mUploadIds.get(i));
                    }
                    params.put("ids", builder.toString());

                    Topic topic = mTopic;
                    if (topic != null) {
                        params.put("topic_id", String.valueOf(topic.id));
                    }
                    LocationInfo locationInfo = mLocation;
                    if (locationInfo != null) {
                        params.put("lat", String.valueOf(locationInfo.latitude));
                        params.put("lon", String.valueOf(locationInfo.longitude));
                        params.put("city", locationInfo.city);
                        params.put("district", locationInfo.district);
                    }
                    return params;
                }

                @Override
                public void onFailed(int statusCode, String msg) {
                    hideSavingDialog();
                    btnSend.setEnabled(true);
                }

                @Override
                public void onSuccess(JSONObject json) {
                    hideSavingDialog();
                    // On success the draft is deleted, a server message is shown or the default
                    // text, and the user's post count is bumped locally before closing.
                    onDeleteDraft();
                    String msg = json.optString("msg");
                    ToastUtils.Long(TextUtils.isEmpty(msg) ? getString(R.string.video_upload_success) : msg);
                    AppHelper.getInstance().getUserInfoProvider().getUser().community_count++;
                    finish();
                }
            });
        } else {
            // On failure the error toast, dialog hide and re-enabling of send happen in a posted
            // runnable, not inline in the callback.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.Long(R.string.user_edit_gallery_error);
                    hideSavingDialog();
                    btnSend.setEnabled(true);
                }
            });
        }

    }

    @Override
    public void itemTouchOnMove(int oldPosition, int newPosition) {
        // Adjacent swaps shift the items in between by one: moving 0 to 2 swaps (0,1) then (1,2),
        // so the dragged item lands at 2 and the others move left.
        if (oldPosition < newPosition) {
            for (int i = oldPosition; i < newPosition; i++) {
                Collections.swap(mItems, i, i + 1);
            }
        } else {
            for (int i = oldPosition; i > newPosition; i--) {
                Collections.swap(mItems, i, i - 1);
            }
        }
        mAdapter.notifyItemMoved(oldPosition, newPosition);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 945) {
                ArrayList paths = (ArrayList) data.getSerializableExtra("paths");
                if (paths == null || paths.size() == 0) return;
                ArrayList<Gallery> galleries = new ArrayList<>();
                for (int i = 0; i < paths.size(); i++) {
                    // Each picked image becomes a Gallery with status 1 and its URL-decoded path.
                    // Time plus loop index gives each image in the batch a different id.
                    Gallery gallery = new Gallery();
                    gallery.status = 1;
                    gallery.gallery_url = URLDecoder.decode(((ImageInfo) paths.get(i)).url);
                    gallery.id = System.currentTimeMillis() + i;
                    galleries.add(gallery);
                }
                // The limit counts the placeholder too: 3 images plus placeholder (4) plus 6 new
                // is 10 and is accepted. The result is 9 images with no placeholder.
                if (mItems.size() + galleries.size() > 10) {
                    ToastUtils.Short(R.string.user_edit_gallery_error);
                } else {
                    mItems.remove(mEmptyItem);
                    mItems.addAll(galleries);
                    if (mItems.size() < 9) {
                        mItems.add(mEmptyItem);
                    }
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } else if (requestCode == REQUEST_PREVIEW) {
                // The preview result replaces the whole list, since images may have been removed
                // or reordered there.
                mItems.clear();
                ArrayList<Gallery> paths = (ArrayList<Gallery>) data.getSerializableExtra("infos");
                if (paths != null && !paths.isEmpty()) {
                    mItems.addAll(paths);
                }
                // 如果数量未满9，使用mEmptyItem占位，表示可以再添加
                if (mItems.size() < PUBLISH_IMAGE_MAX_COUNT &&
                        mItems.indexOf(mEmptyItem) < 0) {
                    mItems.add(mEmptyItem);
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }

            // The superclass sees the result only when it was OK and carried data.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
