package com.veltetor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.browsermini.R;
import com.browsermini.stubs.AccountStub;
import com.browsermini.stubs.StubServer;
import com.veltetor.BrowserActivity;
import com.veltetor.account.accountmanger.AccountManager;
import com.veltetor.http.jsonserialize.LoginExpiredHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

    @Before
    public void setUp() {
        StubServer.start();
    }

    static void await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static UserCenterActivity open(int nextAction) {
        return Robolectric.buildActivity(UserCenterActivity.class,
                new Intent().putExtra("NEXT_ACTION", nextAction)).setup().get();
    }

    static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.abs_title)).getText().toString();
    }

    /** Opens the account form, types the name and password and taps 登录. */
    static void signIn(Activity activity, String name, String password) {
        View form = activity.findViewById(R.id.login_edit_view);
        if (form.getVisibility() != View.VISIBLE) {
            activity.findViewById(R.id.login).performClick();
        }
        ((EditText) activity.findViewById(R.id.text_username)).setText(name);
        ((EditText) activity.findViewById(R.id.text_password)).setText(password);
        activity.findViewById(R.id.button_login).performClick();
    }

    static void awaitToast(String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signInShowsTheUserAndAWrongPasswordIsRefused() throws Exception {
        UserCenterActivity activity = open(-1);
        assertEquals("登录", title(activity));
        assertEquals("注册", ((TextView) activity.findViewById(R.id.abs_next)).getText().toString());

        signIn(activity, "reader", "wrong-password");
        awaitToast(activity.getString(R.string.login_pwd_account_error_str));
        assertFalse(AccountManager.getInstance().isLoggedIn());

        signIn(activity, "reader", "Reader2024");
        await(() -> AccountManager.getInstance().isLoggedIn());
        assertEquals(activity.getString(R.string.personal_login_text), title(activity));
        // A password sign-in keeps no nickname: the user name is shown.
        assertEquals("reader", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
        assertEquals("3001", AccountManager.getInstance().getPassid());
        awaitToast(activity.getString(R.string.login_success_str));
    }

    @Test
    public void signInForTheBookmarkSyncReturnsToIt() throws Exception {
        UserCenterActivity activity = open(0);
        signIn(activity, "reader", "Reader2024");
        await(activity::isFinishing);
        assertTrue(AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void emptyFieldsAndShortCaptchaAreRefusedBeforeAnyRequest() throws Exception {
        UserCenterActivity activity = open(-1);
        signIn(activity, "", "");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请输入"));
        signIn(activity, "reader", "");
        assertEquals("请先输入密码!", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.layout_check).setVisibility(View.VISIBLE);
        ((EditText) activity.findViewById(R.id.editText_check)).setText("12");
        signIn(activity, "reader", "Reader2024");
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void captchaIsAskedAfterTwoWrongPasswords() throws Exception {
        UserCenterActivity activity = open(-1);
        View captchaRow = activity.findViewById(R.id.layout_check);
        signIn(activity, "13800138000", "bad1");
        awaitToast(activity.getString(R.string.login_pwd_account_error_str));
        assertEquals(View.GONE, captchaRow.getVisibility());
        ShadowToast.reset();
        signIn(activity, "13800138000", "bad2");
        await(() -> captchaRow.getVisibility() == View.VISIBLE);
        ImageView image = activity.findViewById(R.id.loginimg_check);
        await(() -> image.getDrawable() != null);

        // Without the code the server refuses even the right password.
        ((EditText) activity.findViewById(R.id.editText_check)).setText("0000".equals(AccountStub.lastCaptcha()) ? "1111" : "0000");
        image.setImageDrawable(null);
        signIn(activity, "13800138000", "Reader2024");
        awaitToast(activity.getString(R.string.login_verify_code_error_str));
        await(() -> image.getDrawable() != null);

        String code = AccountStub.lastCaptcha();
        ((EditText) activity.findViewById(R.id.editText_check)).setText(code);
        signIn(activity, "13800138000", "Reader2024");
        await(() -> AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void signOutShowsSignInWithTheNameKept() throws Exception {
        AccountManager.saveAccount("1001", "3001", "t", "s", "reader", "读者");
        UserCenterActivity activity = open(-1);
        assertEquals("读者", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
        ImageView avatar = activity.findViewById(R.id.user_portrait);
        // Picasso hands the image on after a short batching delay.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return avatar.getDrawable() != null;
        });

        activity.findViewById(R.id.button_logout).performClick();
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertEquals("登录", title(activity));
        assertEquals("reader", ((EditText) activity.findViewById(R.id.text_username)).getText().toString());
    }

    @Test
    public void qqSignInFailsWithTheSdksAnswer() throws Exception {
        UserCenterActivity activity = open(-1);
        activity.findViewById(R.id.qqlogin).performClick();
        assertEquals("QQ登录失败: not signed in", ShadowToast.getTextOfLatestToast());
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertEquals("登录", title(activity));
    }

    @Test
    public void expiredLoginLeadsBackToSignIn() throws Exception {
        AccountManager.saveAccount("1001", "3001", "t", "s", "reader", "读者");
        Activity bookmarks = Robolectric.buildActivity(Activity.class).setup().get();
        new LoginExpiredHandler().handleError(bookmarks, new JSONObject("{\"error_status\":1}"));
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.msg_tv);
        assertEquals("帐号信息发生变化，请重新登录", ((TextView) dialog).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(bookmarks.isFinishing());

        Intent intent = shadowOf(bookmarks).getNextStartedActivity();
        UserCenterActivity activity = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
        // The expired account is signed out at once; signing in again closes the user center.
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertEquals("登录", title(activity));
        signIn(activity, "reader", "Reader2024");
        await(activity::isFinishing);
        assertTrue(AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void keptUserIsSignedInAgainWhenTheBrowserStarts() throws Exception {
        signIn(open(-1), "reader", "Reader2024");
        await(() -> AccountManager.getInstance().isLoggedIn());
        String sec = AccountManager.getPref("sec");
        Robolectric.buildActivity(BrowserActivity.class).setup();
        await(() -> !sec.equals(AccountManager.getPref("sec")));
    }
}
