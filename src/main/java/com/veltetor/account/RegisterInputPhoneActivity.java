/*
 * Registration entry screen where the user types a phone number. Tapping next sends the number
 * through LoginRequests.checkPhone to checkPhoneHandler. A result of 0 opens a confirmation dialog
 * whose confirm button calls sendCode, and a "200.0" reply to that request opens
 * RegisterVerifyCodeActivity for a result. Both handlers share nextButton, showing a wait label
 * and disabling it while a request runs. The header's right button opens web registration for a
 * result, and the agreement links open LicensActivity. onActivityResult closes this screen when
 * either child returns RESULT_OK.
 */
package com.veltetor.account;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetor.BaseActivity;
import com.veltetor.account.login.LoginRequests;
import com.veltetor.util.Logger;
import com.veltetor.widget.CustomDialog;
import com.browsermini.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

/**
 * 注册输入手机页面
 */
public class RegisterInputPhoneActivity extends BaseActivity implements
        TextWatcher, OnClickListener {

    private TextView serviceAgreement;
    private TextView privacyStatement;
    private TextView agreementText;
    private EditText phoneInput;
    private TextView nextButton;

    private Dialog errorDialog;
    /**
     * Request code for the web registration page; RegisterVerifyCodeActivity is started with 0,
     * which onActivityResult treats as the other branch.
     */
    public static final int REQUEST_WEB_REG = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_register_layout);

        setSystemBarTint(this);
        TextView abs_title = (TextView) findViewById(R.id.abs_title);
        abs_title.setText("注册");
        findViewById(R.id.abs_back).setOnClickListener(this);
        findViewById(R.id.abs_next).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.abs_next)).setText("其它方式");
        findViewById(R.id.abs_next).setOnClickListener(this);

        nextButton = (TextView) findViewById(R.id.button_next);
        nextButton.setOnClickListener(this);

        phoneInput = (EditText) findViewById(R.id.input_phone_edit);
        phoneInput.addTextChangedListener(this);

        serviceAgreement = (TextView) findViewById(R.id.reg_serviceagreement);
        privacyStatement = (TextView) findViewById(R.id.reg_privcystatement);
        serviceAgreement.setOnClickListener(this);
        privacyStatement.setOnClickListener(this);
        agreementText = (TextView) findViewById(R.id.reg_serviceagreement_str);
        SpannableString spanStr = new SpannableString(
                getString(R.string.serviceagreement_str));
        // The span ranges are counted back from the end of the combined agreement string. With a
        // total length of 20, privacyLen 4 and serviceLen 6, privacySpan covers [15,20) and
        // serviceSpan covers [10,15). Changing the string resources moves both ranges.
        int servicePostion = getString(R.string.serviceagreement_str).length();
        int privacyLen = getString(R.string.privcystatement).length();
        int serviceLen = getString(R.string.serviceagreement).length();
        spanStr.setSpan(privacySpan, servicePostion - privacyLen - 1,
                servicePostion, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(serviceSpan, servicePostion - privacyLen - 1
                - serviceLen + 1, servicePostion - privacyLen - 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementText.setText(spanStr);
        // LinkMovementMethod is what routes taps on the text to the ClickableSpans' onClick.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        // These follow setMovementMethod on purpose, because that call switches focusable and
        // clickable on; setting them afterwards keeps them off.
        agreementText.setFocusable(false);
        agreementText.setClickable(false);
        agreementText.setLongClickable(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // One handler serves the header buttons, the next button, the two agreement labels and the
        // three buttons in the error dialog, which showErrorDialog binds to this listener.
        switch (v.getId()) {
        case R.id.button_next:
            String phone = phoneInput.getText().toString();
            checkPhone(phone);
            break;
        case R.id.reLogin:
            finish();
            break;
        // Opens the find-password page without asking for a result and closes this screen at once.
        case R.id.findPwd:
            Intent intent = new Intent(this, RegWebsiteActivity.class);
            intent.putExtra("url", getString(R.string.find_passwd_url));
            intent.putExtra("left_str", "找回密码");
            startActivity(intent);
            finish();
            break;
        case R.id.btn_cancel:
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
            break;
        case R.id.reg_serviceagreement:
            // State 2 makes LicensActivity show the reg_licens agreement, and state 3 below shows
            // the privacy statement.
            intent = new Intent(this, LicensActivity.class);
            intent.putExtra("state", 2);
            startActivity(intent);
            break;
        case R.id.reg_privcystatement:
            intent = new Intent(this, LicensActivity.class);
            intent.putExtra("state", 3);
            startActivity(intent);
            break;
        // The page's right button is labelled for re-login and returns RESULT_OK, which
        // onActivityResult turns into closing this screen.
        case R.id.abs_next:
            // 网页注册
            Intent it = new Intent(this, RegWebsiteActivity.class);
            it.putExtra("url", getString(R.string.web_reg_url));
            it.putExtra("left_str", "其它方式");
            it.putExtra("right_str", "重新登录");

            startActivityForResult(it, REQUEST_WEB_REG);
            break;
        case R.id.abs_back:
            finish();
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored and the screen stays open. From web
        // registration this screen just finishes. Any other request code, which is the verify-code
        // screen's 0, passes RESULT_OK on to whoever started this screen before finishing.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == REQUEST_WEB_REG){
                finish();
            }else{
                Logger.log("wb", "Register input phone activity:onActivityResult RESULT_OK....");
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }
    
    /**
     * Same target as tapping the reg_serviceagreement label; updateDrawState replaces the default
     * link styling with the resource colour and no underline.
     */
    ClickableSpan serviceSpan = new ClickableSpan() {

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(RegisterInputPhoneActivity.this, LicensActivity.class);
            intent.putExtra("state", 2);
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.reg_text_service_color));
            ds.setUnderlineText(false);
        }

    };

    ClickableSpan privacySpan = new ClickableSpan() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(RegisterInputPhoneActivity.this, LicensActivity.class);
            intent.putExtra("state", 3);
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
            ds.setColor(getResources().getColor(R.color.reg_text_service_color));
        }
    };

    /**
     * One dialog is created lazily and reused. Because setContentView inflates fresh views on
     * every call, the three button listeners are bound again each time it is shown.
     */
    private void showErrorDialog() {
        if (errorDialog == null) {
            errorDialog = new Dialog(this, R.style.dialog);
        }
        errorDialog.setCanceledOnTouchOutside(true);
        errorDialog.show();
        errorDialog.setContentView(R.layout.dialog_error_phone);
        errorDialog.findViewById(R.id.reLogin).setOnClickListener(this);
        errorDialog.findViewById(R.id.findPwd).setOnClickListener(this);
        errorDialog.findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    /** 确认手机号 */
    private void showConfirmDialog(final String phone) {
        // The confirm button sends the code for the phone string captured when the dialog opened,
        // after dismissing the dialog.
        final CustomDialog dialog = new CustomDialog(this, R.layout.dialog_confirm_phone);
        dialog.show();
        dialog.setMessage(phone);
        dialog.setConfirmListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sendCode(phone);
            }
        });
        dialog.setCancelListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void checkPhone(String phone) {
        // Because of the ||, any non-empty text is sent and only empty text skips the request; the
        // 11-character rule exists only in the button's enabled state.
        if (!TextUtils.isEmpty(phone) || phone.length() == 11) {
            LoginRequests.checkPhone(this, checkPhoneHandler, phone);
        }
    }

    private void sendCode(String phone) {
        if (!TextUtils.isEmpty(phone) || phone.length() == 11) {
            LoginRequests.sendPhoneCode(this, sendCodeHandler, phone);
        }
    }

    /**
     * Replies are matched against exact body strings. A body that matches none of them, or a null
     * body, only restores the button.
     */
    private AsyncHttpResponseHandler sendCodeHandler = new TextHttpResponseHandler() {

        @Override
        public void onStart() {
            nextButton.setText("请稍等...");
            nextButton.setEnabled(false);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
            nextButton.setText("下一步");
            nextButton.setEnabled(true);

            if (responseBody != null) {
                if ("400.0".equals(responseBody)) {//手机号错误
                    showErrorDialog();
                } else if ("200.0".equals(responseBody)) {//成功了
                    // The phone passed on is read from the input field when the reply arrives, not
                    // the value given to sendCode.
                    Intent it = new Intent(RegisterInputPhoneActivity.this, RegisterVerifyCodeActivity.class);
                    it.putExtra("phone", phoneInput.getText().toString());
                    startActivityForResult(it, 0);
                } else if ("300.0".equals(responseBody)) {//手机号格式错误
                    Toast.makeText(RegisterInputPhoneActivity.this, "手机格式错误", Toast.LENGTH_SHORT)
                            .show();
                } else if ("500.0".equals(responseBody)) {//服务器忙，请稍后重试
                    Toast.makeText(RegisterInputPhoneActivity.this, "服务器忙", Toast.LENGTH_SHORT)
                            .show();
                } else if ("400.1".equals(responseBody)) {//发送验证码太频繁
                    Toast.makeText(RegisterInputPhoneActivity.this, "验证发送太频繁", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
            nextButton.setText("下一步");
            nextButton.setEnabled(true);
            // A non-empty error body from the server is shown as it stands; otherwise a generic
            // retry message appears.
            if (!TextUtils.isEmpty(responseBody)) {
                Toast.makeText(getApplicationContext(), responseBody, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "抱歉，发生错误，请重试", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onFinish() {
            nextButton.setText("下一步");
            nextButton.setEnabled(true);
        }
    };

    /**
     * Expects the result code wrapped in parentheses somewhere in the body. For a body "x(0)", "("
     * is at 1 and ")" at 3, so substring(2,3) gives "0" and the confirm dialog opens. Code 1
     * reports a format error, 2 reports that the number is already used as a username, 3 opens the
     * error dialog with re-login and find-password choices, and any other code does nothing.
     */
    private AsyncHttpResponseHandler checkPhoneHandler = new TextHttpResponseHandler() {

        @Override
        public void onStart() {
            nextButton.setText("请稍等...");
            nextButton.setEnabled(false);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
            nextButton.setText("下一步");
            nextButton.setEnabled(true);

            if (responseBody != null) {
                // Either bracket missing means the body is not in the expected form, so a generic
                // error is shown instead of parsing.
                if (responseBody.indexOf("(") == -1 || responseBody.indexOf(")") == -1) {
                    Toast.makeText(getApplicationContext(), "抱歉，发生错误，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }

                String result = responseBody.substring(responseBody.indexOf("(") + 1,
                        responseBody.indexOf(")"));
                if (!TextUtils.isEmpty(result)) {
                    if ("0".equals(result)) { // 手机号可用，发送验证码
                        showConfirmDialog(phoneInput.getText().toString());
                    } else if ("1".equals(result)) {
                        Toast.makeText(getApplicationContext(), "手机号格式错误", Toast.LENGTH_SHORT).show();
                    } else if ("2".equals(result)) {
                        Toast.makeText(getApplicationContext(), "已被用户当做用户名使用",
                                Toast.LENGTH_SHORT).show();
                    } else if ("3".equals(result)) {
                        showErrorDialog();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "抱歉，发生错误，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
            nextButton.setText("下一步");
            nextButton.setEnabled(true);
            if (!TextUtils.isEmpty(responseBody)) {
                Toast.makeText(getApplicationContext(), responseBody, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "抱歉，发生错误，请重试", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onFinish() {
            nextButton.setText("下一步");
            nextButton.setEnabled(true);
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        // Counts characters, not digits, so any 11 characters enable the button. The request
        // handlers' onFinish enables it again whatever the current length.
        if (phoneInput.getText().length() == 11) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    @Override
	public void setSystemBarTint(Activity activity) {
		changeSystemBarTint(activity);
	}
}
