/*
 * Keeps one in-memory HashMap mirrored to a single serialized file in the app's files directory.
 * load fills the map from the file the first time put or get runs. put then rewrites the whole
 * file with Java object serialization. One instance per process, built with double-checked
 * locking, holds the map, and put and get are synchronized on it.
 */
package com.calnovo.videoconference.common.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * Key-value store kept in one file of the app's internal storage, so values survive restarts.
 * The whole map is read on first use and written again on every put.
 */
public class InternalFileSaveUtil {
    private static final String FILE_NAME = "internal_file_save";
    /**
     * The field is volatile so the unsynchronized first check in getInstance never sees a
     * half-built instance.
     */
    private static volatile InternalFileSaveUtil mInstance;

    private final File mFile;
    /**
     * Null until the first load; after that it is the only copy callers see and is never read from
     * the file again.
     */
    private HashMap<String, Serializable> mMap;

    private InternalFileSaveUtil(Context context) {
        mFile = new File(context.getFilesDir(), FILE_NAME);
    }

    public static InternalFileSaveUtil getInstance(Context context) {
        if (mInstance == null) {
            synchronized (InternalFileSaveUtil.class) {
                if (mInstance == null) {
                    // Only the files-directory path is kept from the context, and it is taken from
                    // the application context.
                    mInstance = new InternalFileSaveUtil(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    public synchronized void put(String key, Serializable value) {
        // The value goes into memory first, so get returns it even when the write below fails.
        load().put(key, value);
        // The file is truncated and rewritten with the whole map. A value that holds a
        // non-serializable object makes writeObject throw NotSerializableException, an
        // IOException, which is only logged here.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(mFile))) {
            out.writeObject(mMap);
        } catch (IOException e) {
            Log.e("qzw", "[InternalFileSaveUtil]put " + key, e);
        }
    }

    /**
     * Returns null when the key was never put.
     */
    public synchronized Object get(String key) {
        return load().get(key);
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, Serializable> load() {
        if (mMap == null) {
            // Starts empty, so a missing or unreadable file gives an empty store instead of null.
            // After a read failure, the next put overwrites the file with only what was put since.
            mMap = new HashMap<>();
            if (mFile.exists()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(mFile))) {
                    // The cast is unchecked: whatever map the file holds is taken as it is.
                    mMap = (HashMap<String, Serializable>) in.readObject();
                } catch (IOException | ClassNotFoundException e) {
                    Log.e("qzw", "[InternalFileSaveUtil]load", e);
                }
            }
        }
        return mMap;
    }
}
