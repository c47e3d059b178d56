/*
 * Builds the product requests: category search, category tree, reviews, price for a chosen attr,
 * cart, detail and collection. Each is a parameter map whose "c" and "a" entries name the server
 * action, sent through the inherited signed getRequest or postRequest. Optional arguments are left
 * out of the map when null or empty, so the server sees no key rather than an empty value. A
 * single shared instance comes from getInstance.
 */
package com.renrerio.jinshihui.api;

import android.content.Context;
import android.text.TextUtils;

import com.renrerio.jinshihui.data.Constants;
import com.renrerio.jinshihui.utils.GetResultCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 与商品相关的API
 */
public class GoodsApi extends ApiRequest {
    /**
     * The first-created instance, which keeps the Context of the first getInstance call.
     */
    private static GoodsApi instance;

    public GoodsApi(Context context) {
        super(context);
    }

    public static GoodsApi getInstance(Context context) {
        // Locking GoodsApi.class stops two threads from both constructing. Later calls return the
        // existing object whatever context they pass.
        synchronized (GoodsApi.class) {
            if (instance == null)
                instance = new GoodsApi(context);
        }
        return instance;
    }

    /**
     * 根据关键字筛选商品
     *
     * @param id
     * @param brand      品牌
     * @param filterAttr 规格选择参数
     * @param sort       按什么属性排序
     * @param order      排序方式
     * @param keywords
     * @param priceMax
     * @param priceMin
     * @param callback
     */
    public void searchGoods(int currPage, String id, String brand,
                            String filterAttr, String sort, String order,
                            String keywords, String priceMax, String priceMin,
                            final GetResultCallBack callback) {

        // page and uid are always sent. Each other field is added only when TextUtils.isEmpty is
        // false, e.g. brand "" or null adds no "brand" key, so filters combine by presence alone.
        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "category");
        map.put("a", "index");
        map.put("page", currPage + "");
        map.put("uid", Constants.uid);

        if (!TextUtils.isEmpty(id))
            map.put("id", id);
        if (!TextUtils.isEmpty(brand))
            map.put("brand", brand);

        if (!TextUtils.isEmpty(filterAttr))
            map.put("filter_attr", filterAttr);

        if (!TextUtils.isEmpty(sort))
            map.put("sort", sort);

        if (!TextUtils.isEmpty(order))
            map.put("order", order);

        if (!TextUtils.isEmpty(keywords))
            map.put("keywords", keywords);

        if (!TextUtils.isEmpty(priceMax))
            map.put("price_max", priceMax);

        if (!TextUtils.isEmpty(priceMin))
            map.put("price_min", priceMin);

        // The search goes by POST, so keywords and filters stay out of the URL.
        postRequest("https://www.shop.example/api.php?", map, callback);
    }


    /**
     * 获取全部分类信息
     *
     * @param id
     * @param callback
     */
    public void getAllCategories(String id, final GetResultCallBack callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "category");
        map.put("a", "all");

        if (!TextUtils.isEmpty(id))
            map.put("id", id);

        map.put("uid", Constants.uid);
        getRequest("https://www.shop.example/api.php?", map, callback);

    }

    /**
     * 获取商品评价列表
     *
     * @param id
     * @param rank
     * @param currPage
     * @param callback
     */
    public void getCommentList(String id, String rank, int currPage, final GetResultCallBack callback) {

        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "goods");
        map.put("a", "comment_list");
        // rank and id are put unchecked, so, unlike in searchGoods, an empty rank is still sent as
        // a key.
        map.put("rank", rank);
        map.put("page", currPage + "");
        map.put("id", id);
        getRequest("https://www.shop.example/api.php?", map, callback);
    }

    /**
     * 获取商品价格
     *
     * @param id
     * @param attr
     * @param callback
     */
    public void getGoodsPrice(String id, String attr, final GetResultCallBack callback) {
        Map<String, String> map = new HashMap<String, String>();

        map.put("c", "goods");
        map.put("a", "price");
        map.put("attr", attr);
        map.put("id", id);
        getRequest("https://www.shop.example/api.php?", map, callback);
    }

    /**
     * 添加商品到购物车
     *
     * @param id
     * @param number
     * @param attr
     * @param callback
     */
    public void addToCart(String id, String number, String attr, final GetResultCallBack callback) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "flow");
        map.put("a", "add_to_cart");
        map.put("number", number);
        map.put("attr", attr);
        map.put("id", id);
        // number is passed on as the given string, with no range check here.
        map.put("uid", Constants.uid);

        postRequest("https://www.shop.example/api.php?", map, callback);
    }

    /**
     * 获取商品详情
     *
     * @param id
     * @param callback
     */
    public void getGoodsDetail(String id, final GetResultCallBack callback) {
        Map<String, String> map = new HashMap<String, String>();

        map.put("c", "goods");
        map.put("a", "index");

        map.put("uid", Constants.uid);

        // Unlike most id parameters in this class, a null or empty id here is simply left out.
        if (!TextUtils.isEmpty(id))
            map.put("id", id);

        getRequest("https://www.shop.example/api.php?", map, callback);
    }

    /**
     * 添加商品到收藏
     *
     * @param id
     * @param callback
     */
    public void addCollection(String id, final GetResultCallBack callback) {
        Map<String, String> map = new HashMap<>();
        map.put("c", "user");
        map.put("a", "add_collection");
        map.put("id", id);
        map.put("uid", Constants.uid);

        // Adding to the collection is a GET through getRequest, with id and uid in the query
        // string.
        getRequest("https://www.shop.example/api.php?", map, callback);
    }

}
