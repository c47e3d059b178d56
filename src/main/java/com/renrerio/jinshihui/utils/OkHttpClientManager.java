/*
 * Sends every HTTP request through one lazily created OkHttpClient. getAsyn, postAsyn and
 * UploadDelegate.postAsyn each build a Request, rewrite its URL with serverUrl and hand it to
 * deliver, which enqueues it. OkHttp answers on its own thread, where deliver reads the body and
 * then posts either onResponse or onError to a main-looper Handler, so ResultCallback methods
 * always run on the main thread. A non-2xx status is reported through onError like a network
 * failure. The singleton and its client, handler and delegate are shared by all callers.
 */
package com.renrerio.jinshihui.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * 网络请求管理：共用一个OkHttpClient，异步GET、表单POST和文件上传，结果都回到主线程
 */
public class OkHttpClientManager {
    // 设置此系统属性（如 http://127.0.0.1:8089）后，所有请求改发到它的协议、主机和端口，路径和参数不变
    public static final String SERVER_PROPERTY = "jinshihui.server";

    /**
     * Created on first use inside the class-locked getInstance, so concurrent first calls still
     * share one instance.
     */
    private static OkHttpClientManager instance;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * All results are posted here; under Robolectric they run only when the main looper is idled,
     * which is what ServerTestBase.call does.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * UploadDelegate is an inner class, so it reaches this instance's deliver and therefore its
     * client and handler.
     */
    private final UploadDelegate uploadDelegate = new UploadDelegate();

    private static synchronized OkHttpClientManager getInstance() {
        if (instance == null) {
            instance = new OkHttpClientManager();
        }
        return instance;
    }

    /**
     * 异步GET请求
     */
    public static void getAsyn(String url, ResultCallback<String> callback) {
        getInstance().deliver(new Request.Builder().url(serverUrl(url)).build(), callback);
    }

    /**
     * 异步POST表单请求
     */
    public static void postAsyn(String url, Map<String, String> params, ResultCallback<String> callback) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        // The map is iterated without a null check, so params must be non-null, even if it is
        // empty.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        getInstance().deliver(new Request.Builder().url(serverUrl(url)).post(builder.build()).build(), callback);
    }

    public static UploadDelegate getUploadDelegate() {
        return getInstance().uploadDelegate;
    }

    /**
     * 返回的JSON中code为200时表示成功，不是JSON对象时抛出异常
     */
    public static boolean isParse(String response) throws JSONException {
        // getInt also throws JSONException when the object has no integer "code" key, so callers
        // must handle both that case and non-JSON text.
        return new JSONObject(response).getInt("code") == 200;
    }

    private static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        HttpUrl target = HttpUrl.parse(server);
        return HttpUrl.parse(url).newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build().toString();
    }

    private void deliver(final Request request, final ResultCallback<String> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request failed, IOException e) {
                // The request passed on is the one built here, not OkHttp's failed argument, so
                // onError receives the exact request the caller made.
                sendError(request, e, callback);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read fully on OkHttp's thread before the status check, so the main
                // thread never does network I/O.
                final String body = response.body().string();
                if (!response.isSuccessful()) {
                    // For a non-2xx status the body text is dropped; the callback sees only "HTTP"
                    // plus the status code.
                    sendError(request, new IOException("HTTP " + response.code()), callback);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(body);
                    }
                });
            }
        });
    }

    private void sendError(final Request request, final Exception e, final ResultCallback<String> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }

    /**
     * 文件上传：参数作为表单字段，每个文件作为一个分段
     */
    public class UploadDelegate {
        /**
         * Wraps the single file and key into one-element arrays so both overloads share one path.
         */
        public void postAsyn(String url, String fileKey, File file, Param[] params, ResultCallback<String> callback, Context context) {
            postAsyn(url, new String[]{fileKey}, new File[]{file}, params, callback, context);
        }

        /**
         * fileKeys and files are matched by index and must be the same length; params must be
         * non-null.
         */
        public void postAsyn(String url, String[] fileKeys, File[] files, Param[] params, ResultCallback<String> callback, Context context) {
            MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
            // Plain fields are added before any file part, so they come first in the multipart
            // body.
            for (Param param : params) {
                builder.addFormDataPart(param.key, param.value);
            }
            for (int i = 0; i < files.length; i++) {
                // 图片缩放失败时调用方留下空位，跳过
                if (files[i] != null) {
                    builder.addFormDataPart(fileKeys[i], files[i].getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), files[i]));
                }
            }
            // Uploads go through the same deliver, so a failed upload reaches onError on the main
            // thread, like a failed GET.
            deliver(new Request.Builder().url(serverUrl(url)).post(builder.build()).build(), callback);
        }
    }

    /**
     * key and value are package-private and are read only by UploadDelegate when it builds form
     * parts.
     */
    public static class Param {
        String key;
        String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Generic in form, but every entry point here passes ResultCallback<String> with the raw reply
     * text.
     */
    public static abstract class ResultCallback<T> {
        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }
}
