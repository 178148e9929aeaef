/*
 * Drives the "gongren" user's Mine tab end to end: editing the profile, sending feedback, changing
 * the password, clearing the image cache and logging out. Most tests start with open(), which logs
 * in, switches to the Mine tab and taps a row. It keeps the MainActivity in the field main, so
 * assertions can read the header, cache size or finishing state after the child screen is done.
 * Local refusals are read from the latest toast, backend replies through waitForToast, and dialog
 * buttons are found by their exact label.
 */
package com.wc.wisdommaintain;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.config.PictureConfig;
import com.wc.wisdommaintain.http.HttpUtils;
import com.wc.wisdommaintain.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The worker's Mine tab and the screens it opens. */
public class MineTest extends AppTestBase {
    /**
     * Set by open() or directly by a test; later assertions read the Mine header and finishing
     * state from it after a child screen finishes.
     */
    private MainActivity main;

    /** Opens the Mine tab and taps one of its rows. */
    private <T extends BaseActivity> T open(int row) throws Exception {
        // Each call logs in anew and replaces main, so a test should call open() only once.
        main = startAs("gongren");
        click(main, R.id.r_my);
        click(main, row);
        return next(main);
    }

    /** Taps the dialog's button with exactly this text. */
    private static void tapDialogButton(Dialog dialog, String label) {
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the label, ignoring case, so
        // the loop below clicks only views whose text equals it exactly.
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (label.equals(((TextView) view).getText().toString())) {
                view.performClick();
            }
        }
        // Idles after the clicks so the dialog's handlers have run before the caller checks
        // whether it is still showing.
        idle();
    }

    @Test
    public void editInfoUpdatesHeaderAndProject() throws Exception {
        EditUserInfoActivity edit = open(R.id.tv_edit_user_info);
        // Before any edit, the header shows the logged-in user's nickname and account name.
        assertEquals("工人老李", text(main, R.id.tv_user_name));
        assertEquals("gongren", text(main, R.id.tv_user_id));
        type(edit, R.id.et_nick_name, "李师傅");
        click(edit, R.id.tv_save);
        // Saving with only a nickname is refused locally, because the project summary is still
        // empty.
        assertEquals("请输入项目概括", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_project, "阳光花园绿化养护");
        pick(edit, edit.findViewById(R.id.iv_picture));
        click(edit, R.id.tv_save);
        waitForToast("修改成功");
        assertTrue(edit.isFinishing());
        assertEquals("李师傅", text(main, R.id.tv_user_name));
        // After the save, the shared user info holds an uploaded avatar path, and the stored token
        // JSON carries the new nickname as well as the header.
        assertTrue(HttpUtils.sUserInfo.avater.startsWith("upload/"));
        assertTrue(SharedPreferencesUtils.getInstance().getToken().contains("李师傅"));
        click(main, R.id.tv_project);
        // The project row opens a screen whose detail is the summary just saved.
        assertEquals("阳光花园绿化养护", text(next(main), R.id.tv_detail));
    }

    @Test
    public void feedbackWithPictureIsSent() throws Exception {
        FeedbackActivity feedback = open(R.id.tv_feedback);
        type(feedback, R.id.et_content, "扫码有时很慢");
        pick(feedback, feedback.findViewById(R.id.iv_select));
        click(feedback, R.id.tv_submission);
        waitForToast("提交成功");
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void feedbackNeedsContentAndOnePicture() throws Exception {
        FeedbackActivity feedback = open(R.id.tv_feedback);
        click(feedback, R.id.tv_submission);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_content, "扫码有时很慢");
        click(feedback, R.id.tv_submission);
        assertEquals("请选择一张图片", ShadowToast.getTextOfLatestToast());
        pick(feedback, feedback.findViewById(R.id.iv_select));
        // With one picture already chosen, tapping the picker again only shows a toast. No chooser
        // with PictureConfig.CHOOSE_REQUEST is started; last may be null when nothing was started
        // at all.
        click(feedback, R.id.iv_select);
        assertEquals("最多上传1张图片", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult last = shadowOf(feedback).getNextStartedActivityForResult();
        assertTrue(last == null || last.requestCode != PictureConfig.CHOOSE_REQUEST);
        click(feedback, R.id.iv_delete);
        // Deleting the picture hides the delete icon as INVISIBLE rather than GONE, and submitting
        // is refused again for want of a picture.
        assertEquals(View.INVISIBLE, feedback.findViewById(R.id.iv_delete).getVisibility());
        click(feedback, R.id.tv_submission);
        assertEquals("请选择一张图片", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void passwordChangeSendsToLoginAndNewPasswordWorks() throws Exception {
        SettingActivity setting = open(R.id.tv_setting);
        click(setting, R.id.tv_edit_password);
        EditPasswordActivity edit = next(setting);
        type(edit, R.id.tv_password_old, "123456");
        type(edit, R.id.tv_password_new, "654321");
        type(edit, R.id.tv_password_new_re, "654321");
        click(edit, R.id.tv_submission);
        waitForFinish(edit);
        // A successful change finishes the Mine screen as well as the edit screen and empties the
        // stored token. Only after logging in again with the new password does MainActivity open.
        assertTrue(main.isFinishing());
        assertEquals("", SharedPreferencesUtils.getInstance().getToken());
        LoginActivity login = next(edit);
        type(login, R.id.tv_account, "gongren");
        type(login, R.id.tv_password, "654321");
        click(login, R.id.tv_login);
        waitForFinish(login);
        assertTrue(next(login) instanceof MainActivity);
    }

    @Test
    public void passwordMismatchAndWrongOldPasswordAreRefused() throws Exception {
        SettingActivity setting = open(R.id.tv_setting);
        click(setting, R.id.tv_edit_password);
        EditPasswordActivity edit = next(setting);
        type(edit, R.id.tv_password_old, "123456");
        type(edit, R.id.tv_password_new, "654321");
        type(edit, R.id.tv_password_new_re, "654322");
        click(edit, R.id.tv_submission);
        assertEquals("请保持输入的新密码与确认新密码一致", ShadowToast.getTextOfLatestToast());
        // The second try fixes the confirmation but sends a wrong old password. The backend's
        // refusal leaves the screen open and the stored token in place.
        type(edit, R.id.tv_password_old, "111111");
        type(edit, R.id.tv_password_new_re, "654321");
        click(edit, R.id.tv_submission);
        waitForToast("原密码错误");
        assertFalse(edit.isFinishing());
        assertFalse(SharedPreferencesUtils.getInstance().getToken().isEmpty());
    }

    @Test
    public void clearingTheCacheUpdatesItsSize() throws Exception {
        // A 2048-byte file is seeded into Glide's photo cache before start, so the Mine tab
        // reports 2048 / 1024 = 2.0KB.
        final File dir = Glide.getPhotoCacheDir(RuntimeEnvironment.getApplication());
        FileOutputStream cached = new FileOutputStream(new File(dir, "cached.0"));
        cached.write(new byte[2048]);
        cached.close();
        main = startAs("gongren");
        assertEquals("2.0KB", text(main, R.id.tv_cache));
        // Lets the home banner's picture land in the cache too.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dir.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File d, String name) {
                        return name.endsWith(".0");
                    }
                }).length >= 2;
            }
        });
        click(main, R.id.ll_clear);
        assertEquals("0.0B", text(main, R.id.tv_cache));
        // The cleaning notice closes by itself.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // Moves the main looper's clock forward 1500 ms without user action; the notice must have
        // dismissed itself by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(notice.isShowing());
        // Leaving the screen within the 1.5 s closes it with the screen.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        click(again.get(), R.id.ll_clear);
        notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        again.pause().stop().destroy();
        assertFalse(notice.isShowing());
    }

    @Test
    public void logOutThroughTheDialog() throws Exception {
        main = startAs("gongren");
        click(main, R.id.r_my);
        click(main, R.id.tv_outing);
        // Cancel only closes the dialog; the Mine screen stays open.
        tapDialogButton(ShadowDialog.getLatestDialog(), "取消");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(main.isFinishing());
        click(main, R.id.tv_outing);
        // The exit button finishes MainActivity and opens LoginActivity.
        tapDialogButton(ShadowDialog.getLatestDialog(), "退出");
        assertTrue(main.isFinishing());
        assertTrue(next(main) instanceof LoginActivity);
        // The stored session is gone: the next start asks to log in.
        assertTrue(launch() instanceof LoginActivity);
    }
}
