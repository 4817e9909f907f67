/*
 * Builds the account login screen as a view inside the user center activity. It inflates its
 * layout and handles its own clicks and keyboard actions. It runs a password login over HTTP and
 * also offers a third-party login. The login button and the Enter and Done keys all lead to
 * attemptLogin, which checks the fields and calls requestLogin. The shared loginHandler locks the
 * inputs in onStart and unlocks them in onFinish; on a response it either shows the verify-code
 * row or saves the account through finishLogin. nextAction is read once from the launching intent
 * and decides what the activity does after a successful login.
 */
package com.veltetor.account.view;

import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.veltetor.BrowserWebView;
import com.veltetor.account.RegWebsiteActivity;
import com.veltetor.account.RegisterInputPhoneActivity;
import com.veltetor.account.UserCenterActivity;
import com.veltetor.account.accountmanger.AccountManager;
import com.veltetor.account.accountmanger.TencentLogin;
import com.veltetor.account.callbacks.AccountActionListener;
import com.veltetor.account.callbacks.ListenerHolder;
import com.veltetor.account.input.InputUtils;
import com.veltetor.account.login.LoginRequests;
import com.veltetor.account.model.User;
import com.veltetor.util.Logger;
import com.veltetor.http.NetworkUtils;
import com.browsermini.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click and editor-action listener, so onClick dispatches on the view id and
 * onEditorAction dispatches on the IME action.
 */
public class LoginView extends RelativeLayout implements OnClickListener, OnEditorActionListener {

    /**
     * The hosting activity supplies the launching intent, the title bar's right text view, and the
     * main-view and finish steps used after login.
     */
    private final UserCenterActivity activity;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private EditText checkCodeEdit;
    private TextView loginButton;
    private RelativeLayout qqLoginLayout; // QQ登录
    private RelativeLayout loginLayout;
    private RelativeLayout loginEditLayout;
    /**
     * Hidden until a login response asks for a verify code; its visibility decides whether
     * attemptLogin requires a code and sends it.
     */
    private RelativeLayout checkCodeLayout; // 验证码布局
    private ImageView verifyCodeImage; // 验证码
    /**
     * Reloaded on every form switch, because each direction uses a different pair of animation
     * resources.
     */
    private Animation slideLeftAnimation;
    private Animation slideRightAnimation;
    private TextView getPasswordText;
    private TextView rightText;
    /**
     * Comes from the NEXT_ACTION extra and is -1 when the extra is absent. finishLogin treats -1
     * as show the main view and 0 as close the activity; any other value only goes to the
     * listener.
     */
    private int nextAction;

    public LoginView(UserCenterActivity activity) {
        this(activity, null);
    }

    public LoginView(UserCenterActivity activity, AttributeSet attrs) {
        super(activity, attrs);
        this.activity = activity;
        initViews();
    }


    private void initViews() {
        Intent intent = activity.getIntent();
        nextAction = intent.getIntExtra("NEXT_ACTION", -1);

        // Inflates into this view itself, so the findViewById calls below search the inflated
        // children.
        LayoutInflater.from(activity).inflate(R.layout.loginlayout, this);
        loginEditLayout = (RelativeLayout) findViewById(R.id.login_edit_layout);
        checkCodeLayout = (RelativeLayout) findViewById(R.id.layout_check);
        usernameEdit = (EditText) findViewById(R.id.text_username);
        usernameEdit.requestFocus();
        passwordEdit = (EditText) findViewById(R.id.text_password);
        checkCodeEdit = (EditText) findViewById(R.id.editText_check);
        qqLoginLayout = (RelativeLayout) findViewById(R.id.qqlogin);
        loginButton = (TextView) findViewById(R.id.button_login);
        loginLayout = (RelativeLayout) findViewById(R.id.login);
        verifyCodeImage = (ImageView) findViewById(R.id.loginimg_check);
        getPasswordText = (TextView) findViewById(R.id.tv_getPwd);
        getPasswordText.setOnClickListener(this);
        passwordEdit.setOnEditorActionListener(this);
        checkCodeEdit.setOnEditorActionListener(this);

        verifyCodeImage.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        qqLoginLayout.setOnClickListener(this);
        loginLayout.setOnClickListener(this);

        // The register entry lives in the activity's title bar rather than in this layout; it is
        // null-checked here before its text and click listener are set.
        rightText = activity.getRightTextView();
        if (rightText != null) {
            rightText.setText("注册");
            rightText.setVisibility(View.VISIBLE);
            rightText.setOnClickListener(this);
        }

        // Labels the Done key on the code field, so once the code row is shown, that key reaches
        // attemptLogin through onEditorAction.
        checkCodeEdit.setImeActionLabel("登录", EditorInfo.IME_ACTION_DONE);

        // 给用户名和密码加入监听事件，到达一定条件后登录按钮可以点击
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only when both fields are non-empty, and each watcher
                // reads the other field. For example, typing "a" while the password is empty
                // leaves the button disabled.
                if (TextUtils.isEmpty(passwordEdit.getText().toString())
                        || s.length() <= 0) {
                    loginButton.setEnabled(false);
                } else {
                    loginButton.setEnabled(true);
                }

            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirror of the username watcher, with the two fields swapped.
                if (TextUtils.isEmpty(usernameEdit.getText().toString())
                        || s.length() <= 0) {
                    loginButton.setEnabled(false);
                } else {
                    loginButton.setEnabled(true);
                }

            }
        });
        // 设置账号密码输入框中HINT字体大小
        setEditTextHintFontSize(usernameEdit, passwordEdit, checkCodeEdit);

        // Prefills the last saved user name; the literal string "null" is skipped just like an
        // empty one.
        if (!TextUtils.isEmpty(AccountManager.getInstance().getUser())
                && !AccountManager.getInstance().getUser().equals("null")) {
            usernameEdit.setText(AccountManager.getInstance().getUser());
        }
    }


    /** 设置账号密码输入框中HINT字体大小 */
    private void setEditTextHintFontSize(EditText... editTexts) {
        // Every field passed in must carry a hint, because getHint().toString() is called on it
        // without a check.
        if (editTexts != null) {
            // The dimension is read once and applied to every hint.
            int textSizeValue = getResources().getDimensionPixelSize(R.dimen.item_common_texthint_size);
            for (EditText editText : editTexts) {
                SpannableString sp = new SpannableString(editText.getHint().toString());// 定义hint
                // 的值
                AbsoluteSizeSpan ass = new AbsoluteSizeSpan(textSizeValue, true);// 设置字体大小
                // true表示前面的字体大小单位为dip
                sp.setSpan(ass, 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                editText.setHint(new SpannedString(sp));// 一定要进行转换,否则属性会消失
            }
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        // Dispatches on view id: the verify image fetches a new code, the account-login entry
        // opens the edit form, and the password link opens the recovery page.
        switch (view.getId()) {
            case R.id.loginimg_check:
                refreshVerifyCode();
                break;
            case R.id.button_login:
                attemptLogin();
                break;
            case R.id.qqlogin:
                // Nothing happens without a network connection.
                if (NetworkUtils.isAnyNetworkConnected(true)) {
                    // A web view is created here only to call resumeTimers, which resumes WebView
                    // timers for the whole process before the third-party login starts.
                    BrowserWebView webView = new BrowserWebView(activity);
                    webView.resumeTimers();
                    TencentLogin.login(activity, new TencentLogin.LoginCallback() {
                        @Override
                        public void onLoginSuccess(User user) {
                            // Ends in the same finishLogin as the password login, but passes the
                            // nickname from the returned user.
                            finishLogin(activity, user.getUid(), user.getPassid(),
                                    user.getToken(), user.getSec(), user.getUsername(),
                                    user.getNickname(), nextAction);
                        }

                        @Override
                        public void onCancelled() {
                            // no-op
                        }
                    });
                }
                break;
            case R.id.login:
                showLoginForm();
                break;
            case R.id.abs_next:
                Intent mIntent = new Intent(activity, RegisterInputPhoneActivity.class);
                // Started for a result with request code 0; the result goes to the activity, not
                // to this view.
                activity.startActivityForResult(mIntent, 0);
                break;
            case R.id.tv_getPwd:
                InputUtils.hideKeyboard(activity);
                Intent intent = new Intent(activity, RegWebsiteActivity.class);
                // The recovery page URL comes from a string resource, and the left_str extra gives
                // the page's title text.
                intent.putExtra("url", activity.getString(R.string.find_passwd_url));
                intent.putExtra("left_str", "找回密码");
                activity.startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * 显示登陆表单
     * 用户点击账号登录按钮后，显示登录输入框，并隐藏第三方登录方式布局
     */
    public void showLoginForm() {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard up for the user name field as the form appears.
        manager.showSoftInput(usernameEdit, InputMethodManager.SHOW_FORCED);

        rightText.setVisibility(View.VISIBLE);
        slideLeftAnimation = AnimationUtils.loadAnimation(activity, R.anim.login_slide_left);
        slideRightAnimation = AnimationUtils.loadAnimation(activity, R.anim.login_slide_right);

        // Visibility is switched first and animated afterwards, so each layout's final state holds
        // even when its animation is cleared.
        findViewById(R.id.layout_login).setVisibility(View.GONE);
        findViewById(R.id.login_edit_view).setVisibility(View.VISIBLE);

        findViewById(R.id.layout_login).startAnimation(slideLeftAnimation);
        findViewById(R.id.login_edit_view).startAnimation(slideRightAnimation);

        // The listener is attached after startAnimation but still receives the end event, where
        // both views drop their animations.
        slideLeftAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.layout_login).clearAnimation();
                findViewById(R.id.login_edit_view).clearAnimation();
            }
        });
    }

    /**
     * 显示第三方账号登录布局
     * 用户点击返回按钮，隐藏密码输入框布局，并显示第三方登录方式布局
     */
    public void showAccountForm() {
        // Reverse of showLoginForm: it uses the other animation pair and hides the keyboard
        // instead of showing it.
        rightText.setVisibility(View.VISIBLE);

        slideLeftAnimation = AnimationUtils.loadAnimation(activity, R.anim.login_slide_left1);
        slideRightAnimation = AnimationUtils.loadAnimation(activity, R.anim.login_slide_right1);

        findViewById(R.id.layout_login).setVisibility(View.VISIBLE);
        findViewById(R.id.login_edit_view).setVisibility(View.GONE);

        findViewById(R.id.login_edit_view).startAnimation(slideRightAnimation);
        findViewById(R.id.layout_login).startAnimation(slideLeftAnimation);

        InputUtils.hideKeyboard(activity);
        // Here the end listener sits on the right-slide animation, the one the edit form runs.
        slideRightAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.layout_login).clearAnimation();
                findViewById(R.id.login_edit_view).clearAnimation();
            }
        });
    }

    /**
     * True while the edit form, rather than the third-party chooser, is shown.
     */
    public boolean isLoginFormVisible() {
        return findViewById(R.id.login_edit_view).getVisibility() == View.VISIBLE;
    }
    
    private boolean isCheckCodeVisible() {
        return checkCodeLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * 登录
     */
    private void attemptLogin() {
        // Does nothing when offline. Otherwise it checks the user name, then the password, then
        // the verify code if its row is shown, and stops at the first failure with a toast and a
        // shake.
        if (NetworkUtils.isAnyNetworkConnected(true)) {
            InputUtils.hideKeyboard(activity);
            String username = usernameEdit.getText().toString();
            String password = passwordEdit.getText().toString();

            Animation animError = AnimationUtils.loadAnimation(activity, R.anim.shake);
            if (TextUtils.isEmpty(username)) {
                Toast.makeText(activity, "请输入2345帐号!", Toast.LENGTH_SHORT).show();
                loginEditLayout.startAnimation(animError);
            } else if (TextUtils.isEmpty(password)) {
                Toast.makeText(activity, "请先输入密码!", Toast.LENGTH_SHORT).show();
                loginEditLayout.startAnimation(animError);
            } else {
                if (isCheckCodeVisible()) {
                    String checkCode = checkCodeEdit.getText().toString();
                    // Codes shorter than four characters never reach the server. An empty code
                    // asks for input, and a short one such as "ab" is reported as wrong.
                    if (checkCode.length() < 4) {

                        if (TextUtils.isEmpty(checkCode.toString())) {
                            Toast.makeText(activity, "请输入验证码", Toast.LENGTH_SHORT).show();
                            checkCodeEdit.startAnimation(animError);
                        } else {
                            Toast.makeText(activity, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
                            checkCodeEdit.startAnimation(animError);
                        }
                    } else {
                        requestLogin(username, password, checkCode);
                    }
                } else {
                    // Without the code row, the request is sent with a null code.
                    requestLogin(username, password, null);
                }
            }
        }

    }

    /**
     * Every attempt uses the same loginHandler, so its onStart and onFinish lock and unlock the
     * inputs around each request.
     */
    private void requestLogin(String username, String password, String verifyCode) {
        LoginRequests.loginByPassword(activity, loginHandler,
                username, password, verifyCode);
    }

    private void refreshVerifyCode() {
        // The response image arrives in verifyCodeHandler.
        LoginRequests.checkCode(verifyCodeHandler);
    }

    // ****************************************************************************
    // Handlers
    // ****************************************************************************

    private AsyncHttpResponseHandler verifyCodeHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Logger.log("wb", "get verify code handler onSuccess.....");
            // The image is replaced only for status 200 with a body. If the bytes cannot be
            // decoded, BitmapFactory returns null and the image is cleared.
            if (statusCode == 200) {
                if (responseBody != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(responseBody, 0,
                            responseBody.length);
                    verifyCodeImage.setImageBitmap(bitmap);
                }
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Failures are only logged, and the previous image stays.
            Logger.log("wb", "get verify code handler onFailure.....");
        }
    };

    /**
     * Declared as AsyncHttpResponseHandler but built as a JsonHttpResponseHandler. That handler
     * parses the body and calls either the JSONObject onSuccess or one of the onFailure overloads,
     * depending on how the body parsed.
     */
    private AsyncHttpResponseHandler loginHandler = new JsonHttpResponseHandler() {

        @Override
        public void onStart() {
            // Runs before the request goes out; the fields stay locked until onFinish.
            loginButton.setText("稍等,正在登录...");
            loginButton.setEnabled(false);
            // 禁用账户密码输入框
            usernameEdit.setEnabled(false);
            passwordEdit.setEnabled(false);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            loginButton.setText("登录");
            loginButton.setEnabled(true);
            InputUtils.hideKeyboard(activity);
            Logger.log("wb", "login onSuccess");
            // A response without sts only resets the button.
            if (response.has("sts")) {

                try {
                    // sts arrives as a string and is parsed to an int. A non-numeric value is
                    // caught below and shows no toast.
                    int stsCode = Integer.parseInt(response.getString("sts"));
                    if (response.has("display")) {
                        String checkcode = response.getString("display");
                        // A display value that is neither empty nor "none" means a verify code is
                        // now required. The code row is shown, and the password field's Done
                        // action becomes Next, so Enter moves to the code instead of logging in. A
                        // new code image is then fetched.
                        if (!TextUtils.isEmpty(checkcode) && !checkcode.equals("none")) {
                            checkCodeLayout.setVisibility(View.VISIBLE);
                            // 使密码输入框的完成监听事件无效
                            passwordEdit.setOnEditorActionListener(null);
                            passwordEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                            refreshVerifyCode();
                        }
                    }
                    if (stsCode == 1) {
                        handleLoginResponse(response);
                    }
                    // Runs for every sts, so a success shows the success toast after finishLogin,
                    // and sts 2, for example, gives the locked-account message.
                    showLoginError(stsCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString,
                Throwable error) {
            super.onFailure(statusCode, headers, responseString, error);
            Logger.log("wb", "statusCode:" + statusCode + " responseString:" + responseString);
            // Here a 200 means the body did not parse as JSON, and a header value containing
            // text/html is reported as code 8. Any other status goes straight to showLoginError.
            if (statusCode == 200 && headers != null && headers.length > 0) {
                for (Header header : headers) {
                    if (header.getValue().contains("text/html")) {
                        showLoginError(8);
                    }
                }
            } else {
                showLoginError(statusCode);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable error,
                JSONObject errorResponse) {
            super.onFailure(statusCode, headers, error, errorResponse);
            Logger.log("wb", "statusCode:" + statusCode + " responseString:" + errorResponse + " :"
                    + error.getMessage());
            // Connect timeouts map to code 7; anything else uses the HTTP status, so a 404, for
            // example, falls to the unknown-error text.
            if (error instanceof ConnectTimeoutException) {
                showLoginError(7);
            } else {
                showLoginError(statusCode);
            }
        }

        @Override
        public void onFinish() {
            // 恢复账户密码输入框可点击状态
            usernameEdit.setEnabled(true);
            passwordEdit.setEnabled(true);

            loginButton.setText("登录");
            loginButton.setEnabled(true);
        }
    };

    private void handleLoginResponse(JSONObject response) {
        // All four of uid, sec, passid and token must be present. If one is missing, the
        // JSONException is caught and no account is saved, and the caller still shows the sts 1
        // toast.
        try {
            String uid = response.getString("uid");
            String sec = response.getString("sec");
            String passid = response.getString("passid");
            String token = response.getString("token");
            // Stores the typed user name and a null nickname, unlike the third-party path.
            finishLogin(activity, uid, passid, token, sec, usernameEdit.getText().toString(), null,
                    nextAction);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示登录错误提示
     * 显示返回状态码对应的错误提示信息
     */
    private void showLoginError(int stsCode) {
        // Starts from the unknown-error string, so any code not listed, such as 9 or an HTTP 500,
        // still shows a toast.
        int id = R.string.login_unknown_error_str;
        // Handles the server's sts values, the codes 7 and 8 set by the failure handlers, and HTTP
        // statuses passed straight through.
        switch (stsCode) {
            case 1:// 登錄成功
                id = R.string.login_success_str;
                break;
            case 2:// 登錄失敗之帳號已鎖定
                id = R.string.login_account_locked_str;
                break;
            case 3:// 登錄失敗之驗證碼錯誤
                id = R.string.login_verify_code_error_str;
                break;
            case 4:// 登錄失敗之當前IP地址錯誤
                id = R.string.login_ip_error_str;
                break;
            case 5:// 登錄失敗之當前域名地址錯誤
                id = R.string.login_host_error_str;
                break;
            case 6:// 登錄失敗之當前IP禁止登錄
                id = R.string.login_ip_forbidden_str;
                break;
            case 7:// 請求超時
                id = R.string.login_request_timeout_str;
                break;
            case 8:// 網絡異常
                id = R.string.login_net_error_str;
                break;
            case -1:// 登錄失敗之用戶名或密碼錯誤
                id = R.string.login_pwd_account_error_str;
                break;
            case 100:// 请求错误
                id = R.string.login_requst_error_str;
                break;
            default:
                break;
        }
        Toast.makeText(activity, getResources().getString(id), Toast.LENGTH_SHORT).show();
    }

    private void finishLogin(UserCenterActivity activity, String uid, String passid, String token,
            String sec, String username, String nickname, int nextAction) {
        // The account is saved first, then the registered listener (if any) is told, and then the
        // activity acts on nextAction.
        AccountManager.saveAccount(uid, passid, token, sec, username, nickname);

        AccountActionListener listener = ListenerHolder.getInstance().getListener();
        if (listener != null) {
            listener.onAccountChanged(activity, nextAction);
        }
        // With -1 the activity builds its main view, with 0 it closes, and any other value leaves
        // the screen as it is.
        if (nextAction == -1) {
            activity.iniMainView();
        } else if (nextAction == 0) {
            activity.finish();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A null event means an IME action button was pressed, and only Done logs in. A non-null
        // event with IME_ACTION_UNSPECIFIED is checked for the Enter key, which also logs in.
        if (event == null) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                    // 完成
                    attemptLogin();
                    break;
                default:
                    break;
            }
        } else {
            switch (actionId) {
                case EditorInfo.IME_ACTION_UNSPECIFIED:
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_ENTER:
                            // 回车
                            attemptLogin();
                            break;
                        default:
                            break;
                    }

                default:
                    break;
            }
        }

        // Returning false lets the framework run its default handling of the action as well.
        return false;
    }
}
