/*
 * Shows a live stream as a small preview card: a TextureView for video, with a cover image, a
 * mask, a loading bar and state text layered over it. The fragment only holds views and hands work
 * to a LivePreviewPresenterImpl, created with volume rate 0.0, which owns the player. onCreate
 * gives the presenter the CommonVideo from the arguments without autoplay. Playback is then
 * requested from onViewCreated and again once the surface texture is available. The presenter
 * drives the card back through the LivePreviewView methods, and the close button ends in hide(),
 * which removes the fragment.
 */
package qsbk.app.remix.ui.user.preview;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.hannesdorfmann.mosby3.mvp.MvpFragment;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.live.util.FileUtils;
import qsbk.app.live.widget.LoadingBar;
import qsbk.app.remix.R;

public class LivePreviewFragment extends MvpFragment<LivePreviewView, LivePreviewPresenterImpl> implements LivePreviewView {

    private static final String TAG = "LivePreviewFragment";

    /**
     * Key under which newInstance stores the serialized CommonVideo that onCreate reads back.
     */
    private static final String ARGS_LIVE_ROOM = "live_room";

    /**
     * hide() looks the fragment up by this tag, so it must be added under it for hide() to remove
     * it.
     */
    public static final String FRAG_TAG = "LIVE_PREVIEW";

    private FrameLayout mRootFrameLayout;

    private TextureView mLiveTextureView;

    private SimpleDraweeView mCoverSdv;

    private View mCoverMaskView;

    private LoadingBar mLoadingBar;

    private TextView mStateTextView;

    private ImageButton mCloseImageButton;

    private void bindView(View view) {
        mRootFrameLayout = view.findViewById(R.id.live_preview_frag_fl_root);
        mLiveTextureView = view.findViewById(R.id.live_preview_frag_tt_live);
        mCoverSdv = view.findViewById(R.id.live_preview_frag_sdv_cover);
        mCoverMaskView = view.findViewById(R.id.live_preview_frag_v_cover_mask);
        mLoadingBar = view.findViewById(R.id.live_preview_frag_lb);
        mStateTextView = view.findViewById(R.id.live_preview_frag_tv_state);
        mCloseImageButton = view.findViewById(R.id.live_preview_frag_ib_close);
    }

    private void initView() {
        // Having a click listener makes the root clickable, so taps on the card are not passed to
        // views beneath it.
        mRootFrameLayout.setOnClickListener(v -> VdsAgent.lambdaOnClick(v));
        FileUtils.setCornerAfterLollipop(mRootFrameLayout, ScreenUtils.dp2Px(5));

        // Each surface callback hands the texture to the presenter, which wraps it in a new
        // Surface and passes it to any running player.
        mLiveTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                presenter.setSurface(surface, width, height);
                // play() stops any player begun from onViewCreated without a surface and builds a
                // new one bound to this surface.
                presenter.play();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // Only rebinds the surface at the new size; playback is not restarted.
                presenter.setSurface(surface, width, height);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The Surface wrapper is released here. Returning true lets the TextureView release
                // the SurfaceTexture.
                presenter.releaseSurface();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });

        mCloseImageButton.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            presenter.hide();
        });
    }

    /**
     * The fragment must be built through a newInstance factory, because onCreate reads the room
     * from these arguments.
     */
    public static LivePreviewFragment newInstance(CommonVideo liveRoom) {
        LivePreviewFragment fragment = new LivePreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARGS_LIVE_ROOM, liveRoom);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Overload that builds a CommonVideo from the stream URL and sets the cover URL as its
     * thumbnail_url.
     */
    public static LivePreviewFragment newInstance(String liveUrl, String coverUrl) {
        CommonVideo liveRoom = CommonVideo.newInstance(liveUrl);
        liveRoom.thumbnail_url = coverUrl;
        return newInstance(liveRoom);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null for a fragment not created by newInstance, which would fail
        // here.
        CommonVideo liveRoom = (CommonVideo) getArguments().getSerializable(ARGS_LIVE_ROOM);
        // Stores the room without playing; playback starts from onViewCreated and from the surface
        // callback.
        presenter.setLiveData(liveRoom, false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_live_preview, container, false);
        bindView(contentView);
        initView();
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The texture may not be available yet, so this first player can start without a surface
        // and receive it later through setSurface.
        presenter.play();
    }

    /**
     * Switches to another room with autoplay; the presenter skips the restart when the same live
     * and cover URLs are already playing.
     */
    public void show(CommonVideo liveRoom) {
        presenter.setLiveData(liveRoom, true);
    }

    @Override
    public void hide() {
        // The card is hidden before the removal is committed, so it disappears without waiting for
        // the transaction.
        mRootFrameLayout.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(mRootFrameLayout, View.INVISIBLE);
        FragmentManager fragmentManager = getFragmentManager();
        Fragment livePreviewFragment = fragmentManager.findFragmentByTag(FRAG_TAG);
        if (livePreviewFragment != null) {
            // commitAllowingStateLoss lets the removal go through even after the host has saved
            // its state, where commit() would throw.
            fragmentManager.beginTransaction().remove(livePreviewFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Last URL passed to the cover view, kept so the same image is not loaded again.
     */
    private String mCoverUrl;

    @Override
    public void showCover(String coverUrl) {
        // For example, a second showCover("a") after a first one only restores visibility; a null
        // URL while nothing is cached also sets no image.
        if (!TextUtils.equals(coverUrl, mCoverUrl)) {
            mCoverSdv.setImageURI(coverUrl);
            mCoverUrl = coverUrl;
        }
        mCoverSdv.setVisibility(View.VISIBLE);
        mCoverMaskView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mCoverMaskView, View.VISIBLE);
    }

    @Override
    public void hideCover() {
        mCoverSdv.setVisibility(View.INVISIBLE);
        mCoverMaskView.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(mCoverMaskView, View.INVISIBLE);
    }

    @Override
    public void showLiveEnded(String coverUrl) {
        // hideLoading clears and hides the state text, so the offline text must be set after it or
        // it would be wiped.
        hideLoading();
        showCover(coverUrl);
        mStateTextView.setText(R.string.offline);
        mStateTextView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mStateTextView, View.VISIBLE);
    }

    @Override
    public void showLoading() {
        mLoadingBar.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mLoadingBar, View.VISIBLE);
        mLoadingBar.show(0);
        // Entering loading clears any offline text left from an earlier ended stream.
        mStateTextView.setText("");
        mStateTextView.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(mStateTextView, View.INVISIBLE);
    }

    @Override
    public void hideLoading() {
        mLoadingBar.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(mLoadingBar, View.INVISIBLE);
        mLoadingBar.hide();
        mStateTextView.setText("");
        mStateTextView.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(mStateTextView, View.INVISIBLE);
    }

    @Override
    public void show() {
        mRootFrameLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mRootFrameLayout, View.VISIBLE);
    }

    @NonNull
    @Override
    public LivePreviewPresenterImpl createPresenter() {
        LivePreviewPresenterImpl presenter = new LivePreviewPresenterImpl();
        // Stored before any player exists; play() applies it to every new player, so the preview
        // plays at volume rate 0.0.
        presenter.setVolumeRate(0.0);
        return presenter;
    }

}
