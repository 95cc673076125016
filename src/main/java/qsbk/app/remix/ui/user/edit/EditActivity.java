/*
 * Shows a profile as one RecyclerView list in which each category header (UserExtra) is followed
 * by its rows (UserExtraItem). The list is editable for the user's own profile and read-only for
 * anyone else. For the own profile, the list is built from the intent data first, then rebuilt
 * from the user info endpoint, while a versioned edit config is loaded from cache and network to
 * supply picker options. Row clicks open input screens, pickers or the avatar sheet; their results
 * return through onActivityResult, are posted to the edit endpoint and are written into mUser,
 * which finish() pushes to the account stores. Album photos live in mAlbumItems beside an
 * add-marker object, and newly picked ones are uploaded in sequence through ImageCompressTask,
 * GalleryUploadCallback and UploadStatListener before the order is synced.
 */
package qsbk.app.remix.ui.user.edit;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.contrarywind.view.WheelView;
import com.facebook.common.util.UriUtil;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrListener;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.BitmapDecoder;
import qsbk.app.core.util.DirUtils;
import qsbk.app.core.util.FileUtils;
import qsbk.app.core.util.LoginDataManager;
import qsbk.app.core.util.PermissionUtils;
import qsbk.app.core.util.PicGetHelper;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.model.Gallery;
import qsbk.app.core.model.User;
import qsbk.app.core.model.UserExtra;
import qsbk.app.core.model.UserExtraItem;
import qsbk.app.core.model.UserExtraOption;
import qsbk.app.core.model.UserExtraValue;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.upload.NormalUpload;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.widget.AvatarEditBottomSheet;
import qsbk.app.core.widget.DialogBuilder;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.feed.widget.imagepicker.ImageInfo;
import qsbk.app.live.util.StoragePaths;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.ui.user.UserPageFragment;
import qsbk.app.remix.ui.widget.UserGalleryDeleteDialog;

/**
 * 个人资料编辑Activity
 */
@Route(path = "/user/edit")
public class EditActivity extends BaseActivity implements EditAlbumAdapter.AlbumActionListener {

    /**
     * Cache key for the raw edit config JSON; it is also the tag of the config request.
     */
    public static final String USER_EDIT_CONF = "user_edit_conf";
    /**
     * 选择相册图片请求码
     */
    public static final int KEY_GET_GALLERY = 945;
    /**
     * Storage permission request code, shared by the album picker and the avatar sheet.
     */
    public static final int REQUEST_FOR_WRITE_EXTERNAL_STORAGE = 1100;

    /**
     * Returned by the text input screens and the gender picker, both handled by the same branch of
     * onActivityResult.
     */
    private static final int REQUEST_EDIT_INPUT = 1101;
    private static final int REQUEST_EDIT_MULTI_SELECT = 1102;

    /**
     * Profile being shown. It may be replaced by the server copy in onLoadData and is written to
     * the account stores in finish() when it is the current user.
     */
    private User mUser;
    private EditAdapter mAdapter;
    /**
     * Value of UserExtra.n for the category to scroll to: 0 is the base info, and -1 is the album,
     * which also opens the image picker at once and closes the activity if that picker is
     * cancelled.
     */
    private int mOpenCategoryId = 0;

    //相册管理数据
    protected ArrayList<Object> mAlbumItems = new ArrayList<>();
    //当前客户端的用户编辑配置信息,用于编辑类别动态字段
    private List<UserExtra> mUserEditConfig;
    /**
     * Version of mUserEditConfig, sent as conf_ver; 0 means no usable config.
     */
    private int mConfigVersion = 0;

    //列表数据：分类标题及其条目
    private ArrayList<Object> mItems = new ArrayList<>();
    /**
     * 选取用户头像图片dialog
     */
    private AvatarEditBottomSheet mUserPicSelectDialog;
    /**
     * Output path of the avatar crop, set just before submitAvatar reads it.
     */
    protected String mSettedAvatarLocalPath = null;
    private RecyclerView mRecyclerView;

    private UserGalleryDeleteDialog mUserGalleryDeleteDialog;

    /**
     * 获取图片的helper
     */
    protected PicGetHelper mPicGetHelper;

    /*--------------------相册管理上传包装-----------------*/
    NormalUpload mUploader = new NormalUpload();

    /**
     * 相册管理添加图片图标
     */
    private Object mAlbumAddItem = new Object();

    /**
     * The marker is appended only while fewer than 8 entries are present, so a full album of 8
     * photos shows no add tile. Because it is appended after the galleries, it stays last.
     * Example: 7 photos gives size 7 < 8, the marker is added, size becomes 8.
     */
    private void addAlbumAddItem() {
        if (mAlbumItems.size() < 8 && !mAlbumItems.contains(mAlbumAddItem)) {
            mAlbumItems.add(mAlbumAddItem);
        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // The user and the category position come from the intent extras "data" and "pos".
            mUser = (User) getIntent().getSerializableExtra("data");
            //默认展开指定类别位置
            mOpenCategoryId = getIntent().getIntExtra("pos", mOpenCategoryId);
        }

        // Without a user the activity closes with RESULT_CANCELED, and the return keeps the
        // adapter and loading code from running on a null mUser.
        if (mUser == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        } else {
            if (getIntent() != null) {
                //加载初始指定分类数据
                mUser.extra = (ArrayList<UserExtra>) getIntent().getSerializableExtra("content");
            }
        }

        // Own profile gets the edit title; other users get a read-only details title.
        setTitle(mUser.isMe() ? getResources()
                .getString(R.string.user_edit) : "详细资料");
        // The adapter shares mItems, so the init methods rebuild that list in place and then call
        // notifyDataSetChanged.
        mAdapter = new EditAdapter(this, mItems, mUser);
        mRecyclerView.setAdapter(mAdapter);

        onLoadData();
    }

    /**
     * For the own profile, the list is drawn at once from the intent data and then refreshed from
     * the server; other profiles are drawn only from the intent data.
     */
    private void onLoadData() {
        if (mUser.isMe()) {

            // true lets the first build open the album picker when the album category was
            // requested.
            initMyData(true);

            String url = String.format(ApiUrls.USER_INFO,
                    mUser.getPlatformId());
            RequestManager.getInstance().get(url, new JsonResponseCallback() {

                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // The query source and its id are sent along with the platform id in the URL.
                    params.put("query_source", Long.toString(mUser.getOrigin()));
                    params.put("query_source_id", Long.toString(mUser.getOriginId()));
                    return params;
                }

                @Override
                public void onSuccess(BaseResponse response) {
                    User userResponse = response.getResponse("user",
                            new TypeToken<User>() {

                            });
                    // The server user replaces mUser only when its origin id is positive;
                    // otherwise the current object is kept.
                    if (userResponse != null && userResponse.getOriginId() > 0) {
                        mUser = userResponse;
                        mAdapter.setUser(mUser);
                    }
                    // The extra and gallery lists are overwritten even when the server user was
                    // rejected above, so the fresh lists always land on whichever object mUser is.
                    mUser.extra = response.getListResponse("extra",
                            new TypeToken<List<UserExtra>>() {

                            });
                    mUser.gallerie = response.getListResponse("gallery",
                            new TypeToken<List<Gallery>>() {

                            });
                    // false so the album picker is not opened a second time after the refresh.
                    initMyData(false);
                }
            }, "user_info");

            // The cached config is parsed first, so its version is the conf_ver sent by
            // onLoadEditConfig.
            mConfigVersion = initEditConfig(AppController.getInstance().getACache()
                    .getAsString(USER_EDIT_CONF));
            onLoadEditConfig();
        } else {
            initUserData();
        }
    }

    /**
     * Entries with status 1 or 2 are dropped locally only; status 0 means the photo is stored on
     * the server, which must delete it first. Non-Gallery entries such as the add marker are
     * ignored.
     */
    public void deleteGallery(final int pos) {
        if (pos >= 0 && pos <= mAlbumItems.size()) {
            if (mAlbumItems.get(pos) instanceof Gallery) {
                final Gallery gallery = (Gallery) mAlbumItems.get(pos);
                switch (gallery.status) {
                    //未提交到服务器的图片，直接本地移除
                    case 1:
                    case 2:
                        mAlbumItems.remove(gallery);
                        // Removing a photo frees a slot, so the add marker can reappear. Example:
                        // 8 photos become 7, and the marker is appended.
                        addAlbumAddItem();
                        notifyAlbumItemChanged();
                        break;
                    //已提交的图片，请求服务器删除
                    case 0:
                        showSavingDialog(R.string.share_delete_processing);
                        RequestManager.getInstance().post(ApiUrls.DELETE_GALLERY, new JsonResponseCallback() {
                            @Override
                            public Map<String, String> getParams() {
                                HashMap<String, String> params = new HashMap<>();
                                params.put("id", gallery.id + "");
                                return params;
                            }

                            @Override
                            public void onFinished() {
                                hideSavingDialog();
                            }

                            @Override
                            public void onSuccess(BaseResponse response) {
                                ToastUtils.Short(R.string.share_delete_success);
                                mAlbumItems.remove(gallery);
                                if (mUser.gallerie != null) {
                                    // Also removed from mUser.gallerie so revertAlbumItems and the
                                    // order sync do not bring it back.
                                    mUser.gallerie.remove(gallery);
                                }
                                // Sets the UserPageFragment.sNeedRefresh flag after the server
                                // change.
                                UserPageFragment.sNeedRefresh = true;
                                addAlbumAddItem();
                                notifyAlbumItemChanged();
                            }
                        }, "deleteGallery");
                        break;
                }
            }
        }
    }

    /**
     * Linear search for the header whose n equals id, returning its index in mItems or -1. Called
     * with -1, it finds the album header, whose grid row sits at index + 1.
     */
    private int getEditCategoryPosition(int id) {
        for (int i = 0; i < mItems.size(); i++) {
            Object obj = mItems.get(i);
            if (obj instanceof UserExtra && ((UserExtra) obj).n == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 智能展开指定类别
     */
    private void onScheduleNextOpenCategory(final boolean openAlbum) {
        // Posted so the scroll runs after the current notifyDataSetChanged pass has been queued.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                //1.统一定位展开指定类别位置
                int pos = getEditCategoryPosition(mOpenCategoryId);
                if (pos != -1) {
                    mRecyclerView.scrollToPosition(pos);
                }

                //2.跳转选择相册图片
                if (openAlbum && mOpenCategoryId == -1) {
                    onGetGallery(8 - mAlbumItems.size() + 1);
                }
            }
        });
    }

    /**
     * 拼装自己的资料编辑列表
     */
    private void initMyData(boolean needOpenAlbum) {
        // Order of mItems: base header (n = 0) with six fixed rows, then the album header (n = -1)
        // with its single "album" row, then each server category that has items, followed by those
        // items.
        mItems.clear();
        List<UserExtraItem> userEditBaseExtra = new ArrayList<>();
        userEditBaseExtra.add(new UserExtraItem("headurl", "头像"));
        userEditBaseExtra.add(new UserExtraItem("name", "昵称"));
        userEditBaseExtra.add(new UserExtraItem("gender", "性别"));
        userEditBaseExtra.add(new UserExtraItem("birthday", "生日"));
        userEditBaseExtra.add(new UserExtraItem("location", "所在地"));
        userEditBaseExtra.add(new UserExtraItem("intro", "个性签名"));

        UserExtra baseInfo = new UserExtra();
        baseInfo.field = "基本资料";
        baseInfo.n = 0;
        baseInfo.items = userEditBaseExtra;
        mItems.add(baseInfo);
        // Headers and rows share one flat list, and each header is immediately followed by its
        // rows.
        mItems.addAll(userEditBaseExtra);

        List<UserExtraItem> userAlbumExtra = new ArrayList<>();
        userAlbumExtra.add(new UserExtraItem("album", "最多上传8张照片，长按拖拽图片可调整顺"));

        UserExtra albumManager = new UserExtra();
        albumManager.field = "相册管理";
        albumManager.n = -1;
        albumManager.items = userAlbumExtra;

        // The album is rebuilt from mUser.gallerie, which discards any local entries that were not
        // yet uploaded.
        mAlbumItems.clear();
        if (mUser.gallerie != null) {
            mAlbumItems.addAll(mUser.gallerie);
        }
        addAlbumAddItem();
        mItems.add(albumManager);
        mItems.addAll(userAlbumExtra);

        if (mUser.extra != null) {
            for (UserExtra ue : mUser.extra) {
                if (ue.items != null && !ue.items.isEmpty()) {
                    mItems.add(ue);
                    mItems.addAll(ue.items);
                }
            }
            // Scrolling and the automatic picker run only when mUser.extra is non-null.
            onScheduleNextOpenCategory(needOpenAlbum);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 根据服务器信息，拼装个人主页信息显示
     */
    private void initUserData() {
        // Read-only variant: gender appears only when it is not undefined, and birthday, location
        // and intro appear only when they are non-empty. There is no album category here.
        mItems.clear();
        List<UserExtraItem> userEditBaseExtra = new ArrayList<>();
        userEditBaseExtra.add(new UserExtraItem("headurl", "头像"));
        userEditBaseExtra.add(new UserExtraItem("name", "昵称"));
        if (!mUser.isUndefined()) {
            userEditBaseExtra.add(new UserExtraItem("gender", "性别"));
        }
        if (!TextUtils.isEmpty(mUser.birthday)) {
            userEditBaseExtra.add(new UserExtraItem("birthday", "生日"));
        }
        if (!TextUtils.isEmpty(mUser.location)) {
            userEditBaseExtra.add(new UserExtraItem("location", "所在地"));
        }
        if (!TextUtils.isEmpty(mUser.intro)) {
            userEditBaseExtra.add(new UserExtraItem("intro", "个性签名"));
        }

        UserExtra baseInfo = new UserExtra();
        baseInfo.field = "基本资料";
        baseInfo.n = 0;
        baseInfo.items = userEditBaseExtra;
        mItems.add(baseInfo);
        mItems.addAll(userEditBaseExtra);

        if (mUser.extra != null) {
            for (UserExtra ue : mUser.extra) {
                if (ue.items != null && !ue.items.isEmpty()) {
                    boolean added = false;
                    for (UserExtraItem sub : ue.items) {
                        if (sub.v != null && !sub.v.isEmpty()) {
                            // A category header is added only once, and only when at least one of
                            // its rows has a non-empty value, so empty categories and empty rows
                            // are hidden.
                            if (!added) {
                                added = true;
                                mItems.add(ue);
                            }
                            mItems.add(sub);
                        }
                    }
                }
            }
        }
        mAdapter.notifyDataSetChanged();
        // Never opens the album picker for another user's profile.
        onScheduleNextOpenCategory(false);
    }

    /**
     * 请求用户资料编辑配置，版本更新时缓存
     */
    private void onLoadEditConfig() {
        // Sends the current version. The raw response is cached only when its parsed version is
        // newer than the one held, so an unchanged config is not rewritten.
        RequestManager.getInstance().get(ApiUrls.USER_INFO_CONF, new JsonResponseCallback() {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("conf_ver", String.valueOf(mConfigVersion));
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                int ver = initEditConfig(response.response);
                if (ver > mConfigVersion) {
                    mConfigVersion = ver;
                    //只缓存修改的
                    AppController.getInstance().getACache()
                            .put(USER_EDIT_CONF, response.response);
                }
            }
        }, USER_EDIT_CONF, true);
    }

    /**
     * Parses the config and returns its version, or 0 when unusable. A parse error or a missing
     * list clears the cache and returns 0. A config already loaded is kept when the new version is
     * not higher. Example: with version 3 loaded, a response at version 3 returns 3 and changes
     * nothing, while version 5 with a list is adopted and returns 5. A null string (nothing
     * cached) makes Gson return null, which leads to the removal and 0.
     */
    private int initEditConfig(String response) {
        UserExtraConfig userConfig;
        try {
            userConfig = AppController.getGson()
                    .fromJson(response, new TypeToken<UserExtraConfig>() {

                    }.getType());
        } catch (JsonParseException e) {
            AppController.getInstance().getACache().remove(USER_EDIT_CONF);
            return 0;
        }
        // With no parsed config, the current version stands in, so the check below keeps an
        // existing list.
        int ver = userConfig != null ? userConfig.conf_ver : mConfigVersion;
        if (mUserEditConfig != null && ver <= mConfigVersion) {
            return ver;
        }
        if (userConfig != null && userConfig.ls != null) {
            mUserEditConfig = userConfig.ls;
            return ver;
        }
        AppController.getInstance().getACache().remove(USER_EDIT_CONF);
        return 0;
    }

    /**
     * An item that already carries options is used as is. Otherwise the config item with the same
     * pid is returned after receiving the row's current values. With no config loaded, a load is
     * started and the row itself is returned, so this click falls back to the row's own ty.
     */
    private UserExtraItem getConfigOptions(UserExtraItem edit) {
        if (edit.items != null) {
            return edit;
        }
        if (mUserEditConfig == null || mUserEditConfig.isEmpty()) {
            onLoadEditConfig();
        } else {
            for (UserExtra config : mUserEditConfig) {
                if (config.items != null && !config.items.isEmpty()) {
                    for (UserExtraItem sub : config.items) {
                        if (TextUtils.equals(edit.pid, sub.pid)) {
                            // Writes onto the shared config item, so the picker opens with the
                            // row's current selection.
                            sub.v = edit.v;
                            return sub;
                        }
                    }
                }
            }
        }
        return edit;
    }

    /**
     * Must run before initData, which sets the adapter on mRecyclerView.
     */
    @Override
    protected void initView() {
        setUp();
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        AppHelper.weakenRecyclerViewAnimations(mRecyclerView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled result ends here. If the activity was opened for the album and the picker
        // returned nothing, the activity itself closes.
        if (resultCode != Activity.RESULT_OK) {
            if (mOpenCategoryId == -1 && requestCode == KEY_GET_GALLERY) {
                //非法操作，相册未选择图片
                finish();
            }
            return;
        }
        // PicGetHelper handles its own avatar request codes, and it runs before the null-data
        // check.
        mPicGetHelper.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }

        switch (requestCode) {
            //编辑相册信息
            case KEY_GET_GALLERY:
                // Each picked image becomes a pending Gallery with status 1. Its temporary id is
                // the current time plus the loop index, so ids stay distinct within one batch.
                ArrayList<ImageInfo> list = (ArrayList<ImageInfo>) data.getSerializableExtra("paths");
                if (list != null && !list.isEmpty()) {
                    ArrayList<Gallery> newGalleries = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        Gallery gallery = new Gallery();
                        gallery.status = 1;
                        gallery.gallery_url = list.get(i).url;
                        gallery.id = System.currentTimeMillis() + i;
                        newGalleries.add(gallery);
                    }

                    // The add marker counts in size, so the limit is 8 + offset. Example: 5 photos
                    // plus the marker is 6; picking 4 gives 10 > 9 and is rejected, while picking
                    // 3 gives 9 and fills all 8 slots.
                    int offset = mAlbumItems.contains(mAlbumAddItem) ? 1 : 0;
                    if (mAlbumItems.size() + newGalleries.size() > 8 + offset) {
                        ToastUtils.Long(getString(R.string.feed_image_select_limit, 8));
                        return;
                    }
                    // Removing and re-adding the marker keeps it after the new photos, and it is
                    // re-added only if slots remain.
                    mAlbumItems.remove(mAlbumAddItem);
                    mAlbumItems.addAll(newGalleries);
                    addAlbumAddItem();
                    notifyAlbumItemChanged();

                    // The chain starts at index 0 and skips entries that are already uploaded.
                    startUploadAlbum();
                }
                break;
            //昵称、个性签名、性别编辑
            case REQUEST_EDIT_INPUT:
                // "from" is the field pid, and "pos" is the row to refresh.
                String pid = data.getStringExtra("from");
                String content = data.getStringExtra("content");
                int pos = data.getIntExtra("pos", 0);
                toCommitEdit(pid, content, pos);
                break;
            //多选编辑
            case REQUEST_EDIT_MULTI_SELECT:
                pid = data.getStringExtra("from");
                ArrayList<UserExtraValue> content2 = (ArrayList<UserExtraValue>) data.getSerializableExtra("data");
                pos = data.getIntExtra("pos", 0);
                toCommitEdit(pid, content2, pos);
                break;
            //编辑头像
            case Crop.REQUEST_CROP:
                //裁剪图片地址回调
                String cropPath = Crop.getOutput(data).getPath();
                // The crop output becomes the avatar and is uploaded right away.
                if (!TextUtils.isEmpty(cropPath)) {
                    mSettedAvatarLocalPath = cropPath;
                    submitAvatar();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uploads the cropped avatar with the user id. On success, row 1 is refreshed, which is the
     * headurl row right after the base header in initMyData.
     */
    protected void submitAvatar() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", Long.toString(mUser.getPlatformId()));
        mPicGetHelper.submitPicture(ApiUrls.UPLOAD_HEAD_TOKEN, mSettedAvatarLocalPath,
                getString(R.string.video_uploading), null, map, new PicGetHelper.PicSubmitCallback() {

                    @Override
                    public void onSuccess(String headurl) {
                        mUser.headurl = headurl;
                        mAdapter.notifyItemChanged(1);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle b) {
        // The transparent background and Slidr let the user swipe the screen away, and a finished
        // slide runs the normal back handling.
        super.onCreate(b);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        SlidrConfig slidrConfig = AppHelper.getSlidrConfigBuilder()
                .listener(new SlidrListener() {
                    @Override
                    public void onSlideStateChanged(int state) {

                    }

                    @Override
                    public void onSlideChange(float percent) {

                    }

                    @Override
                    public void onSlideOpened() {

                    }

                    @Override
                    public void onSlideClosed() {
                        onBackPressed();
                    }
                }).build();
        Slidr.attach(this, slidrConfig);

        // PicGetHelper receives the saved state bundle, which may be null.
        mPicGetHelper = new PicGetHelper(this, b);
    }

    /**
     * True when no progress dialog is showing.
     */
    private boolean isCancel() {
        return mProgressDialog == null || !mProgressDialog.isShowing();
    }

    /**
     * Joins the ids of the Gallery entries in list order with commas and skips the add marker.
     * Example: ids 11 and 12 give "11,12"; with no photos the result is "".
     */
    public String getUploadIdsStr() {
        StringBuilder ids = new StringBuilder();
        if (mAlbumItems.size() > 0) {
            for (int i = 0; i < mAlbumItems.size(); i++) {
                Object obj = mAlbumItems.get(i);
                if (obj instanceof Gallery) {
                    ids.append(((Gallery) obj).id);
                    ids.append(",");
                }
            }
            if (ids.length() > 1) {
                ids.delete(ids.length() - 1, ids.length());
            }
        }
        return ids.toString();
    }

    /**
     * Scales one image so its longer side is at most MAX pixels and writes it as JPEG, running off
     * the main thread. The result holds the output path, width and height.
     */
    static class ImageCompressTask extends AsyncTask<String, Void, Object[]> {

        interface CompressCallback {

            void onDone(String path, int width, int height);
        }

        /**
         * Pixel limit for the longer side of an uploaded album image.
         */
        static final int MAX = 1280;

        final CompressCallback callback;

        ImageCompressTask(CompressCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Object[] doInBackground(String... infos) {
            //初始化压缩后图片
            String newPath = getOutPath();
            // On failure compress yields {0, 0}, but the path is still passed on.
            int[] size = compress(infos[0], newPath);
            return new Object[]{newPath, size[0], size[1]};
        }

        @Override
        protected void onPostExecute(Object[] result) {
            if (callback != null) {
                callback.onDone((String) result[0], (Integer) result[1], (Integer) result[2]);
            }
        }

        /**
         * Keeps the aspect ratio and fits the longer side to MAX. Example: 4000x3000 has ratio
         * 1.333, giving 1280x960. 1000x3000 has ratio 0.333, giving 427x1280. A square over the
         * limit takes the else branch and becomes 1280x1280. Images within bounds keep their size.
         */
        static int[] getProperSize(int width, int height) {
            int newWidth;
            int newHeight;
            if (width > MAX || height > MAX) {
                float ratio = (float) width / height;
                if (ratio > 1) {//宽图，宽度取最大值
                    newWidth = MAX;
                    newHeight = (int) Math.round(((float) MAX / ratio));
                } else {//长图，高度取最大值
                    newWidth = (int) Math.round(ratio * MAX);
                    newHeight = MAX;
                }
            } else {
                newHeight = height;
                newWidth = width;
            }
            return new int[]{newWidth, newHeight};
        }

        /**
         * A bounds-only decode first reads the original size without allocating pixels, and the
         * target size is taken from that. The real decode then uses a sample size fitted to the
         * screen to limit memory, and the result is scaled exactly to the target. Any Throwable
         * gives {0, 0}.
         */
        static int[] compress(String oldPath, String newPath) {
            try {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(oldPath, opts);
                int[] sw = getProperSize(opts.outWidth, opts.outHeight);
                opts.inJustDecodeBounds = false;
                opts.inSampleSize = BitmapDecoder.calculateInSampleSize(opts, ScreenUtils.getScreenWidth(),
                        ScreenUtils.getScreenHeight());
                Bitmap bitmap = BitmapFactory.decodeFile(oldPath, opts);
                Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, sw[0], sw[1], true);
                // createScaledBitmap can return the same instance, so the source is recycled only
                // when a new bitmap was made.
                if (bitmap != newBitmap) {
                    bitmap.recycle();
                }
                //JPEG质量85压缩
                File newFile = new File(newPath);
                File parentFile = newFile.getParentFile();
                // Creates the temp directory if it is missing, so the stream can be opened.
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                FileOutputStream out = new FileOutputStream(newFile);
                try {
                    if (newBitmap.compress(Bitmap.CompressFormat.JPEG, 85, out)) {
                        out.flush();
                        return sw;
                    }
                } finally {
                    // The stream is closed whether or not compress succeeded.
                    out.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return new int[]{0, 0};
        }
    }

    /**
     * Every compression writes this one fixed file, which suits the one-at-a-time upload chain;
     * requestSyncAlbumOrder deletes it when the chain ends.
     */
    public static String getOutPath() {
        DirUtils.createFolder(StoragePaths.getTempRoot());
        return StoragePaths.getTempRoot() + File.separator + "temp.jpg";
    }

    public void startUploadAlbum() {
        if (!mAlbumItems.isEmpty()) {
            uploadAlbumImage(0);
        }
    }

    /**
     * One step of the upload chain. An index past the end, or reaching the add marker, ends the
     * chain with the order sync. A pending photo (status 1) gets a token and is uploaded; any
     * other entry is skipped. Indexing past the end covers a full album of 8, which has no marker.
     */
    public void uploadAlbumImage(final int index) {
        final Object item = index < mAlbumItems.size() ? mAlbumItems.get(index) : mAlbumAddItem;
        if (item == mAlbumAddItem) {
            requestSyncAlbumOrder(true);
            return;
        }
        final Gallery gallery = (Gallery) item;
        if (gallery.status == 1) {
            // Cancelling the dialog detaches the upload listener, so the running upload can no
            // longer continue the chain.
            showSavingDialog(getString(R.string.video_uploading), true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mUploader != null) {
                        if (mUploader.getUploadListener() != null) {
                            mUploader.removeUploadListener();
                        }
                    }
                }
            });
            RequestManager.getInstance().post(ApiUrls.GET_GALLERY_TOKEN, new JsonResponseCallback() {
                @Override
                public Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("id", String.valueOf(gallery.id));
                    return params;
                }

                @Override
                public void onSuccess(BaseResponse response) {
                    String photoToken = response.getSimpleDataStr("token");
                    String photoKey = response.getSimpleDataStr("key");
                    // The chain goes on only when a token came back.
                    if (!TextUtils.isEmpty(photoToken)) {
                        uploadAlbumImage(index, photoToken, photoKey);
                    }
                }

                // A token failure stops the chain at this index.
                @Override
                public void onFailed(int code, String msg) {
                    hideSavingDialog();
                    showSnackbar(msg);
                }

                @Override
                public void onFinished() {

                }
            }, "getGalleryToken", true);
        } else {
            uploadAlbumImage(index + 1);
        }
    }

    /**
     * Builds the upload fields, resolves the picked content Uri to a file path, and compresses it
     * on the thread pool. GalleryUploadCallback then uploads the result.
     */
    public void uploadAlbumImage(final int index, final String token, final String key) {
        Gallery gallery = (Gallery) mAlbumItems.get(index);
        Uri uri = Uri.parse(gallery.gallery_url);
        Map s = new HashMap<>();
        s.put("token", token);
        s.put("key", key);
        s.put("x:token", AppHelper.getInstance().getUserInfoProvider().getToken());
        // Pending photos send 0 instead of their temporary local id.
        s.put("x:id", (gallery.status == 1 ? 0L : gallery.id) + "");
        s.put("x:user_id", Long.toString(mUser.getPlatformId()));

        //图片压缩任务
        ImageCompressTask task = new ImageCompressTask(
                new GalleryUploadCallback(this, index, key, token, s));
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, UriUtil.getRealPathFromUri(getContentResolver(), uri));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On Android M and later, a refused storage permission shows a hint. Other request codes
        // go to the avatar sheet. A grant does not relaunch the picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestCode == REQUEST_FOR_WRITE_EXTERNAL_STORAGE) {
                if (grantResults.length > 0
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    String toastDesc = getString(R.string.need_storage_permission_hint,
                            getString(R.string.feed_image_select));
                    PermissionUtils.askForPermission(EditActivity.this, toastDesc);
                }
            } else {
                if (mUserPicSelectDialog != null) {
                    mUserPicSelectDialog.onRequestPermissionsResult(requestCode, grantResults);
                }
            }
        }
    }

    //编辑类别，更新资料
    @Override
    public void finish() {
        if (mUser != null && mUser.isMe()) {
            AccountManager.getInstance().setUser(mUser);
            LoginDataManager.getInstance().updateLoginData(mUser);
        }
        super.finish();
    }

    @Override
    public void onDeleteGallery(final int pos) {
        // No dialog is shown once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        mUserGalleryDeleteDialog = new UserGalleryDeleteDialog(this,
                new UserGalleryDeleteDialog.DeleteListener() {
                    @Override
                    public void delete() {
                        deleteGallery(pos);
                    }
                });
        mUserGalleryDeleteDialog.show();
        VdsAgent.showDialog(mUserGalleryDeleteDialog);
    }

    /**
     * count is the most images the picker may return. Without permission only the request is made,
     * so the user has to tap again after granting.
     */
    @Override
    public void onGetGallery(int count) {
        if (PermissionUtils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ARouter.getInstance().build("/feed/picker/image")
                    .withInt("count", count)
                    .navigation(this, KEY_GET_GALLERY);
        } else {
            PermissionUtils.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_FOR_WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Reads an asset JSON array of {province, city:[{name}]} into options whose name is the
     * province and whose select is the city names. On any error, the provinces parsed so far are
     * returned, which may be none.
     */
    private List<UserExtraOption> initLocationOptions() {
        List<UserExtraOption> regions = new ArrayList<>();
        try {
            String regionStr = FileUtils.getAssetLocationJson(this);
            JSONArray jsonObject = new JSONArray(regionStr);
            //解析地点对象
            for (int i = 0; i < jsonObject.length(); i++) {
                JSONObject first = jsonObject.getJSONObject(i);
                String provinceValue = first.getString("province");
                List<String> cityValue = new ArrayList<>();
                JSONArray secondArray = first.getJSONArray("city");
                for (int j = 0; j < secondArray.length(); j++) {
                    JSONObject second = secondArray.getJSONObject(j);
                    cityValue.add(second.getString("name"));
                }
                UserExtraOption region = new UserExtraOption();
                region.name = provinceValue;
                region.select = cityValue;
                regions.add(region);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return regions;
    }

    /**
     * Dispatches a row click by pid: fixed base fields go to their own editors, and any other pid
     * is looked up in the edit config, where ty 1 opens a single picker and ty 2 the multi-select
     * screen. Other ty values do nothing.
     */
    public void onItemClickListener(View view, final int pos, final UserExtraItem item) {
        if (TextUtils.equals(item.pid, "headurl")) {
            toSelectPic();
        } else if (TextUtils.equals(item.pid, "name")) {
            ARouter.getInstance().build("/user/edit/input")
                    .withString("from", item.pid)
                    .withString("content", mUser.getName())
                    .withString("title", item.name)
                    .withInt("pos", pos)
                    .navigation(this, REQUEST_EDIT_INPUT);
        } else if (TextUtils.equals(item.pid, "gender")) {
            // Gender can be set only while it is undefined; once chosen it cannot be changed.
            if (mUser.isUndefined()) {
                showGenderPickerDialog(item.pid, pos);
            } else {
                ToastUtils.Short("无法更改性别");
            }
        } else if (TextUtils.equals(item.pid, "birthday")) {
            showTimerPickerView(item.pid, pos);
        } else if (TextUtils.equals(item.pid, "location")) {
            showLocationPickerView(item, pos);
        } else if (TextUtils.equals(item.pid, "intro")) {
            ARouter.getInstance().build("/user/edit/input")
                    .withString("from", item.pid)
                    .withString("content", mUser.intro)
                    .withString("title", item.name)
                    .withInt("pos", pos)
                    .navigation(this, REQUEST_EDIT_INPUT);
        } else {
            //兼容多选单选
            UserExtraItem mixin = getConfigOptions(item);
            if (mixin.ty == 1) {
                showSinglePickerView(mixin, pos);
            } else if (mixin.ty == 2) {
                //多选
                ARouter.getInstance().build("/user/edit/multi/select")
                        .withString("from", item.pid)
                        .withSerializable("data", mixin)
                        .withString("title", item.name)
                        .withInt("pos", pos)
                        .navigation(this, REQUEST_EDIT_MULTI_SELECT);
            }
        }
    }

    /**
     * Posts {pid: content} and updates the local model at once, without waiting for the server
     * reply.
     */
    protected void toCommitEdit(final String pid, final String content, final int pos) {
        Map<String, String> map = new HashMap<>();
        map.put(pid, content);
        toCommitEdit(map);
        setUserExtraItemContent(pid, content, pos);
    }

    /**
     * A single choice is sent as a one-element list.
     */
    protected void toCommitEdit(final String pid, final UserExtraValue value, int pos) {
        List<UserExtraValue> values = new ArrayList<>();
        values.add(value);
        toCommitEdit(pid, values, pos);
    }

    /**
     * Sends the field as the "extra" parameter, a JSON string such as
     * {"pid":"12","select":[{"id":3,"v":"x"}]}, then stores the list as the row's values.
     */
    protected void toCommitEdit(final String pid, List<UserExtraValue> values, int pos) {
        Map<String, String> map = new HashMap<>();
        JSONObject object = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < values.size(); i++) {
                UserExtraValue value = values.get(i);
                JSONObject sub = new JSONObject();
                sub.put("id", value.id);
                sub.put("v", value.v);
                array.put(sub);
            }
            object.put("pid", pid);
            object.put("select", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("extra", object.toString());
        toCommitEdit(map);
        setUserExtraItemContent(pid, values, pos);
    }

    protected void toCommitEdit(final Map<String, String> params) {
        RequestManager.getInstance().post(ApiUrls.USER_EDIT, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtils.Short(R.string.request_committed);
            }

            @Override
            public void onPreExecute() {
                ToastUtils.Short(R.string.register_commit_processing);
            }
        });
    }

    /**
     * Base pids set the matching User field. Any other pid is matched against the rows of every
     * category in mUser.extra; the break leaves only the inner loop, so later categories are
     * scanned too. Row pos is refreshed afterwards.
     */
    private void setUserExtraItemContent(String pid, Object content, int pos) {
        User user = mUser;
        if (TextUtils.equals(pid, "headurl")) {
            user.headurl = (String) content;
        } else if (TextUtils.equals(pid, "name")) {
            user.name = (String) content;
        } else if (TextUtils.equals(pid, "gender")) {
            user.gender = (String) content;
        } else if (TextUtils.equals(pid, "birthday")) {
            user.birthday = (String) content;
        } else if (TextUtils.equals(pid, "location")) {
            user.location = (String) content;
        } else if (TextUtils.equals(pid, "intro")) {
            user.intro = (String) content;
        } else {
            for (UserExtra ue : user.extra) {
                if (ue.items != null) {
                    for (UserExtraItem item : ue.items) {
                        if (TextUtils.equals(item.pid, pid)) {
                            item.v = (List) content;
                            break;
                        }
                    }
                }
            }
        }
        mAdapter.notifyItemChanged(pos);
    }

    /**
     * 更换用户头像
     */
    private void toSelectPic() {
        // Does nothing once the activity is finishing; without storage permission it only asks for
        // it.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (!PermissionUtils.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionUtils.requestPermissions(getActivity(), new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_FOR_WRITE_EXTERNAL_STORAGE);
        } else {
            // The sheet is created once and reused.
            if (mUserPicSelectDialog == null) {
                mUserPicSelectDialog = new AvatarEditBottomSheet(this, mPicGetHelper);
            }
            mUserPicSelectDialog.show();
            VdsAgent.showDialog(mUserPicSelectDialog);
        }
    }

    /**
     * Builds the second wheel for the picker. minor stays null while no option has sub-choices,
     * giving a single wheel. At the first option with sub-choices, empty lists are padded in for
     * the earlier options so indexes line up. Example: A (none), B [b1, b2], C (none) gives [[],
     * [b1, b2], []].
     */
    private void showSinglePickerView(final UserExtraItem item, final int pos) {
        if (item == null || item.items == null || item.items.isEmpty()) {
            return;
        }
        final List<UserExtraOption> options = item.items;
        List<List<String>> minor = null;
        for (int i = 0; i < options.size(); i++) {
            UserExtraOption region = options.get(i);
            if (region.select != null && !region.select.isEmpty()) {
                if (minor == null) {
                    minor = new ArrayList<>();
                    for (int j = 0; j < i; j++) {
                        minor.add(new ArrayList<String>());
                    }
                }
                minor.add(region.select);
            } else if (minor != null) {
                minor.add(new ArrayList<String>());
            }
        }

        OptionsPickerView optionsPickerView = getOptionsPickerBuilder(new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int major, int minor, int tertiary, View v) {
                UserExtraOption region = options.get(major);
                String content = region.name;
                // With sub-choices, only the chosen sub-choice is sent (for location, the city
                // name); otherwise the option name is sent.
                if (region.select != null && !region.select.isEmpty()) {
                    content = region.select.get(minor);
                }

                // All-digit pids are config fields and are sent as extra JSON carrying the option
                // id; other pids such as location are sent as plain strings.
                if (TextUtils.isDigitsOnly(item.pid)) {
                    toCommitEdit(item.pid, new UserExtraValue(region.id, content), pos);
                } else {
                    toCommitEdit(item.pid, content, pos);
                }
            }
        }).build();

        optionsPickerView.setPicker(options, minor);
        optionsPickerView.show();
    }

    private void showLocationPickerView(UserExtraItem item, int pos) {
        // Location options are parsed from the asset on first use and kept on the row item.
        if (item.items == null) {
            item.items = initLocationOptions();
        }
        showSinglePickerView(item, pos);
    }

    /**
     * The gender picker returns through REQUEST_EDIT_INPUT, the same path as the text inputs.
     */
    private void showGenderPickerDialog(String pid, int pos) {
        ARouter.getInstance().build("/live/gender/picker").withString("from", pid)
                .withInt("pos", pos)
                .withTransition(R.anim.anim_scale_in, R.anim.still_when_down)
                .navigation(this, REQUEST_EDIT_INPUT);
    }

    private void showTimerPickerView(final String pid, final int pos) {
        // The wheel opens 25 years before today, can range from 1950-01-01 to today, and shows
        // only year, month and day.
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.add(Calendar.YEAR, -25);

        Calendar startDate = Calendar.getInstance();
        startDate.set(1950, 0, 1);

        Calendar endDate = Calendar.getInstance();
        TimePickerView timerPickView = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The date is submitted as text in the yyyy-MM-dd form.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String content = format.format(date);
                toCommitEdit(pid, content, pos);
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setTextColorCenter(Color.parseColor("#292929"))
                .setTextColorOut(Color.parseColor("#9D9D9D"))
                .setSubmitText(getString(R.string.setting_confirm))
                .setSubmitColor(Color.parseColor("#007AFF"))
                .setCancelText(getString(R.string.setting_cancel))
                .setCancelColor(Color.parseColor("#007AFF"))
                .setSubCalSize(15)
                .setDividerColor(Color.parseColor("#ABA9A2"))
                .setDividerType(WheelView.DividerType.FILL)
                .setContentTextSize(23)
                .setOutSideCancelable(true).isCyclic(true).setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .build();
        timerPickView.show();
    }

    /**
     * Shared look for the options pickers, which callers complete with their listener and build.
     */
    private OptionsPickerBuilder getOptionsPickerBuilder(OnOptionsSelectListener onOptionsSelectListener) {
        return new OptionsPickerBuilder(this, onOptionsSelectListener)
                .setTextXOffset(6, 6, 6)
                .setTextColorCenter(Color.parseColor("#292929"))
                .setTextColorOut(Color.parseColor("#9D9D9D"))
                .setSubmitText(getString(R.string.setting_confirm))
                .setSubmitColor(Color.parseColor("#007AFF"))
                .setCancelText(getString(R.string.setting_cancel))
                .setCancelColor(Color.parseColor("#007AFF"))
                .setSubCalSize(15)
                .setOutSideCancelable(true)
                .setDividerColor(Color.parseColor("#ABA9A2"))
                .setDividerType(WheelView.DividerType.FILL)
                .setContentTextSize(23);
    }

    /**
     * Ends the upload chain by deleting the temp JPEG and posting the ids in list order. On
     * success, mUser.gallerie is replaced by the Gallery entries of mAlbumItems; on failure the
     * album reverts to mUser.gallerie. delay controls the progress dialog and the success toast.
     */
    public void requestSyncAlbumOrder(final boolean delay) {
        DirUtils.deleteFile(getOutPath(), getActivity());
        if (delay) {
            showSavingDialog(getString(R.string.video_uploading));
        }
        RequestManager.getInstance().post(ApiUrls.CHANGE_GALLERY_LOCATION, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("ids", getUploadIdsStr());
                return params;
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtils.Short(msg);
                revertAlbumItems();
            }

            @Override
            public void onFinished() {
                hideSavingDialog();
            }

            @Override
            public void onSuccess(JSONObject response) {
                if (delay) {
                    ToastUtils.Short(getString(R.string.draft_upload_success));
                }
                //新上传保存到本地编辑
                if (mUser.gallerie == null) {
                    mUser.gallerie = new ArrayList<>();
                }
                // The existing list is reused and refilled, so it keeps the list order sent to the
                // server.
                mUser.gallerie.clear();
                for (int i = 0; i < mAlbumItems.size(); i++) {
                    Object image = mAlbumItems.get(i);
                    if (image instanceof Gallery) {
                        mUser.gallerie.add((Gallery) image);
                    }
                }
                UserPageFragment.sNeedRefresh = true;
            }
        }, "changeGallery", true);
    }

    /**
     * Drops pending entries and restores the last synced photos plus the add marker.
     */
    private void revertAlbumItems() {
        mAlbumItems.clear();
        if (mUser.gallerie != null) {
            mAlbumItems.addAll(mUser.gallerie);
        }
        addAlbumAddItem();
        notifyAlbumItemChanged();
    }

    private void notifyAlbumItemChanged() {
        // The album grid row comes right after the album header, hence index + 1.
        int index = getEditCategoryPosition(-1);
        if (mAdapter != null && index != -1) {
            mAdapter.notifyItemChanged(index + 1);
        }
    }

    /**
     * Retrying restarts the chain at the failed index. Cancelling detaches the upload listener and
     * reverts the album to the last synced state.
     */
    final void showRetryDialog(final int index) {
        hideSavingDialog();
        DialogBuilder.ConfirmDialogBuilder builder = new DialogBuilder.ConfirmDialogBuilder(R.style.SimpleDialog_Fullscreen) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                uploadAlbumImage(index);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
                mUploader.removeUploadListener();
                //图片上传取消后还原
                EditActivity.this.revertAlbumItems();
            }
        };
        builder.message(getString(R.string.user_edit_upload_image_failed))
                .positiveAction(getString(R.string.user_edit_retry))
                .negativeAction(getString(R.string.setting_cancel))
                .setCancelable(true);
        AppHelper.showDialogFragment(this, builder);
    }
}
