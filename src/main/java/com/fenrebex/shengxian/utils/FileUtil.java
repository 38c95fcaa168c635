/*
 * Writes a bitmap as JPEG at quality 100 into the app's files directory, replacing any file of
 * that name. Write errors are logged under tag WOLF, and try-with-resources closes the stream.
 */
package com.fenrebex.shengxian.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** 文件工具 */
public class FileUtil {

    /** 把图片存成应用目录下的 JPEG 文件，返回文件路径 */
    public static String saveFile(Context context, String fileName, Bitmap bitmap) {
        File file = new File(context.getFilesDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.e("WOLF", "保存图片失败", e);
        }
        return file.getAbsolutePath();
    }
}
