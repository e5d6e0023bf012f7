/*
 * A settings screen whose left menu has three entries: system, network and video. When an entry
 * gains focus, its panel is shown and the other two are hidden. initView fills every panel once
 * from SettingPresenter, which supplies device and network facts and stores the video settings.
 * Video settings save back through the presenter as they change: the text fields on each edit, the
 * switch on each toggle, and the encode rate, decode rate and resolution rows through
 * single-choice dialogs. The camera comes from the host MainActivity, which is also told to
 * refresh the camera after a new resolution is chosen.
 */
package com.calnovo.videoconference.contract.setting;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.kyleduo.switchbutton.SwitchButton;
import com.calnovo.videoconference.R;
import com.calnovo.videoconference.common.utils.UIUtils;
import com.calnovo.videoconference.contract.MainActivity;
import com.calnovo.videoconference.mvp.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class SettingFragment extends BaseFragment<SettingPresenter> {

    /**
     * The container that UIUtils.showLeftMenu fills with the menu entries.
     */
    @BindView(R.id.setting_left_menu_list)
    LinearLayout setting_left_menu_list;

    // system menu options
    @BindView(R.id.setting_root_system)
    View setting_root_system;
    @BindView(R.id.setting_tv_system_screen_resolution)
    TextView setting_tv_system_screen_resolution;
    @BindView(R.id.setting_tv_system_screen_size)
    TextView setting_tv_system_screen_size;
    @BindView(R.id.setting_tv_system_total_memory)
    TextView setting_tv_system_total_memory;
    @BindView(R.id.setting_tv_system_available_memory)
    TextView setting_tv_system_available_memory;
    @BindView(R.id.setting_tv_system_device_version)
    TextView setting_tv_system_device_version;
    @BindView(R.id.setting_tv_system_app_version)
    TextView setting_tv_system_app_version;

    // network menu options
    @BindView(R.id.setting_root_network)
    View setting_root_network;
    @BindView(R.id.setting_tv_network_mac_address)
    TextView setting_tv_network_mac_address;
    @BindView(R.id.setting_tv_network_ip_address)
    TextView setting_tv_network_ip_address;

    // video menu options
    @BindView(R.id.setting_root_video)
    View setting_root_video;
    @BindView(R.id.setting_tv_video_encode_rate)
    TextView setting_tv_video_encode_rate;
    @BindView(R.id.setting_tv_video_decode_rate)
    TextView setting_tv_video_decode_rate;
    @BindView(R.id.setting_tv_video_resolution)
    TextView setting_tv_video_resolution;
    @BindView(R.id.setting_et_video_bit_rate)
    EditText setting_et_video_bit_rate;
    @BindView(R.id.setting_et_video_key_frame)
    EditText setting_et_video_key_frame;
    @BindView(R.id.setting_switch_video_fake_frame_rate)
    SwitchButton setting_switch_video_fake_frame_rate;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void initView() {
        // The menu is built before the panels are filled; its focus callbacks switch which of the
        // three panel roots is visible.
        initLeftMenuOptions();
        initSystemData();
        initNetworkData();
        initVideoData();
    }

    /**
     * The order of the items added here is the order of the menu, and each listener maps one entry
     * to one focus method.
     */
    private void initLeftMenuOptions() {
        ArrayList<UIUtils.MenuOptionsItem> menuOptionsItems = new ArrayList<>();
        menuOptionsItems.add(new UIUtils.MenuOptionsItem(
                getString(R.string.setting_options_system),
                new UIUtils.MenuOptionsItemFocusedListener() {
                    @Override
                    public void onFocused() {
                        focusSystemMenu();
                    }
                }));
        menuOptionsItems.add(new UIUtils.MenuOptionsItem(
                getString(R.string.setting_options_network),
                new UIUtils.MenuOptionsItemFocusedListener() {
                    @Override
                    public void onFocused() {
                        focusNetworkMenu();
                    }
                }));
        menuOptionsItems.add(new UIUtils.MenuOptionsItem(
                getString(R.string.setting_options_video),
                new UIUtils.MenuOptionsItemFocusedListener() {
                    @Override
                    public void onFocused() {
                        focusVideoMenu();
                    }
                }));
        UIUtils.showLeftMenu(menuOptionsItems, setting_left_menu_list, getActivity());
    }

    // 获取分辨率、尺寸、内存、设备版本数据
    private void initSystemData() {
        // Each value is read once, when the view is set up; nothing here refreshes it later.
        setting_tv_system_screen_resolution.setText(mPresenter.getScreenResolution());
        setting_tv_system_screen_size.setText(mPresenter.getScreenSize());
        setting_tv_system_total_memory.setText(mPresenter.getSystemTotalMem());
        setting_tv_system_available_memory.setText(mPresenter.getSystemAvailableMem());
        setting_tv_system_device_version.setText(mPresenter.getDeviceVersion());
        setting_tv_system_app_version.setText(mPresenter.getAppVersion());
    }

    // 显示mac地址和ip地址
    private void initNetworkData() {
        setting_tv_network_mac_address.setText(mPresenter.getMacAddress());
        setting_tv_network_ip_address.setText(mPresenter.getIpAddress());
    }

    // 读取视频信息
    private void initVideoData() {
        // The rates are stored as ints and shown as plain numbers.
        setting_tv_video_encode_rate.setText(String.valueOf(mPresenter.getVideoEncodeRate()));
        setting_tv_video_decode_rate.setText(String.valueOf(mPresenter.getVideoDecodeRate()));
        Camera camera = ((MainActivity) getActivity()).getCamera();
        // Without a camera from the activity, the resolution text keeps whatever the layout gave
        // it.
        if (camera != null) {
            // Shown as width*height, the same form the resolution dialog uses to match and save
            // sizes.
            String strResolution = camera.getParameters().getPreviewSize().width
                    + "*" + camera.getParameters().getPreviewSize().height;
            setting_tv_video_resolution.setText(strResolution);
        }
        // The field is filled before the watcher is attached, so loading the stored value does not
        // save it back.
        setting_et_video_bit_rate.setText(String.valueOf(mPresenter.getVideoBitRate()));
        // 比特率输入变化时自动保存
        setting_et_video_bit_rate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saves on each edit, so typing "512" saves 5, 51 and then 512. Clearing the field,
                // or a partial number such as ".", leaves the last saved value in place.
                if (!s.toString().isEmpty()) {
                    try {
                        mPresenter.saveVideoBitRate(Float.parseFloat(s.toString()));
                    } catch (NumberFormatException e) {
                        // Not a number yet: nothing is saved.
                    }
                }
            }
        });

        // This value is also set before its watcher is attached, so it does not trigger a save.
        setting_et_video_key_frame.setText(String.valueOf(mPresenter.getVideoKeyFrameInterval()));
        // 关键帧间隔输入变化时自动保存
        setting_et_video_key_frame.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field saves nothing, so clearing it keeps the last stored interval; any
                // other edit parses and saves the whole text.
                if (!s.toString().isEmpty()) {
                    mPresenter.saveVideoKeyFrameInterval(Integer.parseInt(s.toString()));
                }
            }
        });

        // Set before the listener is attached, so the initial state is not saved again.
        setting_switch_video_fake_frame_rate.setChecked(mPresenter.getFakeFrameRate());
        setting_switch_video_fake_frame_rate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The presenter receives the switch's new state: true when on, false when off.
                if (isChecked) {
                    mPresenter.saveFakeFrameRate(true);
                } else {
                    mPresenter.saveFakeFrameRate(false);
                }
            }
        });


    }

    /**
     * Each of the three focus methods leaves exactly one panel visible and sets the others to
     * GONE, so hidden panels take no layout space.
     */
    private void focusSystemMenu() {
        setting_root_system.setVisibility(View.VISIBLE);
        setting_root_network.setVisibility(View.GONE);
        setting_root_video.setVisibility(View.GONE);
    }

    private void focusNetworkMenu() {
        setting_root_system.setVisibility(View.GONE);
        setting_root_network.setVisibility(View.VISIBLE);
        setting_root_video.setVisibility(View.GONE);
    }

    private void focusVideoMenu() {
        setting_root_system.setVisibility(View.GONE);
        setting_root_network.setVisibility(View.GONE);
        setting_root_video.setVisibility(View.VISIBLE);
    }

    /**
     * Offers the presenter's list of rates with the current one preselected. If the current rate
     * is not in the list, the first entry is preselected. With rates 15, 25 and 30 and a current
     * rate of 25, checkedItem is 1.
     */
    @OnClick(R.id.setting_root_video_encode_rate)
    public void onVideoEncodeRateClick() {
        int[] originEncodeRateArray = mPresenter.getVideoRateArray();
        int originEncodeRate = mPresenter.getVideoEncodeRate();
        int checkedItem = 0;
        String[] encodeRateStringArray = new String[originEncodeRateArray.length];
        for (int i = 0; i < originEncodeRateArray.length; i++) {
            encodeRateStringArray[i] = String.valueOf(originEncodeRateArray[i]);
            // 默认选中当前设置值
            if (originEncodeRateArray[i] == originEncodeRate) {
                checkedItem = i;
            }
        }
        UIUtils.showSingleChoiceFocusedDialog(getContext(),
                getString(R.string.setting_video_encode_rate),
                encodeRateStringArray,
                checkedItem,
                new UIUtils.OnSingleChoiceFocusedListener() {
                    // which indexes the same array the labels came from, so the saved value and
                    // the shown text both match the picked label.
                    @Override
                    public void onClick(int which) {
                        // 设置mPresenter中的值
                        mPresenter.saveVideoEncodeRate(originEncodeRateArray[which]);
                        // 设置视频编码率部分记录显示
                        setting_tv_video_encode_rate.setText(String.valueOf(originEncodeRateArray[which]));
                    }
                });
    }

    /**
     * Follows the same flow as the encode rate dialog, using the same rate list but the stored
     * decode rate and its own save method.
     */
    @OnClick(R.id.setting_root_video_decode_rate)
    public void onVideoDecodeRateClick() {
        int[] originDecodeRateArray = mPresenter.getVideoRateArray();
        int originDecodeRate = mPresenter.getVideoDecodeRate();
        int checkedItem = 0;
        String[] decodeRateStringArray = new String[originDecodeRateArray.length];
        for (int i = 0; i < originDecodeRateArray.length; i++) {
            decodeRateStringArray[i] = String.valueOf(originDecodeRateArray[i]);
            // 默认选中当前设置值
            if (originDecodeRateArray[i] == originDecodeRate) {
                checkedItem = i;
            }
        }
        UIUtils.showSingleChoiceFocusedDialog(getContext(),
                getString(R.string.setting_video_decode_rate),
                decodeRateStringArray,
                checkedItem,
                new UIUtils.OnSingleChoiceFocusedListener() {
                    @Override
                    public void onClick(int which) {
                        // 设置mPresenter中的值
                        mPresenter.saveVideoDecodeRate(originDecodeRateArray[which]);
                        // 设置视频解码率部分记录显示
                        setting_tv_video_decode_rate.setText(String.valueOf(originDecodeRateArray[which]));
                    }
                });
    }

    /**
     * Does nothing without a camera. Otherwise it lists the camera's supported preview sizes as
     * width*height strings and preselects the current preview size.
     */
    @OnClick(R.id.setting_root_video_resolution)
    public void onVideoResolutionClick() {
        Camera camera = ((MainActivity) getActivity()).getCamera();
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            // 获取摄像头支持的PreviewSize列表
            final List<Camera.Size> resolutionList = params.getSupportedPreviewSizes();
            ArrayList<String> resolutionNameList = new ArrayList<>();
            for (int i = 0; i < resolutionList.size(); i++) {
                resolutionNameList.add(resolutionList.get(i).width + "*" + resolutionList.get(i).height);
            }
            String cameraResolution = params.getPreviewSize().width + "*" + params.getPreviewSize().height;
            // indexOf compares whole strings, so the current size matches only an entry built in
            // the same width*height form.
            int checkedItem = resolutionNameList.indexOf(cameraResolution);
            // If the current preview size is not among the supported ones, only an error is logged
            // and no dialog appears.
            if (checkedItem == -1) {
                Log.e("qzw", "[SettingsFragment]onVideoResolutionClick camera solution error");
                return;
            }

            UIUtils.showSingleChoiceFocusedDialog(getActivity(),
                    getString(R.string.setting_video_resolution),
                    resolutionNameList.toArray(new String[0]),
                    checkedItem,
                    new UIUtils.OnSingleChoiceFocusedListener() {
                        // The chosen string is saved first, then MainActivity refreshes the
                        // camera, and then the label is updated to the same string.
                        @Override
                        public void onClick(int which) {
                            // 设置mPresenter中的值
                            mPresenter.saveCameraResolution(resolutionNameList.get(which));
                            // 刷新摄像头参数
                            ((MainActivity) getActivity()).refreshCameraResolution();
                            // 设置视频分辨率部分记录显示
                            setting_tv_video_resolution.setText(resolutionNameList.get(which));
                        }
                    });
        }

    }

}
