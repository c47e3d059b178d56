/*
 * Prints results instead of checking them: it makes five calls through the real API classes
 * against ShopServer (login, search, cart, all orders and a photo post) and prints each callback's
 * code and reply text. Nothing is asserted, and a call that times out prints code 0 and null.
 */
package com.renrerio.jinshihui.api;

import com.renrerio.jinshihui.data.Constants;

import org.junit.Test;

import java.util.Collections;

/**
 * 示例：启动商城服务器替身（基类把 jinshihui.server 指向它），经真实的 API 类发出几次调用，
 * 打印每次回调的 code 和回答。运行：mvn -B test -Dtest=ApiExample
 */
public class ApiExample extends ServerTestBase {

    @Test
    public void run() throws Exception {
        Constants.uid = "42";
        print("登录", call(c -> HomeApi.getInstance(context).login("zhangsan", "secret", c)));
        print("搜索商品", call(c -> GoodsApi.getInstance(context).searchGoods(1, "", "", "", "", "", "戒指", "", "", c)));
        print("购物车", call(c -> FlowApi.getInstance(context).getCart(c)));
        print("全部订单", call(c -> UserApi.getInstance(context).getOrders(0, 1, c)));
        // Writes an 80x60 noise JPEG to a temp file for the photo post.
        String path = photo(80, 60);
        print("发布说说", call(c -> DiscoverApi.getInstance(context).publishShuoshuo(Collections.singletonList(path), "新戒指", c)));
    }

    private static void print(String name, Answer answer) {
        System.out.println(name + " " + answer.code + " " + answer.text);
    }
}
