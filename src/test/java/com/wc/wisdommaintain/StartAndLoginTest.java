/*
 * Checks entry through the launcher: with no session it shows LoginActivity and no user is set,
 * while a stored session goes straight to MainActivity with the user restored. A successful login
 * stores a session that a later launch reuses even after the in-memory user is cleared. It also
 * checks the login form's refusals and the back-key exit from MainActivity.
 */
package com.wc.wisdommaintain;

import android.app.Activity;
import android.view.KeyEvent;

import com.wc.wisdommaintain.http.HttpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The launcher restores a stored session or asks to log in; logging in. */
public class StartAndLoginTest extends AppTestBase {

    @Test
    public void launcherWithoutSessionOpensLogin() {
        assertTrue(launch() instanceof LoginActivity);
        assertNull(HttpUtils.sUserInfo);
    }

    @Test
    public void launcherRestoresStoredSession() throws Exception {
        MainActivity main = startAs("gongren");
        assertEquals("工人老李", HttpUtils.sUserInfo.nick_name);
        assertEquals("八项规定", text(main.getWindow().getDecorView(), R.id.r_enterprise));
    }

    @Test
    public void loginReachesMainTabsAndKeepsSession() throws Exception {
        Activity login = launch();
        type(login, R.id.tv_account, "wuye");
        type(login, R.id.tv_password, "123456");
        click(login, R.id.tv_login);
        waitForFinish(login);
        assertTrue(next(login) instanceof MainActivity);
        assertEquals("物业", HttpUtils.sUserInfo.type);
        // The next start skips the login screen.
        HttpUtils.sUserInfo = null;
        assertTrue(launch() instanceof MainActivity);
    }

    @Test
    public void loginMistakesAreShownAndSendNothing() throws Exception {
        Activity login = launch();
        // An empty account is refused first and an empty password second, each with its own toast.
        click(login, R.id.tv_login);
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.tv_account, "wuye");
        click(login, R.id.tv_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.tv_password, "wrong");
        ((android.widget.TextView) login.findViewById(R.id.tv_password)).onEditorAction(
                android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        waitForToast("用户名或密码错误");
        assertTrue(!login.isFinishing());
        assertNull(HttpUtils.sUserInfo);
    }

    @Test
    public void doubleBackExitsMain() throws Exception {
        MainActivity main = startAs("wuye");
        // A first back press only warns with a toast and keeps the activity; a second press right
        // after finishes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
