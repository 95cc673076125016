/*
 * Lets a logged-in user report another user. doReport shows a list of report reasons, and picking
 * one calls doRequestReport. doRequestReport posts the reason to the live report endpoint while a
 * saving dialog covers the activity, and it can also be called directly with any reason.
 */
package qsbk.app.live.util;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.RequestCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.live.R;

public class ReportHelper {


    public static void doReport(final BaseActivity activity, final User userBean){
        // Returns silently, with no dialog or message, on null input or when nobody is logged in.
        if(activity == null || userBean == null){
            return;
        }
        if(!AppHelper.getInstance().getUserInfoProvider().isLogin()){
            return;
        }

        final String[] items = activity.getResources().getStringArray(R.array.live_report_types);
        AlertDialog reportDialog = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(activity.getString(R.string.live_report_select_tips))
                .setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        com.bytedance.applog.q3.a_2.onClick(dialog, which);
                        VdsAgent.onClick(this, dialog, which);
                        // The displayed label of the chosen item is sent as the reason itself, not
                        // an index or code.
                        final String reason = items[which];

                        doRequestReport(activity, userBean, reason);
                    }
                }).setNegativeButton(activity.getString(R.string.setting_cancel),null).create();

        reportDialog.show();
        VdsAgent.showDialog(reportDialog);
    }


    public static void doRequestReport(final BaseActivity activity, final User userBean, final String reason) {
        RequestManager.getInstance().post(ApiUrls.LIVE_REPORT, new RequestCallback() {

            @Override
            public void onFinished() {
                // Pairs with onPreExecute, so the saving dialog shown there is hidden once the
                // request ends.
                activity.hideSavingDialog();
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String,String>();

                // Keys starting with s_ describe the reported user and keys starting with c_ the
                // current user, each as origin plus origin id. The current user is read only when
                // the params are built.
                map.put("s_source",""+userBean.getOrigin());
                map.put("s_uid",""+userBean.getOriginId());//被举报人
                map.put("c_source",""+AppHelper.getInstance().getUserInfoProvider().getUser().getOrigin());
                map.put("c_uid",""+AppHelper.getInstance().getUserInfoProvider().getUser().getOriginId());
                map.put("c_content",reason);

                return map;
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                activity.showSavingDialog(R.string.share_report_processing);
            }

            @Override
            public void onSuccess(JSONObject response) {
                // optString gives an empty string when msg is absent, so the toast may be blank.
                ToastUtils.Short(response.optString("msg"));
            }
        },"live_report");
    }
}
