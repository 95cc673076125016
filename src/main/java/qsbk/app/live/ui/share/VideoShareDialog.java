/*
 * Plays a local video file on loop in a TextureView as a preview while the user picks one share
 * target from five toggle icons and types an optional description. initView binds the views and
 * wires each icon and its matching RelativeLayout to a toggle tracked in chooseType. initData must
 * run after it: it creates the player and installs the texture listener that hands the player a
 * Surface and starts playback once preparation finishes. Pressing submit passes chooseType, the
 * file path and the description (or a default title when empty) to ShareListener. Dismissing stops
 * and releases the player.
 */
package qsbk.app.live.ui.share;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.live.R;
import qsbk.app.ye.videotools.player.VideoPlayer;

public class VideoShareDialog extends ScreenShotShareDialog implements View.OnClickListener {
    /**
     * Receives the submit action; it stays null when the two-argument constructor is used, and
     * then pressing submit does nothing.
     */
    public ShareListener clickListener;
    public TextView submit;
    public TextureView textureView;
    public EditText contentEt;
    /**
     * Created in initData; stays null if VideoPlayer.create() returns null, and in that case no
     * texture listener is installed, so no preview plays.
     */
    private VideoPlayer mVideoPlayer = null;
    /**
     * Wraps the SurfaceTexture given to onSurfaceTextureAvailable; released and cleared in
     * onSurfaceTextureDestroyed so a later available callback builds a fresh one.
     */
    private Surface mSurface = null;
    public ImageView shareFriend, shareWx, shareQQ, shareQzone, shareWb;
    /**
     * Which icon is selected: 1 shareWx, 2 shareFriend, 3 shareWb, 4 shareQQ, 5 shareQzone, -1
     * none. Starts at 2 to match the initial selection made in initView.
     */
    public int chooseType = 2;
    /**
     * Last texture size reported by the texture callbacks; passed to setSurface when the surface
     * first becomes available.
     */
    private int mWidth = 0, mHeight = 0;

    public VideoShareDialog(Context context, String localPath) {
        super(context, localPath);
    }

    public void onResume() {

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The null check covers the case where VideoPlayer.create() failed in initData, or where
        // initData never ran.
        if (null != mVideoPlayer) {
            mVideoPlayer.stop();
            mVideoPlayer.release();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_share_for_video_record;
    }


    @Override
    protected void initData() {
        // Reuses an existing player. Creation can still return null, which the next check handles
        // with a toast and an early return before any listener is set.
        if (null == mVideoPlayer) {
            mVideoPlayer = VideoPlayer.create();
        }
        if (mVideoPlayer == null) {
            ToastUtils.Short(R.string.video_player_view_create_fail);
            return;
        }
        // textureView is assigned in initView, so that must have run first or this line throws
        // NullPointerException. Playback setup waits for this callback because the player needs a
        // Surface to draw into.
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                mSurface = new Surface(surface);
                mWidth = width;
                mHeight = height;
                // Uses the size just reported; for example, a 720x1280 texture gives
                // setSurface(mSurface, 720, 1280).
                mVideoPlayer.setSurface(mSurface, mWidth, mHeight);
                // Listeners are registered before prepareAsync so that one is in place when
                // preparation finishes. start is called only from this callback, after the
                // asynchronous prepare completes.
                mVideoPlayer.setOnPreparedListener(new VideoPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(VideoPlayer player) {
                        mVideoPlayer.start();
                    }
                });

                // The completion callback is empty; nothing in the dialog reacts to playback
                // ending.
                mVideoPlayer.setOnCompletionListener(new VideoPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(VideoPlayer player) {
                    }
                });
                mVideoPlayer.setVolumeRate(0);
                mVideoPlayer.setLoop(-1);
                // localPath is the same path later handed to ShareListener as the uri on submit.
                mVideoPlayer.setDataSource(localPath);
                mVideoPlayer.prepareAsync();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                mWidth = width;
                mHeight = height;
                // A size change only resizes the player; the existing Surface is kept.
                if (mVideoPlayer != null) {
                    mVideoPlayer.resetSize(width, height);
                }

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Only the Surface wrapper is released here. Returning true tells TextureView that
                // it may release the SurfaceTexture itself.
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    @Override
    protected void initView() {

        // Assigns the superclass fields rel, close and the five RelativeLayouts along with this
        // class's own views. Each cast throws ClassCastException if the layout's view type
        // differs.
        rel = (RelativeLayout) $(R.id.share_rel);
        close = (ImageView) $(R.id.close);
        wxRel = (RelativeLayout) $(R.id.wx_rel);
        friendRel = (RelativeLayout) $(R.id.friend_rel);
        qqRel = (RelativeLayout) $(R.id.qq_rel);
        wbRel = (RelativeLayout) $(R.id.wb_rel);
        qzoneRel = (RelativeLayout) $(R.id.qzone_rel);
        textureView = (TextureView) $(R.id.video);
        contentEt = (EditText) $(R.id.content_tv);
        submit = (TextView) $(R.id.submit);
        shareFriend = (ImageView) $(R.id.friend_icon);
        shareWx = (ImageView) $(R.id.wx_icon);
        shareQQ = (ImageView) $(R.id.qq_icon);
        shareQzone = (ImageView) $(R.id.qzone_icon);
        shareWb = (ImageView) $(R.id.wb_icon);

        // Initial state: only shareFriend is selected, matching chooseType 2.
        shareWx.setSelected(false);
        shareFriend.setSelected(true);
        shareQQ.setSelected(false);
        shareWb.setSelected(false);
        shareQzone.setSelected(false);
        chooseType = 2;
        // Does nothing without a clickListener. An empty description is replaced by the
        // video_capture_title string, so the listener always gets text. chooseType is passed as
        // is, so it can be -1 after the user deselects the current icon.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                com.bytedance.applog.q3.a_2.onClick(view);
                VdsAgent.onClick(this, view);
                if (clickListener != null) {
                    String desc = contentEt.getText().toString();
                    if (TextUtils.isEmpty(desc)) {
                        clickListener.clickListener(chooseType, localPath, AppHelper.getString(R.string.video_capture_title));
                    } else
                        clickListener.clickListener(chooseType, localPath, desc);
                }
            }
        });
        // Each share target has two listeners, one on its RelativeLayout and one on its icon, with
        // identical bodies. Tapping the selected target again clears all icons and sets chooseType
        // to -1. Tapping any other target sets its code and selects only its icon. Example: from
        // 2, a tap here gives 1 with only shareWx selected, and a second tap gives -1 with none
        // selected.
        wxRel.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                com.bytedance.applog.q3.a_2.onClick(view);
                VdsAgent.onClick(this, view);
                if (chooseType == 1) {
                    chooseType = -1;
                    shareWx.setSelected(false);
                    shareFriend.setSelected(false);
                    shareQQ.setSelected(false);
                    shareWb.setSelected(false);
                    shareQzone.setSelected(false);
                } else {
                    chooseType = 1;
                    shareWx.setSelected(true);
                    shareFriend.setSelected(false);
                    shareQQ.setSelected(false);
                    shareWb.setSelected(false);
                    shareQzone.setSelected(false);
                }
            }
        });

        // Same toggle as wxRel, so the icon and its RelativeLayout behave alike; any edit to one
        // must be copied to the other.
        shareWx.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                com.bytedance.applog.q3.a_2.onClick(view);
                VdsAgent.onClick(this, view);
                if (chooseType == 1) {
                    chooseType = -1;
                    shareWx.setSelected(false);
                    shareFriend.setSelected(false);
                    shareQQ.setSelected(false);
                    shareWb.setSelected(false);
                    shareQzone.setSelected(false);
                } else {
                    chooseType = 1;
                    shareWx.setSelected(true);
                    shareFriend.setSelected(false);
                    shareQQ.setSelected(false);
                    shareWb.setSelected(false);
                    shareQzone.setSelected(false);
                }
            }
        });

        // Code 4 selects shareQQ, using the same toggle pattern as wxRel.
        qqRel.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                com.bytedance.applog.q3.a_2.onClick(view);
                VdsAgent.onClick(this, view);
                if (chooseType == 4) {
                    chooseType = -1;
                    shareWx.setSelected(false);
                    shareFriend.setSelected(false);
                    shareQQ.setSelected(false);
                    shareWb.setSelected(false);
                    shareQzone.setSelected(false);
                } else {
                    chooseType = 4;
                    shareWx.setSelected(false);
                    shareFriend.setSelected(false);
                    shareQQ.setSelected(true);
                    shareWb.setSelected(false);
                    shareQzone.setSelected(false);
                }
            }
        });

        // Duplicate of the qqRel toggle for the icon itself.
        shareQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                com.bytedance.applog.q3.a_2.onClick(view);
                VdsAgent.onClick(this, view);
                if (chooseType == 4) {
                    chooseType = -1;
                    shareWx.setSelected(false);
                    shareFriend.setSelected(false);
                    shareQQ.setSelected(false);
                    shareWb.setSelected(false);
                    shareQzone.setSelected(false);
                } else {
                    chooseType = 4;
                    shareWx.setSelected(false);
                    shareFriend.setSelected(false);
                    shareQQ.setSelected(true);
                    shareWb.setSelected(false);
                    shareQzone.setSelected(false);
                }
            }
        });


        // Code 3 selects shareWb. The codes are not in field declaration order (shareWb is 3,
        // shareQQ is 4), so check the numbers, not the position.
        wbRel.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                com.bytedance.applog.q3.a_2.onClick(view);
                VdsAgent.onClick(this, view);
                if (chooseType == 3) {
                    chooseType = -1;
                    shareWx.setSelected(false);
                    shareFriend.setSelected(false);
                    shareQQ.setSelected(false);
                    shareWb.setSelected(false);
                    shareQzone.setSelected(false);
                } else {
                    chooseType = 3;
                    shareWx.setSelected(false);
                    shareFriend.setSelected(false);
                    shareQQ.setSelected(false);
                    shareWb.setSelected(true);
                    shareQzone.setSelected(false);
                }
            }
        });
        // Mirror of the wbRel toggle.
        shareWb.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                com.bytedance.applog.q3.a_2.onClick(view);
                VdsAgent.onClick(this, view);
                if (chooseType == 3) {
                    chooseType = -1;
                    shareWx.setSelected(false);
                    shareFriend.setSelected(false);
                    shareQQ.setSelected(false);
                    shareWb.setSelected(false);
                    shareQzone.setSelected(false);
                } else {
                    chooseType = 3;
                    shareWx.setSelected(false);
                    shareFriend.setSelected(false);
                    shareQQ.setSelected(false);
                    shareWb.setSelected(true);
                    shareQzone.setSelected(false);
                }
            }
        });

        // Code 5 selects shareQzone, toggled like the others.
        qzoneRel.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                com.bytedance.applog.q3.a_2.onClick(view);
                VdsAgent.onClick(this, view);
                if (chooseType == 5) {
                    chooseType = -1;
                    shareWx.setSelected(false);
                    shareFriend.setSelected(false);
                    shareQQ.setSelected(false);
                    shareWb.setSelected(false);
                    shareQzone.setSelected(false);
                } else {
                    chooseType = 5;
                    shareWx.setSelected(false);
                    shareFriend.setSelected(false);
                    shareQQ.setSelected(false);
                    shareWb.setSelected(false);
                    shareQzone.setSelected(true);
                }
            }
        });


        // Mirror of the qzoneRel toggle.
        shareQzone.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                com.bytedance.applog.q3.a_2.onClick(view);
                VdsAgent.onClick(this, view);
                if (chooseType == 5) {
                    chooseType = -1;
                    shareWx.setSelected(false);
                    shareFriend.setSelected(false);
                    shareQQ.setSelected(false);
                    shareWb.setSelected(false);
                    shareQzone.setSelected(false);
                } else {
                    chooseType = 5;
                    shareWx.setSelected(false);
                    shareFriend.setSelected(false);
                    shareQQ.setSelected(false);
                    shareWb.setSelected(false);
                    shareQzone.setSelected(true);
                }
            }
        });


        // Code 2 is the default. Because chooseType starts at 2, the first tap here deselects
        // everything and sets -1.
        friendRel.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                com.bytedance.applog.q3.a_2.onClick(view);
                VdsAgent.onClick(this, view);
                if (chooseType == 2) {
                    chooseType = -1;
                    shareWx.setSelected(false);
                    shareFriend.setSelected(false);
                    shareQQ.setSelected(false);
                    shareWb.setSelected(false);
                    shareQzone.setSelected(false);
                } else {
                    chooseType = 2;
                    shareWx.setSelected(false);
                    shareFriend.setSelected(true);
                    shareQQ.setSelected(false);
                    shareWb.setSelected(false);
                    shareQzone.setSelected(false);
                }
            }
        });

        // Mirror of the friendRel toggle.
        shareFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                com.bytedance.applog.q3.a_2.onClick(view);
                VdsAgent.onClick(this, view);
                if (chooseType == 2) {
                    chooseType = -1;
                    shareWx.setSelected(false);
                    shareFriend.setSelected(false);
                    shareQQ.setSelected(false);
                    shareWb.setSelected(false);
                    shareQzone.setSelected(false);
                } else {
                    chooseType = 2;
                    shareWx.setSelected(false);
                    shareFriend.setSelected(true);
                    shareQQ.setSelected(false);
                    shareWb.setSelected(false);
                    shareQzone.setSelected(false);
                }
            }
        });
        // Goes through the overridden dismiss, so the player is stopped and released as well.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                com.bytedance.applog.q3.a_2.onClick(view);
                VdsAgent.onClick(this, view);
                dismiss();
            }
        });
    }

    @Override
    protected float getHeightFactor() {
        return 1f;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected boolean cancelOutside() {
        return false;
    }

    /**
     * localPath is passed on to the two-argument constructor and then assigned again here, before
     * the listener is stored.
     */
    public VideoShareDialog(Context context, String localPath, ShareListener listener) {
        this(context, localPath);
        this.localPath = localPath;
        this.clickListener = listener;
    }

    /**
     * Called from submit with the current chooseType, localPath as uri, and the typed description
     * or the default title.
     */
    public interface ShareListener {
        void clickListener(int type, String uri, String desc);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        com.bytedance.applog.q3.a_2.onClick(v);
        VdsAgent.onClick(this, v);
    }
}
