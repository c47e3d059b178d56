/*
 * Wraps the article and shuoshuo endpoints: lists, details, comments, likes and publishing. Most
 * methods fill a map whose "c" and "a" entries pick the server action, add ids, a page number and
 * the current Constants.uid, and pass it to the inherited getRequest or postRequest. Those methods
 * sign the map and report 200 or 400 to the callback. publishShuoshuo instead shrinks the chosen
 * images and sends a multipart upload through OkHttpClientManager's upload delegate. One shared
 * instance is reached through getInstance.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发现页相关API
 */
public class DiscoverApi extends ApiRequest {
    /**
     * Created on the first getInstance call and never reset in this class, so it keeps that call's
     * Context.
     */
    private static DiscoverApi instance;

    public DiscoverApi(Context context) {
        super(context);
    }

    /**
     * Lazy creation runs under a lock on GoodsApi.class, the same monitor that
     * GoodsApi.getInstance uses. After the first call the context argument is ignored.
     */
    public static DiscoverApi getInstance(Context context) {
        synchronized (GoodsApi.class) {
            if (instance == null)
                instance = new DiscoverApi(context);
        }
        return instance;
    }

    /**
     * 获取我的消息列表
     *
     * @param page
     * @param callback
     */
    public void getMyMessages(int page, final GetResultCallBack callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "shuoshuo");
        map.put("a", "my_message");
        // Constants.uid is read at call time, so it is also the uid that enters the sign computed
        // in getRequest.
        map.put("uid", Constants.uid);
        map.put("page", page + "");
        getRequest("https://www.shop.example/api.php?", map, callback);
    }

    /**
     * 通过id获取指定的文章
     *
     * @param id
     * @param callback
     */
    public void getArticleList(int currPage, String id, final GetResultCallBack callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "article");
        map.put("a", "art_list");
        map.put("id", id);
        map.put("page", currPage + "");
        map.put("uid", Constants.uid);
        getRequest("https://www.shop.example/api.php?", map, callback);

    }

    /**
     * 获取文章的分类导航
     *
     * @param callback
     */
    public void getDiscoverNav(final GetResultCallBack callback) {
        // No uid is sent, so getRequest signs with an empty uid: MD5 of key + seconds alone.
        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "article");
        map.put("a", "discover_nav");
        getRequest("https://www.shop.example/api.php?", map, callback);
    }

    /**
     * 通过文章id获取文章详情
     *
     * @param callback
     */
    public void getArticleInfo(String aid, final GetResultCallBack callback) {

        Map<String, String> map = new HashMap<String, String>();

        map.put("c", "article");
        map.put("a", "info");
        map.put("aid", aid);
        map.put("uid", Constants.uid);

        getRequest("https://www.shop.example/api.php?", map, callback);
    }


    /**
     * 提交资讯评论
     *
     * @param aid
     * @param parentId
     * @param content
     * @param callback
     */
    public void postArticleComment(String aid, String parentId, String content, final GetResultCallBack callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "article");
        map.put("a", "comment");
        map.put("aid", aid);
        map.put("uid", Constants.uid);
        map.put("content", content);
        map.put("parent_id", parentId);
        // The comment text travels in the query string via getRequest, encoded by Uri.encode,
        // unlike postShuoshuoComment, which uses postRequest.
        getRequest("https://www.shop.example/api.php?", map, callback);
    }

    /**
     * 发布说说
     *
     * @param paths
     * @param content
     * @param callback
     */
    public void publishShuoshuo(List<String> paths, String content, final GetResultCallBack callback) {
        // Both arrays match paths in length and index. A path whose compressed file comes back
        // empty leaves both slots at i null rather than shifting later images down.
        File[] fileArray = new File[paths.size()];
        String[] fileTypeArray = new String[paths.size()];
        for (int i = 0; i < paths.size(); i++) {
            // Each image is decoded with 500.0F and then passed to getSmallBitmap with 200.
            // HomeApi.addPhotoOrder uses 1000.0F for the first step.
            Bitmap bitmap = BitmapUtils.decodeBitmapWithSize(paths.get(i), 500.0F);
            String filePath = BitmapUtils.getSmallBitmap(bitmap, 200);
            if (!TextUtils.isEmpty(filePath)) {
                fileArray[i] = new File(filePath);
                // Every file is sent under the same form name "file[]".
                fileTypeArray[i] = "file[]";
            }
        }

        // The action is fixed in the URL, and no timestamp or sign is added, since this path
        // bypasses getRequest and postRequest. uid and content go as extra form fields.
        OkHttpClientManager.getUploadDelegate().postAsyn("https://www.shop.example/api.php?c=shuoshuo&a=publish_shuoshuo",
                fileTypeArray, fileArray,
                new OkHttpClientManager.Param[]{
                        new OkHttpClientManager.Param("uid", Constants.uid),
                        new OkHttpClientManager.Param("content", content)},
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // Upload failures report 400 without the toast that ApiRequest shows.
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
     * 获取说说列表
     *
     * @param page
     * @param callback
     */
    public void getShuoshuoList(int page, final GetResultCallBack callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "shuoshuo");
        map.put("a", "shuoshuo_list");
        map.put("uid", Constants.uid);
        map.put("page", page + "");
        getRequest("https://www.shop.example/api.php?", map, callback);
    }

    /**
     * 获取文章的评论列表
     *
     * @param page
     * @param aid
     * @param callback
     */
    public void getArticleComments(int page, String aid, final GetResultCallBack callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "article");
        map.put("a", "comment_list");
        map.put("aid", aid);
        // No uid is sent here, so the sign covers only the key and timestamp, as in
        // getShuoshuoComments.
        map.put("page", page + "");

        getRequest("https://www.shop.example/api.php?", map, callback);
    }

    /**
     * 给文章点赞
     *
     * @param aid
     * @param callback
     */
    public void zanArticle(String aid, final GetResultCallBack callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "article");
        map.put("a", "zan");
        map.put("aid", aid);
        map.put("uid", Constants.uid);
        getRequest("https://www.shop.example/api.php?", map, callback);

    }


    /**
     * 发布说说评论
     *
     * @param sid
     * @param parentId
     * @param content
     * @param callback
     */
    public void postShuoshuoComment(String sid, String parentId, String content, final GetResultCallBack callback) {

        Map<String, String> map = new HashMap<String, String>();

        map.put("c", "shuoshuo");
        map.put("a", "comment");
        map.put("sid", sid);
        map.put("uid", Constants.uid);
        map.put("content", content);
        map.put("parent_id", parentId);

        // Sent through postRequest, so sid, content and parent_id are not appended to the URL.
        postRequest("https://www.shop.example/api.php?", map, callback);
    }

    /**
     * 获取评论列表
     */
    public void getShuoshuoComments(int page, String sid, final GetResultCallBack callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "shuoshuo");
        map.put("a", "comment_list");
        map.put("sid", sid);
        map.put("page", page + "");
        getRequest("https://www.shop.example/api.php?", map, callback);

    }

    /**
     * 通过说说的id获取单条说说
     *
     * @param sid
     * @param callback
     */
    public void getShuoshuoInfo(String sid, final GetResultCallBack callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "shuoshuo");
        map.put("a", "info");
        map.put("uid", Constants.uid);
        map.put("sid", sid);
        getRequest("https://www.shop.example/api.php?", map, callback);
    }

    /**
     * 给说说点赞
     *
     * @param sid
     * @param callback
     */
    public void zanShuoshuo(String sid, final GetResultCallBack callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "shuoshuo");
        map.put("a", "zan");
        map.put("uid", Constants.uid);
        // Like zanArticle but keyed by sid. Both send uid, so each like carries whatever
        // Constants.uid holds at call time.
        map.put("sid", sid);
        getRequest("https://www.shop.example/api.php?", map, callback);
    }
}
