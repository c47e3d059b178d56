/*
 * 商城服务器 api.php 的简单替身（stand-in），不是商城本身：本机上没有商城服务器，
 * 测试和示例在同一 JVM 中启动它，并把 jinshihui.server 指向它的地址。
 * 它收集查询串、表单或 multipart 请求体中的字段和文件，检查 "a" 与签名，
 * 然后把收到的内容原样写进回答。
 */
package com.renrerio.jinshihui.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer {
    // 与 ApiRequest 签名所用的密钥相同
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";

    private final HttpServer server;

    /**
     * 在 127.0.0.1 的给定端口上启动，0 表示任选一个空闲端口
     */
    public ShopServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api.php", this::handle);
        server.start();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        try {
            answer = answer(exchange).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private JSONObject answer(HttpExchange exchange) throws Exception {
        JSONObject fields = new JSONObject();
        JSONArray files = new JSONArray();
        readForm(exchange.getRequestURI().getRawQuery(), fields);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            readMultipart(body, type.substring(type.indexOf("boundary=") + 9), fields, files);
        } else {
            readForm(new String(body, StandardCharsets.UTF_8), fields);
        }

        JSONObject answer = new JSONObject();
        if (!fields.has("a")) {
            return answer.put("code", 400).put("msg", "缺少参数a");
        }
        if (fields.has("sign") && !fields.getString("sign").equals(
                md5(SIGN_KEY + fields.optString("timestamp") + fields.optString("uid")))) {
            return answer.put("code", 400).put("msg", "签名错误");
        }
        JSONObject data = new JSONObject().put("method", exchange.getRequestMethod())
                .put("fields", fields).put("files", files);
        return answer.put("code", 200).put("msg", "ok").put("data", data);
    }

    private static void readForm(String form, JSONObject fields) throws JSONException {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
    }

    private static void readMultipart(byte[] body, String boundary, JSONObject fields, JSONArray files) throws JSONException {
        // ISO-8859-1 一个字节对应一个字符，文件长度不变
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            // 去掉分段末尾的换行
            String content = part.substring(split + 4, part.length() - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName == null) {
                fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                files.put(new JSONObject().put("field", name).put("name", fileName).put("size", content.length()));
            }
        }
    }

    private static String attribute(String headers, String key) {
        Matcher matcher = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
