package com.wc.wisdommaintain;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.wc.publiclib.rxbus.RxBus;
import com.wc.stub.server.BackendServer;
import com.wc.wisdommaintain.http.HttpUtils;
import com.wc.wisdommaintain.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh backend stand-in on 127.0.0.1 (reached through the JVM proxy
 * setting) and a fresh app state; helpers follow the app from screen to screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the OS pick a free port.
        server = BackendServer.start(0);
        server.useAsProxy();
        // This clears the signed-in user so no session carries over from an earlier test.
        HttpUtils.sUserInfo = null;
        // Glide is torn down because it still holds the previous test's application.
        Glide.tearDown();
        // Singletons of earlier tests hold that test's application and screens.
        for (Field field : new Field[]{SharedPreferencesUtils.class.getDeclaredField("sInstance"),
                RxBus.class.getDeclaredField("sDefault")}) {
            // Clearing the static fields makes the next getInstance or getDefault build against
            // this test's application.
            field.setAccessible(true);
            field.set(null, null);
        }
        // The permissions are granted up front so screens do not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopBackend() {
        server.stop();
        // Tests that follow, outside this base too, must not get this test's Glide.
        Glide.tearDown();
        // This assertion runs last so the server is stopped and Glide torn down even when it
        // fails. Any path sent over plain http fails the test.
        assertEquals("requests over plain http", "[]", server.plainHttpPaths.toString());
    }

    /** Stores the session that a login as this user leaves, then starts the app at its launcher. */
    protected MainActivity startAs(String userName) throws Exception {
        // The whole response body of the login post is stored as the token.
        SharedPreferencesUtils.getInstance().setToken(post("userlogin", "user_name", userName, "password", "123456"));
        return (MainActivity) launch();
    }

    /** Starts the launcher activity and follows it to the screen it opens. */
    protected Activity launch() {
        // SplashActivity is the launcher, and the result is the screen it opens.
        return next(Robolectric.setupActivity(SplashActivity.class));
    }

    /** Builds the activity that {@code from} started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from) {
        // Idling first lets posted startActivity calls run before the intent is read.
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        try {
            // The new activity is built from the same intent so its extras arrive.
            return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, letting the backend answer in between. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // The limit is 10 s, with a check every 10 ms. Each check runs after idling, so
        // main-thread callbacks have already run.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Thread.sleep(10);
        }
    }

    protected void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast counts, so an earlier match that has since been replaced
                // does not satisfy the wait.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * This does not idle, so work triggered by the text change runs at the next idle.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A 1x1 PNG, as a picked picture or an upload. */
    protected static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /** Taps the add tile ending an ImageSelectAdapter list and answers the picker with a new PNG file. */
    protected static void pick(Activity activity, int listId) throws Exception {
        // The add tile must be the list's last child.
        ViewGroup list = activity.findViewById(listId);
        pick(activity, list.getChildAt(list.getChildCount() - 1));
    }

    /** Taps a view that opens the picker and answers it with a new PNG file. */
    protected static void pick(Activity activity, View picker) throws Exception {
        picker.performClick();
        // The file goes in the activity's cache directory so the app can read it through a file
        // Uri.
        File png = File.createTempFile("pick", ".png", activity.getCacheDir());
        Files.write(png.toPath(), PNG);
        ShadowActivity shadow = shadowOf(activity);
        // This answers the latest startActivityForResult with its own intent, so the request code
        // matches. If the click started nothing, it throws NullPointerException.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        idle();
    }

    protected void waitForFinish(final Activity activity) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Posts a form to the backend stand-in directly, as a second device would. */
    protected String post(String api, String... keyValues) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        // Arguments come as key/value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            body.add(keyValues[i], keyValues[i + 1]);
        }
        Request request = new Request.Builder().url("https://garden.example/api/" + api).post(body.build()).build();
        // The raw body text is returned and the status code is not checked.
        return new OkHttpClient().newCall(request).execute().body().string();
    }
}
