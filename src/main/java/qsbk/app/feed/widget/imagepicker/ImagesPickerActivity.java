/*
 * Lets the user pick up to maxCount images folder by folder, or take a new photo, and returns the
 * choice to the caller. Folders come from ImageFolderController as a cursor: the first row is
 * shown right away, and the whole cursor feeds a list that slides over the content when the folder
 * name is tapped. Picking a folder swaps in an ImagePickFragment, which reads and changes the
 * shared checkedArray through the PickerCallback methods. Camera and preview results come back
 * through onActivityResult, which updates checkedArray and refreshes the done button, the preview
 * button and the grid. The done button ends the screen with RESULT_OK and the list under PATH_KEY.
 */
package qsbk.app.feed.widget.imagepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.util.ArrayList;

import qsbk.app.core.imagepicker.ImageFolderController;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.FileUtils;
import qsbk.app.core.util.SettingsJumper;
import qsbk.app.feed.R;
import qsbk.app.feed.widget.imagepicker.recyclerview.CursorRecyclerViewAdapter;
import qsbk.app.feed.widget.imagepicker.recyclerview.RecyclerPickHelper;
import qsbk.app.feed.widget.imagepreview.ImagePreviewActivity;

@Route(path = "/feed/picker/image")
public class ImagesPickerActivity extends BaseActivity implements ImageGridAdapter.PickerCallback {

    /**
     * Extra key under which onPickerComplete returns the chosen list; a result with code
     * KEY_DIRECTOR_RETURN must carry its list under this key too.
     */
    public static final String PATH_KEY = "paths";
    /**
     * Extra key for the selection, read from the launching intent in init and from a preview
     * result whose result code is KEY_PREVIEW.
     */
    public static final String CHECKED_ARRAY_KEY = "checkedArray";
    /**
     * Serves both as the request code for preview and as the result code that makes
     * onActivityResult adopt the returned selection.
     */
    public static final int KEY_PREVIEW = 99;
    public static final int KEY_CAMERA = 1999;
    /**
     * Result code, accepted from any request, that makes onActivityResult finish at once with the
     * list in PATH_KEY.
     */
    public static final int KEY_DIRECTOR_RETURN = 999;
    /**
     * URI handed to the camera as its output; it is saved in onSaveInstanceState so that
     * onActivityResult can still find the photo after the activity is recreated.
     */
    private Uri mCameraFilePath;
    LoadingDialog dialog;
    @Autowired(name = "count")
    public static int maxCount = 6;
    /**
     * Selection in pick order, shared with the grid fragment through the PickerCallback methods
     * and with the preview screen.
     */
    private ArrayList<ImageInfo> checkedArray = new ArrayList<>();
    private ImageFolderInfo mCurrentFolder;
    private ImagePickFragment currentFragment;
    private RecyclerView folderView;
    private TextView folderName;
    private TextView folderCount;
    private TextView picker_preview;

    private View folderMask;
    private FolderAdapter folderAdapter;
    /**
     * Holds the folder list's intended state; it turns false as soon as hideFolder starts, before
     * the slide-out animation ends.
     */
    private boolean showFolder = false;
    /**
     * A nonzero "KEY_PICK_IAMGE" extra switches the done button's starting label.
     */
    private int from;
    /**
     * Square edge in pixels for decoding folder covers; it is set in init.
     */
    private int imageWidth = 0;
    private Animation inAnim;
    private Animation outAnim;
    private Animation maskInAnim;
    private Animation maskOutAnim;

    ImageFolderController imageFolderController = new ImageFolderController();


    @Override
    protected int getLayoutId() {
        return R.layout.feed_image_picker_activity;
    }

    protected String getCustomTitle() {
        return getString(R.string.feed_image_select);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the folder loader before the activity is torn down.
        imageFolderController.onDestory();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("cameraFilePath", mCameraFilePath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mCameraFilePath = savedInstanceState.getParcelable("cameraFilePath");
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.feed_image_select));

        // init must run before the views below are set up, since from decides which label
        // folderCount starts with.
        init();
        folderAdapter = new FolderAdapter(this, null);
        folderView = (RecyclerView) findViewById(R.id.image_folder_list);
        folderMask = findViewById(R.id.image_folder_list_mask);
        folderView.setLayoutManager(new LinearLayoutManager(this));
        folderView.setAdapter(folderAdapter);
        // Taps on folder rows go to folderItemClickListener, which looks up the tapped row's
        // holder.
        RecyclerPickHelper.addTo(folderView).setOnItemClickListener(folderItemClickListener);
        folderName = (TextView) findViewById(R.id.picker_name);
        folderCount = (TextView) findViewById(R.id.tv_action);
        folderCount.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(folderCount, View.VISIBLE);
        folderCount.setTextSize(16);
        folderCount.setTextColor(getResources().getColorStateList(R.color.feed_images_picker_done));
        folderCount.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                onPickerComplete(checkedArray);
            }
        });
        // When from is nonzero, the send label stays until the first select or unSelect, whose
        // refreshCheckState rewrites it.
        if (from != 0) {
            folderCount.setText(R.string.comment_send);
        } else {
            refreshCheckState();
        }
        picker_preview = (TextView) findViewById(R.id.picker_preview);
        picker_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // Opens the preview on the first selected image; this is reachable only with a
                // non-empty selection, because refreshPreviewTvState makes the view unclickable
                // otherwise.
                ImagePreviewActivity.launchForResult(ImagesPickerActivity.this, checkedArray, mCurrentFolder, checkedArray.get(0), KEY_PREVIEW);
            }
        });
        // Must follow setOnClickListener, which makes the view clickable again; running it here
        // disables preview when nothing is pre-selected.
        refreshPreviewTvState();
        folderName.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                if (showFolder) {
                    hideFolder();
                } else {
                    showFolder();
                }
            }
        });
        dialog = new LoadingDialog(this);
    }

    protected void init() {
        // A missing or non-positive count ends the screen; finish only schedules the close, so the
        // rest of init still runs.
        maxCount = getIntent().getIntExtra("count", 0);
        from = getIntent().getIntExtra("KEY_PICK_IAMGE", 0);
        ArrayList<ImageInfo> selectedImage = (ArrayList<ImageInfo>) getIntent().getSerializableExtra(CHECKED_ARRAY_KEY);
        if (selectedImage != null && selectedImage.size() > 0) {
            checkedArray.addAll(selectedImage);
        }
        if (maxCount <= 0) {
            finish();
        }
        initAnim();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Fits four covers across the screen after 20dp of spacing; for example, 1080 px at
        // density 3 gives (1080 - 60) / 4 = 255.
        imageWidth = (int) ((dm.widthPixels - 20 * dm.density) / 4);
        // Sets cancel as the default result, so leaving by back, or after the finish in init,
        // reports cancel.
        setResult(Activity.RESULT_CANCELED);
    }

    private void initAnim() {
        // Slides the folder list up over 300 ms from one parent height below its resting place.
        inAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_SELF, 0);
        inAnim.setDuration(300);
        // Slides the list back down; the list and mask are hidden only when the animation ends, so
        // they stay visible while it plays.
        outAnim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_PARENT, 1);
        outAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                folderView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(folderView, View.GONE);
                folderMask.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(folderMask, View.GONE);
            }
        });
        outAnim.setDuration(300);
        maskInAnim = new AlphaAnimation(0, 1);
        maskInAnim.setDuration(300);
        maskOutAnim = new AlphaAnimation(1, 0);
        maskOutAnim.setDuration(300);
    }

    /**
     * Sends paths back under PATH_KEY with RESULT_OK and closes; the done button calls it with
     * checkedArray, and onActivityResult calls it for KEY_DIRECTOR_RETURN.
     */
    protected void onPickerComplete(ArrayList<ImageInfo> paths) {
        Intent intent = new Intent();
        intent.putExtra(PATH_KEY, paths);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void startCamera() {
        Intent startCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The URI is stored before launch so that the result handler and a saved state can reach
        // it.
        mCameraFilePath = getCameraOutputPath(this);
        // 指定照片存储路径
        startCamera.putExtra(MediaStore.EXTRA_OUTPUT, mCameraFilePath);
        startActivityForResult(startCamera, KEY_CAMERA);
    }

    RecyclerPickHelper.ItemClickListener folderItemClickListener = new RecyclerPickHelper.ItemClickListener() {

        @Override
        public void onItemClicked(RecyclerView recycler, int position, View view) {
            // Hides the list first, then looks up the tapped row's holder; only an
            // ImageFolderHolder, which carries the folderInfo set at bind time, switches the
            // folder.
            hideFolder();
            RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
            if (holder instanceof ImageFolderHolder) {
                selectFolder(((ImageFolderHolder) holder).folderInfo);
            }
        }

    };

    private void selectFolder(ImageFolderInfo folderInfo) {
        mCurrentFolder = folderInfo;
        // Each switch builds a new grid fragment for the folder and replaces the old one in
        // R.id.content.
        currentFragment = ImagePickFragment.newInstance(folderInfo);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        FragmentTransaction replaced = transaction.replace(R.id.content, currentFragment);
        VdsAgent.onFragmentTransactionReplace(transaction, R.id.content, currentFragment, replaced);
        // Commits at once so that currentFragment is attached before later calls such as
        // refreshData; allowing state loss lets a load that arrives after onSaveInstanceState
        // still switch the folder.
        replaced.commitNowAllowingStateLoss();
    }

    private void hideFolder() {
        showFolder = false;
        folderView.startAnimation(outAnim);
        folderMask.startAnimation(maskOutAnim);
    }

    private void showFolder() {
        showFolder = true;
        folderView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(folderView, View.VISIBLE);
        folderMask.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(folderMask, View.VISIBLE);
        folderView.startAnimation(inAnim);
        folderMask.startAnimation(maskInAnim);
        // While the list is shown, the mask swallows every touch, and a press on it closes the
        // list.
        folderMask.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideFolder();
                }
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open folder list instead of leaving the screen.
        if (showFolder) {
            hideFolder();
        } else {
            super.onBackPressed();
        }
    }

    private Uri getCameraOutputPath(Context context) {
        // A timestamped name in the DCIM folder gives each shot its own file.
        File file = new File(FileUtils.getExternalDCIMDir(context), "remix" + System.currentTimeMillis() + ".jpg");
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, getPackageName() + ".fileProvider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    @Override
    public int indexOfSelect(ImageInfo image) {
        // Lookup, add and remove all rely on ImageInfo's equals; -1 means the image is not
        // selected.
        return checkedArray.indexOf(image);
    }

    @Override
    public void select(ImageInfo image) {
        // Neither duplicates nor the limit are checked here.
        checkedArray.add(image);
        refreshCheckState();
        refreshPreviewTvState();
    }

    @Override
    public void unSelect(ImageInfo image) {
        checkedArray.remove(image);
        refreshCheckState();
        refreshPreviewTvState();
    }

    @Override
    public boolean isMaxCount() {
        // True once the selection reaches the limit, for example 6 picks out of 6.
        return checkedArray.size() >= maxCount;
    }

    @Override
    public boolean isMediaSelected(ImageInfo image) {
        return checkedArray.contains(image);
    }

    @Override
    public void goPreview(ImageFolderInfo mCurrentFolder, ImageInfo image) {
        ImagePreviewActivity.launchForResult(this, checkedArray, mCurrentFolder, image, KEY_PREVIEW);
    }

    @Override
    public int getMaxChooseCount() {
        return maxCount;
    }

    @Override
    protected void initData() {
        initFolders();
    }

    private void initFolders() {
        imageFolderController.onCreate(this, new ImageFolderController.FolderLoadCallback() {
            @Override
            public void onFilesLoad(Cursor cursor) {
                // The first row becomes the folder shown at start, and the same cursor then backs
                // the folder list.
                cursor.moveToFirst();
                ImageFolderInfo folderInfo = ImageFolderInfo.valueOf(cursor);
                if (folderInfo != null)
                    selectFolder(folderInfo);
                folderAdapter.swapCursor(cursor);
            }

            @Override
            public void onReset() {
                // Clears the adapter's cursor when the loader resets.
                folderAdapter.swapCursor(null);
            }
        });
        // Starts loading; the results arrive through the callback above.
        imageFolderController.load();
    }

    private void refreshCheckState() {
        // Skips UI updates after finish, for example when init has closed the screen because the
        // count was zero.
        if (isFinishing()) return;
        folderCount.setSelected(checkedArray.size() > 0);
        if (checkedArray.size() > 0)
            folderCount.setText(getString(R.string.live_start_complete) + "(" + checkedArray.size() + ")");
        else
            folderCount.setText(R.string.live_start_complete);
    }

    private void refreshPreviewTvState() {
        if (checkedArray.size() > 0) {
            picker_preview.setClickable(true);
            // White while preview is available; light grey and unclickable when nothing is
            // selected.
            picker_preview.setTextColor(0xffffffff);
        } else {
            picker_preview.setClickable(false);
            picker_preview.setTextColor(0xffededed);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == KEY_CAMERA && resultCode == Activity.RESULT_OK) {
            dialog.show();
            VdsAgent.showDialog(dialog);

            // Resolves the camera URI to a file path, falling back to the URI's own path when that
            // yields nothing.
            String filePath = FileUtils.getFPUriToPath(this, mCameraFilePath);
            if (TextUtils.isEmpty(filePath)) {
                filePath = mCameraFilePath.getPath();
            }

            if (TextUtils.isEmpty(filePath)) return;

            // Tells the system about the new file so that the media query can find it.
            FileUtils.notifyFileChanged(this, new File(filePath));

            if (!filePath.startsWith("file://")) {
                filePath = "file://" + filePath;
            }

            ImageInfo ii = new ImageInfo(filePath);
            // The new photo goes straight into the selection.
            checkedArray.add(ii);


            // Waits one second after the file notice, then reruns the folder query, reloads the
            // grid and closes the loading dialog.
            folderView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imageFolderController.restart();
                    currentFragment.refreshData();
                    dialog.dismiss();
                }
            }, 1000);
            refreshCheckState();
            refreshPreviewTvState();
        }

        // Checked for any request code; the PATH_KEY list it returns ends the picker.
        if (resultCode == KEY_DIRECTOR_RETURN) {
            ArrayList<ImageInfo> selectedImage = (ArrayList<ImageInfo>) data.getSerializableExtra(PATH_KEY);
            onPickerComplete(selectedImage);
        } else {
            // The preview hands back its possibly edited selection, which replaces checkedArray
            // outright.
            if (requestCode == KEY_PREVIEW && resultCode == KEY_PREVIEW) {
                checkedArray = (ArrayList) data.getSerializableExtra(CHECKED_ARRAY_KEY);
            }
            // Runs for every other result, including the camera case above, so the labels and the
            // grid checks match checkedArray.
            refreshCheckState();
            refreshPreviewTvState();

            if (currentFragment != null)
                currentFragment.notifyDataChange();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Row view for the folder list; folderInfo is kept so that the click listener can tell which
     * folder the row shows.
     */
    private class ImageFolderHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView image;
        TextView name;
        TextView count;
        ImageFolderInfo folderInfo;

        public void setFolderInfo(ImageFolderInfo folderInfo) {
            this.folderInfo = folderInfo;
        }

        public ImageFolderHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.image_folder_image);
            name = (TextView) itemView.findViewById(R.id.image_folder_name);
            count = (TextView) itemView.findViewById(R.id.image_folder_count);
        }
    }

    private class FolderAdapter extends CursorRecyclerViewAdapter<ImageFolderHolder> {

        public FolderAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

        @Override
        public ImageFolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_image_folder, parent, false);
            return new ImageFolderHolder(view);
        }

        @Override
        public void onBindViewHolder(ImageFolderHolder holder, Cursor data) {

            // Each row's folder is decoded from the cursor row it is bound to.
            ImageFolderInfo imageFolderInfo = ImageFolderInfo.valueOf(data);

            holder.name.setText(imageFolderInfo.getName());
            holder.count.setText(mContext.getString(R.string.image_unit, imageFolderInfo.count));

            // The cover is the folder's photoPath, loaded as a file URI.
            Uri uri = Uri.fromFile(new File(imageFolderInfo.photoPath));
            displayFileImage(holder.image, uri.toString());

            holder.setFolderInfo(imageFolderInfo);
        }

        @Override
        protected int getItemViewType(int position, Cursor data) {
            return 0;
        }
    }

    private void displayFileImage(SimpleDraweeView image, String url) {
        displayFileImage(image, url, null);
    }


    private void displayFileImage(SimpleDraweeView image, String uri, MediaFormat mediaFormat) {
        // Decodes each cover as an imageWidth square and as a still image, so an animated file
        // shows one frame.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri))
                .setResizeOptions(new ResizeOptions(imageWidth, imageWidth))
                .setImageDecodeOptions(new ImageDecodeOptionsBuilder<ImageDecodeOptionsBuilder>()
                        .setForceStaticImage(true)
                        .build())
                .build();
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                .setOldController(image.getController())
                .setImageRequest(request);
        AbstractDraweeController controller = controllerBuilder.build();
        image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        image.setController(controller);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only request code 1002 on Android M and up; if the first result is a denial, the
        // settings prompt appears.
        if (requestCode == 1002 && Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                askForPermission();
            }
        }
    }

    private void askForPermission() {
        // Cancel just dismisses the dialog; the positive button opens this app's settings page.
        AlertDialog permissionDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.user_edit_ask_for_camera_permission)
                .setNegativeButton(R.string.setting_cancel, null)
                .setPositiveButton(getString(R.string.permission_to_setting), new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        com.bytedance.applog.q3.a_2.onClick(dialog, which);
                        VdsAgent.onClick(this, dialog, which);
                        SettingsJumper.jumpAppDetailSettings(getActivity());
                    }
                }).create();
        permissionDialog.show();
        VdsAgent.showDialog(permissionDialog);
    }
}
