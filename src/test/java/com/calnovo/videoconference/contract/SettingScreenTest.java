/*
 * Settings-screen tests on a landscape television configuration of 960 by 540 dp at xhdpi. They
 * check the system section against values that follow from that configuration and from stubbed
 * memory figures. They check the network section against the host's own interface. They also check
 * that video settings chosen in dialogs and text fields are saved to local data, applied to the
 * camera, and shown again after the page is left and reopened.
 */
package com.calnovo.videoconference.contract;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import com.calnovo.videoconference.R;
import com.calnovo.videoconference.model.Model;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;

import static com.calnovo.videoconference.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * 960 by 540 dp at xhdpi (2x) is 1920 by 1080 pixels, the resolution the system test expects.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class SettingScreenTest {

    @Test
    public void systemInfoIsShown() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4 GiB and 3L << 29 is 1.5 GiB, so the expected GB strings divide by 1024
        // cubed and keep two decimals.
        memory.totalMem = 4L << 30;
        memory.availMem = 3L << 29;
        // The memory stub is set before launch, so the screen reads these values whenever it
        // builds the page.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        MainActivity a = launch();
        open(a, SETTING);

        assertEquals("1920 * 1080", text(a, R.id.setting_tv_system_screen_resolution));
        // 6.88 follows from the configuration: the 1920 by 1080 diagonal is about 2202.9 px,
        // divided by 320 dpi.
        assertEquals("6.88 inches", text(a, R.id.setting_tv_system_screen_size));
        assertEquals("4.00 GB", text(a, R.id.setting_tv_system_total_memory));
        assertEquals("1.50 GB", text(a, R.id.setting_tv_system_available_memory));
        assertEquals(Build.VERSION.RELEASE, text(a, R.id.setting_tv_system_device_version));
        assertEquals("2.1.1", text(a, R.id.setting_tv_system_app_version));
    }

    @Test
    public void networkInfoIsShown() throws Exception {
        MainActivity a = launch();
        open(a, SETTING);
        String ip = text(a, R.id.setting_tv_network_ip_address);
        // The host's own interface that holds the shown IPv4 address gives the MAC.
        NetworkInterface nic = NetworkInterface.getByInetAddress(InetAddress.getByName(ip));
        // The shown address must be a dotted IPv4 address and not loopback, so it names a real
        // interface of the host.
        assertFalse(InetAddress.getByName(ip).isLoopbackAddress());
        assertTrue(ip.matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
        List<String> mac = new ArrayList<>();
        byte[] hardware = nic.getHardwareAddress();
        // Each hardware byte becomes two uppercase hex digits, joined by colons; an interface with
        // no hardware address expects an empty string.
        for (int i = 0; hardware != null && i < hardware.length; i++) {
            mac.add(String.format("%02X", hardware[i]));
        }
        assertEquals(String.join(":", mac), text(a, R.id.setting_tv_network_mac_address));
    }

    @Test
    public void videoSettingsAreSavedAndShownAgain() throws Exception {
        // Registers one camera with Robolectric's camera shadow, so camera 0 exists for the app to
        // open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        MainActivity a = launch();
        // The device creates the preview surface: MainActivity opens the camera.
        SurfaceView preview = a.findViewById(R.id.main_surface_view_local);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Loops over a copy, so a callback that changes the holder's callback list does not
        // disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
            // The reported surface size is 640 by 480, the resolution the page is then expected to
            // show.
            callback.surfaceChanged(holder, 0, 640, 480);
        }
        open(a, SETTING);
        // Values before any change: encode rate 15 and resolution 640*480.
        assertEquals("15", text(a, R.id.setting_tv_video_encode_rate));
        assertEquals("640*480", text(a, R.id.setting_tv_video_resolution));

        click(a.findViewById(R.id.setting_root_video_encode_rate));
        // Choices are picked by index in the single-choice list: item 4 gives encode rate 25, item
        // 1 decode rate 10, and item 0 resolution 320*240, as the checks below show.
        pick(R.id.common_root_single_choice_item, 4);
        click(a.findViewById(R.id.setting_root_video_decode_rate));
        pick(R.id.common_root_single_choice_item, 1);
        click(a.findViewById(R.id.setting_root_video_resolution));
        pick(R.id.common_root_single_choice_item, 0);
        ((EditText) a.findViewById(R.id.setting_et_video_bit_rate)).setText("."); // not a number yet
        ((EditText) a.findViewById(R.id.setting_et_video_bit_rate)).setText("1.5");
        ((EditText) a.findViewById(R.id.setting_et_video_key_frame)).setText("10");
        click(a.findViewById(R.id.setting_switch_video_fake_frame_rate));

        // Each value is read back from local data, and the resolution from the camera's preview
        // size, before the page is left.
        assertEquals(25, Model.getLocalData().getVideoEncodeRate(a));
        assertEquals(10, Model.getLocalData().getVideoDecodeRate(a));
        assertEquals(320, a.getCamera().getParameters().getPreviewSize().width);
        assertEquals(1.5f, Model.getLocalData().getBitRate(a), 0f);
        assertEquals(10, Model.getLocalData().getKeyFrameInterval(a));
        assertTrue(Model.getLocalData().getFakeFrameRate(a));

        // Back, then idle, leaves the settings page; after reopening, every field must show the
        // stored value.
        a.onBackPressed();
        idle();
        open(a, SETTING);
        assertEquals("25", text(a, R.id.setting_tv_video_encode_rate));
        assertEquals("10", text(a, R.id.setting_tv_video_decode_rate));
        assertEquals("320*240", text(a, R.id.setting_tv_video_resolution));
        assertEquals("1.5", text(a, R.id.setting_et_video_bit_rate));
        assertEquals("10", text(a, R.id.setting_et_video_key_frame));
        assertTrue(((SwitchButton) a.findViewById(R.id.setting_switch_video_fake_frame_rate)).isChecked());
    }
}
