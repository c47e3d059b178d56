package com.renrerio.jinshihui.data;

/**
 * 全局常量
 */
public class Constants {
    // 当前登录用户的id，未登录时为空
    public static String uid = "";
}
