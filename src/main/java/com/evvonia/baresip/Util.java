package com.evvonia.baresip;

import android.content.Context;

import com.evvonia.SipManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Places the SIP stack's configuration in internal storage, where Jni.init reads it.
 */
public class Util {
    private static final String SIP_DIR = "sip";
    /**
     * Asset files copied into the SIP folder under the same names.
     */
    private static final String[] SIP_ASSETS = {"config"};

    /**
     * Copies each SIP asset into {@link #getSipConfigPath} unless it is there already, so a
     * stored configuration is kept across starts. The callback is not used here.
     */
    public static void ensureSipAssets(Context context, JniCallback callback) {
        File dir = new File(getSipConfigPath(context));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            SipManager.loge("can not create " + dir);
            return;
        }
        for (String name : SIP_ASSETS) {
            File file = new File(dir, name);
            if (file.exists()) {
                continue;
            }
            try (InputStream in = context.getAssets().open(name);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            } catch (IOException e) {
                SipManager.loge("can not copy sip asset " + name, e);
            }
        }
    }

    /**
     * The folder that holds the SIP configuration: {@code <filesDir>/sip}.
     */
    public static String getSipConfigPath(Context context) {
        return new File(context.getFilesDir(), SIP_DIR).getAbsolutePath();
    }
}
