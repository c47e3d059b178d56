/*
 * One callback per request, receiving the reply text and a status code; the tests' Answer
 * implements it.
 */
package com.renrerio.jinshihui.utils;

/**
 * 接口请求结果回调：成功时 code 为 200，失败时为 400
 */
public interface GetResultCallBack {
    void getResult(String result, int code);
}
