/*
 * Boots the app through the Device base class with a temporary data folder, the way the start
 * command does, and then checks the first screen. The device is stepped until MainActivity is on
 * top and holds a camera. After that the test checks the granted camera permission, the three menu
 * titles in order, focus on the first item, a visible non-empty SIP status and the camera itself.
 */
package com.calnovo.videoconference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnovo.videoconference.contract.MainActivity;

import host.device.Device;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The start command's setup (the device stand-in) opens the main screen, after the permission
 * request has been answered: three menu items, the SIP status text, the camera preview.
 */
public class StartTest extends Device {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @Test
    public void startOpensTheMainScreen() throws Exception {
        start(data.getRoot());
        // At most 100 rounds of run(100), stopping early once both conditions hold; if they never
        // do, the cast below fails.
        for (int i = 0; i < 100 && !(topActivity() instanceof MainActivity && ((MainActivity) topActivity()).getCamera() != null); i++) {
            run(100);
        }
        MainActivity main = (MainActivity) topActivity();
        assertEquals(PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(Manifest.permission.CAMERA));
        ViewGroup menu = main.findViewById(R.id.main_root_menu_button);
        int[] titles = {R.string.main_menu_account_title, R.string.main_menu_dial_title, R.string.main_menu_setting_title};
        // Exactly three menu children, so a new item makes this fail until the titles array lists
        // it.
        assertEquals(titles.length, menu.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            TextView title = menu.getChildAt(i).findViewById(R.id.main_tv_menu_button_item_text);
            assertEquals(main.getString(titles[i]), title.getText().toString());
        }
        // The first item's clickable view must hold the window's focus at start.
        assertEquals(menu.getChildAt(0).findViewById(R.id.main_root_menu_button_item), main.getWindow().getCurrentFocus());
        TextView status = main.findViewById(R.id.main_tv_sip_server_status);
        assertTrue(status.isShown() && status.getText().length() > 0);
        assertNotNull(main.getCamera());
    }
}
