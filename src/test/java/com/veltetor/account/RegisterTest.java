package com.veltetor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.veltetor.account.UserCenterActivityTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.browsermini.R;
import com.browsermini.stubs.AccountStub;
import com.browsermini.stubs.StubServer;
import com.veltetor.account.accountmanger.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Before
    public void setUp() {
        StubServer.start();
        // The code countdown sleeps for a minute: it runs on a thread of its own.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The child screen's result handed back to the screen that started it. */
    static void returnResult(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), null);
    }

    @Test
    public void registerByPhoneWithTheTextedCodeSignsIn() throws Exception {
        String phone = "13900000001";
        UserCenterActivity center = UserCenterActivityTest.open(-1);
        center.findViewById(R.id.abs_next).performClick();
        RegisterInputPhoneActivity input = next(center, RegisterInputPhoneActivity.class);
        EditText phoneEdit = input.findViewById(R.id.input_phone_edit);
        phoneEdit.setText(phone.substring(1));
        assertFalse(input.findViewById(R.id.button_next).isEnabled());
        phoneEdit.setText(phone);
        input.findViewById(R.id.button_next).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(phone, ((TextView) confirm.findViewById(R.id.msg_tv)).getText().toString());
        confirm.findViewById(R.id.confirm).performClick();
        await(() -> shadowOf(input).peekNextStartedActivity() != null);

        RegisterVerifyCodeActivity verify = next(input, RegisterVerifyCodeActivity.class);
        assertEquals(phone, ((TextView) verify.findViewById(R.id.phone_num_text)).getText().toString());
        TextView countdown = verify.findViewById(R.id.calculate_btn);
        await(() -> countdown.getText().toString().endsWith("秒"));
        assertFalse(countdown.isEnabled());
        String first = AccountStub.lastSms(phone).replaceAll("\\D", "");
        assertEquals(4, first.length());

        // "收不到验证码?" offers a resend by SMS, which texts a 6-digit code in place of the first.
        verify.findViewById(R.id.tv_phone_warn).performClick();
        TextView resend = ShadowDialog.getLatestDialog().findViewById(R.id.text2);
        ((Spanned) resend.getText()).getSpans(0, resend.length(), ClickableSpan.class)[0].onClick(resend);
        await(() -> !AccountStub.lastSms(phone).contains(first));
        String code = AccountStub.lastSms(phone).replaceAll("\\D", "");
        assertEquals(6, code.length());
        EditText codeEdit = verify.findViewById(R.id.edit_code);
        TextView error = verify.findViewById(R.id.error_info_text);
        codeEdit.setText(code.equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.button_commit).performClick();
        await(() -> "验证码错误".equals(error.getText().toString()));
        assertEquals("", codeEdit.getText().toString());
        codeEdit.setText(code);
        verify.findViewById(R.id.button_commit).performClick();
        await(() -> shadowOf(verify).peekNextStartedActivity() != null);

        RegisterPasswordActivity password = next(verify, RegisterPasswordActivity.class);
        ((EditText) password.findViewById(R.id.reg_password_edt)).setText("Sunny2024");
        ((EditText) password.findViewById(R.id.reg_passwordd_edt)).setText("Sunny2024");
        password.findViewById(R.id.reg_ok).performClick();
        await(() -> AccountManager.getInstance().isLoggedIn());
        assertEquals("恭喜，注册成功！", ((TextView) password.findViewById(R.id.error_password)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));

        returnResult(password, verify);
        returnResult(verify, input);
        returnResult(input, center);
        assertEquals(center.getString(R.string.personal_login_text), UserCenterActivityTest.title(center));
        assertEquals(phone, ((TextView) center.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void passwordRulesAreCheckedWhenAFieldIsLeft() {
        RegisterPasswordActivity activity = Robolectric.buildActivity(RegisterPasswordActivity.class,
                new Intent().putExtra("phone", "13900000002").putExtra("code", "1234")).setup().get();
        EditText first = activity.findViewById(R.id.reg_password_edt);
        EditText second = activity.findViewById(R.id.reg_passwordd_edt);
        TextView error = activity.findViewById(R.id.error_password);
        String[][] cases = {{"12345", "最少6个字符"}, {"12345678901234567", "最多16个字符"},
                {"123456", "您的密码过于简单，请重新输入"}, {"abcdefgh", "密码强度太弱"}};
        for (String[] c : cases) {
            first.requestFocus();
            first.setText(c[0]);
            second.requestFocus();
            assertEquals(c[0], c[1], error.getText().toString());
        }
        first.requestFocus();
        first.setText("Sunny2024");
        second.requestFocus();
        assertEquals("", error.getText().toString());
        second.setText("Sunny2025");
        first.requestFocus();
        assertEquals("两次输入密码不一致", error.getText().toString());
        assertFalse(activity.findViewById(R.id.reg_ok).isEnabled());
    }

    @Test
    public void aWeakPasswordIsNotSentWhenBothFieldsMatch() {
        RegisterPasswordActivity activity = Robolectric.buildActivity(RegisterPasswordActivity.class,
                new Intent().putExtra("phone", "13900000003").putExtra("code", "1234")).setup().get();
        ((EditText) activity.findViewById(R.id.reg_password_edt)).setText("abcdefgh");
        ((EditText) activity.findViewById(R.id.reg_passwordd_edt)).setText("abcdefgh");
        TextView submit = activity.findViewById(R.id.reg_ok);
        submit.performClick();
        assertEquals("密码强度太弱", ((TextView) activity.findViewById(R.id.error_password)).getText().toString());
        assertEquals("完成注册", submit.getText().toString());
    }

    @Test
    public void onlyATapOnTheClearIconEmptiesTheField() {
        RegisterPasswordActivity activity = Robolectric.buildActivity(RegisterPasswordActivity.class,
                new Intent().putExtra("phone", "13900000004").putExtra("code", "1234")).setup().get();
        EditText field = activity.findViewById(R.id.reg_password_edt);
        field.setText("Sunny2024");
        int iconLeft = field.getWidth() - field.getTotalPaddingRight();
        tap(field, iconLeft - 10);
        assertEquals("Sunny2024", field.getText().toString());
        tap(field, field.getWidth() - 5);
        assertEquals("", field.getText().toString());
    }

    private static void tap(View view, float x) {
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aRegisteredPhoneOffersSignInInstead() throws Exception {
        RegisterInputPhoneActivity input = Robolectric.buildActivity(RegisterInputPhoneActivity.class).setup().get();
        ((EditText) input.findViewById(R.id.input_phone_edit)).setText("13800138000");
        input.findViewById(R.id.button_next).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.reLogin).performClick();
        assertTrue(input.isFinishing());
    }

    @Test
    public void agreementsAndWebRegistrationOpenTheirPages() {
        RegisterInputPhoneActivity input = Robolectric.buildActivity(RegisterInputPhoneActivity.class).setup().get();
        input.findViewById(R.id.reg_privcystatement).performClick();
        LicensActivity licence = next(input, LicensActivity.class);
        assertEquals("隐私声明", ((TextView) licence.findViewById(R.id.abs_title)).getText().toString());
        assertTrue(((TextView) licence.findViewById(R.id.siplicens)).getText().toString().startsWith("隐私声明"));

        input.findViewById(R.id.abs_next).performClick();
        RegWebsiteActivity web = next(input, RegWebsiteActivity.class);
        WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.content)).getChildAt(0);
        assertEquals(web.getString(R.string.web_reg_url), shadowOf(page).getLastLoadedUrl());
        web.findViewById(R.id.abs_next).performClick();
        returnResult(web, input);
        assertTrue(input.isFinishing());
    }
}
