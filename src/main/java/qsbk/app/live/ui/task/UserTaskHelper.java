/*
 * Sends a user task to its next step by status: a status of 1 opens wherever the task can be done,
 * and a status of 2 claims the reward from the server. Any other status does nothing.
 * toCompleteUserTask reads the task's jump type and url. It either acts on the live room activity
 * that is running or goes through the user info provider to a main tab, a live room, pay, phone
 * binding or profile editing. After that, a task list or guard screen finishes itself if a live
 * room activity existed when the method started.
 */
package qsbk.app.live.ui.task;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.live.R;
import qsbk.app.live.model.UserTask;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.anchor.LiveHelper;
import qsbk.app.live.ui.guard.GuardActivity;

public class UserTaskHelper {

    /**
     * The callback is passed only to the reward path, so it never runs when the user is sent off
     * to complete a task.
     */
    public static void handle(Activity ctx, UserTask data, Runnable callback) {
        if (data.status == 1) {
            // 未完成
            toCompleteUserTask(ctx, data);
        } else if (data.status == 2) {
            // 已完成，可领取
            drawUserTaskReward(callback, data);
        }
    }

    public static void toCompleteUserTask(Activity ctx, UserTask data) {
        // This is read before any navigation, so the finish check at the end uses the state from
        // the moment of the tap, not whatever the launched screen changes.
        boolean inLive = LiveHelper.hasLivingActivity();
        UserTask.TaskJump action = data.jump;
        // When jump is null, all navigation is skipped, but the finish check below still runs.
        if (action != null) {
            final String type = action.type;
            final String data2 = action.url;
            // Each type is matched exactly, and a type that matches no branch opens nothing.
            if (TextUtils.equals(type, "web")) {
                WebActivity.launch(ctx, data2);
            } else if (TextUtils.equals(type, "livelist")) {
                AppHelper.getInstance().getUserInfoProvider().toMain(ctx, "live");
            } else if (TextUtils.equals(type, "videolist")) {
                AppHelper.getInstance().getUserInfoProvider().toMain(ctx, "video");
            } else if (TextUtils.equals(type, "audiolist")) {
                AppHelper.getInstance().getUserInfoProvider().toMain(ctx, "live", "audiolist");
            } else if (TextUtils.equals(type, "bindPhone")) {
                AppHelper.getInstance().getUserInfoProvider().toMobileBind(ctx);
            } else if (TextUtils.equals(type, "chargelist")) {
                AppHelper.getInstance().getUserInfoProvider().toPay(ctx, 0);
            } else if (TextUtils.equals(type, "drawBox")) {
                // When a live room is open, the action goes to that room. Otherwise the url is
                // used as a room id only if it is all digits. For example, "12345" opens that
                // room, while "abc" or an empty url falls back to the live tab.
                LiveBaseActivity LBA = LiveHelper.getLivingActivity();
                if (LBA != null) {
                    LBA.doGameOption(1024L);
                } else {
                    if (!TextUtils.isEmpty(data2) && TextUtils.isDigitsOnly(data2)) {
                        AppHelper.getInstance().getUserInfoProvider().toLive(ctx, data2, 2L, type);
                    } else {
                        AppHelper.getInstance().getUserInfoProvider().toMain(ctx, "live");
                    }
                }
            } else if (TextUtils.equals(type, "giftlist")
                    || TextUtils.equals(type, "giftlistv2")) {
                // The url gives a specific gift only when it is all digits. For example, "88"
                // calls doGift(88), and any other value opens the plain gift panel.
                LiveBaseActivity LBA = LiveHelper.getLivingActivity();
                if (LBA != null) {
                    if (!TextUtils.isEmpty(data2) && TextUtils.isDigitsOnly(data2)) {
                        LBA.doGift(Long.parseLong(data2));
                    } else {
                        LBA.doGift();
                    }
                } else {
                    if (!TextUtils.isEmpty(data2) && TextUtils.isDigitsOnly(data2)) {
                        AppHelper.getInstance().getUserInfoProvider().toLive(ctx, data2, 2L, type);
                    } else {
                        AppHelper.getInstance().getUserInfoProvider().toMain(ctx, "live");
                    }
                }
            } else if (TextUtils.equals(type, "live") || TextUtils.equals(type, "audio") || TextUtils.equals(type, "video")) {
                // Unlike drawBox and giftlist, any non-empty url goes straight to toLive without a
                // digit check. An empty url opens the tab that matches the type.
                if (!TextUtils.isEmpty(data2)) {
                    AppHelper.getInstance().getUserInfoProvider().toLive(ctx, data2, 2L, type);
                } else {
                    if (TextUtils.equals(type, "audio")) {
                        AppHelper.getInstance().getUserInfoProvider().toMain(ctx, "live", "audiolist");
                    } else if (TextUtils.equals(type, "live")) {
                        AppHelper.getInstance().getUserInfoProvider().toMain(ctx, "live");
                    } else if (TextUtils.equals(type, "video")) {
                        AppHelper.getInstance().getUserInfoProvider().toMain(ctx, "video");
                    }
                }
            } else if (TextUtils.equals(type, "edit")) {
                AppHelper.getInstance().getUserInfoProvider().toEdit(ctx);
            }
        }

        // Only the task list and guard screens close themselves, and only when a live room was
        // already open.
        if ((ctx instanceof UserTaskActivity
                || ctx instanceof GuardActivity)
                && inLive) {
            ctx.finish();
        }
    }

    /**
     * This is a GET request whose parameters are the task's issue number, task type and cycle
     * type. On success it shows a toast with the task description and then runs the callback if
     * one was given. The callback runs only from onSuccess.
     */
    public static void drawUserTaskReward(final Runnable callback, final UserTask data) {
        RequestManager.getInstance().get(ApiUrls.LIVE_USER_TASK_DRAW, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("issueno", data.issueNo);
                params.put("taskTy", String.valueOf(data.type));
                params.put("cycleTy", String.valueOf(data.cycleType));
                return params;
            }

            @Override
            public void onSuccess(JSONObject jo) {
                ToastUtils.Short(AppHelper.getString(R.string.user_task_draw_success, data.desc));
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

}
