/*
 * Drives the login, registration and password-reset screens end to end, calling
 * TestSupport.server() before every test. Each helper opens or reuses an activity, types into
 * fields and clicks one button. It then records in busy whether a progress dialog appeared and
 * calls TestSupport.drain() so the reply is handled before the asserts run. Results are read from
 * the latest toast, whether the screen is finishing, and the USER_UID preference.
 */
package com.torderen.xiaoyuan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.os.Looper;
import android.widget.*;

import com.torderen.xiaoyuan.activitys.*;
import com.torderen.xiaoyuan.util.SharedPreferencesUtil;

import campus.CampusServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** Log in, register and reset the password, through the real screens on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Set by fill: true when a dialog was showing right after the click, which these tests take to
     * mean a request was sent.
     */
    boolean busy;

    @Before
    public void up() {
        TestSupport.server();
    }

    static Activity open(Class<? extends Activity> c) {
        return Robolectric.buildActivity(c).setup().get();
    }

    Activity fill(Activity a, int button, Object... idText) throws Exception {
        // idText alternates a view id and its text, so its length must be even; pairs are applied
        // in order.
        for (int i = 0; i < idText.length; i += 2) {
            ((EditText) a.findViewById((Integer) idText[i])).setText((String) idText[i + 1]);
        }
        a.findViewById(button).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Read before draining, because the dialog is expected to be gone once the reply has been
        // handled.
        busy = d != null && d.isShowing();
        TestSupport.drain();
        return a;
    }

    Activity login(String u, String p) throws Exception {
        return fill(open(LoginActivity.class), R.id.login, R.id.user_edit, u, R.id.pwd_edit, p);
    }

    Activity register(String u, String p) throws Exception {
        return fill(open(RegisterActivity.class), R.id.register, R.id.register_user, u, R.id.register_pwd, p);
    }

    Activity reset(Activity a, String code) throws Exception {
        return fill(a, R.id.resetpwd, R.id.reset_user, "alice", R.id.reset_code, code, R.id.reset_pwd, "fresh1");
    }

    static Object uid() {
        // Falls back to 0 when no uid has been saved, which is what the failure tests expect.
        return SharedPreferencesUtil.get(RuntimeEnvironment.getApplication(), "USER_UID", 0);
    }

    static void shows(String text, Activity a, boolean closed) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        assertEquals(closed, a.isFinishing());
    }

    static void await(TextView v, String text) throws Exception {
        // Polls up to 60 times at 50 ms, about three seconds, idling the main looper each round so
        // countdown ticks posted there can run. contentEquals compares the CharSequence without
        // converting it first.
        for (int t = 0; t < 60 && !text.contentEquals(v.getText()); t++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, v.getText().toString());
    }

    @Test // the toast stays the screen's own: no request reached the server
    public void emptyFieldShowsItsToastAndSendsNothing() throws Exception {
        // A lone space also counts as an empty field.
        shows("用户名不能为空", login(" ", "secret1"), false);
        assertFalse(busy);
        shows("密码不能为空", login("alice", ""), false);
        assertFalse(busy);
        shows("用户名不能为空", register("", "pw"), false);
        shows("密码不能为空", register("dave", " "), false);
        assertEquals(0, uid());
    }

    @Test
    public void goodLoginSavesUidAndCloses() throws Exception {
        Activity a = login("bob", "secret2");
        assertTrue(busy);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(a.isFinishing());
        // After a good login the uid the server gives bob, 2, is stored.
        assertEquals(2, uid());
    }

    @Test
    public void wrongPasswordShowsServerMsg() throws Exception {
        shows("用户名或密码错误", login("alice", "secret2"), false);
        assertEquals(0, uid());
    }

    @Test
    public void linksOpenResetAndRegister() {
        Activity a = open(LoginActivity.class);
        a.findViewById(R.id.forget_pwd).performClick();
        assertEquals(ResetPWDActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.title_right).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newUserRegistersThenLogsIn() throws Exception {
        shows("注册成功", register("dave", "pw4"), true);
        assertTrue(login("dave", "pw4").isFinishing());
        // The newly registered user gets uid 4 and can log in at once.
        assertEquals(4, uid());
    }

    @Test
    public void takenNameShowsServerMsg() throws Exception {
        Activity a = register("alice", "pw");
        shows("用户名已存在", a, false);
        a.findViewById(R.id.back_left).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void codeButtonCountsDownThenResets() throws Exception {
        Activity a = open(ResetPWDActivity.class);
        ((EditText) a.findViewById(R.id.reset_user)).setText("alice");
        TextView code = a.findViewById(R.id.code);
        code.performClick();
        assertEquals("重新发送(60)", code.getText().toString());
        assertFalse(code.isClickable());
        await(code, "重新发送(59)");
        TestSupport.drain();
        assertNotNull(CampusServer.codeFor("alice"));
        // Setting secondsLeft to 1 makes the next tick the last, so the button reset can be seen
        // without waiting 60 seconds.
        ReflectionHelpers.setField(a, "secondsLeft", 1);
        await(code, "获取验证码");
        assertTrue(code.isClickable());
    }

    @Test
    public void resetWithSentCodeThenNewPasswordLogsIn() throws Exception {
        // Clicking the code button with only the user name filled asks the server to send alice a
        // code, which codeFor then returns.
        Activity a = fill(open(ResetPWDActivity.class), R.id.code, R.id.reset_user, "alice");
        ReflectionHelpers.setField(a, "secondsLeft", 1);
        shows("修改成功", reset(a, CampusServer.codeFor("alice")), true);
        shows("用户名或密码错误", login("alice", "secret1"), false);
        assertTrue(login("alice", "fresh1").isFinishing());
        // Lets the countdown started by the code request finish before the test ends.
        await(a.findViewById(R.id.code), "获取验证码");
    }

    @Test
    public void wrongCodeShowsServerMsg() throws Exception {
        shows("验证码错误", reset(open(ResetPWDActivity.class), "000000"), false);
        login("alice", "secret1");
        // uid 1 shows the old password still works, so the wrong code changed nothing.
        assertEquals(1, uid());
    }
}
