/*
 * Previews a screenshot stored at a local path and offers WeChat, Moments, QQ and Qzone as share
 * targets. initView binds the preview and the target rows, then initData loads the image from
 * localPath as a file URI. Each row forwards its type constant and the path to the
 * ShareClickListener, if one was given, so the caller does the actual sharing. The close icon
 * dismisses the dialog.
 */
package qsbk.app.live.ui.share;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;

public class ScreenShotShareDialog extends BaseDialog implements View.OnClickListener {
    public RelativeLayout rel;
    public ImageView close;
    public SimpleDraweeView image;
    public RelativeLayout wxRel;
    public RelativeLayout friendRel;
    public RelativeLayout qqRel;
    public RelativeLayout qzoneRel;
    public RelativeLayout wbRel;
    public String localPath;
    /**
     * Null when the two-argument constructor is used, and then tapping a target does nothing.
     */
    public ShareClickListener clickListenner;

    /**
     * Receives the tapped target; shareType is one of the TYPE constants below.
     */
    public interface ShareClickListener{
        int TYPE_NOTHING = -1;
        int TYPE_FRIEND = 0;//朋友圈
        int TYPE_WECHAT = 1;//微信
        int TYPE_QQ = 2;//qq
        int TYPE_QZONE = 3;//qq空间
        void clickListener(int shareType,String localPath,String snsType);//(FRIEND 微信 QQ QZONE)
    }
    public ScreenShotShareDialog(Context context, String localPath,ShareClickListener clickListenner) {
        super(context);
        this.localPath = localPath;
        this.clickListenner = clickListenner;
    }

    /**
     * Without a listener the dialog can only preview the image and be closed.
     */
    public ScreenShotShareDialog(Context context, String localPath) {
        super(context);
        this.localPath = localPath;
    }

    @Override
    protected boolean cancelOutside() {
        return false;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected float getHeightFactor() {
        return 1f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_share_for_screen_shot;
    }

    @Override
    protected void initData() {
        if(!localPath.startsWith("file://")){
            image.setImageURI(Uri.parse("file://"+localPath));
        }else {
            image.setImageURI(Uri.parse(localPath));
        }
    }

    @Override
    protected void initView() {
        rel = (RelativeLayout) $(R.id.share_rel);
        close = (ImageView) $(R.id.close);
        // image has to be bound here, because initData loads the URI into it.
        image = (SimpleDraweeView) $(R.id.image);
        wxRel = (RelativeLayout) $(R.id.wx_rel);
        friendRel = (RelativeLayout) $(R.id.friend_rel);
        qqRel = (RelativeLayout) $(R.id.qq_rel);
        qzoneRel = (RelativeLayout) $(R.id.qzone_rel);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
        wxRel.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                if(clickListenner != null){
                    // snsType is always passed as an empty string, so only the shareType constant
                    // tells which target was tapped.
                    clickListenner.clickListener(ShareClickListener.TYPE_WECHAT,localPath,"");
                }
            }
        });
        friendRel.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                if(clickListenner != null){
                    // The Moments row reports TYPE_FRIEND, which is distinct from the plain WeChat
                    // row's TYPE_WECHAT.
                    clickListenner.clickListener(ShareClickListener.TYPE_FRIEND,localPath,"");
                }
            }
        });

        qqRel.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                if(clickListenner != null){
                    // Path and empty snsType go out unchanged, just as for the WeChat rows.
                    clickListenner.clickListener(ShareClickListener.TYPE_QQ,localPath,"");
                }
            }
        });

        qzoneRel.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                if(clickListenner != null){
                    // Qzone has its own constant, separate from QQ, though both rows pass the same
                    // path.
                    clickListenner.clickListener(ShareClickListener.TYPE_QZONE,localPath,"");
                }
            }
        });

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        com.bytedance.applog.q3.a_2.onClick(v);
        VdsAgent.onClick(this, v);
    }
}
