/*
 * Shrinks a photo for upload in two independent steps. decodeBitmapWithSize reads only the bounds,
 * decodes at a power-of-two sample size, and then scales exactly so the longer side fits maxSize.
 * getSmallBitmap lowers JPEG quality in steps of 10 until the bytes fit maxKb and writes them to a
 * temp file. The Bitmap from the first method can be passed straight to the second, which returns
 * null for a null bitmap.
 */
package com.renrerio.jinshihui.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：上传前缩小和压缩图片
 */
public class BitmapUtils {
    /**
     * 解码图片，并缩小到宽高都不超过maxSize
     *
     * @param path
     * @param maxSize
     * @return 无法解码时返回null
     */
    public static Bitmap decodeBitmapWithSize(String path, float maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so a
        // missing or unreadable file is rejected here at no memory cost.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // 先按2的幂缩小解码，节省内存
        options.inSampleSize = 1;
        // Example with a 1200x900 photo and maxSize 500: 1200/2=600 is at least 500, so the sample
        // size becomes 2; 1200/4=300 is below 500, so the loop stops and the decode gives 600x450.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // 再精确缩放到maxSize以内
        float scale = maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        // The decode already fits, so it is returned as is; images are never enlarged.
        if (scale >= 1) {
            return bitmap;
        }
        // Continuing the example, scale = 500/600, which gives 500x375; Math.max keeps a very thin
        // image at least 1 pixel wide or high.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
    }

    /**
     * 把图片压缩成不超过maxKb的JPEG文件，保存在临时目录
     *
     * @param bitmap
     * @param maxKb
     * @return 文件路径，没有图片时返回null
     */
    public static String getSmallBitmap(Bitmap bitmap, int maxKb) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // 超过大小时逐步降低质量
        while (out.size() > maxKb * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        try {
            // The file goes to java.io.tmpdir under a generated "small…jpg" name; RulesTest finds
            // it there by that name.
            File file = File.createTempFile("small", ".jpg");
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(out.toByteArray());
            fos.close();
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
