/*
 * Checks four dangerous permissions. needRequestPermission asks whether any of them is not granted
 * and, if so, replaces the calling activity with this one. onCreate then asks for only the
 * permissions still missing, and any answer to that request hands control back to MainActivity. No
 * state is kept here: getMissingPermissions reads the system's grant record fresh on every call,
 * so a permission granted in the meantime drops out of the next check.
 */
package com.calnovo.videoconference.common.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.calnovo.videoconference.contract.MainActivity;

import java.util.ArrayList;

/**
 * Asks for the dangerous permissions the manifest declares, then starts MainActivity again.
 */
public class PermissionActivity extends AppCompatActivity {
    /**
     * Lets onRequestPermissionsResult tell this screen's own request apart from any other answer
     * delivered to it.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 1;
    /**
     * Both the check and the request go through this array, so an entry added here is checked and
     * requested alike.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * When any permission is missing, starts PermissionActivity, finishes the caller and returns
     * true; the caller then stops its own setup.
     */
    public static boolean needRequestPermission(Activity activity) {
        // An empty result means all four are granted, and the caller carries on with no screen
        // change.
        if (getMissingPermissions(activity).length == 0) {
            return false;
        }
        activity.startActivity(new Intent(activity, PermissionActivity.class));
        // The caller is finished, so the permission screen replaces it rather than sitting on top
        // of it in the back stack.
        activity.finish();
        return true;
    }

    private static String[] getMissingPermissions(Activity activity) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            // Any state other than PERMISSION_GRANTED counts as missing.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is worked out again here rather than passed in the intent, so permissions
        // granted since the caller's check are left out of the request.
        ActivityCompat.requestPermissions(this, getMissingPermissions(this), REQUEST_CODE_PERMISSIONS);
    }

    /**
     * Whatever the answer, MainActivity starts again and checks once more.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers with another request code only reach the superclass and leave this screen open.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
