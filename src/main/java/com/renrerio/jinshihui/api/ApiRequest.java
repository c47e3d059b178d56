/*
 * Signs and sends the app's HTTP calls, then turns each reply into a result string plus a code of
 * 200 or 400 for a GetResultCallBack. Subclasses fill a parameter map and call getRequest or
 * postRequest. Both add a timestamp and an MD5 sign to that same map before handing it to
 * OkHttpClientManager, which calls back asynchronously. The Context given to the constructor is
 * used only for toasts.
 */
package com.renrerio.jinshihui.api;

import android.content.Context;
import android.net.Uri;

import com.renrerio.jinshihui.utils.DateUtil;
import com.renrerio.jinshihui.utils.GetResultCallBack;
import com.renrerio.jinshihui.utils.MD5Utils;
import com.renrerio.jinshihui.utils.OkHttpClientManager;
import com.renrerio.jinshihui.utils.ToastUtil;
import com.squareup.okhttp.Request;

import java.util.Map;

import org.json.JSONObject;

public class ApiRequest {
    // 请求签名密钥
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";

    public Context context;

    public ApiRequest(Context context) {
        this.context = context;
    }

    /**
     * Shows the reply's "msg" field as a toast. Invalid JSON, a missing key or a non-string value
     * throws inside the try, the exception is printed, and no toast appears.
     */
    public static void showJsonMessage(Context context, String json) {
        try {
            JSONObject jo = new JSONObject(json);
            String info = (String) jo.get("msg");
            ToastUtil.makeToast(context, info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * get请求
     *
     * @param url
     * @param params
     * @param callback
     */
    public void getRequest(String url, Map<String, String> params, final GetResultCallBack callback) {
        // With null params the URL is fetched unchanged and unsigned. Otherwise the caller's own
        // map gains "timestamp" and "sign" entries, so a reused map has them overwritten.
        if (params != null) {
            // Seconds since the epoch by integer division, e.g. 1234567 ms gives "1234".
            String time = DateUtil.getCurrentTimeMillis() / 1000 + "";
            String uid = "";
            // 判断是否包含uid
            if (params.containsKey("uid")) {
                uid = params.get("uid");
            }
            // 添加get请求参数
            params.put("timestamp", time);
            // The sign is MD5 of key + seconds + uid, with uid "" when the map has none. No other
            // parameter value enters the hash.
            params.put("sign", MD5Utils.get32MD5(SIGN_KEY + time + uid));


            // Assumes url already ends in "?". Each pair is appended as encoded key=value& in
            // HashMap iteration order, which is not fixed.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                url += (Uri.encode(entry.getKey(), "utf-8") + "=" + Uri.encode(entry.getValue(), "utf-8") + "&");
            }
            // 去除最后的&字符
            if (url.endsWith("&")) {
                url = url.substring(0, url.length() - 1);
            }
        }

        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.makeToast(context, "网络异常，请重试");
                // On a network failure the request's string form stands in as the result, with
                // code 400, after the toast.
                callback.getResult(request.toString(), 400);
            }

            @Override
            public void onResponse(String response) {
                try {
                    // The code passed on depends only on OkHttpClientManager.isParse, not on the
                    // HTTP status. Any exception thrown here, including one from the callback
                    // itself, is printed and swallowed.
                    if (OkHttpClientManager.isParse(response)) {
                        callback.getResult(response, 200);
                    } else {
                        callback.getResult(response, 400);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * post请求
     *
     * @param url
     * @param params
     * @param callback
     */
    public void postRequest(String url, Map<String, String> params, final GetResultCallBack callback) {
        // params must be non-null, because containsKey is called on it directly. Signing matches
        // getRequest, but the map goes to postAsyn and the URL is used exactly as passed.
        String time = DateUtil.getCurrentTimeMillis() / 1000 + "";
        String uid = "";
        // 判断是否包含uid
        if (params.containsKey("uid")) {
            uid = params.get("uid");
        }
        params.put("timestamp", time);
        params.put("sign", MD5Utils.get32MD5(SIGN_KEY + time + uid));

        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.makeToast(context, "网络异常，请重试");
                callback.getResult(request.toString(), 400);
            }

            @Override
            public void onResponse(String response) {
                try {
                    if (OkHttpClientManager.isParse(response)) {
                        callback.getResult(response, 200);
                    } else {
                        callback.getResult(response, 400);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
