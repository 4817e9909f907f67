package com.veltetor.account.accountmanger;

import android.app.Activity;
import android.widget.Toast;

import com.veltetor.account.login.LoginRequests;
import com.veltetor.account.model.User;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * QQ sign-in: the QQ SDK signs the user in and hands back an openid and token, which the account
 * server turns into an account of its own.
 */
public class TencentLogin {

    /** The app's id with QQ sign-in. */
    private static final String APP_ID = "QQ_APP_ID";

    /** The SDK, which also receives the results of the screens that it starts. */
    public static Tencent tencent;

    public interface LoginCallback {

        void onLoginSuccess(User user);

        void onCancelled();
    }

    public static void login(final Activity activity, final LoginCallback callback) {
        if (tencent == null) {
            tencent = Tencent.createInstance(APP_ID, activity.getApplicationContext());
        }
        tencent.login(activity, "get_simple_userinfo", new IUiListener() {
            @Override
            public void onComplete(Object response) {
                JSONObject qq = (JSONObject) response;
                LoginRequests.loginByQQ(activity, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject account) {
                        if (account.optInt("sts") == 1) {
                            callback.onLoginSuccess(new User(account.optString("uid"),
                                    account.optString("passid"), account.optString("token"),
                                    account.optString("sec"), account.optString("username"),
                                    account.optString("nickname")));
                        } else {
                            fail(activity, callback, account.optString("msg"));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String body, Throwable e) {
                        fail(activity, callback, body);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject body) {
                        fail(activity, callback, body != null ? body.optString("msg") : e.getMessage());
                    }
                }, qq.optString("openid"), qq.optString("access_token"));
            }

            @Override
            public void onError(UiError error) {
                fail(activity, callback, error.errorMessage);
            }

            @Override
            public void onCancel() {
                callback.onCancelled();
            }
        });
    }

    private static void fail(Activity activity, LoginCallback callback, String message) {
        Toast.makeText(activity, "QQ登录失败: " + message, Toast.LENGTH_SHORT).show();
        callback.onCancelled();
    }
}
