/*
 * Connects a SettingFragment to the views in its layout. The constructor looks up each required
 * view by resource id and stores it in a field on the fragment. It then attaches debounced click
 * listeners to three video rows, which forward to the fragment's handlers. unbind reverses this:
 * it nulls every field the constructor set and detaches the three listeners. It works once per
 * instance, since a second call throws.
 */
package com.calnovo.videoconference.contract.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.kyleduo.switchbutton.SwitchButton;
import com.calnovo.videoconference.R;

/**
 * The fragment holds no field for the three clickable rows, so this class keeps them itself;
 * unbind can only detach their listeners through these references.
 */
public class SettingFragment_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind; a null value is the marker unbind checks to
     * reject a second call.
     */
    private SettingFragment target;

    /**
     * Row views kept only so unbind can clear their click listeners.
     */
    private View settingRootVideoEncodeRate;
    private View settingRootVideoDecodeRate;
    private View settingRootVideoResolution;

    /**
     * source is the root view searched for every id. Each lookup below fails at once with an
     * exception naming the field or method if its id is absent from the layout, so a missing view
     * never appears later as a null field.
     */
    @UiThread
    public SettingFragment_ViewBinding(final SettingFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType also casts to the given class, so an id that names a different
        // widget type fails here rather than at first use.
        target.setting_left_menu_list = Utils.findRequiredViewAsType(source, R.id.setting_left_menu_list, "field 'setting_left_menu_list'", LinearLayout.class);

        target.setting_tv_system_screen_resolution = Utils.findRequiredViewAsType(source, R.id.setting_tv_system_screen_resolution, "field 'setting_tv_system_screen_resolution'", TextView.class);
        target.setting_tv_video_encode_rate = Utils.findRequiredViewAsType(source, R.id.setting_tv_video_encode_rate, "field 'setting_tv_video_encode_rate'", TextView.class);
        target.setting_tv_video_decode_rate = Utils.findRequiredViewAsType(source, R.id.setting_tv_video_decode_rate, "field 'setting_tv_video_decode_rate'", TextView.class);
        target.setting_tv_system_screen_size = Utils.findRequiredViewAsType(source, R.id.setting_tv_system_screen_size, "field 'setting_tv_system_screen_size'", TextView.class);
        target.setting_tv_system_total_memory = Utils.findRequiredViewAsType(source, R.id.setting_tv_system_total_memory, "field 'setting_tv_system_total_memory'", TextView.class);
        target.setting_tv_system_available_memory = Utils.findRequiredViewAsType(source, R.id.setting_tv_system_available_memory, "field 'setting_tv_system_available_memory'", TextView.class);

        target.setting_tv_network_mac_address = Utils.findRequiredViewAsType(source, R.id.setting_tv_network_mac_address, "field 'setting_tv_network_mac_address'", TextView.class);
        target.setting_tv_network_ip_address = Utils.findRequiredViewAsType(source, R.id.setting_tv_network_ip_address, "field 'setting_tv_network_ip_address'", TextView.class);
        target.setting_tv_system_device_version = Utils.findRequiredViewAsType(source, R.id.setting_tv_system_device_version, "field 'setting_tv_system_device_version'", TextView.class);
        target.setting_tv_system_app_version = Utils.findRequiredViewAsType(source, R.id.setting_tv_system_app_version, "field 'setting_tv_system_app_version'", TextView.class);

        // These three sections use findRequiredView with no cast, so any View subclass in the
        // layout is accepted.
        target.setting_root_network = Utils.findRequiredView(source, R.id.setting_root_network, "field 'setting_root_network'");
        target.setting_root_system = Utils.findRequiredView(source, R.id.setting_root_system, "field 'setting_root_system'");
        target.setting_root_video = Utils.findRequiredView(source, R.id.setting_root_video, "field 'setting_root_video'");

        target.setting_tv_video_resolution = Utils.findRequiredViewAsType(source, R.id.setting_tv_video_resolution, "field 'setting_tv_video_resolution'", TextView.class);
        target.setting_et_video_bit_rate = Utils.findRequiredViewAsType(source, R.id.setting_et_video_bit_rate, "field 'setting_et_video_bit_rate'", EditText.class);
        target.setting_et_video_key_frame = Utils.findRequiredViewAsType(source, R.id.setting_et_video_key_frame, "field 'setting_et_video_key_frame'", EditText.class);
        target.setting_switch_video_fake_frame_rate = Utils.findRequiredViewAsType(source, R.id.setting_switch_video_fake_frame_rate, "field 'setting_switch_video_fake_frame_rate'", SwitchButton.class);

        // One local reused for all three rows; each value is copied into its own field before the
        // next lookup overwrites it.
        View view;
        view = Utils.findRequiredView(source, R.id.setting_root_video_encode_rate, "method 'onVideoEncodeRateClick'");
        settingRootVideoEncodeRate = view;
        // DebouncingOnClickListener drops a second click arriving before the first has been handed
        // off, so a quick double tap calls onVideoEncodeRateClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // This uses the constructor's final parameter, not this.target, so the click would
                // still reach the fragment after unbind cleared the field; that is why unbind
                // detaches the listeners.
                target.onVideoEncodeRateClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.setting_root_video_decode_rate, "method 'onVideoDecodeRateClick'");
        settingRootVideoDecodeRate = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onVideoDecodeRateClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.setting_root_video_resolution, "method 'onVideoResolutionClick'");
        settingRootVideoResolution = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onVideoResolutionClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The field is read into a local so it can be checked and cleared before the fragment's
        // fields are nulled.
        SettingFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing this first marks the binding as released, so a repeated unbind throws above
        // instead of nulling fields twice.
        this.target = null;

        target.setting_left_menu_list = null;
        target.setting_tv_system_screen_resolution = null;
        target.setting_tv_video_encode_rate = null;
        target.setting_tv_video_decode_rate = null;
        target.setting_tv_system_screen_size = null;
        target.setting_tv_system_total_memory = null;
        target.setting_tv_system_available_memory = null;

        target.setting_tv_network_mac_address = null;
        target.setting_tv_network_ip_address = null;
        target.setting_tv_system_device_version = null;
        target.setting_tv_system_app_version = null;

        target.setting_root_network = null;
        target.setting_root_system = null;
        target.setting_root_video = null;

        target.setting_tv_video_resolution = null;
        target.setting_et_video_bit_rate = null;
        target.setting_et_video_key_frame = null;
        target.setting_switch_video_fake_frame_rate = null;

        // Each listener holds the fragment, so leaving it on the view would keep the fragment
        // reachable after unbind.
        settingRootVideoEncodeRate.setOnClickListener(null);
        settingRootVideoEncodeRate = null;
        settingRootVideoDecodeRate.setOnClickListener(null);
        settingRootVideoDecodeRate = null;
        settingRootVideoResolution.setOnClickListener(null);
        settingRootVideoResolution = null;
    }
}
