/*
 * Builds parameter maps for the cart and checkout actions of the "flow" controller and passes
 * each, with one shared base URL and the caller's GetResultCallBack, to the inherited getRequest
 * or postRequest. Every map carries c=flow, the action under "a" and Constants.uid, which is read
 * each time a method runs, so it must be set before any call. Results reach the caller only
 * through the callback. The class declares no state of its own besides the static instance handed
 * out by getInstance.
 */
package com.renrerio.jinshihui.api;

import android.content.Context;
import android.text.TextUtils;

import com.renrerio.jinshihui.data.Constants;
import com.renrerio.jinshihui.utils.GetResultCallBack;

import java.util.HashMap;
import java.util.Map;

public class FlowApi extends ApiRequest {
    /**
     * Shared instance, null until the first getInstance call creates it.
     */
    private static FlowApi instance;
    public FlowApi(Context context) {
        super(context);
    }
    /**
     * The lock on FlowApi.class makes concurrent first calls yield one object. The Context from
     * that first call is the one kept, and Contexts passed on later calls are ignored. The
     * constructor stays public, so building an object directly gives a separate instance that this
     * method does not track.
     */
    public static FlowApi getInstance(Context context) {
        synchronized (FlowApi.class) {
            if (instance == null)
                instance = new FlowApi(context);
        }
        return instance;
    }
    public void checkout(GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "flow");
        params.put("a", "checkout");
        params.put("uid", Constants.uid);
        getRequest("https://api.shop.example/api.php?", params, callBack);
    }
    public void selectAddress(String address,GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "flow");
        params.put("a", "select_address");
        params.put("address", address);
        params.put("uid", Constants.uid);
        getRequest("https://api.shop.example/api.php?", params, callBack);
    }
    /**
     * payment is put only when pay_id is neither null nor empty. For example, cashier("123", "",
     * cb) sends order_sn, c, a and uid but no payment key. order_sn is always put, even when sn is
     * null.
     */
    public void cashier(String sn,String pay_id,GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "flow");
        params.put("a", "cashier");
        params.put("order_sn", sn);
        if(!TextUtils.isEmpty(pay_id))
            params.put("payment", pay_id);
        params.put("uid", Constants.uid);
        getRequest("https://api.shop.example/api.php?", params, callBack);
    }
    /**
     * need_inv must not be null, because equals is called on it and a null value throws
     * NullPointerException before any request is made. Only the exact string "1" adds inv_payee,
     * inv_content and inv_type. Any other value, such as "0", sends need_inv alone and drops the
     * three invoice arguments.
     */
    public void changeNeedInvoice(String need_inv, String inv_payee, String inv_content, String inv_type,GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "flow");
        params.put("a", "change_needinv");
        params.put("need_inv", need_inv);
        if(need_inv.equals("1")) {
            params.put("inv_payee", inv_payee);
            params.put("inv_content", inv_content);
            params.put("inv_type", inv_type);
        }
        params.put("uid", Constants.uid);
        postRequest("https://api.shop.example/api.php?", params, callBack);
    }
    /**
     * shipping, payment, integral, bonus and postscript are each left out when null or empty.
     * need_inv is always put and, as in changeNeedInvoice, must be non-null. The three invoice
     * fields are added only when need_inv equals "1".
     */
    public void submitOrder(String shipping, String payment, String integral, String bonus, String need_inv, String inv_type, String inv_payee, String inv_content, String postscript,GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "flow");
        params.put("a", "done");
        if(!TextUtils.isEmpty(shipping))
            params.put("shipping",shipping);
        if(!TextUtils.isEmpty(payment))
            params.put("payment",payment);
        if(!TextUtils.isEmpty(integral))
            params.put("integral",integral);
        if(!TextUtils.isEmpty(bonus))
            params.put("bonus",bonus);
        params.put("need_inv",need_inv);
        if(need_inv.equals("1")) {
            params.put("inv_type", inv_type);
            params.put("inv_payee", inv_payee);
            params.put("inv_content", inv_content);
        }
        if(!TextUtils.isEmpty(postscript))
            params.put("postscript",postscript);
        params.put("uid", Constants.uid);
        postRequest("https://api.shop.example/api.php?", params, callBack);
    }
    public void getCart(GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "flow");
        params.put("a", "cart");
        params.put("uid", Constants.uid);
        getRequest("https://api.shop.example/api.php?", params, callBack);
    }
    /**
     * The bonus id goes under the key "bonus", the same key submitOrder uses.
     */
    public void changeBonus(String id,GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "flow");
        params.put("a", "change_bonus");
        params.put("bonus",id);
        params.put("uid", Constants.uid);
        getRequest("https://api.shop.example/api.php?", params, callBack);
    }
    public void selectJiagong(String id,String state,GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "flow");
        params.put("a", "select_jiagong");
        params.put("id", id);
        params.put("uid", Constants.uid);
        params.put("state", state);
        getRequest("https://api.shop.example/api.php?", params, callBack);
    }
    public void selectShipping(String shipping,GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "flow");
        params.put("a", "select_shipping");
        params.put("shipping",shipping);
        params.put("uid", Constants.uid);
        getRequest("https://api.shop.example/api.php?", params, callBack);
    }
    /**
     * ids is one string passed through unchanged, so joining several ids is up to the caller;
     * dropGoods takes its ids the same way.
     */
    public void checkGoods(String ids,String state,GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "flow");
        params.put("a", "check_goods");
        params.put("ids", ids);
        params.put("state", state);
        params.put("uid", Constants.uid);
        postRequest("https://api.shop.example/api.php?", params, callBack);
    }
    /**
     * selectPayment and pay both send the payment id under "payment"; pay also adds order_sn.
     */
    public void selectPayment(String pay_id,GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "flow");
        params.put("a", "select_payment");
        params.put("payment", pay_id);
        params.put("uid", Constants.uid);
        getRequest("https://api.shop.example/api.php?", params, callBack);
    }
    public void pay(String pay_id,String order_sn,GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "flow");
        params.put("a", "pay");
        params.put("order_sn", order_sn);
        params.put("payment", pay_id);
        params.put("uid", Constants.uid);
        getRequest("https://api.shop.example/api.php?", params, callBack);
    }
    public void dropGoods(String ids,GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "flow");
        params.put("a", "drop_goods");
        params.put("ids", ids);
        params.put("uid", Constants.uid);
        postRequest("https://api.shop.example/api.php?", params, callBack);
    }
    /**
     * number is sent as goods_number for the cart row named by rec_id.
     */
    public void updateCart(String number,String rec_id,GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "flow");
        params.put("a", "update_cart");
        params.put("goods_number",number);
        params.put("rec_id", rec_id);
        params.put("uid", Constants.uid);
        postRequest("https://api.shop.example/api.php?", params, callBack);
    }
    public void changeIntegral(String points,GetResultCallBack callBack){
        Map<String, String> params = new HashMap<String, String>();
        params.put("c", "flow");
        params.put("a", "change_integral");
        params.put("points", points);
        params.put("uid", Constants.uid);
        getRequest("https://api.shop.example/api.php?", params, callBack);
    }
}
