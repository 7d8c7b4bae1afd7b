package com.galrovel.emeiwei.base.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small text files of the app, in its external files directory (its internal one when there is
 * no external storage).
 */
public class SDcardUtil {

    private static File getFile(Context context, String fileName) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(dir, fileName);
    }

    /**
     * Writes content (UTF-8) to fileName, replacing it. Returns false when it could not be written.
     */
    public static boolean saveFile(Context context, String fileName, String content) {
        if (content == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(getFile(context, fileName));
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            LogControl.showD("saveFile " + fileName + ": " + e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The text saveFile wrote, or null when there is none.
     */
    public static String readFile(Context context, String fileName) {
        File file = getFile(context, fileName);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            LogControl.showD("readFile " + fileName + ": " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
