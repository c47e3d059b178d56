/*
 * Base for the API tests. One ShopServer per test class is started on a free port in startServer
 * and stopped in stopServer. Before each test, signIn points OkHttpClientManager's server property
 * at it, resets Constants.uid to 42 and makes undecodable images give null. call runs a request
 * and idles the Robolectric main looper until the Answer is filled or 10 s pass, because every
 * callback is posted there. expect, fields and files read the server's echo under data.
 */
package com.renrerio.jinshihui.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.renrerio.jinshihui.data.Constants;
import com.renrerio.jinshihui.stubs.ShopServer;
import com.renrerio.jinshihui.utils.GetResultCallBack;
import com.renrerio.jinshihui.utils.OkHttpClientManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * 测试基类：在本 JVM 中启动商城服务器替身，把客户端指向它，并等待回调
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    /**
     * Static, so all tests of one class share a single server and port.
     */
    static ShopServer server;
    Context context;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ShopServer(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Clearing the property stops later test classes from sending to a server that has been
        // shut down.
        System.clearProperty(OkHttpClientManager.SERVER_PROPERTY);
    }

    @Before
    public void signIn() {
        // Set again before every test because unsent and the network-failure test change it.
        System.setProperty(OkHttpClientManager.SERVER_PROPERTY, server.address());
        context = RuntimeEnvironment.getApplication();
        Constants.uid = "42";
        // 像 Android 一样，无法解码的文件得到 null，而不是假图片
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    /**
     * 发出一次调用，等回调到达后返回结果
     */
    static Answer call(Consumer<GetResultCallBack> request) throws InterruptedException {
        Answer answer = new Answer();
        request.accept(answer);
        // If 10 s pass, text stays null and code stays 0, so a following expect fails on the code
        // check.
        long end = System.currentTimeMillis() + 10000;
        while (answer.text == null && System.currentTimeMillis() < end) {
            // Runs the Runnables OkHttpClientManager posted to the main looper; without this the
            // callback never fires and every call times out.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return answer;
    }

    /**
     * 不指向替身发出一次调用：此处没有网络，调用失败，返回回调中的请求
     */
    static String unsent(Consumer<GetResultCallBack> request) throws InterruptedException {
        // The property stays cleared for the rest of the test until signIn sets it again, so any
        // later call in the same test also misses ShopServer.
        System.clearProperty(OkHttpClientManager.SERVER_PROPERTY);
        return call(request).text;
    }

    /**
     * 断言服务器接受了请求，方法相同，且收到了给出的字段（键、值交替）
     */
    static JSONObject expect(Answer answer, String method, String... fields) throws Exception {
        // Passing answer.text as the message shows the server's reply when the code is not 200.
        assertEquals(answer.text, 200, answer.code);
        assertEquals(method, answer.data().getString("method"));
        // Arguments alternate key, value; values are compared as strings, so numbers must be given
        // as text such as "2".
        for (int i = 0; i < fields.length; i += 2) {
            assertEquals(fields[i], fields[i + 1], answer.fields().getString(fields[i]));
        }
        return answer.fields();
    }

    /**
     * 写一张带噪点的 JPEG 图片，返回路径
     */
    static String photo(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Seeding with the width makes photos of equal width identical across runs, and random
        // noise resists JPEG compression, so large photos really do need shrinking.
        Random random = new Random(width);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            }
        }
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getPath();
    }

    static class Answer implements GetResultCallBack {
        /**
         * Stays null until the callback runs; call polls on this field.
         */
        String text;
        int code;

        @Override
        public void getResult(String result, int code) {
            this.text = result;
            this.code = code;
        }

        /**
         * Throws for a refusal reply, which carries code and msg but no data.
         */
        JSONObject data() throws Exception {
            return new JSONObject(text).getJSONObject("data");
        }

        JSONObject fields() throws Exception {
            return data().getJSONObject("fields");
        }

        JSONArray files() throws Exception {
            return data().getJSONArray("files");
        }
    }
}
