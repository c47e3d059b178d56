/*
 * Checks behaviour shared by all API calls against ShopServer: signatures are recomputed per call
 * from Constants.uid, refusals and network failures both reach the callback as 400, uploads are
 * scaled and skipped, empty optional fields are left out, and order type numbers map to actions.
 * Tests that change Constants.uid or the server property rely on ServerTestBase.signIn resetting
 * them before the next test.
 */
package com.renrerio.jinshihui.api;

import android.graphics.BitmapFactory;

import com.renrerio.jinshihui.data.Constants;
import com.renrerio.jinshihui.utils.OkHttpClientManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * 各任务所依靠的规则：签名、拒绝、网络异常、上传、可选字段和订单类型
 */
public class RulesTest extends ServerTestBase {

    /**
     * ShopServer answers 400 to a wrong sign, so expect's check for 200 proves the sign matched,
     * and has("sign") proves a sign was sent at all.
     */
    @Test
    public void getAndPostAreSignedWithTheUidOfEachCall() throws Exception {
        // 替身只接受 sign = md5(密钥 + timestamp + uid) 的请求
        assertTrue(expect(call(c -> FlowApi.getInstance(context).getCart(c)), "GET", "uid", "42").has("sign"));
        assertTrue(expect(call(c -> FlowApi.getInstance(context).dropGoods("1,2", c)), "POST", "uid", "42", "ids", "1,2").has("sign"));
        // The next call must sign with 43, so neither uid nor sign may be kept from the first
        // call.
        Constants.uid = "43";
        assertTrue(expect(call(c -> FlowApi.getInstance(context).getCart(c)), "GET", "uid", "43").has("timestamp"));
    }

    @Test
    public void refusalAnswers400WithServerText() throws Exception {
        // Type 5 is past the five types 0 to 4 in orderTypesSendTheirActions. ShopServer answers
        // 400 only when "a" is missing or the sign is wrong, and the callback must pass that
        // server text through unchanged.
        Answer answer = call(c -> UserApi.getInstance(context).getOrders(5, 1, c));
        assertEquals(400, answer.code);
        assertEquals(400, new JSONObject(answer.text).getInt("code"));
    }

    @Test
    public void networkFailureAnswers400WithRequestAndToast() throws Exception {
        int port;
        // Binding port 0 picks a free port and closing it again leaves nothing listening there, so
        // the request cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty(OkHttpClientManager.SERVER_PROPERTY, "http://127.0.0.1:" + port);
        Answer answer = call(c -> FlowApi.getInstance(context).checkout(c));
        assertEquals(400, answer.code);
        // On failure the callback text is the request's string form, and it shows the URL already
        // redirected to the dead port.
        assertTrue(answer.text, answer.text.startsWith("Request{method=GET, url=http://127.0.0.1:" + port + "/api.php?"));
        assertEquals("网络异常，请重试", ShadowToast.getTextOfLatestToast());
        // 上传失败时同样回调 400
        assertEquals(400, call(c -> UserApi.getInstance(context).uploadAvatar("/no/such.jpg", c)).code);
    }

    @Test
    public void uploadSkipsUndecodablePhotoAndScalesTheRest() throws Exception {
        // A 1200x900 noise photo with maxSize 500 decodes at sample size 2 to 600x450 and is then
        // scaled to 500x375. "/no/such.jpg" decodes to null, so its slot is skipped and only one
        // file arrives.
        String big = photo(1200, 900);
        Answer answer = call(c -> UserApi.getInstance(context).publishComment(
                Arrays.asList("/no/such.jpg", big), "7", "好", "5", "0", c));
        assertEquals(answer.text, 1, answer.files().length());
        JSONObject file = answer.files().getJSONObject(0);
        assertTrue(file.getInt("size") <= 200 * 1024);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // This reopens the uploaded file by the name ShopServer received, which works because the
        // part name is File.getName and getSmallBitmap wrote the file under java.io.tmpdir.
        BitmapFactory.decodeFile(new File(System.getProperty("java.io.tmpdir"), file.getString("name")).getPath(), bounds);
        // A delta of 1 allows the float-to-int rounding in createScaledBitmap's size.
        assertEquals(500, Math.max(bounds.outWidth, bounds.outHeight), 1);
    }

    @Test
    public void optionalFieldsAreLeftOutWhenEmpty() throws Exception {
        FlowApi flow = FlowApi.getInstance(context);
        // An empty payment must leave the key out entirely rather than send it empty; "3" must
        // include it.
        assertFalse(call(c -> flow.cashier("SN1", "", c)).fields().has("payment"));
        expect(call(c -> flow.cashier("SN1", "3", c)), "GET", "payment", "3");

        // Empty strings and null both count as absent, and need_inv "0" must suppress the three
        // invoice fields even though values are given.
        JSONObject plain = expect(call(c -> flow.submitOrder("", null, "", "", "0", "普通", "公司", "明细", "", c)), "POST", "need_inv", "0");
        for (String key : new String[]{"shipping", "payment", "integral", "bonus", "postscript", "inv_type", "inv_payee", "inv_content"}) {
            assertFalse(key, plain.has(key));
        }
        // With every value filled in and need_inv "1", every optional field, the invoice fields
        // included, must be sent.
        expect(call(c -> flow.submitOrder("1", "2", "100", "5", "1", "普通", "公司", "明细", "快点", c)), "POST",
                "shipping", "1", "payment", "2", "integral", "100", "bonus", "5", "inv_type", "普通", "inv_payee", "公司",
                "inv_content", "明细", "postscript", "快点");

        expect(call(c -> flow.changeNeedInvoice("1", "公司", "明细", "普通", c)), "POST", "inv_payee", "公司", "inv_content", "明细", "inv_type", "普通");
        // need_inv "0" must drop the invoice details here as well.
        assertFalse(call(c -> flow.changeNeedInvoice("0", "公司", "明细", "普通", c)).fields().has("inv_payee"));

        GoodsApi goods = GoodsApi.getInstance(context);
        // A null brand and empty strings, the id among them, must leave only page in the request.
        JSONObject bare = expect(call(c -> goods.searchGoods(1, "", null, "", "", "", "", "", "", c)), "POST", "page", "1");
        for (String key : new String[]{"id", "brand", "filter_attr", "sort", "order", "keywords", "price_max", "price_min"}) {
            assertFalse(key, bare.has(key));
        }
        expect(call(c -> goods.searchGoods(1, "5", "3", "1.2", "price", "DESC", "金", "900", "100", c)), "POST",
                "brand", "3", "filter_attr", "1.2", "sort", "price", "order", "DESC", "price_max", "900", "price_min", "100");

        UserApi user = UserApi.getInstance(context);
        assertFalse(call(c -> user.getRegions("", c)).fields().has("parent_id"));
        expect(call(c -> user.getRegions("1", c)), "GET", "parent_id", "1");
        assertFalse(call(c -> user.actAccount("2", "", "50", c)).fields().has("rec_id"));
        expect(call(c -> user.actAccount("2", "8", "50", c)), "POST", "rec_id", "8", "payment_id", "2", "amount", "50");
        // An empty address_id must be left out so that the address is added new.
        assertFalse(call(c -> user.addAddress("", "", "西湖路1号", "张三", "13800000000", "310000", c)).fields().has("address_id"));
        // The second argument is a raw key=value pair: "from=cart" arrives as the field from with
        // the value cart.
        expect(call(c -> user.addAddress("12", "from=cart", "西湖路1号", "张三", "13800000000", "310000", c)), "POST",
                "address_id", "12", "from", "cart", "address", "西湖路1号", "consignee", "张三", "zipcode", "310000");
    }

    @Test
    public void orderTypesSendTheirActions() throws Exception {
        // The array index is the order type number: 0 is all_orders and 4 is not_comment_order.
        String[] actions = {"all_orders", "not_payed_orders", "not_fahuo_orders", "not_shouhuo_orders", "not_comment_order"};
        for (int type = 0; type < actions.length; type++) {
            // A final copy is needed because the lambda cannot capture the changing loop variable.
            final int t = type;
            expect(call(c -> UserApi.getInstance(context).getOrders(t, 3, c)), "GET", "a", actions[type], "page", "3");
        }
    }
}
