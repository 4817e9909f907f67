package com.veltetor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.concurrent.Callable;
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

    static void await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void smsCodeThenPasswordSignsIn() throws Exception {
        String phone = "13900000001";
        // (test-only) the first code
        RegisterVerifyCodeActivity verify = Robolectric.buildActivity(RegisterVerifyCodeActivity.class,
                new Intent().putExtra("phone", phone)).setup().get();
        TextView countdown = verify.findViewById(R.id.calculate_btn);
        await(() -> countdown.getText().toString().endsWith("秒"));
        assertFalse(countdown.isEnabled());

        verify.findViewById(R.id.tv_phone_warn).performClick();
        // resend by SMS through the help dialog's second link
        TextView resend = (TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.text2);
        android.text.style.ClickableSpan[] spans = ((android.text.Spanned) resend.getText()).getSpans(0, resend.length(), android.text.style.ClickableSpan.class);
        spans[0].onClick(resend);
        await(() -> AccountStub.lastSms(phone) != null);
        String code = AccountStub.lastSms(phone).replaceAll("\\D", "");
        assertEquals(6, code.length());
        ((EditText) verify.findViewById(R.id.edit_code)).setText(code);
        verify.findViewById(R.id.button_commit).performClick();
        await(() -> shadowOf(verify).peekNextStartedActivity() != null);

        RegisterPasswordActivity password = next(verify, RegisterPasswordActivity.class);
        EditText first = password.findViewById(R.id.reg_password_edt);
        EditText second = password.findViewById(R.id.reg_passwordd_edt);
        first.setText("Sunny2024");
        second.setText("Sunny2024");
        password.findViewById(R.id.reg_ok).performClick();
        await(() -> AccountManager.getInstance().isLoggedIn());
        assertEquals("恭喜，注册成功！", ((TextView) password.findViewById(R.id.error_password)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(password.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());
        assertEquals(phone, AccountManager.getInstance().getUser());
    }
}
