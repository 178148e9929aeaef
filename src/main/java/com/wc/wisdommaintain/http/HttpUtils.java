/*
 * Sends HTTP requests asynchronously with OkHttp and hands each outcome back to a ResultCallback
 * on the Android main thread. Each public method builds a Request (a query-string GET, a JSON PUT
 * or POST, a form POST, or a multipart upload), adds an Authorization header for versioned API
 * paths, and passes it to deliveryResult. deliveryResult stores the callback in the instance and
 * enqueues the call. The OkHttp callback then posts a Message to mHandler, which calls onResponse
 * or onError. TOKEN and the isInvalid flag are static and shared by every instance; the callback
 * and client belong to one instance.
 */
package com.wc.wisdommaintain.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.wc.wisdommaintain.BaseApplication;
import com.wc.wisdommaintain.bean.LoginBean;
import com.wc.wisdommaintain.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {

    private static final String TAG = "OkHttpUtils";
    /**
     * A compile-time switch for every Log call here; the token-rejection check in deliveryResult
     * also sits inside it.
     */
    private static final boolean LOGCAT = true;
    /**
     * Content type used by the JSON PUT and POST bodies.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Seconds, applied to the connect, read and write timeouts alike.
     */
    private static final int TIMEOUT = 30;

    private OkHttpClient mOkHttpClient;

    /**
     * Holds only the callback of the latest deliveryResult call on this instance, so mHandler
     * delivers each result to whichever callback was registered last.
     */
    private ResultCallback mResultCallback;
    /**
     * Becomes true when a successful response body contains the JWT-format error text or
     * "status":401. clearToken does not reset it.
     */
    public static boolean isInvalid;
    public static int tokenOutInt;
    /**
     * Lazily read from SharedPreferencesUtils the first time a versioned API request finds it
     * empty, then reused by all instances until clearToken sets it back to null.
     */
    private static String TOKEN;
    public static LoginBean.DataBean sUserInfo;


    /**
     * 获取HttpUtils实例
     */
    public static HttpUtils getInstance() {
        // Each call creates a new instance with its own OkHttpClient and callback slot. This form
        // has no disk cache.
        return new HttpUtils(false);
    }

    /**
     * 获取HttpUtils实例
     */
    public static HttpUtils getInstance(boolean useCache) {
        // With useCache true, the instance also gets the disk cache and CacheIntercept.
        return new HttpUtils(useCache);
    }

    /**
     * 构造方法
     */
    private HttpUtils(boolean useCache) {
        // Failed connections are retried. Cookies are kept only in memory, inside this client's
        // CookieJar.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder
                .readTimeout(TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT, TimeUnit.SECONDS)
                .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .cookieJar(new CookieJar() {
                    // Cookies are keyed by host name only, so every path and port on one host
                    // shares the same list.
                    private final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

                    @Override
                    public List<Cookie> loadForRequest(@NonNull HttpUrl url) {
                        // A host with no saved cookies gets an empty list rather than null, as
                        // OkHttp expects.
                        List<Cookie> cookies = cookieStore.get(url.host());
                        return cookies != null ? cookies : new ArrayList<>();
                    }

                    @Override
                    public void saveFromResponse(@NonNull HttpUrl url, @NonNull List<Cookie> cookies) {
                        // Each response replaces the whole list for its host instead of merging
                        // with it, so cookies missing from a later response are dropped.
                        cookieStore.put(url.host(), cookies);
                    }
                });

        if (useCache) {
            // A 20 MiB (1024 * 1024 * 20 = 20,971,520 bytes) cache is placed in a "precontrol"
            // folder on external storage. The same interceptor class is registered both as an
            // application and as a network interceptor, so it runs both before and after the
            // cache.
            builder.cache(new Cache(new File(Environment.getExternalStorageDirectory() + "/precontrol"), 1024 * 1024 * 20))
                    .addInterceptor(new CacheIntercept())
                    .addNetworkInterceptor(new CacheIntercept());
        }

        mOkHttpClient = builder.build();
    }

    /**
     * Rewrites caching headers depending on whether the device is online when the request passes
     * through.
     */
    static class CacheIntercept implements Interceptor {

        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {
            Request request = chain.request();
            // When offline, FORCE_CACHE makes OkHttp answer from the cache only; with no cached
            // entry it returns an error response (504) instead of going to the network.
            if (!isNetworkConnected()) {
                request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
            }
            // Connectivity is checked again after proceeding, so the header branch chosen below
            // depends on the state at response time.
            Response originalResponse = chain.proceed(request);
            if (isNetworkConnected()) {
                String cacheControl = request.cacheControl().toString();
                return originalResponse.newBuilder()
                        .header("Cache-Control", cacheControl)
                        .removeHeader("Pragma")
                        .build();
            } else {
                //无网络时设置超时为1小时
                int maxStale = 60 * 60;
                // 60 * 60 = 3600 seconds, placed in the max-age directive of the rewritten header.
                return originalResponse.newBuilder()
                        .header("Cache-Control", "public, only-if-cached, max-age=" + maxStale)
                        .removeHeader("Pragma")
                        .build();
            }

        }

        /**
         * 判断网络是否连接
         *
         * @return false or true
         */
        private boolean isNetworkConnected() {
            // Needs BaseApplication's instance to exist; the check asks the system
            // ConnectivityManager for the active network.
            ConnectivityManager manager = (ConnectivityManager) BaseApplication
                    .getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    // Requires both isConnected() and the CONNECTED state. A null manager, no
                    // active network, or any other state gives false.
                    if (networkInfo.getState() ==
                            NetworkInfo.State.CONNECTED) {
                        // 当前网络已连接
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Bound to the main looper, so onResponse and onError always run on the UI thread, even though
     * OkHttp reports results on its own threads.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // what 0 carries the response body text, and what 1 carries the failure exception;
            // other codes are ignored.
            switch (msg.what) {
                case 0:
                    if (HttpUtils.this.mResultCallback != null) {
                        HttpUtils.this.mResultCallback.onResponse(String.valueOf(msg.obj));
                    }
                    break;
                case 1:
                    if (HttpUtils.this.mResultCallback != null) {
                        HttpUtils.this.mResultCallback.onError((Exception) msg.obj);
                    }
                    break;
            }
            // Returning true marks every message as handled, so the Handler's own handleMessage is
            // never called.
            return true;
        }
    });


    /**
     * 通过Get方式获取数据
     *
     * @param url      请求的url
     * @param callback 请求加载数据回调
     */
    public void toGetAsy(String url, Object tag, ResultCallback callback) {
        if (LOGCAT) {
            Log.d(TAG, "请求链接--->" + url);
        }
        Request.Builder builder = new Request.Builder();
        builder.url(url).tag(tag);

        // Only URLs containing "api/v1" or "api/v2" get the Authorization header. The HttpHelper
        // paths such as "api/userlogin" match neither.
        if (url.contains("api/v1") || url.contains("api/v2")) {
            if (TextUtils.isEmpty(TOKEN)) {
                TOKEN = SharedPreferencesUtils.getInstance().getToken();
            }
            builder.addHeader("Authorization", TOKEN);
        }

        Request request = builder.build();
        deliveryResult(callback, request, url);
    }

    /**
     * 通过Get方式获取数据
     *
     * @param url      请求的url
     * @param callback 请求加载数据回调
     */
    public void toGetAsy(String url, Map<String, String> params, Object tag, ResultCallback callback) {
        // Query building: for example, {a=1, b=x y} gives "url?a=1&b=x%20y&", and the last
        // character is then cut off. Pair order follows the HashMap and is not fixed. An empty map
        // leaves "url?", which is cut back to "url".
        if (params != null) {
            url += "?";
            Set<String> keys = params.keySet();
            for (String key : keys) {
                // Each value is percent-encoded by Uri.encode; keys are added as given.
                url += key + "=" + Uri.encode(params.get(key)) + "&";
            }

            try {
                url = url.substring(0, url.length() - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (LOGCAT) {
            Log.d(TAG, "请求链接--->" + url);
        }
        Request.Builder builder = new Request.Builder();
        // A literal "#" anywhere in the URL is encoded as %23, so it is sent instead of being
        // treated as a fragment start. This applies to the base URL too, since parameter values
        // were already encoded.
        builder.url(url.replaceAll("#", "%23")).tag(tag);
        if (url.contains("api/v1") || url.contains("api/v2")) {
            if (TextUtils.isEmpty(TOKEN)) {
                TOKEN = SharedPreferencesUtils.getInstance().getToken();
            }

            builder.addHeader("Authorization", TOKEN);
        }
        Request request = builder.build();
        deliveryResult(callback, request, url);
    }

    /**
     * 通过Put方式向服务器传递json字符串
     *
     * @param url      请求的url
     * @param json     json字符串
     * @param tag      请求的标签
     * @param callback 请求加载数据回调
     */
    public void toPutAsy(String url, String json, Object tag, ResultCallback callback) {
        if (LOGCAT) {
            Log.d(TAG, "请求链接--->" + url);
            Log.d(TAG, "请求参数--->" + json);
        }
        // The JSON string is sent as given; nothing here checks that it is valid JSON.
        RequestBody body = RequestBody.create(JSON, json);

        Request.Builder builder = new Request.Builder();
        // As in the GET with parameters, "#" becomes %23 before the URL is set.
        builder.url(url.replaceAll("#", "%23")).tag(tag);

        if (url.contains("api/v1") || url.contains("api/v2")) {
            if (TextUtils.isEmpty(TOKEN)) {
                TOKEN = SharedPreferencesUtils.getInstance().getToken();
            }

            builder.addHeader("Authorization", TOKEN);
        }

        Request request =
                builder.put(body).build();
        deliveryResult(callback, request, url);
    }

    /**
     * 通过Post方式向服务器传递json字符串
     *
     * @param url      请求的url
     * @param json     json字符串
     * @param tag      请求的标签
     * @param callback 请求加载数据回调
     */
    public void toPOSTAsy(String url, String json, Object tag, ResultCallback callback) {
        if (LOGCAT) {
            Log.d(TAG, "请求链接--->" + url);
            Log.d(TAG, "请求参数--->" + json);
        }
        RequestBody body = RequestBody.create(JSON, json);

        Request.Builder builder = new Request.Builder();
        // Unlike the PUT, this method does not replace "#" in the URL.
        builder.url(url).tag(tag).post(body);

        if (url.contains("api/v1") || url.contains("api/v2")) {
            if (TextUtils.isEmpty(TOKEN)) {
                TOKEN = SharedPreferencesUtils.getInstance().getToken();
            }
            builder.addHeader("Authorization", TOKEN);
        }
        Request request = builder.build();
        deliveryResult(callback, request, url);
    }

    /**
     * 通过Post方式向服务器传递集合参数
     *
     * @param url      请求的url
     * @param params   集合参数
     * @param tag      请求的标签
     * @param callback 请求加载数据回调
     */
    public void toPOSTAsy(String url, Map<String, String> params, Object tag, ResultCallback callback) {
        if (LOGCAT) {
            Log.d(TAG, "请求链接--->" + url);
            Log.d(TAG, "请求参数--->");
            // Only keys are logged, so parameter values such as passwords stay out of the log.
            // Both loops dereference params, so it must not be null.
            Iterator<String> iterator = params.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // 参数值可能含密码，只记录键名
                Log.d(TAG, "key : " + key);
            }
        }

        FormBody.Builder builder = new FormBody.Builder();
        Set<String> keySet = params.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = params.get(key);
            // Entries with null values are left out of the form body entirely; empty strings are
            // still sent.
            if (value != null)
                builder.add(key, value);
        }

        // The form body is encoded as application/x-www-form-urlencoded by FormBody.
        Request.Builder requestBuilder = new Request.Builder().url(url).tag(tag).post(builder.build());

        if (url.contains("api/v1") || url.contains("api/v2")) {
            if (TextUtils.isEmpty(TOKEN)) {
                TOKEN = SharedPreferencesUtils.getInstance().getToken();
            }
            requestBuilder.addHeader("Authorization", TOKEN);
        }

        Request request = requestBuilder.build();

        deliveryResult(callback, request, url);
    }

    /**
     * 上传文件
     *
     * @param url    上传的地址
     * @param params key-value集合
     * @param file   文件
     */
    public void toPostFile(String url, Map<String, String> params, final File file, Object tag, ResultCallback callback) {
        if (file != null) {
            if (LOGCAT) {
                Log.d(TAG, "请求链接--->" + url);
                Log.d(TAG, "请求参数--->");
                Iterator<String> iterator = params.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Log.d(TAG, "key : " + key + " --- value : " + params.get(key));
                }
            }

            // The file is always labelled image/png, whatever its real type. The body reads the
            // file when the request is sent, not now.
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), file);

            //创建MultipartBody.Builder，用于添加请求的数据
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);

            // The file goes in the "avater" part. Text fields follow, with null values skipped. No
            // Authorization header is added on this path.
            builder.addFormDataPart("avater", file.getName(), fileBody);
            Set<String> keySet = params.keySet();
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = params.get(key);
                if (value != null) {
                    builder.addFormDataPart(key, value);
                }
            }

            Request request = new Request.Builder()
                    .url(url)
                    .post(builder.build())
                    .tag(tag)
                    .build();

            deliveryResult(callback, request, url);
        } else {
            // With no file, the same parameters go out as a plain form POST instead.
            toPOSTAsy(url, params, tag, callback);
        }
    }

    public void toPostFile(String url, final File file, Object tag, ResultCallback callback) {
        // With a null file this overload does nothing, and the callback is never called.
        if (file != null) {
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), file);

            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), fileBody)
                    .build();

            // The file name is also sent, URL-encoded, as the filedir query parameter. For
            // example, "a b.png" gives "?filedir=a%20b.png".
            String generatedUrl = url + "?filedir=" + Uri.encode(file.getName());

            Request.Builder builder = new Request.Builder().url(generatedUrl)
                    .post(requestBody)
                    .tag(tag);
            // The versioned-path check uses the URL before the query was added, so the query
            // cannot affect whether the token is attached.
            if (url.contains("api/v1") || url.contains("api/v2")) {
                if (TextUtils.isEmpty(TOKEN)) {
                    TOKEN = SharedPreferencesUtils.getInstance().getToken();
                }
                builder.addHeader("Authorization", TOKEN);
            }
            Request request = builder.build();

            deliveryResult(callback, request, generatedUrl);
        }
    }

    /**
     * 上传文件
     *
     * @param url      上传的地址
     * @param params   key-value集合
     * @param fileKey  文件的表单字段名
     * @param callback 请求加载数据回调
     */
    public void toPostFile(String url, Map<String, String> params, List<File> fileList, String fileKey, Object tag, ResultCallback callback) {
        // A null list falls back to a form POST. An empty list still sends a multipart body that
        // has only the text fields.
        if (fileList != null) {
            if (LOGCAT) {
                Log.d(TAG, "请求链接--->" + url);
                Log.d(TAG, "请求参数--->");
                Iterator<String> iterator = params.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Log.d(TAG, "key : " + key + " --- value : " + params.get(key));
                }
            }

            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);

            for (File file : fileList) {

                RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), file);
                // Every file shares the same form field name, fileKey, so the server receives them
                // as repeated parts.
                builder.addFormDataPart(fileKey, file.getName(), fileBody);
            }
            Set<String> keySet = params.keySet();
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = params.get(key);
                if (value != null) {
                    builder.addFormDataPart(key, value);
                }
            }
            // As with the single-file form upload, no Authorization header is added here.
            Request request = new Request.Builder()
                    .url(url)
                    .post(builder.build())
                    .tag(tag)
                    .build();
            deliveryResult(callback, request, url);
        } else {
            toPOSTAsy(url, params, tag, callback);
        }
    }

    /**
     * 处理请求数据的回调
     *
     * @param callback 请求加载数据回调
     * @param request  要发送的请求
     * @param url      用于日志的请求链接
     */
    private void deliveryResult(ResultCallback callback, Request request, String url) {
        // Overwrites the instance's callback before the call is enqueued. The call then runs on
        // OkHttp's thread pool and reports back through mHandler. The url argument is used only
        // for logging.
        this.mResultCallback = callback;
        //异步请求
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // Network or IO failures become what 1 messages, so onError runs on the main
                // thread with the IOException.
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = e;
                HttpUtils.this.mHandler.sendMessage(msg);

                if (LOGCAT) {
                    Log.d(TAG, url);
                    Log.d(TAG, "请求失败--->" + e.toString());
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response)
                    throws IOException {
                Message msg = Message.obtain();
                msg.what = 0;
                // string() reads the whole body into memory and closes it. Non-2xx responses also
                // arrive here, so they reach onResponse as text, not onError.
                msg.obj = response.body().string();

                // The message is posted before any logging or token check, so the callback may
                // already be running while the code below still inspects the same text.
                if (msg.obj != null) {
                    HttpUtils.this.mHandler.sendMessage(msg);
                }

                if (LOGCAT) {
                    Log.d(TAG, url);
                    if (msg.obj != null) {
                        try {
                            Log.d(TAG, "请求成功--->" + msg.obj.toString());
                            // Once isInvalid is set, later responses are not checked again.
                            if (!isInvalid) {
                                if (msg.obj.toString().contains("JWT 令牌格式错误")
                                        || msg.obj.toString().contains("\"status\":401")) {
                                    isInvalid = true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e(TAG, "execute.body().string() is null");
                    }
                }
            }
        });
    }


    /* ===========================ResultCallback================================ */
    public interface ResultCallback {

        /**
         * 请求成功时回调方法
         *
         * @param response 请求成功返回的内容
         */
        void onResponse(String response);

        /**
         * 请求失败时回调方法
         *
         * @param e 失败异常
         */
        void onError(Exception e);

    }

    /**
     * Clears only the cached token. The next versioned API request reads a fresh token from
     * SharedPreferencesUtils.
     */
    public static void clearToken() {
        TOKEN = null;
    }
}
