/*
 * Runs the password step of phone registration: the phone number and code arrive as intent extras,
 * the user types a password and a confirmation, and the account is created through
 * LoginRequests.registerByPhone. A text watcher grades the first field's strength through
 * InputUtils and stores the grade in a view tag, which the rule check and the request both read
 * back. Validation runs when a field loses focus and again when submit is tapped. The JSON reply
 * is handled in responseHandler: on success the account is saved and the activity finishes with
 * RESULT_OK once the success message has faded out.
 */
package com.veltetor.account;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetor.BaseActivity;
import com.veltetor.account.accountmanger.AccountManager;
import com.veltetor.account.input.InputUtils;
import com.veltetor.account.login.LoginRequests;
import com.veltetor.account.view.WithClearEditText;
import com.browsermini.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置密码
 */
public class RegisterPasswordActivity extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener{
    /**
     * Read from the "phone" and "code" extras in onCreate and only forwarded to the registration
     * request; null if the starting intent lacks them.
     */
    private String phone,code;
    private TextView submitButton;
    private WithClearEditText passwordEdit, confirmEdit;
    /**
     * strongResultView does two jobs: its image shows the strength grade, and its tag holds the
     * last computed strength as an Integer for checkPasswordRules and submitRegister.
     */
    private ImageView strongResultView,passwordWarnView,confirmWarnView,confirmResultView;
    private View errorView;

    private final TextWatcher passwordWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text skips the update, so after the field is cleared the tag keeps the
            // strength of the last non-empty text. The icon is hidden on each edit and only shown
            // again by checkPasswordRules.
            if (!TextUtils.isEmpty(s)) {
                int strength = InputUtils.getPasswordStrength(s.toString());
                strongResultView.setVisibility(View.GONE);
                updateStrengthIcon(strongResultView,strength);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private final TextWatcher confirmWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only edits to the confirmation field run this check; edits to the first field leave
            // the button as it was. For example, "abc123" in both fields enables submit, while a
            // matching "abc12" does not because it is shorter than 6.
            if (confirmEdit.getText().toString().length() >= 6 &&
                    TextUtils.equals(confirmEdit.getText().toString(), passwordEdit.getText().toString())) {
                confirmEdit.setFocusedClearIcon(false);
                hideError(errorView);
                showView(confirmResultView);
                // This is the only place that enables submit before a request. The password rules
                // are checked again when submit is tapped.
                submitButton.setEnabled(true);
            } else {
                confirmEdit.setFocusedClearIcon(true);
                hideError(errorView);

                hideView(confirmResultView);
                submitButton.setEnabled(false);
            }
        }
    };
    /**
     * Strength 25 or more gives strong_b, 15 to 24 gives strong_c, and anything below 15 gives
     * strong_d. For example, 40 gives strong_b, 20 gives strong_c and 10 gives strong_d.
     */
    private static void updateStrengthIcon(ImageView imageView, int strength) {
        imageView.setImageResource(strength < 30 ?
                ((strength >= 25 && strength < 30) ?
                        R.drawable.strong_b :
                        ((strength >= 15 && strength < 25) ?
                                R.drawable.strong_c :
                                R.drawable.strong_d)) :
                R.drawable.strong_b);
        //记录密码强度
        imageView.setTag(strength);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView; requesting one
        // afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.register_set_pwd_layout);
        setSystemBarTint(this);
        TextView mTitle = (TextView) findViewById(R.id.abs_title);
        mTitle.setText("设置密码");
        findViewById(R.id.abs_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        code = intent.getStringExtra("code");

        passwordEdit = (WithClearEditText) findViewById(R.id.reg_password_edt);
        confirmEdit = (WithClearEditText) findViewById(R.id.reg_passwordd_edt);
        submitButton = (TextView) findViewById(R.id.reg_ok);
        submitButton.setOnClickListener(this);

        passwordWarnView = (ImageView) findViewById(R.id.pwdstrong_warnview);
        confirmWarnView = (ImageView) findViewById(R.id.pwddstrong_warnview);
        strongResultView = (ImageView) findViewById(R.id.pwdstrong_valresview);
        confirmResultView = (ImageView) findViewById(R.id.pwdd_valresview);
        passwordEdit.addTextChangedListener(passwordWatcher);
        confirmEdit.addTextChangedListener(confirmWatcher);
        passwordEdit.setOnFocusChangeListener(this);
        confirmEdit.setOnFocusChangeListener(this);
        errorView = findViewById(R.id.error_password);
    }

    private void showImage(ImageView imageView) {
        imageView.setVisibility(View.VISIBLE);
    }

    private void hideImage(ImageView imageView) {
        imageView.setVisibility(View.GONE);
    }

    /**
     * Expects errorView to be a TextView whose parent is a FrameLayout, since both casts depend on
     * it. Each message starts its own fade timer.
     */
    private void showErrorText(View errorView,String text) {
        ((FrameLayout) errorView.getParent()).setVisibility(View.VISIBLE);
        errorView.setVisibility(View.VISIBLE);
        ((TextView) errorView).setText(text);
        fadeOutError(errorView);
    }
    /**
     * Waits 2000 ms, then fades the view from opaque to transparent over 300 ms and sets it GONE.
     * The parent container stays visible. The no-argument Handler posts to the calling thread's
     * looper, which is the UI thread here. Nothing cancels a pending timer, so every call fades
     * independently.
     */
    private void fadeOutError(final View view) {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                AlphaAnimation animation = new AlphaAnimation(1f,0f);
                animation.setDuration(300);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.setVisibility(View.GONE);
                        // Only set by an sts 0 reply, so the success message closes the activity
                        // about 2.3 s after it appears.
                        if (registerSuccess) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
                view.startAnimation(animation);
            }
        }, 2000);
    }

    /**
     * Unlike the fade, this also hides the parent container and clears the text.
     */
    private void hideError(View errorView) {
        ((FrameLayout) errorView.getParent()).setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        ((TextView) errorView).setText("");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.reg_ok) {
            // Rules are checked again here because confirmWatcher only checks length and match.
            // For example, "123456" typed in both fields enables the button but is rejected here.
            if (!checkPasswordRules(passwordEdit.getText().toString())) {
                return;
            }
            // Disabled to block repeat taps while the request is in flight; every response
            // callback enables it again.
            submitButton.setEnabled(false);
            submitButton.setText("稍等,注册中...");
            submitRegister();
        }
    }
    private void submitRegister() {
        String pwd = passwordEdit.getText().toString();
        // Sends the untrimmed text, while the rules were checked on trimmed text. The strength
        // goes as the tag's decimal string, so Integer 20 becomes "20".
        if (!TextUtils.isEmpty(pwd)) {
            String strength = String.valueOf(strongResultView.getTag());
            LoginRequests.registerByPhone(this, responseHandler, phone, pwd, strength, code);
        }
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus validates the trimmed text of the field. Gaining focus only hides that
        // field's icons and leaves the shared error text as it is.
        if (!hasFocus) {
            validateField(((EditText) v).getText().toString().trim(), v.getId());
        } else {
            clearErrorForField(v);
        }
    }
    private void clearErrorForField(View view) {
        int fieldId = view.getId();
        if (fieldId == R.id.reg_password_edt) {
            hidePwdErrorInfo();
        } else if (fieldId == R.id.reg_passwordd_edt) {
            hidePwddErrorInfo();
        }
    }

    /**
     * Any view id other than the two password fields counts as valid.
     */
    private boolean validateField(String text, int fieldId) {
        if (fieldId == R.id.reg_password_edt) {
            return validatePasswordInput(text);
        } else if (fieldId == R.id.reg_passwordd_edt) {
            return validateConfirmInput(text);
        } else {
            return true;
        }
    }

    /**
     * When the first field passes and the confirmation has text, the result is the match check.
     * This lets a mismatch error show after the first field changes.
     */
    private boolean validatePasswordInput(String text) {
        if (checkPasswordRules(text)) {
            if (!TextUtils.isEmpty(confirmEdit.getText().toString().trim()))
                return validateConfirmInput(confirmEdit.getText().toString().trim());
            hideError(errorView);
            return true;
        }
        return false;
    }

    /**
     * Compares the first field's raw text with the trimmed confirmation. An empty value and a
     * mismatch both show the warning icon, each with its own message.
     */
    private boolean validateConfirmInput(String text) {
        if (TextUtils.isEmpty(text)){
            confirmEdit.setFocusedClearIcon(false);
            showImage(confirmWarnView);
            showErrorText(errorView, "请再次输入密码");
            return false;
        } else if (passwordEdit.getText().toString().equals(text)) {
            confirmEdit.setFocusedClearIcon(false);
            hideError(errorView);
            showView(confirmResultView);
            return true;
        } else {
            confirmEdit.setFocusedClearIcon(false);
            showImage(confirmWarnView);
            showErrorText(errorView, "两次输入密码不一致");
            return false;
        }
    }
    private void showView(View imageView) {
        imageView.setVisibility(View.VISIBLE);
    }

    private void hideView(View imageView) {
        imageView.setVisibility(View.GONE);
    }

    /**
     * The checks run in order and the first failure decides the message: length below 6, above 16,
     * one of three listed sequences, then stored strength below 15. For example, "abc" shows the
     * strength icon with the minimum-length message, and an empty field shows the warning icon
     * instead.
     */
    boolean checkPasswordRules(String pwdString){
        pwdString = pwdString.trim();
        boolean res = true;
        // 密码输入规则验证
        if (pwdString.length() < 6) {
            passwordEdit.setFocusedClearIcon(false);
            if (pwdString.length() != 0){
                showView(strongResultView);
                hideImage(passwordWarnView);
            }else {
                showImage(passwordWarnView);
            }
            showErrorText(errorView, "最少6个字符");
            res = false;
        } else if (pwdString.length() > 16) {
            passwordEdit.setFocusedClearIcon(false);
            showView(strongResultView);
            hideImage(passwordWarnView);
            showErrorText(errorView, "最多16个字符");
            res = false;
        } else if (pwdString.equals("123456") || pwdString.equals("654321") ||
                pwdString.equals("111222")) {
            passwordEdit.setFocusedClearIcon(false);
            showView(strongResultView);
            hideImage(passwordWarnView);
            showErrorText(errorView, "您的密码过于简单，请重新输入");
            res = false;
        }else if ((Integer)strongResultView.getTag() < 15){
            showView(strongResultView);
            passwordEdit.setFocusedClearIcon(false);
            hideImage(passwordWarnView);
            showErrorText(errorView, "密码强度太弱");
            res=false;
        }else {
            hideError(errorView);
            passwordEdit.setFocusedClearIcon(false);
            showView(strongResultView);
            res = true;
        }
        return res;
    }

    /**
     * Acts only if one of the field's icons is showing, and then puts back the focused clear icon.
     */
    public void hidePwdErrorInfo() {
        if(passwordWarnView.getVisibility()==View.VISIBLE||strongResultView.getVisibility()==View.VISIBLE){
            passwordWarnView.setVisibility(View.GONE);
            strongResultView.setVisibility(View.GONE);
            passwordEdit.setFocusedClearIcon(true);
        }
    }

    /**
     * Same as hidePwdErrorInfo, but for the confirmation field's two icons.
     */
    public void hidePwddErrorInfo() {
        if(confirmWarnView.getVisibility()==View.VISIBLE||confirmResultView.getVisibility()==View.VISIBLE){
            confirmWarnView.setVisibility(View.GONE);
            confirmResultView.setVisibility(View.GONE);
            confirmEdit.setFocusedClearIcon(true);
        }
    }
    /**
     * Written only by a successful reply and read when a fade ends, to decide whether to finish.
     */
    private boolean registerSuccess=false;
    private JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            submitButton.setEnabled(true);
            submitButton.setText("完成注册");
            if (response != null) {
                try {
                    // "sts" comes back as a string and is parsed as an int. Any value other than
                    // 0, 1 or 2 shows nothing.
                    int sts = Integer.parseInt(response.getString("sts"));
                    String msg = "";
                    if (response.has("msg"))
                        msg = response.getString("msg");
                    if (sts == 0) {
                        // If any of these five keys is missing, a JSONException is thrown before
                        // saveAccount. In that case nothing is saved and registerSuccess stays
                        // false.
                        String uid = response.getString("uid");
                        String sec = response.getString("sec");
                        String name = response.getString("username");
                        String passid = response.getString("passid");
                        String token = response.getString("token");
                        AccountManager.saveAccount(uid,passid,token, sec, name, null);
                        registerSuccess=true;
                        showErrorText(errorView,"恭喜，注册成功！");
                    } else if (sts == 1) {
                        showErrorText(errorView, msg);
                    } else if (sts == 2) {
                        // An sts 2 reply shows the server message followed by the "url" value,
                        // separated by a space.
                        String jumpUrl = response.getString("url");
                        showErrorText(errorView, msg + " " + jumpUrl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString,
                              Throwable throwable) {
            submitButton.setEnabled(true);
            submitButton.setText("完成注册");
            // Shows the raw response body when there is one, otherwise a generic retry message.
            if (!TextUtils.isEmpty(responseString)) {
                showErrorText(errorView, responseString);
            } else {
                showErrorText(errorView, "抱歉，发生错误，请重试");
            }
        }

        @Override
        public void onFinish() {
            submitButton.setEnabled(true);
            submitButton.setText("完成注册");
        }
    };
    @Override
    public void setSystemBarTint(Activity activity) {
        changeSystemBarTint(activity);
    }
}
