/*
 * Returns wall-clock milliseconds since the epoch, straight from System.currentTimeMillis.
 */
package com.renrerio.jinshihui.utils;

/**
 * 日期时间工具
 */
public class DateUtil {
    /**
     * 获取当前时间的毫秒数
     */
    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
