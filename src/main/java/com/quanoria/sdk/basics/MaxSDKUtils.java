/*
 * Static helpers for the SDK bridge: they write byte arrays to files under the app's external
 * "Unity" folder, decode bytes into a Bitmap, and convert between Bundle, JSON text and HashMap.
 * The JSON helpers print any JSONException and then return whatever was built, so callers get an
 * empty or partial result instead of an error. generateFailJsonObject builds the {code, msg}
 * object that failure callbacks send.
 */
package com.quanoria.sdk.basics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MaxSDKUtils {

    /**
     * Subfolder name passed to getExternalFilesDir; it is public and not final, so assigning it
     * changes where later paths point.
     */
    public static String DIRECTORY_UNITY = "Unity";

    /**
     * getExternalFilesDir creates the folder when needed; if it returns null, File(null, name)
     * acts like File(name) and gives a bare relative path.
     */
    public static File getFileSavePath(Context context, String fileName) {
        return new File(context.getExternalFilesDir(DIRECTORY_UNITY), fileName);
    }

    public static void writeBytesToFile(File file, byte[] data) throws IOException {
        // An empty directory at this path is removed so a file can take its place; delete leaves a
        // non-empty one, and opening the stream below then throws.
        if (file.isDirectory()) {
            file.delete();
        }
        // createNewFile makes no parent directories, so it throws IOException when the parent is
        // missing.
        if (!file.exists()) {
            file.createNewFile();
        }
        // FileOutputStream without append truncates, so any old contents are replaced.
        OutputStream out = new FileOutputStream(file);
        InputStream in = new ByteArrayInputStream(data);
        try {
            // Copies in 1024-byte chunks: 2500 bytes are written as 1024, 1024 and 452.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * 字节数组 转 bitmap
     */
    public static Bitmap convertByteArrayToBitmap(byte[] bytes) {
        // Returns null for null input, for bytes BitmapFactory cannot decode, and for any
        // Throwable thrown while decoding, such as running out of memory.
        try {
            if (bytes != null) {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String bundleToJson(Bundle result) {
        HashMap<String, Object> map = new HashMap<>();
        if (result != null) {
            // A null Bundle yields "{}"; values keep their types, so an int 5 under "type" becomes
            // {"type":5}.
            for (String key : result.keySet()) {
                map.put(key, result.get(key));
            }
        }
        return new JSONObject(map).toString();
    }

    public static Bundle jsonToBundle(String result) {
        Bundle bundle = new Bundle();
        try {
            JSONObject jsonObj = new JSONObject(result);
            for (Iterator it = jsonObj.keys(); it.hasNext(); ) {
                String key = (String) it.next();
                // Every value is stored as a string: {"a":1,"b":true} gives "1" and "true", and a
                // nested object becomes its JSON text. Text that is not a JSON object leaves the
                // Bundle empty.
                bundle.putString(key, String.valueOf(jsonObj.get(key)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bundle;
    }

    public static HashMap<String, Object> jsonToHashMap(String result) {
        HashMap<String, Object> map = new HashMap<>();
        try {
            JSONObject jsonObj = new JSONObject(result);
            for (Iterator it = jsonObj.keys(); it.hasNext(); ) {
                String key = (String) it.next();
                // Unlike jsonToBundle, values keep JSONObject's types, so nested objects and
                // arrays stay JSONObject and JSONArray.
                map.put(key, jsonObj.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    public static String generateFailJson(int code, String msg) {
        return generateFailJsonObject(code, msg).toString();
    }

    public static JSONObject generateFailJsonObject(int code, String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            // A null msg removes the key, so (-1, null) gives {"code":-1}.
            jsonObject.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
