/*
 * Builds requests for the "user" controller's order, account, bonus, address, collection, comment
 * and history actions, plus one "index" action, each carrying the current Constants.uid. Most
 * methods fill a parameter map and pass it, with the shared base URL, to the inherited getRequest
 * or postRequest. The two upload methods, publishComment and uploadAvatar, instead call
 * OkHttpClientManager's upload delegate directly and put the controller and action in the URL.
 * They turn that delegate's callbacks into GetResultCallBack results with code 200 or 400. Paged
 * lists send their page number as decimal text.
 */
package com.renrerio.jinshihui.api;

import android.content.Context;
import android.text.TextUtils;

import com.renrerio.jinshihui.data.Constants;
import com.renrerio.jinshihui.utils.BitmapUtils;
import com.renrerio.jinshihui.utils.GetResultCallBack;
import com.renrerio.jinshihui.utils.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserApi extends ApiRequest {
    /**
     * Shared instance, null until the first getInstance call creates it.
     */
    private static UserApi instance;
    public UserApi(Context context) {
        super(context);
    }
    /**
     * The lock on UserApi.class makes concurrent first calls yield one object. Only the first
     * Context is kept; later ones are ignored. The public constructor can still create separate,
     * untracked instances.
     */
    public static UserApi getInstance(Context context) {
        synchronized (UserApi.class) {
            if (instance == null)
                instance = new UserApi(context);
        }
        return instance;
    }
    /**
     * type selects the action: 0 all_orders, 1 not_payed_orders, 2 not_fahuo_orders, 3
     * not_shouhuo_orders, 4 not_comment_order. Type 0 is caught by its own if and then matches
     * nothing in the else-if chain. A value outside 0 to 4 leaves "a" unset, so the map holds only
     * c, uid and page.
     */
    public void getOrders(int type,int page,GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "user");
        if(type == 0)
            params.put("a", "all_orders");
        if(type == 1)
            params.put("a", "not_payed_orders");
        else if(type == 2)
            params.put("a", "not_fahuo_orders");
        else if(type == 3)
            params.put("a", "not_shouhuo_orders");
        else if(type == 4)
            params.put("a", "not_comment_order");
        params.put("uid", Constants.uid);
        // Concatenating with the empty string turns the int into its decimal text, so page 3
        // becomes "3"; the other paged lists do the same.
        params.put("page",""+page);
        getRequest("https://api.shop.example/api.php?", params, callBack);
    }
    public void getAccountLog(int page,GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "user");
        params.put("a", "account_log");
        params.put("uid", Constants.uid);
        params.put("page",""+page);
        getRequest("https://api.shop.example/api.php?", params, callBack);
    }
    public void getBonusList(int page,String type,GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "user");
        params.put("a", "bonus");
        params.put("uid", Constants.uid);
        params.put("type", type);
        params.put("page",""+page);
        getRequest("https://api.shop.example/api.php?", params, callBack);
    }
    public void clearHistory(GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "user");
        params.put("a", "clear_history");
        params.put("uid", Constants.uid);
        getRequest("https://api.shop.example/api.php?", params, callBack);
    }
    /**
     * parent_id is omitted when parentId is null or empty, so one method serves calls with and
     * without a parent.
     */
    public void getRegions(String parentId,GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "user");
        params.put("a", "get_regions");
        params.put("uid", Constants.uid);
        if(!TextUtils.isEmpty(parentId))
            params.put("parent_id", parentId);
        getRequest("https://api.shop.example/api.php?", params, callBack);
    }
    public void submitService(String content, String contact,GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "user");
        params.put("a", "service");
        params.put("uid", Constants.uid);
        params.put("content", content);
        params.put("contact", contact);
        postRequest("https://api.shop.example/api.php?", params, callBack);
    }
    /**
     * rec_id is optional and dropped when null or empty, while amount and payment_id are always
     * put. withdraw reuses this act_account action with surplus_type "1" in place of a payment_id.
     */
    public void actAccount(String payment_id, String rec_id, String amount,GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "user");
        params.put("a", "act_account");
        params.put("uid", Constants.uid);
        params.put("amount", amount);
        params.put("payment_id", payment_id);
        if(!TextUtils.isEmpty(rec_id))
            params.put("rec_id", rec_id);
        postRequest("https://api.shop.example/api.php?", params, callBack);
    }
    /**
     * query is appended raw to the base URL, which already ends in "?", so a query of "x=1" gives
     * a URL ending "api.php?x=1". It is not encoded here. address_id is sent only when non-empty,
     * and zipId goes under the key "zipcode".
     */
    public void addAddress(String addressId,String query, String address, String consignee, String mobile, String zipId, GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "user");
        params.put("a", "add_address");
        params.put("uid", Constants.uid);
        if(!TextUtils.isEmpty(addressId))
            params.put("address_id", addressId);
        params.put("address", address);
        params.put("consignee", consignee);
        params.put("zipcode", zipId);
        params.put("mobile", mobile);
        postRequest("https://api.shop.example/api.php?"+query, params, callBack);
    }
    /**
     * Runs each image path through decodeBitmapWithSize and getSmallBitmap on the calling thread
     * before the upload starts. Slot i of files and name is filled only when that yields a
     * non-empty path. Otherwise both slots stay null, so the arrays keep urlList's length and can
     * hold null entries. callBack is final so the anonymous callback can capture it.
     */
    public void publishComment(List<String> urlList, String goods_id, String content, String rank, String type, final GetResultCallBack callBack){
        File[] files = new File[urlList.size()];
        String[] name =  new String[urlList.size()];
        for(int i = 0; i < urlList.size(); i++){
            String filePath = BitmapUtils.getSmallBitmap(BitmapUtils.decodeBitmapWithSize(urlList.get(i),500.0F),200);
            if(!TextUtils.isEmpty(filePath)) {
                files[i] = new File(filePath);
                // Every image shares the form field name "file[]".
                name[i] = "file[]";
            }
        }
        List<OkHttpClientManager.Param> mParams = new ArrayList<OkHttpClientManager.Param>();
        mParams.add(new OkHttpClientManager.Param("uid", Constants.uid));
        mParams.add(new OkHttpClientManager.Param("content", content));
        mParams.add(new OkHttpClientManager.Param("goods_id", goods_id));
        mParams.add(new OkHttpClientManager.Param("rank", rank));
        // type is sent under the key post_shuoshuo.
        mParams.add(new OkHttpClientManager.Param("post_shuoshuo", type));

        // The controller and action travel in the URL query string. uid, content, goods_id, rank
        // and post_shuoshuo go in the params array copied from mParams in insertion order.
        OkHttpClientManager.getUploadDelegate().postAsyn("https://api.shop.example/api.php?" + "c=user" + "&a=publish_comment", name, files, mParams.toArray(new OkHttpClientManager.Param[mParams.size()]), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // A failure reports the request's string form, not the exception, with code 400.
                callBack.getResult(request.toString(), 400);
            }
            @Override
            public void onResponse(String response) {
                try {
                    // isParse picks the code: 200 when it accepts the body, 400 otherwise. The raw
                    // body is passed on in both cases.
                    if(OkHttpClientManager.isParse(response))
                        callBack.getResult(response,200);
                    else
                        callBack.getResult(response,400);
                } catch (Exception e) {
                    // Any exception here, including one thrown by callBack.getResult, is only
                    // printed, and the caller gets no further notice.
                    e.printStackTrace();
                }
            }
        }, context);
    }
    public void getAccountDetail(int page,GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "user");
        params.put("a", "account_detail");
        params.put("uid", Constants.uid);
        params.put("page",""+page);
        getRequest("https://api.shop.example/api.php?", params, callBack);
    }
    public void getAddressList(GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "user");
        params.put("a", "address_list");
        params.put("uid", Constants.uid);
        getRequest("https://api.shop.example/api.php?", params, callBack);
    }
    public void saveNickname(String name,GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "user");
        params.put("a", "save_nickname");
        params.put("uid", Constants.uid);
        params.put("nickname", name);
        postRequest("https://api.shop.example/api.php?", params, callBack);
    }
    public void editPassword(String oldPwd,String newPwd,GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "user");
        params.put("a", "edit_password");
        params.put("uid", Constants.uid);
        params.put("old_password", oldPwd);
        params.put("new_password",newPwd);
        postRequest("https://api.shop.example/api.php?", params, callBack);
    }
    public void getCollectionList(int page,GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "user");
        params.put("a", "collection_list");
        params.put("uid", Constants.uid);
        params.put("page",""+page);
        getRequest("https://api.shop.example/api.php?", params, callBack);
    }
    public void getUserIndex(GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "user");
        params.put("a", "index");
        params.put("uid", Constants.uid);
        getRequest("https://api.shop.example/api.php?", params, callBack);
    }
    /**
     * Uploads one file under the field "file" with uid as the only extra param, using the same
     * 200/400 mapping as publishComment. filePath must not be null, since the File constructor
     * throws NullPointerException on null.
     */
    public void uploadAvatar(String filePath,final GetResultCallBack callBack){
        OkHttpClientManager.getUploadDelegate().postAsyn("https://api.shop.example/api.php?" + "c=user" + "&a=upload_avatar", "file", new File(filePath), new OkHttpClientManager.Param[]{new OkHttpClientManager.Param("uid", Constants.uid)}, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                callBack.getResult(request.toString(), 400);
            }
            @Override
            public void onResponse(String response) {
                try {
                    if(OkHttpClientManager.isParse(response))
                        callBack.getResult(response,200);
                    else
                        callBack.getResult(response,400);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, context);
    }
    /**
     * Shares the act_account action with actAccount; this call is marked by surplus_type "1" and
     * user_note, and it sends no payment_id.
     */
    public void withdraw(String note,String amount,GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "user");
        params.put("a", "act_account");
        params.put("surplus_type", "1");
        params.put("amount", amount);
        params.put("user_note", note);
        params.put("uid", Constants.uid);
        postRequest("https://api.shop.example/api.php?", params, callBack);
    }
    public void getHistoryList(int page,GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "user");
        params.put("a", "history_list");
        params.put("uid", Constants.uid);
        params.put("page",""+page);
        getRequest("https://api.shop.example/api.php?", params, callBack);
    }
    public void getOnlinePayment(GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "user");
        params.put("a", "online_payment");
        params.put("uid", Constants.uid);
        getRequest("https://api.shop.example/api.php?", params, callBack);
    }
    public void addBonus(String sn,GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "user");
        params.put("a", "add_bonus");
        params.put("uid", Constants.uid);
        params.put("bonus_sn", sn);
        postRequest("https://api.shop.example/api.php?", params, callBack);
    }
    /**
     * This method uses the "index" controller; every other method in the class uses "user".
     */
    public void getQrcode(GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "index");
        params.put("a", "qrcode");
        params.put("uid", Constants.uid);
        getRequest("https://api.shop.example/api.php?", params, callBack);
    }
    /**
     * confirmReceived, cancelOrder, trackOrder, getOrderDetail and removeOrder all send order_id
     * and uid and differ only in the action.
     */
    public void confirmReceived(String id,GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "user");
        params.put("a", "affirm_received");
        params.put("order_id", id);
        params.put("uid", Constants.uid);
        getRequest("https://api.shop.example/api.php?", params, callBack);
    }
    public void cancelOrder(String id,GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "user");
        params.put("a", "cancel_order");
        params.put("order_id", id);
        params.put("uid", Constants.uid);
        getRequest("https://api.shop.example/api.php?", params, callBack);
    }
    /**
     * Sends the id as "id" with the action "cancel", while deleteCollection sends its argument
     * under "ids".
     */
    public void cancelCollection(String id,GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "user");
        params.put("a", "cancel");
        params.put("id", id);
        params.put("uid", Constants.uid);
        getRequest("https://api.shop.example/api.php?", params, callBack);
    }
    /**
     * The address is keyed "id" here, not address_id as in addAddress.
     */
    public void deleteAddress(String id,GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "user");
        params.put("a", "del_address");
        params.put("uid", Constants.uid);
        params.put("id", id);
        getRequest("https://api.shop.example/api.php?", params, callBack);
    }
    public void deleteCollection(String id,GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "user");
        params.put("a", "delete_collection");
        params.put("uid", Constants.uid);
        params.put("ids", id);
        getRequest("https://api.shop.example/api.php?", params, callBack);
    }
    public void trackOrder(String id,GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "user");
        params.put("a", "order_tracking");
        params.put("order_id", id);
        params.put("uid", Constants.uid);
        getRequest("https://api.shop.example/api.php?", params, callBack);
    }
    public void getOrderDetail(String id,GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "user");
        params.put("a", "order_detail");
        params.put("order_id", id);
        params.put("uid", Constants.uid);
        getRequest("https://api.shop.example/api.php?", params, callBack);
    }
    public void removeOrder(String id,GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "user");
        params.put("a", "remove_order");
        params.put("order_id", id);
        params.put("uid", Constants.uid);
        getRequest("https://api.shop.example/api.php?", params, callBack);
    }
}
