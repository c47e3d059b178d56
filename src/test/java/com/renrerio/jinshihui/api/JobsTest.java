/*
 * Drives each user-facing API call through the real API classes against ShopServer. Through
 * expect, each test asserts that the server answered 200, saw the expected HTTP method and
 * received every listed key and value. Upload tests also check the multipart parts with
 * assertFiles. ServerTestBase points the client at ShopServer and sets uid 42 before each test, so
 * the tests set nothing themselves. The last test checks ApiRequest.showJsonMessage with no
 * network call at all.
 */
package com.renrerio.jinshihui.api;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 每个用户任务一个测试（见 JOBS.md），经真实的 API 类发到商城服务器替身
 */
public class JobsTest extends ServerTestBase {

    /**
     * Requires exactly count file parts, all under the same field name and none empty; for
     * example, two photos sent as "file[]" give two entries whose field is "file[]".
     */
    private void assertFiles(Answer answer, String field, int count) throws Exception {
        JSONArray files = answer.files();
        assertEquals(count, files.length());
        for (int i = 0; i < count; i++) {
            assertEquals(field, files.getJSONObject(i).getString("field"));
            assertTrue(files.getJSONObject(i).getInt("size") > 0);
        }
    }

    @Test
    public void signUpPostsPhoneCodeAndPassword() throws Exception {
        // Fields arrive in a JSON object, so the order of the pairs passed to expect does not
        // matter, only that each key has that value. The unsent call below clears the server
        // property, so the request heads for its real host, fails without a network, and reports
        // its own string form, which shows the scheme and host.
        expect(call(c -> HomeApi.getInstance(context).register("secret", "13800000000", "1234", c)),
                "POST", "c", "user", "a", "register", "phone", "13800000000", "code", "1234", "password", "secret");
        // 密码只经 HTTPS 发出
        assertTrue(unsent(c -> HomeApi.getInstance(context).register("secret", "13800000000", "1234", c))
                .startsWith("Request{method=POST, url=https://www.shop.example/api.php?"));
    }

    @Test
    public void appStartGetsVersion() throws Exception {
        // Only c and a are checked; the test does not look at signing fields.
        expect(call(c -> HomeApi.getInstance(context).getVersion(c)), "GET", "c", "index", "a", "version");
    }

    @Test
    public void homeFeedGetsSeckillForUser() throws Exception {
        // uid 42 comes from Constants.uid, which signIn sets before every test.
        expect(call(c -> HomeApi.getInstance(context).getSeckill(c)), "GET", "a", "seckill", "uid", "42");
    }

    @Test
    public void registerShopUploadsPhotoWithFields() throws Exception {
        String path = photo(40, 30);
        // A 40x30 photo already fits any size limit the API applies.
        Answer answer = call(c -> HomeApi.getInstance(context).saveShopInfo(path, "张三", "浙江", "杭州", "金店", c));
        expect(answer, "POST", "a", "save_shopinfo", "uid", "42", "real_name", "张三", "province", "浙江",
                "city", "杭州", "shop_name", "金店");
        assertFiles(answer, "file", 1);
        // The byte count ShopServer saw must equal the source file's length, so this call uploads
        // the photo file's bytes unaltered.
        assertEquals(new File(path).length(), answer.files().getJSONObject(0).getLong("size"));
    }

    @Test
    public void photoOrderUploadsEveryPhoto() throws Exception {
        // Two differently sized photos, both expected under the repeated field name "file[]".
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(photo(40, 30), photo(50, 30)));
        Answer answer = call(c -> HomeApi.getInstance(context).addPhotoOrder(paths, "要两只", c));
        expect(answer, "POST", "a", "add_photo_order", "remarks", "要两只");
        assertFiles(answer, "file[]", 2);
    }

    @Test
    public void searchPostsKeywordsAndPage() throws Exception {
        // The empty-string arguments are not checked here; RulesTest checks that they are left
        // out.
        expect(call(c -> GoodsApi.getInstance(context).searchGoods(2, "5", "", "", "", "", "戒指", "", "", c)),
                "POST", "c", "category", "a", "index", "page", "2", "id", "5", "keywords", "戒指");
    }

    @Test
    public void goodsPageGetsPriceForAttributes() throws Exception {
        // The attribute list travels as one comma-separated value, not as repeated fields.
        expect(call(c -> GoodsApi.getInstance(context).getGoodsPrice("7", "12,15", c)),
                "GET", "c", "goods", "a", "price", "id", "7", "attr", "12,15");
    }

    @Test
    public void addToCartPostsNumberAndAttributes() throws Exception {
        // The add-to-cart request must carry uid as a field as well.
        expect(call(c -> GoodsApi.getInstance(context).addToCart("7", "2", "12", c)),
                "POST", "c", "flow", "a", "add_to_cart", "id", "7", "number", "2", "attr", "12", "uid", "42");
    }

    @Test
    public void cartUpdatePostsGoodsNumberForRow() throws Exception {
        // The first argument is the new quantity and the second is the cart row id.
        expect(call(c -> FlowApi.getInstance(context).updateCart("3", "88", c)),
                "POST", "a", "update_cart", "goods_number", "3", "rec_id", "88");
    }

    @Test
    public void checkoutSelectsShipping() throws Exception {
        expect(call(c -> FlowApi.getInstance(context).selectShipping("2", c)), "GET", "a", "select_shipping", "shipping", "2");
    }

    @Test
    public void payGetsOrderAndPayment() throws Exception {
        // The argument order is payment first, order number second; the pairs below check that
        // each lands in the right field.
        expect(call(c -> FlowApi.getInstance(context).pay("4", "2026121600001", c)),
                "GET", "a", "pay", "order_sn", "2026121600001", "payment", "4");
    }

    @Test
    public void myOrdersTracksOrder() throws Exception {
        expect(call(c -> UserApi.getInstance(context).trackOrder("9", c)), "GET", "a", "order_tracking", "order_id", "9");
    }

    @Test
    public void reviewUploadsPhotoWithRankAndType() throws Exception {
        String path = photo(40, 30);
        Answer answer = call(c -> UserApi.getInstance(context).publishComment(
                Collections.singletonList(path), "7", "很好", "5", "1", c));
        expect(answer, "POST", "a", "publish_comment", "goods_id", "7", "content", "很好", "rank", "5", "post_shuoshuo", "1");
        assertFiles(answer, "file[]", 1);
    }

    @Test
    public void addressDeleteGetsId() throws Exception {
        expect(call(c -> UserApi.getInstance(context).deleteAddress("3", c)), "GET", "a", "del_address", "id", "3");
    }

    @Test
    public void walletWithdrawPostsSurplusType() throws Exception {
        // surplus_type 1 is not an argument, so withdraw must add it itself.
        expect(call(c -> UserApi.getInstance(context).withdraw("提现", "100", c)),
                "POST", "a", "act_account", "surplus_type", "1", "user_note", "提现", "amount", "100");
    }

    @Test
    public void couponAddPostsSerial() throws Exception {
        // The coupon serial is posted as bonus_sn.
        expect(call(c -> UserApi.getInstance(context).addBonus("SN123", c)), "POST", "a", "add_bonus", "bonus_sn", "SN123");
    }

    @Test
    public void profileUploadsAvatar() throws Exception {
        String path = photo(40, 30);
        Answer answer = call(c -> UserApi.getInstance(context).uploadAvatar(path, c));
        // Avatar uploads use the single-file field name "file", unlike the "file[]" of photo
        // orders and reviews.
        expect(answer, "POST", "a", "upload_avatar", "uid", "42");
        assertFiles(answer, "file", 1);
    }

    @Test
    public void favouritesDeleteSendsIds() throws Exception {
        // A single id is still sent under the plural key ids.
        expect(call(c -> UserApi.getInstance(context).deleteCollection("6", c)), "GET", "a", "delete_collection", "ids", "6");
    }

    @Test
    public void serviceRequestPostsContentAndContact() throws Exception {
        expect(call(c -> UserApi.getInstance(context).submitService("坏了", "13800000000", c)),
                "POST", "a", "service", "content", "坏了", "contact", "13800000000");
    }

    @Test
    public void articleCommentGetsArticleAndParent() throws Exception {
        // The content holds a space and an &, and must arrive whole, so the client must
        // percent-encode the &; otherwise ShopServer's split on & would cut the value. The unsent
        // check that follows works like the one in the sign-up test.
        expect(call(c -> DiscoverApi.getInstance(context).postArticleComment("11", "0", "好文 & 好图", c)),
                "GET", "c", "article", "a", "comment", "aid", "11", "parent_id", "0", "content", "好文 & 好图");
        // uid 和签名只经 HTTPS 发出
        assertTrue(unsent(c -> DiscoverApi.getInstance(context).postArticleComment("11", "0", "好", c))
                .startsWith("Request{method=GET, url=https://www.shop.example/api.php?"));
    }

    @Test
    public void shuoshuoUploadsPhotoWithContent() throws Exception {
        String path = photo(40, 30);
        Answer answer = call(c -> DiscoverApi.getInstance(context).publishShuoshuo(Collections.singletonList(path), "今天", c));
        expect(answer, "POST", "a", "publish_shuoshuo", "content", "今天");
        assertFiles(answer, "file[]", 1);
    }

    @Test
    public void serverMessageShowsAsToast() {
        // No request is made; ShadowToast records the toast, and the msg text from the 400 reply
        // must be what it shows.
        ApiRequest.showJsonMessage(context, "{\"code\":400,\"msg\":\"库存不足\"}");
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
    }
}
