/*
 * Covers start-up and account calls: banner, headlines, launch ad, guide pages, seckill and
 * version lookup, plus SMS codes, register, login and password reset. It also has two multipart
 * uploads, for shop details and photo orders. Plain calls fill a map whose "c" and "a" keys name
 * the action and go through the inherited signed getRequest or postRequest, and every call that
 * carries a password uses postRequest. The uploads skip that signing and call
 * OkHttpClientManager's upload delegate directly. getInstance hands out one shared object.
 */
package com.renrerio.jinshihui.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.renrerio.jinshihui.data.Constants;
import com.renrerio.jinshihui.utils.BitmapUtils;
import com.renrerio.jinshihui.utils.GetResultCallBack;
import com.renrerio.jinshihui.utils.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 与首页相关的API
 */
public class HomeApi extends ApiRequest {
    /**
     * Held statically after the first getInstance call, together with that call's Context.
     */
    private static HomeApi instance;

    public HomeApi(Context context) {
        super(context);
    }

    public static HomeApi getInstance(Context context) {
        // Locks HomeApi.class before the null check so that two threads cannot both construct an
        // instance. The first context passed in is the one kept.
        synchronized (HomeApi.class) {
            if (instance == null) {
                instance = new HomeApi(context);
            }
        }
        return instance;
    }

    /**
     * 获取首页的轮播广告
     *
     * @param callback
     */
    public void getTopBanner(final GetResultCallBack callback) {
        // No uid is sent, so the sign from getRequest is MD5 of key + seconds only.
        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "index");
        map.put("a", "top_banner");
        getRequest("https://www.shop.example/api.php?", map, callback);

    }

    /**
     * 发送短信验证码
     *
     * @param callback
     */
    public void sendSmsCode(String phone, final GetResultCallBack callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "user");
        map.put("a", "send_sms");
        // The phone number goes into the query string as given, with no format check here.
        map.put("phone", phone);
        getRequest("https://www.shop.example/api.php?", map, callback);
    }

    /**
     * 验证短信验证码是否正确
     *
     * @param phone
     * @param code
     * @param callback
     */
    public void checkSmsCode(String phone, String code, final GetResultCallBack callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "user");
        map.put("a", "check_sms");
        map.put("phone", phone);
        map.put("code", code);
        getRequest("https://www.shop.example/api.php?", map, callback);
    }

    /**
     * 注册新用户
     *
     * @param password
     * @param phone
     * @param code
     * @param callback
     */
    public void register(String password, String phone, String code, final GetResultCallBack callback) {
        // POST through postRequest keeps the password out of the URL. Without a uid, the sign uses
        // an empty one.
        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "user");
        map.put("a", "register");
        map.put("phone", phone);
        map.put("code", code);
        map.put("password", password);
        postRequest("https://www.shop.example/api.php?", map, callback);
    }

    /**
     * 提交门店信息
     *
     * @param province
     * @param city
     * @param shopName
     * @param callback
     */
    public void saveShopInfo(String filePath, String realName, String province, String city, String shopName, final GetResultCallBack callback) {
        // filePath must be non-null, since new File(null) throws NullPointerException. The single
        // file goes under the form name "file", with the uid and shop fields as extra form fields.
        OkHttpClientManager.getUploadDelegate().postAsyn("https://www.shop.example/api.php?c=user&a=save_shopinfo",
                "file", new File(filePath),
                new OkHttpClientManager.Param[]{
                        new OkHttpClientManager.Param("uid", Constants.uid),
                        new OkHttpClientManager.Param("real_name", realName),
                        new OkHttpClientManager.Param("province", province),
                        new OkHttpClientManager.Param("city", city),
                        new OkHttpClientManager.Param("shop_name", shopName)},
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // As in the other uploads, a failure gives 400 and the request text, with
                        // no toast.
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
                }, context);
    }

    /**
     * 提交拍照购信息
     *
     * @param pathList
     * @param remarks
     * @param callback
     */
    public void addPhotoOrder(ArrayList<String> pathList, String remarks, final GetResultCallBack callback) {
        // Both arrays are indexed like pathList. An image whose compressed path is empty leaves
        // null at that index in both arrays.
        File[] fileArray = new File[pathList.size()];
        String[] fileTypeArray = new String[pathList.size()];
        for (int i = 0; i < pathList.size(); i++) {
            // Decoded with 1000.0F, double the 500.0F used by DiscoverApi.publishShuoshuo, then
            // passed through getSmallBitmap with 200.
            Bitmap bitmap = BitmapUtils.decodeBitmapWithSize(pathList.get(i), 1000.0F);
            String filePath = BitmapUtils.getSmallBitmap(bitmap, 200);
            if (!TextUtils.isEmpty(filePath)) {
                fileArray[i] = new File(filePath);
                fileTypeArray[i] = "file[]";
            }
        }

        // No timestamp or sign is added: the files go straight to the upload delegate, with uid
        // and remarks as extra form fields.
        OkHttpClientManager.getUploadDelegate().postAsyn("https://www.shop.example/api.php?c=index&a=add_photo_order",
                fileTypeArray, fileArray,
                new OkHttpClientManager.Param[]{
                        new OkHttpClientManager.Param("uid", Constants.uid),
                        new OkHttpClientManager.Param("remarks", remarks)},
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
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
                }, context);
    }

    //获取头条
    public void getHeadlines(final GetResultCallBack callback) {

        Map<String, String> map = new HashMap<String, String>();

        map.put("c", "index");
        map.put("a", "headlines");

        getRequest("https://www.shop.example/api.php?", map, callback);

    }

    /**
     * 用户登录
     *
     * @param username
     * @param password
     * @param callback
     */
    public void login(String username, String password, final GetResultCallBack callback) {

        // username and password go to postAsyn through postRequest rather than into the URL. Login
        // sends no uid, so the sign uses an empty one.
        Map<String, String> map = new HashMap<String, String>();

        map.put("c", "user");
        map.put("a", "login");
        map.put("username", username);
        map.put("password", password);
        postRequest("https://www.shop.example/api.php?", map, callback);
    }

    /**
     * 使用手机找回密码
     *
     * @param phone
     * @param code
     * @param callback
     */
    public void resetPassword(String new_password, String phone, String code, final GetResultCallBack callback) {
        // Resets by phone plus SMS code under the action "get_password_phone". new_password is
        // posted and not put in the URL.
        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "user");
        map.put("a", "get_password_phone");
        map.put("phone", phone);
        map.put("code", code);
        map.put("new_password", new_password);
        postRequest("https://www.shop.example/api.php?", map, callback);

    }

    /**
     * 获取启动广告
     *
     * @param callback
     */
    public void getLaunchAd(final GetResultCallBack callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "index");
        map.put("a", "launchAd");
        getRequest("https://www.shop.example/api.php?", map, callback);
    }

    /**
     * 获取引导页
     *
     * @param callback
     */
    public void getGuidePages(final GetResultCallBack callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "index");
        map.put("a", "guidePages");
        getRequest("https://www.shop.example/api.php?", map, callback);
    }

    /**
     * 获取秒杀
     *
     * @param callback
     */
    public void getSeckill(final GetResultCallBack callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "index");
        map.put("a", "seckill");
        // Among the "index" actions in this class, only seckill sends uid, so only its sign
        // includes the current Constants.uid.
        map.put("uid", Constants.uid);
        getRequest("https://www.shop.example/api.php?", map, callback);
    }

    /**
     * 获取版本信息
     *
     * @param callback
     */
    public void getVersion(final GetResultCallBack callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "index");
        // As with the other index actions except seckill, only c, a, timestamp and sign are sent.
        map.put("a", "version");
        getRequest("https://www.shop.example/api.php?", map, callback);
    }

}
