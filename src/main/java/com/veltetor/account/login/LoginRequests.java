package com.veltetor.account.login;

import android.content.Context;

import com.veltetor.http.AsyncHttpManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * The account server's requests: password sign-in and its captcha image, and the phone
 * registration steps (phone check, SMS code, code check, account creation). All go through the
 * app's shared client, which keeps the server's cookie, so a captcha answer reaches the session
 * that fetched it.
 */
public class LoginRequests {

    private static final String BASE_URL = "http://account.example/api/";

    /** Answers JSON: sts, display (captcha wanted unless "none"), uid, sec, passid, token. */
    public static void loginByPassword(Context context, ResponseHandlerInterface handler,
            String username, String password, String verifyCode) {
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("password", password);
        if (verifyCode != null) {
            params.put("code", verifyCode);
        }
        post(context, "login", params, handler);
    }

    /** Answers the captcha image, for this session's next sign-in. */
    public static void checkCode(ResponseHandlerInterface handler) {
        AsyncHttpManager.getInstance().getClient().get(BASE_URL + "captcha", handler);
    }

    /** Answers JSONP with a number: 0 free, 1 bad format, 2 taken as a user name, 3 registered. */
    public static void checkPhone(Context context, ResponseHandlerInterface handler, String phone) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        AsyncHttpManager.getInstance().getClient().get(context, BASE_URL + "checkphone", params, handler);
    }

    /** Texts a 4-digit code to the phone; answers "200.0" when sent. */
    public static void sendPhoneCode(Context context, ResponseHandlerInterface handler, String phone) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        post(context, "sendcode", params, handler);
    }

    /** Texts a 6-digit code to the phone by the SMS gateway; answers "200.0" when sent. */
    public static void sendPhoneCodeBySms(Context context, ResponseHandlerInterface handler, String phone) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        post(context, "sendsmscode", params, handler);
    }

    /** Answers "200.0" when the code is the last one texted to the phone. */
    public static void verifyPhoneCode(Context context, ResponseHandlerInterface handler,
            String phone, String code) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("code", code);
        post(context, "verifycode", params, handler);
    }

    /** Answers JSON: sts (0 created), msg, uid, sec, username, passid, token, url. */
    public static void registerByPhone(Context context, ResponseHandlerInterface handler,
            String phone, String password, String strength, String code) {
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("password", password);
        params.put("pwdlevel", strength);
        params.put("code", code);
        post(context, "register", params, handler);
    }

    /** Renews the session of a kept account; answers JSON: sts ("0" refused, with msg), sec. */
    public static void autoLogin(Context context, ResponseHandlerInterface handler,
            String uid, String passid, String token) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("passid", passid);
        params.put("token", token);
        post(context, "autologin", params, handler);
    }

    /** Signs in with a QQ sign-in's openid and token; answers as loginByPassword, plus nickname. */
    public static void loginByQQ(Context context, ResponseHandlerInterface handler, String openid,
            String accessToken) {
        RequestParams params = new RequestParams();
        params.put("openid", openid);
        params.put("access_token", accessToken);
        post(context, "qqlogin", params, handler);
    }

    private static void post(Context context, String path, RequestParams params,
            ResponseHandlerInterface handler) {
        AsyncHttpManager.getInstance().getClient().post(context, BASE_URL + path, params, handler);
    }
}
