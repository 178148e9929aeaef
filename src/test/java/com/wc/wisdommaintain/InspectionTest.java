package com.wc.wisdommaintain;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.wc.publiclib.utils.PermissionUtil;
import com.wc.wisdommaintain.zxing.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A sampling round (problem, score, picture) through the next-sample screen to the totals. */
public class InspectionTest extends AppTestBase {

    /** The inspection screen for a brand, as the home inspection scan opens it. */
    private static InspectionActivity inspect(String brandId) {
        // setup() runs create, start and resume, so the views exist and are laid out before the
        // test types into them.
        return Robolectric.buildActivity(InspectionActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                InspectionActivity.class).putExtra("brand_id", brandId)).setup().get();
    }

    /** Sends one sample and follows to the screen it leads to. */
    private <T extends Activity> T sample(InspectionActivity inspection, String score) throws Exception {
        type(inspection, R.id.et_problem, "叶片少量发黄");
        type(inspection, R.id.et_score, score);
        pick(inspection, R.id.recycler_view);
        // This sends the sample; the screen finishes on success, and next() reads the activity it
        // started.
        click(inspection, R.id.tv_login);
        waitForFinish(inspection);
        return next(inspection);
    }

    /** Taps 下一个 and answers the scanner it opens. */
    private static void scan(Activity next, int resultCode, String code) {
        click(next, R.id.tv_next);
        // The scanner must be started for a result. Its answer is fed back under "codedContent",
        // the extra the next-sample screen reads.
        ShadowActivity.IntentForResult scanner = shadowOf(next).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        shadowOf(next).receiveResult(scanner.intent, resultCode, new Intent().putExtra("codedContent", code));
    }

    @Test
    public void roundGoesThroughNextSamplesToTotalAndAverage() throws Exception {
        startAs("wuye");
        InspectionNextActivity next = sample(inspect("1"), "90");
        assertEquals("得分：90", text(next, R.id.tv_total));
        assertEquals("当前已抽检第1个", text(next, R.id.tv_aveger));
        scan(next, Activity.RESULT_OK, "TREE-002");
        waitForFinish(next);
        InspectionActivity second = next(next);
        // A scanned "TREE-002" reopens the inspection screen with brand_id "2".
        assertEquals("2", second.getIntent().getStringExtra("brand_id"));
        // An empty score counts as 100.
        next = sample(second, "");
        assertEquals("得分：100", text(next, R.id.tv_total));
        assertEquals("当前已抽检第2个", text(next, R.id.tv_aveger));
        scan(next, Activity.RESULT_OK, "TREE-003");
        waitForFinish(next);
        // The third sample leads to the totals screen instead of the next-sample screen. 90 + 100
        // + 85 = 275, and 275 / 3 = 91.666…, shown to two decimals as 91.67.
        InspectionCompleteActivity complete = sample((InspectionActivity) next(next), "85");
        assertEquals("总分：275", text(complete, R.id.tv_total));
        assertEquals("平均分：91.67", text(complete, R.id.tv_aveger));
    }

    @Test
    public void refusalsAndScoreFilterSendNothing() throws Exception {
        startAs("wuye");
        InspectionActivity inspection = inspect("1");
        click(inspection, R.id.tv_login);
        assertEquals("请输入其他问题描述", ShadowToast.getTextOfLatestToast());
        type(inspection, R.id.et_problem, "枯枝");
        click(inspection, R.id.tv_login);
        assertEquals("请至少选择一张图片", ShadowToast.getTextOfLatestToast());
        // A picture removed again no longer counts.
        pick(inspection, R.id.recycler_view);
        click(inspection, R.id.iv_delete);
        ShadowToast.reset();
        click(inspection, R.id.tv_login);
        assertEquals("请至少选择一张图片", ShadowToast.getTextOfLatestToast());
        // Scores stay within 0-100, as a whole and as typed digit by digit.
        EditText score = inspection.findViewById(R.id.et_score);
        // Each refused text is dropped as a whole, so the field stays empty. "9a" is refused for
        // the letter, not the value.
        for (String refused : new String[]{"101", "-1", "9a"}) {
            score.setText(refused);
            assertEquals("", score.getText().toString());
        }
        // Building 100 one digit at a time passes, so the filter judges the resulting text, not
        // each keystroke alone.
        score.setText("10");
        score.append("0");
        score.append("0");
        assertEquals("100", score.getText().toString());
        // At most three pictures: the add tile goes away.
        for (int i = 0; i < 3; i++) {
            pick(inspection, R.id.recycler_view);
        }
        // Three items means three pictures and no add tile.
        assertEquals(3, ((RecyclerView) inspection.findViewById(R.id.recycler_view))
                .getAdapter().getItemCount());
        click(inspection, R.id.tv_login);
        waitForFinish(inspection);
        // Nothing was sent before: this is the round's first sample.
        assertEquals("当前已抽检第1个", text(next(inspection), R.id.tv_aveger));
    }

    @Test
    public void backendRefusalsAndCancelledScansStay() throws Exception {
        startAs("wuye");
        InspectionActivity unknown = inspect("9");
        type(unknown, R.id.et_problem, "虫蛀");
        pick(unknown, R.id.recycler_view);
        click(unknown, R.id.tv_login);
        // The refusal arrives asynchronously, hence the wait. The screen must stay open so the
        // sample can be corrected.
        waitForToast("树码不存在");
        assertFalse(unknown.isFinishing());

        InspectionNextActivity next = sample(inspect("3"), "60");
        // A cancelled scan asks nothing (no loading dialog).
        scan(next, Activity.RESULT_CANCELED, "TREE-002");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        scan(next, Activity.RESULT_OK, "TREE-404");
        waitForToast("未找到该树码");
        assertFalse(next.isFinishing());
        // Without the camera permission it is asked for instead of opening the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        click(next, R.id.tv_next);
        // The permission request is recorded as a started-for-result activity carrying the camera
        // request code.
        assertEquals(PermissionUtil.REQUEST_CODE_CAMERA, shadowOf(next).getNextStartedActivityForResult().requestCode);
    }
}
