/*
 * Persists the app's call and video settings behind one process-wide instance, which callers reach
 * through Model.getLocalData(). The audio and video codec lists are kept through
 * InternalFileSaveUtil. Every other setting is a typed entry in the private "app_preference"
 * SharedPreferences file, written with apply() and read back with a default taken from app
 * resources or a literal. The first time a codec getter finds nothing stored, it builds a default
 * list and saves it. The camera resolution getter checks the stored or default value against the
 * camera's supported preview sizes before returning it. No Context is held; each method uses the
 * one passed to it.
 */
package com.calnovo.videoconference.model;

import android.content.Context;
import android.hardware.Camera;

import com.calnovo.videoconference.R;
import com.calnovo.videoconference.common.utils.InternalFileSaveUtil;

import java.util.List;

class LocalDataModel implements Model.ILocalData {
    /**
     * Volatile so that a thread reading a non-null value in getInstance also sees a fully
     * constructed object, which double-checked locking relies on.
     */
    private static volatile LocalDataModel mInstance;

    /**
     * Name of the SharedPreferences file shared by all the non-codec settings below.
     */
    private static final String APP_PREFERENCE = "app_preference";
    /**
     * The two KEY_ constants are keys in the InternalFileSaveUtil store, not in the
     * SharedPreferences file.
     */
    private static final String KEY_AUDIO_CODE = "key_audio_code";
    private static final String KEY_VIDEO_CODE = "key_video_code";
    /**
     * Each PREFERENCE_ key is paired with one save and one get method, and each must be read with
     * the same type it was written with.
     */
    private static final String PREFERENCE_SPLIT_SCREEN_MODE = "preference_split_screen_mode";
    private static final String PREFERENCE_VIDEO_ENCODE_RATE = "preference_video_encode_rate";
    private static final String PREFERENCE_VIDEO_DECODE_RATE = "preference_video_decode_rate";
    private static final String PREFERENCE_VIDEO_RESOLUTION = "preference_video_resolution";
    private static final String PREFERENCE_VIDEO_BIT_RATE = "preference_video_bit_rate";
    private static final String PREFERENCE_VIDEO_KEY_FRAME = "preference_video_key_frame";
    private static final String PREFERENCE_VIDEO_FAKE_FRAME_RATE = "preference_video_fake_frame_rate";
    private static final String PREFERENCE_VIDEO_ENCODE_SOLUTION = "preference_video_encode_solution";
    private static final String PREFERENCE_AUTO_ANSWER = "preference_auto_answer";

    private LocalDataModel() {
    }

    /**
     * The outer check skips the lock once the instance exists. The inner check, made while holding
     * the lock, stops two racing threads from each creating an instance.
     */
    public static LocalDataModel getInstance() {
        if (mInstance == null) {
            synchronized (LocalDataModel.class) {
                if (mInstance == null) {
                    mInstance = new LocalDataModel();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void saveAudioCode(final Context context, final String audioCode) {
        // Written to the same InternalFileSaveUtil store that getAudioCode reads, so a saved value
        // replaces the resource default.
        InternalFileSaveUtil.getInstance(context).put(KEY_AUDIO_CODE, audioCode);
    }

    @Override
    public String getAudioCode(Context context) {
        // A null result means nothing has been saved yet, which triggers building the default list
        // below.
        String code = (String) InternalFileSaveUtil.getInstance(context).get(KEY_AUDIO_CODE);
        if (code == null) {
            // The two resource arrays are parallel: entry i of the status array flags entry i of
            // the code array as on by default when it equals 1. The status array must have at
            // least as many entries as the code array. For example, codes {A, B, C} with status
            // {1, 0, 1} give "A,C".
            final String[] codeArray = context.getResources().getStringArray(R.array.config_array_audio_code);
            final int[] statusArray = context.getResources().getIntArray(R.array.config_array_audio_code_default_status);
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < codeArray.length; ++i) {
                if (statusArray[i] == 1) {
                    builder.append(codeArray[i]);
                    builder.append(",");
                }
            }
            // Every flagged code adds a trailing comma, so the last character is dropped. The
            // joined list is then saved, so later calls read it directly instead of rescanning the
            // resources.
            if (!builder.toString().isEmpty()) {
                builder.deleteCharAt(builder.length() - 1);
                // Model.getLocalData() returns this same singleton, so this is a call to
                // saveAudioCode on this instance.
                Model.getLocalData().saveAudioCode(context, builder.toString());
                code = builder.toString();
            } else {
                // When no code is flagged, an empty string is returned but nothing is saved, so
                // the resources are scanned again on every call.
                code = "";
            }
        }
        return code;
    }

    @Override
    public void saveVideoCode(final Context context, final String videoCode) {
        InternalFileSaveUtil.getInstance(context).put(KEY_VIDEO_CODE, videoCode);
    }

    @Override
    public String getVideoCode(final Context context) {
        // Follows the same steps as getAudioCode, using the video key and the video resource
        // arrays.
        String code = (String) InternalFileSaveUtil.getInstance(context).get(KEY_VIDEO_CODE);
        if (code == null) {
            final String[] codeArray = context.getResources().getStringArray(R.array.config_array_video_code);
            final int[] statusArray = context.getResources().getIntArray(R.array.config_video_code_default_status);
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < codeArray.length; ++i) {
                if (statusArray[i] == 1) {
                    builder.append(codeArray[i]);
                    builder.append(",");
                }
            }
            if (!builder.toString().isEmpty()) {
                builder.deleteCharAt(builder.length() - 1);
                // Saving the built default means later calls return it without reading the
                // resources.
                Model.getLocalData().saveVideoCode(context, builder.toString());
                code = builder.toString();
            } else {
                code = "";
            }
        }
        return code;
    }

    @Override
    public void saveSplitScreenMode(Context context, int splitScreenMode) {
        context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE)
                .edit().putInt(PREFERENCE_SPLIT_SCREEN_MODE, splitScreenMode).apply();
    }

    @Override
    public int getSplitScreenMode(Context context) {
        // Split-screen mode 1 is returned until a value has been saved.
        return context.getSharedPreferences(APP_PREFERENCE,
                Context.MODE_PRIVATE).getInt(PREFERENCE_SPLIT_SCREEN_MODE, 1);
    }

    @Override
    public void saveVideoEncodeRate(Context context, int videoEncodeRate) {
        context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE)
                .edit().putInt(PREFERENCE_VIDEO_ENCODE_RATE, videoEncodeRate).apply();
    }

    @Override
    public int getVideoEncodeRate(Context context) {
        // Java evaluates arguments before the call, so the resource default is read on every call,
        // even when a value is stored.
        return context.getSharedPreferences(APP_PREFERENCE,
                Context.MODE_PRIVATE).getInt(PREFERENCE_VIDEO_ENCODE_RATE,
                context.getResources().getInteger(R.integer.config_video_encode_rate_default));
    }

    @Override
    public void saveVideoDecodeRate(Context context, int videoDecodeRate) {
        context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE)
                .edit().putInt(PREFERENCE_VIDEO_DECODE_RATE, videoDecodeRate).apply();
    }

    @Override
    public int getVideoDecodeRate(Context context) {
        return context.getSharedPreferences(APP_PREFERENCE,
                Context.MODE_PRIVATE).getInt(PREFERENCE_VIDEO_DECODE_RATE,
                context.getResources().getInteger(R.integer.config_video_decode_rate_default));
    }

    @Override
    public void saveCameraResolution(Context context, String cameraResolution) {
        context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE)
                .edit().putString(PREFERENCE_VIDEO_RESOLUTION, cameraResolution).apply();
    }

    @Override
    public String getCameraResolution(Context context, Camera.Parameters cameraParameters) {
        final List<Camera.Size> sizes = cameraParameters.getSupportedPreviewSizes();
        // Values take the form "width*height", for example "1280*720", whether stored or read from
        // the default resource.
        String resolution = context.getSharedPreferences(APP_PREFERENCE,
                Context.MODE_PRIVATE).getString(PREFERENCE_VIDEO_RESOLUTION,
                context.getString(R.string.config_video_resolution_default));
        //判断默认分辨率是否存在，若不存在就替换，存在就不改
        boolean sizeChanged = true;
        if (resolution != null) {
            // The asterisk is escaped because split takes a regular expression, in which "*" is a
            // quantifier. "1280*720" splits into ["1280", "720"], and each half is compared as
            // text with each supported size's width and height.
            String[] parts = resolution.split("\\*");
            for (int i = 0; i < sizes.size(); ++i) {
                if (String.valueOf(sizes.get(i).width).equals(parts[0])
                        && String.valueOf(sizes.get(i).height).equals(parts[1])) {
                    sizeChanged = false;
                    break;
                }
            }
        }
        // When no supported size matches, the first size the camera reports is returned. For
        // example, a stored "1920*1080" with a first size of 640x480 gives "640*480". The fallback
        // is not saved, so the stored value stays unchanged.
        if (sizeChanged) {
            resolution = sizes.get(0).width + "*" + sizes.get(0).height;
        }
        return resolution;
    }

    @Override
    public void saveBitRate(Context context, float bitRate) {
        context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE)
                .edit().putFloat(PREFERENCE_VIDEO_BIT_RATE, bitRate).apply();
    }

    @Override
    public float getBitRate(Context context) {
        // The integer resource is widened to a float for the default, so a resource of 2048 gives
        // 2048.0f until a value is saved.
        return context.getSharedPreferences(APP_PREFERENCE,
                Context.MODE_PRIVATE).getFloat(PREFERENCE_VIDEO_BIT_RATE,
                context.getResources().getInteger(R.integer.config_video_bit_rate));
    }

    @Override
    public void saveKeyFrameInterval(Context context, int keyFrame) {
        context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE)
                .edit().putInt(PREFERENCE_VIDEO_KEY_FRAME, keyFrame).apply();
    }

    @Override
    public int getKeyFrameInterval(Context context) {
        return context.getSharedPreferences(APP_PREFERENCE,
                Context.MODE_PRIVATE).getInt(PREFERENCE_VIDEO_KEY_FRAME,
                context.getResources().getInteger(R.integer.config_video_key_frame));
    }

    @Override
    public void saveFakeFrameRate(Context context, boolean isFakeFrameRate) {
        context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE)
                .edit().putBoolean(PREFERENCE_VIDEO_FAKE_FRAME_RATE, isFakeFrameRate).apply();
    }

    @Override
    public boolean getFakeFrameRate(Context context) {
        // Until saveFakeFrameRate is called, the boolean resource value is returned.
        return context.getSharedPreferences(APP_PREFERENCE,
                Context.MODE_PRIVATE).getBoolean(PREFERENCE_VIDEO_FAKE_FRAME_RATE,
                context.getResources().getBoolean(R.bool.config_video_fake_frame_rate));
    }

    @Override
    public void saveVideoEncodeSolution(Context context, String solution) {
        context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE)
                .edit().putString(PREFERENCE_VIDEO_ENCODE_SOLUTION, solution).apply();
    }

    @Override
    public String getVideoEncodeSolution(Context context) {
        // The string resource is returned as the default until a value has been saved.
        return context.getSharedPreferences(APP_PREFERENCE,
                Context.MODE_PRIVATE).getString(PREFERENCE_VIDEO_ENCODE_SOLUTION,
                context.getString(R.string.config_video_resolution_default));
    }

    @Override
    public void saveAutoAnswer(Context context, boolean autoAnswer) {
        context.getSharedPreferences(APP_PREFERENCE, Context.MODE_PRIVATE)
                .edit().putBoolean(PREFERENCE_AUTO_ANSWER, autoAnswer).apply();
    }

    @Override
    public boolean getAutoAnswer(Context context) {
        // Auto-answer reads as false until it has been saved.
        return context.getSharedPreferences(APP_PREFERENCE,
                Context.MODE_PRIVATE).getBoolean(PREFERENCE_AUTO_ANSWER, false);
    }
}
