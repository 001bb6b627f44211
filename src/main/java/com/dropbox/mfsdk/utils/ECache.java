/*
 * Keeps Serializable values across app starts with Java serialization, one file per key under
 * files/ECache. Reads give null when the file is missing, cannot be read or holds the wrong type,
 * and write errors are only logged.
 */
package com.dropbox.mfsdk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 设备上的键值缓存: one file a key in the app's files folder, kept across starts.
 */
public class ECache {
    private final File dir;

    private ECache(File dir) {
        this.dir = dir;
        // Every get() builds a new instance and creates the folder if needed, so put can open its
        // file at once.
        dir.mkdirs();
    }

    public static ECache get(Context context) {
        return new ECache(new File(context.getFilesDir(), "ECache"));
    }

    public void put(String key, Serializable value) {
        // Overwrites any earlier value for the key; the key is used as the file name as given.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            SDKLogger.e("ECache", e.getMessage());
        }
    }

    public String getAsString(String key) {
        Object value = getAsObject(key);
        // A stored value that is not a String reads as null here.
        return value instanceof String ? (String) value : null;
    }

    public Object getAsObject(String key) {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            SDKLogger.e("ECache", e.getMessage());
            return null;
        }
    }
}
