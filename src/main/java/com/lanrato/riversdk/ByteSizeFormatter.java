package com.lanrato.riversdk;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/** Memory sizes as text, and the small file helpers the SDK's caches use. */
public class ByteSizeFormatter {

    /** Bytes as "1.50 GB", "512.00 MB", "3.00 KB" or "100 B". */
    public static String format(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f %s", value, units[unit]);
    }

    public static String formatTotalMemory(long bytes) {
        return format(bytes);
    }

    public static String formatAvailableMemory(long bytes) {
        return format(bytes);
    }

    /** The cache folder (external first) named dir, created when missing. */
    public static File getCacheDir(Context context, String dir) {
        return TimeUtils2.getCacheDirectory(context, dir);
    }

    /** The app's private files folder named dir, created when missing. */
    public static File getStorageDir(Context context, String dir) {
        return TimeUtils2.getInternalDirectory(context, dir);
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /** The file's text (UTF-8), or "" when it cannot be read. */
    public static String readFile(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** Writes the text (UTF-8) over the file, creating its folder; false on failure. */
    public static boolean writeFile(String path, String data) {
        if (path == null || data == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
