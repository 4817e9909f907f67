/*
 * Detects server responses that mark the login as invalid and, while the user is still logged in,
 * shows a dialog asking them to log in again. Confirming opens the user center and finishes the
 * current activity; cancelling logs the account out.
 */
package com.veltetor.http.jsonserialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.veltetor.account.UserCenterActivity;
import com.veltetor.account.accountmanger.AccountManager;
import com.veltetor.widget.CustomDialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginExpiredHandler extends JsonHttpResponseHandler {
    private AccountManager accountManager;

    /**
     * Invalid only when error_status is present and equals 1; a missing or non-integer value
     * leaves the -1 default and returns false.
     */
    public boolean isAccountInvalid(JSONObject response) {
        boolean isInvalid = false;
        if (response.has("error_status")) {
            int error_status = -1;
            try {
                error_status = response.getInt("error_status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            switch (error_status) {
                case 1:
                    isInvalid = true;
                    break;
            }
        }
        return isInvalid;
    }

    /**
     * The cast requires context to be an Activity, which is finished after the user center is
     * started.
     */
    private void navigateToUserCenter(Context context, int nextAction) {
        Intent intent = new Intent(context, UserCenterActivity.class);
        intent.putExtra("NEXT_ACTION", 1);
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    /**
     * 解析服务器返回的json响应体，帐号失效时提示重新登录。
     */
    public void handleError(final Context context, JSONObject response) {
        showAccountChangedDialog(context, response, 4);
    }

    /**
     * Shows nothing unless the response is invalid and a user is logged in, and never on an
     * Activity that is already finishing; accountManager is fetched again from the singleton on
     * each call.
     */
    public void showAccountChangedDialog(final Context context, JSONObject response, final int nextEvent) {
        accountManager = AccountManager.getInstance();
        if (isAccountInvalid(response) && accountManager.isLoggedIn()) {
            if (!(context instanceof Activity) || (context instanceof Activity && !((Activity) context).isFinishing())) {
                final CustomDialog dialog = new CustomDialog(context);
                dialog.show();
                dialog.setMessage("帐号信息发生变化，请重新登录");
                dialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        navigateToUserCenter(context, nextEvent);
                    }
                });
                dialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        accountManager.logout(context);
                    }
                });
            }
        }
    }
}
