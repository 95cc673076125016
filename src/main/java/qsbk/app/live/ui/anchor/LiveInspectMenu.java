/*
 * Builds the inspection menus that let an admin act on a live room's anchor or on a viewer, from a
 * chosen option through any confirmation or input dialog to a POST to an admin endpoint.
 * buildInspectMenu compares the two users and shows either the nine-option anchor menu or the
 * two-option viewer menu. Each option calls one private helper, which shows its own dialog and, on
 * confirm, sends a request through RequestManager with a local JsonResponseCallback that supplies
 * the form fields. The class holds no state: every handler captures the context and users it was
 * given, and each request reports its result in a short toast.
 */
package qsbk.app.live.ui.anchor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.KeyboardUtils;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.model.User;
import qsbk.app.live.R;

/**
 * Stateless holder of static helpers; each dialog and callback keeps only the final parameters it
 * captured, so any number of menus can be open at once without sharing data.
 */
public class LiveInspectMenu {

    /**
     * Entry point: picks the menu by whether the inspected user is the room's anchor.
     */
    public static void buildInspectMenu(final Context context, final User inspectUser, final User liveUser) {
        // Both the origin id and the origin must match, so a user with the same originId but a
        // different origin is still treated as a viewer and gets the shorter menu.
        boolean isAnchor = inspectUser.getOriginId() == liveUser.getOriginId() && inspectUser.getOrigin() == liveUser.getOrigin();
        if (isAnchor) {
            buildLiveAnchorInspectMenu(context, inspectUser, liveUser);
        } else {
            buildLiveUserInspectMenu(context, inspectUser, liveUser);
        }
    }

    /**
     * Anchor menu: room-level actions plus the user actions; the position of each label in this
     * list is the index the click switch below relies on.
     */
    public static void buildLiveAnchorInspectMenu(final Context context, final User inspectUser, final User liveUser) {
        List<String> options = new ArrayList<>();
        options.add(AppHelper.getString(R.string.live_inspect_close_room));
        options.add(AppHelper.getString(R.string.live_inspect_popup));
        options.add(AppHelper.getString(R.string.live_inspect_system_msg));
        options.add(AppHelper.getString(R.string.live_inspect_change_hot_score));
        options.add(AppHelper.getString(R.string.live_inspect_newest_list));
        options.add(AppHelper.getString(R.string.live_inspect_newest_recommend));
        options.add(AppHelper.getString(R.string.live_inspect_ban_user));
        options.add(AppHelper.getString(R.string.live_inspect_silent_user));
        options.add(AppHelper.getString(R.string.live_inspect_pk));
        // Passing an empty array lets toArray allocate a String array of the list's exact size.
        String[] items = options.toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(AppHelper.getString(R.string.live_inspect_option))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        com.bytedance.applog.q3.a_2.onClick(dialog, which);
                        VdsAgent.onClick(this, dialog, which);
                        // which is the tapped row's zero-based index, so inserting or reordering a
                        // label above without changing these cases sends taps to the wrong action.
                        switch (which) {
                            case 0:
                                doClose(context, liveUser);
                                break;
                            case 1:
                                // warnType "1" makes showWarn use the popup title; any other
                                // value, here "2", gives the system message title.
                                showWarn(context, liveUser, "1");
                                break;
                            case 2:
                                showWarn(context, liveUser, "2");
                                break;
                            case 3:
                                changeHotScore(context, liveUser);
                                break;
                            case 4:
                                // true selects the newest-list title and endpoint; false, in the
                                // next case, selects the newest-recommend pair.
                                moveInOrOutNewestList(context, liveUser, true);
                                break;
                            case 5:
                                moveInOrOutNewestList(context, liveUser, false);
                                break;
                            case 6:
                                // In this menu inspectUser and liveUser have the same origin and
                                // originId, so the block and mute requests name the anchor on both
                                // the sender and receiver sides.
                                showBlock(context, inspectUser, liveUser);
                                break;
                            case 7:
                                doMute(context, inspectUser, liveUser);
                                break;
                            case 8:
                                changePKCount(context, liveUser);
                                break;
                        }
                    }
                });
        // builder.show() creates and displays the dialog and returns it, and that dialog is handed
        // to the tracking hook together with its builder.
        VdsAgent.showAlertDialogBuilder(builder, builder.show());
    }

    /**
     * Viewer menu with only ban and mute; here ban is index 0 and mute index 1, unlike their
     * positions 6 and 7 in the anchor menu.
     */
    public static void buildLiveUserInspectMenu(final Context context, final User inspectUser, final User liveUser) {
        List<String> options = new ArrayList<>();
        options.add(AppHelper.getString(R.string.live_inspect_ban_user));
        options.add(AppHelper.getString(R.string.live_inspect_silent_user));
        String[] items = options.toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(AppHelper.getString(R.string.live_inspect_option))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        com.bytedance.applog.q3.a_2.onClick(dialog, which);
                        VdsAgent.onClick(this, dialog, which);
                        // Indices outside 0 and 1 cannot come from this two-item list, so no
                        // default case is needed.
                        switch (which) {
                            case 0:
                                showBlock(context, inspectUser, liveUser);
                                break;
                            case 1:
                                doMute(context, inspectUser, liveUser);
                                break;
                        }
                    }
                });
        VdsAgent.showAlertDialogBuilder(builder, builder.show());
    }

    /**
     * Asks for a new hot-rank score for the anchor and posts it as a digit string once the input
     * passes the check below.
     */
    private static void changeHotScore(final Context context, final User liveUser) {
        // A 20 dp padding converted to pixels so the field's inset keeps its size across screen
        // densities.
        int padding = ScreenUtils.dp2Px(20);
        final EditText editText = new EditText(context);
        editText.setGravity(Gravity.CENTER);
        editText.setHint(AppHelper.getString(R.string.live_inspect_hot_score));
        editText.setTextSize(20);
        editText.setTypeface(Typeface.DEFAULT_BOLD);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.setPadding(padding, padding, padding, padding);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Focus is taken before the dialog appears; the keyboard itself is opened from the show
        // listener further down.
        editText.requestFocus();
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(AppHelper.getString(R.string.live_inspect_change_hot_score)).
                setView(editText).setNegativeButton(AppHelper.getString(R.string.setting_cancel), null).
                setPositiveButton(AppHelper.getString(R.string.setting_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        com.bytedance.applog.q3.a_2.onClick(dialog, which);
                        VdsAgent.onClick(this, dialog, which);
                        // Trimming lets input such as "  120 " pass as "120".
                        String content = editText.getText().toString().trim();
                        // Blank input and anything with a non-digit character are rejected: "12a"
                        // fails, and "-5" fails because the minus sign is not a digit. The value
                        // is never parsed, so no numeric range is checked here and "007" is sent
                        // as typed.
                        if (TextUtils.isEmpty(content) || (!TextUtils.isDigitsOnly(content))) {
                            // The dialog's button still dismisses it after this return, so the
                            // admin must reopen the option to try again.
                            ToastUtils.Short(R.string.live_inspect_input_number);
                            return;
                        }
                        // Local callback whose request fields are the live user's origin, its
                        // origin id and the entered score; the score is given through the
                        // constructor and stored in weight.
                        class MyCallback extends JsonResponseCallback {
                            private String weight;

                            MyCallback(String weight) {
                                this.weight = weight;
                            }

                            @Override
                            public Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                // Concatenating with an empty string turns the numeric origin and
                                // id into the string values the form map needs.
                                params.put("r_source", liveUser.getOrigin() + "");
                                params.put("r_uid", liveUser.getOriginId() + "");
                                params.put("hotrankscore", weight);
                                return params;
                            }

                            @Override
                            public void onSuccess(JSONObject response) {
                                // The server's msg field is shown as it is, so the wording of
                                // success or rejection comes from the backend.
                                ToastUtils.Short(response.optString("msg"));
                            }
                        }
                        // The request starts only after the dialog has validated the input; the
                        // response arrives later through onSuccess.
                        RequestManager.getInstance().post(ApiUrls.ADMIN_CHANGE_HOT_RANK, new MyCallback(content));
                    }
                }).setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // The keyboard is requested only once the dialog is showing, and posting to the field
        // defers the call until the field belongs to a visible window, where showing the soft
        // input can take effect.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                editText.post(new Runnable() {
                    @Override
                    public void run() {
                        KeyboardUtils.showSoftInput(context, editText);
                    }
                });
            }
        });
        // The dialog is created and shown directly here, unlike the list menus, because it needs
        // its own show listener and outside-touch setting first.
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    /**
     * Same input flow as changeHotScore, but with a literal hint, the PK title, the PK-count
     * endpoint and the value sent under "val".
     */
    private static void changePKCount(final Context context, final User liveUser) {
        int padding = ScreenUtils.dp2Px(20);
        final EditText editText = new EditText(context);
        editText.setGravity(Gravity.CENTER);
        editText.setHint("PK次数");
        editText.setTextSize(20);
        editText.setTypeface(Typeface.DEFAULT_BOLD);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.setPadding(padding, padding, padding, padding);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.requestFocus();
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(AppHelper.getString(R.string.live_inspect_pk)).
                setView(editText).setNegativeButton(AppHelper.getString(R.string.setting_cancel), null).
                setPositiveButton(AppHelper.getString(R.string.setting_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        com.bytedance.applog.q3.a_2.onClick(dialog, which);
                        VdsAgent.onClick(this, dialog, which);
                        String content = editText.getText().toString().trim();
                        // Same check as the hot score: only a non-empty, all-digit string is sent,
                        // for example "3" but not "3.5".
                        if (TextUtils.isEmpty(content) || (!TextUtils.isDigitsOnly(content))) {
                            ToastUtils.Short(R.string.live_inspect_input_number);
                            return;
                        }
                        class MyCallback extends JsonResponseCallback {
                            private String weight;

                            MyCallback(String weight) {
                                this.weight = weight;
                            }

                            @Override
                            public Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                params.put("r_source", liveUser.getOrigin() + "");
                                params.put("r_uid", liveUser.getOriginId() + "");
                                // The entered count goes under "val"; the field is still named
                                // weight because the class has the same shape as the hot-score
                                // callback.
                                params.put("val", weight);
                                return params;
                            }

                            @Override
                            public void onSuccess(JSONObject response) {
                                ToastUtils.Short(response.optString("msg"));
                            }
                        }
                        // Posted to the PK-count endpoint with the live user as the receiver.
                        RequestManager.getInstance().post(ApiUrls.ADMIN_CHANGE_PK_COUNT, new MyCallback(content));
                    }
                }).setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                editText.post(new Runnable() {
                    @Override
                    public void run() {
                        KeyboardUtils.showSoftInput(context, editText);
                    }
                });
            }
        });
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    /**
     * Sends the ban at once with no further dialog; the choice of level was already made in
     * showBlock's list.
     */
    private static void doBlock(final User inspectUser, final User liveUser, final String level) {
        class MyCallback extends JsonResponseCallback {
            @Override
            public Map<String, String> getParams() {
                // The inspected user is sent as the s_ pair and the live user as the r_ pair.
                Map<String, String> morParams = new HashMap<>();
                //发送者
                morParams.put("s_source", inspectUser.getOrigin() + "");
                morParams.put("s_uid", inspectUser.getOriginId() + "");
                //接收者
                morParams.put("r_source", liveUser.getOrigin() + "");
                morParams.put("r_uid", liveUser.getOriginId() + "");
                // level is one of "1" to "4", matching the four ban options that showBlock offers.
                morParams.put("level", level);
                return morParams;
            }

            @Override
            public void onSuccess(JSONObject response) {
                ToastUtils.Short(response.optString("msg"));
            }
        }
        RequestManager.getInstance().post(ApiUrls.ADMIN_BLOCK, new MyCallback());
    }

    /**
     * Asks for confirmation, then asks the server to close the anchor's room.
     */
    private static void doClose(final Context context, final User liveUser) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(AppHelper.getString(R.string.live_inspect_close_room))
                .setNegativeButton(AppHelper.getString(R.string.setting_cancel), null)
                .setPositiveButton(AppHelper.getString(R.string.setting_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        com.bytedance.applog.q3.a_2.onClick(dialog, which);
                        VdsAgent.onClick(this, dialog, which);
                        class MyCallback extends JsonResponseCallback {
                            @Override
                            public Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                // Unlike the other room actions, which name the live user with r_
                                // keys, this request identifies it with the s_ keys.
                                params.put("s_source", liveUser.getOrigin() + "");
                                params.put("s_uid", liveUser.getOriginId() + "");
                                return params;
                            }

                            @Override
                            public void onSuccess(JSONObject response) {
                                ToastUtils.Short(response.optString("msg"));
                            }
                        }
                        RequestManager.getInstance().post(ApiUrls.ADMIN_CLOSE, new MyCallback());
                    }
                });
        VdsAgent.showAlertDialogBuilder(builder, builder.show());
    }

    /**
     * Confirms and then posts a mute naming both users, the inspected user as s_ and the live user
     * as r_.
     */
    private static void doMute(final Context context, final User inspectUser, final User liveUser) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(AppHelper.getString(R.string.live_inspect_silent_user))
                .setNegativeButton(AppHelper.getString(R.string.setting_cancel), null)
                .setPositiveButton(AppHelper.getString(R.string.setting_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        com.bytedance.applog.q3.a_2.onClick(dialog, which);
                        VdsAgent.onClick(this, dialog, which);
                        class MyCallback extends JsonResponseCallback {
                            @Override
                            public Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                params.put("s_source", inspectUser.getOrigin() + "");
                                params.put("s_uid", inspectUser.getOriginId() + "");
                                params.put("r_source", liveUser.getOrigin() + "");
                                params.put("r_uid", liveUser.getOriginId() + "");
                                return params;
                            }

                            @Override
                            public void onSuccess(JSONObject response) {
                                ToastUtils.Short(response.optString("msg"));
                            }
                        }
                        RequestManager.getInstance().post(ApiUrls.ADMIN_MUTE, new MyCallback());
                    }
                });
        VdsAgent.showAlertDialogBuilder(builder, builder.show());
    }

    /**
     * One confirmation flow shared by the newest-list and newest-recommend toggles; the flag picks
     * both the dialog title and the endpoint, and the request fields are the same for both.
     */
    private static void moveInOrOutNewestList(final Context context, final User liveUser, final boolean isNewestList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(AppHelper.getString(isNewestList ? R.string.live_inspect_newest_list : R.string.live_inspect_newest_recommend))
                .setNegativeButton(AppHelper.getString(R.string.setting_cancel), null)
                .setPositiveButton(AppHelper.getString(R.string.setting_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        com.bytedance.applog.q3.a_2.onClick(dialog, which);
                        VdsAgent.onClick(this, dialog, which);
                        class MyCallback extends JsonResponseCallback {
                            @Override
                            public Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                params.put("r_source", liveUser.getOrigin() + "");
                                params.put("r_uid", liveUser.getOriginId() + "");
                                return params;
                            }

                            @Override
                            public void onSuccess(JSONObject response) {
                                ToastUtils.Short(response.optString("msg"));
                            }
                        }
                        // The endpoint is read when Confirm is tapped, using the flag captured
                        // when the dialog was built.
                        String url = isNewestList ? ApiUrls.ADMIN_MOVE_IN_OR_OUT_NEWEST_LIST : ApiUrls.ADMIN_MOVE_IN_OR_OUT_NEWEST_RECOMMEND;
                        RequestManager.getInstance().post(url, new MyCallback());

                    }
                });
        // Cancel has a null listener, so it only closes the dialog and sends nothing.
        VdsAgent.showAlertDialogBuilder(builder, builder.show());
    }

    /**
     * Lists four ban levels and a Cancel row; the chosen row maps to a level string passed to
     * doBlock.
     */
    private static void showBlock(final Context context, final User user, final User anchorUser) {
        CharSequence[] items = new CharSequence[]{AppHelper.getString(R.string.live_inspect_ban_1),
                AppHelper.getString(R.string.live_inspect_ban_2),
                AppHelper.getString(R.string.live_inspect_ban_3),
                AppHelper.getString(R.string.live_inspect_ban_4),
                AppHelper.getString(R.string.setting_cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(AppHelper.getString(R.string.live_inspect_ban_user))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        com.bytedance.applog.q3.a_2.onClick(dialog, which);
                        VdsAgent.onClick(this, dialog, which);
                        switch (which) {
                            case 0:
                                // The level is the row index plus one as a string: row 0 sends "1"
                                // and row 3 sends "4".
                                doBlock(user, anchorUser, "1");
                                break;
                            case 1:
                                doBlock(user, anchorUser, "2");
                                break;
                            case 2:
                                doBlock(user, anchorUser, "3");
                                break;
                            case 3:
                                doBlock(user, anchorUser, "4");
                                break;
                        }
                    }
                });
        VdsAgent.showAlertDialogBuilder(builder, builder.show());
    }

    /**
     * Asks for a free-text warning and sends it to the given user, as a popup when warnType is "1"
     * and as a system message otherwise.
     */
    private static void showWarn(final Context context, final User user, final String warnType) {
        int padding = ScreenUtils.dp2Px(20);
        final EditText editText = new EditText(context);
        editText.setGravity(Gravity.CENTER);
        editText.setHint(AppHelper.getString(R.string.live_inspect_warn));
        editText.setTextSize(20);
        editText.setTypeface(Typeface.DEFAULT_BOLD);
        editText.setFocusable(true);
        // No input type is set, so any text is accepted; only blank input is refused on submit.
        editText.setPadding(padding, padding, padding, padding);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // The title is computed once and reused both as the dialog title and inside the success
        // toast.
        final String title = warnType.equals("1") ? AppHelper.getString(R.string.live_inspect_popup) : AppHelper.getString(R.string.live_inspect_system_msg);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).
                setView(editText).setNegativeButton(AppHelper.getString(R.string.setting_cancel), null).
                setPositiveButton(AppHelper.getString(R.string.live_one_vs_one_grade_submit), new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        com.bytedance.applog.q3.a_2.onClick(dialog, which);
                        VdsAgent.onClick(this, dialog, which);
                        // Final because the local callback class below reads it when building the
                        // request fields.
                        final String content = editText.getText().toString().trim();
                        // Input made only of spaces trims to empty and is refused with a hint
                        // toast instead of being sent.
                        if (TextUtils.isEmpty(content)) {
                            ToastUtils.Short(R.string.live_inspect_warn_tips);
                            return;
                        }
                        class MyCallback extends JsonResponseCallback {
                            @Override
                            public Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                // The warned user is sent under creator_source and creator_id, not
                                // the s_ or r_ keys the other endpoints use.
                                params.put("creator_source", user.getOrigin() + "");
                                params.put("creator_id", user.getOriginId() + "");
                                // warnType is forwarded as given, so the server receives "1" or
                                // "2" from the anchor menu.
                                params.put("warnType", warnType);
                                params.put("content", content);
                                return params;
                            }

                            @Override
                            public void onSuccess(JSONObject response) {
                                // Success is reported with a local string built from the dialog
                                // title, not from the server's msg field.
                                ToastUtils.Short(AppHelper.getString(R.string.live_inspect_send_success, title));
                            }
                        }
                        RequestManager.getInstance().post(ApiUrls.ADMIN_WARN, new MyCallback());
                    }
                }).setCancelable(false);
        // Same non-cancelable setup as the numeric dialogs, so the field can only be left through
        // Cancel or Submit.
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Deferred for the same reason as in changeHotScore: the keyboard request runs
                // once the field is attached to the shown dialog.
                editText.post(new Runnable() {
                    @Override
                    public void run() {
                        KeyboardUtils.showSoftInput(context, editText);
                    }
                });
            }
        });
        // The dialog is shown first, then passed to the tracking hook.
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

}
