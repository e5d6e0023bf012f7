/*
 * Supplies the settings screen with device facts and stored video options. Memory, display and OS
 * version come from Android services reached through the fragment's activity. IP and MAC come from
 * java.net interface enumeration, and both share getLocalInetAddress's choice of the first
 * non-loopback IPv4 address. Video options are reads and writes passed on to Model.getLocalData().
 * Most methods dereference mView.getActivity(), so they need the fragment to be attached.
 */
package com.calnovo.videoconference.contract.setting;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;

import com.calnovo.videoconference.R;
import com.calnovo.videoconference.common.utils.FileSizeUtil;
import com.calnovo.videoconference.model.Model;
import com.calnovo.videoconference.mvp.BasePresenter;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.util.Enumeration;

class SettingPresenter extends BasePresenter<SettingFragment> {

    SettingPresenter(SettingFragment settingFragment) {
        super(settingFragment);
    }

    /**
     * Holds no subscriptions; every value is pulled on demand by the fragment.
     */
    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    //系统内存
    public String getSystemTotalMem() {
        // totalMem is a byte count. The " GB" suffix is appended here, not produced by
        // FormatFileSize.
        ActivityManager manager = (ActivityManager) mView.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memInfo);
        return FileSizeUtil.FormatFileSize(memInfo.totalMem, 4) + " GB";
    }

    public String getSystemAvailableMem() {
        // availMem is a snapshot taken at call time, so calling again can give a different figure.
        ActivityManager manager = (ActivityManager) mView.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memInfo);
        return FileSizeUtil.FormatFileSize(memInfo.availMem, 4) + " GB";
    }

    //分辨率
    public String getScreenResolution() {
        // getMetrics reports the app's usable area, which can exclude system bars, while
        // getScreenSize below uses getRealSize. For example, this gives "1920 * 1080".
        DisplayMetrics metrics = new DisplayMetrics();
        mView.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels + " * " + metrics.heightPixels;
    }

    //屏幕尺寸（英寸）
    public String getScreenSize() {
        Point point = new Point();
        mView.getActivity().getWindowManager().getDefaultDisplay().getRealSize(point);
        DisplayMetrics dm = mView.getActivity().getResources().getDisplayMetrics();
        // point.x / dm.xdpi is int divided by float, so the result is a fractional number of
        // inches. With 1920x1080 at 160 dpi on both axes: 12² + 6.75² = 189.5625, and the square
        // root is about 13.768, which becomes "13.77".
        double x = Math.pow(point.x / dm.xdpi, 2);
        double y = Math.pow(point.y / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        // The "0.00" pattern always gives exactly two decimals.
        DecimalFormat df = new DecimalFormat("0.00");
        String vScreenSize = df.format(screenInches);

        return vScreenSize + " " + mView.getActivity().getString(R.string.inch);
    }

    //Android版本
    public String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns "" when no suitable local address exists, and null if anything in the lookup throws.
     */
    public String getMacAddress() {
        String macAddress;
        try {
            InetAddress localInetAddress = getLocalInetAddress();
            if (localInetAddress == null)
                return "";
            byte[] addr = NetworkInterface.getByInetAddress(localInetAddress).getHardwareAddress();
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < addr.length; i++) {
                if (i != 0) {
                    buf.append(':');
                }
                // The & 0xFF mask turns signed bytes such as -1 into 0..255 before hex conversion,
                // so -1 gives "ff", not "ffffffff".
                String s = Integer.toHexString(addr[i] & 0xFF);
                // 0 + s is string concatenation, so single digits are padded: 0x0A becomes "0a".
                // Bytes 0x0A and 0xFF end up as "0A:FF" after uppercasing.
                buf.append(s.length() == 1 ? 0 + s : s);
            }
            macAddress = buf.toString().toUpperCase();
        } catch (Exception e) {
            macAddress = null;
            e.printStackTrace();
        }
        return macAddress;
    }

    public String getIpAddress() {
        InetAddress localInetAddress = getLocalInetAddress();
        if (localInetAddress == null)
            return "";
        return localInetAddress.getHostAddress();
    }

    /**
     * Walks interfaces in enumeration order and returns the first address that passes the filter,
     * or null. Exceptions are printed and swallowed, in which case null is returned.
     */
    private InetAddress getLocalInetAddress() {
        InetAddress ip = null;
        try {
            Enumeration en_netInterface = NetworkInterface.getNetworkInterfaces();
            while (en_netInterface.hasMoreElements()) {// 遍历所有的网络接口
                NetworkInterface ni = (NetworkInterface) en_netInterface.nextElement();
                Enumeration en_ip = ni.getInetAddresses();// 得到每一个网络接口绑定的所有ip
                while (en_ip.hasMoreElements()) {
                    ip = (InetAddress) en_ip.nextElement();
                    // A colon in the text form marks an IPv6 address, so only non-loopback IPv4
                    // addresses are accepted.
                    if (!ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1)
                        break;
                    else
                        ip = null;
                }
                if (ip != null) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * The rate choices come from a resource array, not from stored settings.
     */
    int[] getVideoRateArray() {
        return mView.getResources().getIntArray(R.array.config_array_video_rate);
    }

    int getVideoEncodeRate() {
        // Settings getters and savers pass the activity as the Context for the local store.
        return Model.getLocalData().getVideoEncodeRate(mView.getActivity());
    }

    void saveVideoEncodeRate(int iVideoEncodeRate) {
        Model.getLocalData().saveVideoEncodeRate(mView.getActivity(), iVideoEncodeRate);
    }

    int getVideoDecodeRate() {
        return Model.getLocalData().getVideoDecodeRate(mView.getActivity());
    }

    void saveVideoDecodeRate(int iVideoDecodeRate) {
        Model.getLocalData().saveVideoDecodeRate(mView.getActivity(), iVideoDecodeRate);
    }

    void saveCameraResolution(String resolution) {
        Model.getLocalData().saveCameraResolution(mView.getActivity(), resolution);
    }

    void saveVideoBitRate(float bitRate) {
        Model.getLocalData().saveBitRate(mView.getActivity(), bitRate);
    }

    float getVideoBitRate() {
        return Model.getLocalData().getBitRate(mView.getActivity());
    }

    void saveVideoKeyFrameInterval(int keyFrameInterval) {
        Model.getLocalData().saveKeyFrameInterval(mView.getActivity(), keyFrameInterval);
    }

    int getVideoKeyFrameInterval() {
        return Model.getLocalData().getKeyFrameInterval(mView.getActivity());
    }

    void saveFakeFrameRate(boolean fakeFrameRate) {
        Model.getLocalData().saveFakeFrameRate(mView.getActivity(), fakeFrameRate);
    }

    boolean getFakeFrameRate() {
        return Model.getLocalData().getFakeFrameRate(mView.getActivity());
    }

    //编码方案
    String[] getVideoEncodeSolutionArray() {
        // The encode-solution methods use mContext rather than mView.getActivity().
        return mContext.getResources().getStringArray(R.array.config_array_video_encode_solution);
    }

    String getVideoEncodeSolution() {
        return Model.getLocalData().getVideoEncodeSolution(mContext);
    }

    void saveVideoEncodeSolution(String encodeSolution) {
        Model.getLocalData().saveVideoEncodeSolution(mContext, encodeSolution);
    }

    //App版本
    public String getAppVersion() {
        // A fixed literal, not read from package info, so it changes only when this line is
        // edited.
        return "2.1.1";
    }
}
