/*
 * Drives the photo tab under Robolectric: meetings() starts MainActivity for "gongren", switches
 * tabs and waits until the backend's two meetings are bound, and open() taps a row and returns the
 * screen that tap started. The tests share the MainActivity kept in main, so meetings() must run
 * before open(). They cover a successful upload, the upload's refusals in order, and a lost
 * session.
 */
package com.wc.wisdommaintain;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.wc.wisdommaintain.fragment.PhotoFragment;
import com.wc.wisdommaintain.http.HttpUtils;
import com.wc.wisdommaintain.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The worker's meeting list from the backend, and a photo upload for the tapped meeting. */
public class PhotoTest extends AppTestBase {
    /**
     * Null until meetings() sets it; open() and the lost-session checks read it.
     */
    private MainActivity main;

    /** The worker's photo tab, once the backend's meetings are listed. */
    private RecyclerView meetings() throws Exception {
        main = startAs("gongren");
        click(main, R.id.r_enterprise);
        ViewPager pager = main.findViewById(R.id.view_pager);
        // The cast assumes pager page 1 holds the PhotoFragment.
        final RecyclerView list = ((PhotoFragment) pager.getAdapter().instantiateItem(pager, 1)).getView()
                .findViewById(R.id.recycler_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Rows appear only after the backend answers, so the count is polled until it
                // reaches the two meetings every test here expects.
                return list.getChildCount() == 2;
            }
        });
        return list;
    }

    private PhotoUpActivity open(RecyclerView meetings, int row) {
        meetings.getChildAt(row).performClick();
        return next(main);
    }

    @Test
    public void meetingListFromBackendAndUpload() throws Exception {
        RecyclerView meetings = meetings();
        assertEquals("周例会", text(meetings.getChildAt(0), R.id.tv_photo));
        assertEquals("安全培训", text(meetings.getChildAt(1), R.id.tv_photo));
        PhotoUpActivity upload = open(meetings, 1);
        // Row 1 is the second meeting, whose id reaches the upload screen as the meeting_id extra.
        assertEquals("2", upload.getIntent().getStringExtra("meeting_id"));
        pick(upload, R.id.recycler_view_1);
        type(upload, R.id.et_content, "讲解修剪安全要点");
        click(upload, R.id.tv_upload);
        waitForToast("上传成功");
        assertTrue(upload.isFinishing());
    }

    @Test
    public void refusalsThenAPictureInTheSecondListIsEnough() throws Exception {
        PhotoUpActivity upload = open(meetings(), 0);
        // Refusals come in order: first no picture, then a picture but no text; only with both is
        // the upload sent.
        click(upload, R.id.tv_upload);
        assertEquals("请至少选择一张图片", ShadowToast.getTextOfLatestToast());
        pick(upload, R.id.recycler_view_2);
        click(upload, R.id.tv_upload);
        assertEquals("请输入会议纪要内容", ShadowToast.getTextOfLatestToast());
        type(upload, R.id.et_content, "周例会纪要");
        click(upload, R.id.tv_upload);
        waitForFinish(upload);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lostSessionSendsToLogin() throws Exception {
        PhotoUpActivity upload = open(meetings(), 0);
        pick(upload, R.id.recycler_view_1);
        type(upload, R.id.et_content, "周例会纪要");
        // Clearing the in-memory user right before the click leaves the upload with no session.
        HttpUtils.sUserInfo = null;
        click(upload, R.id.tv_upload);
        assertEquals("获取用户信息失败，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(upload.isFinishing());
        assertTrue(main.isFinishing());
        assertTrue(next(upload) instanceof LoginActivity);
        assertEquals("", SharedPreferencesUtils.getInstance().getToken());
    }
}
