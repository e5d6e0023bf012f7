/*
 * Static entry point to the model layer. getLocalData and getRemoteData hand out the single
 * LocalDataModel and RemoteDataModel instances, typed as the two interfaces declared here.
 * LocalDataModel is package-private, so code outside this package reaches it only through
 * ILocalData. ILocalData pairs a save with a get for each setting, and IRemoteData looks up an
 * account's display name over the network.
 */
package com.calnovo.videoconference.model;

import android.content.Context;
import android.hardware.Camera;

import com.calnovo.videoconference.bean.Account;

public class Model {
    public static ILocalData getLocalData() {
        return LocalDataModel.getInstance();
    }

    /**
     * The first call also builds the HTTP client that the remote model shares.
     */
    public static IRemoteData getRemoteData() {
        return RemoteDataModel.getInstance();
    }

    /**
     * In RemoteDataModel, a null result means the login or request failed, while an empty string
     * means the server listed no users.
     */
    public interface IRemoteData {
        String getAccountName(Account account);
    }

    /**
     * Every getter in the implementation returns a default when nothing has been saved, and each
     * method is given a Context rather than holding one.
     */
    public interface ILocalData {
        void saveAudioCode(Context context, String audioCode);

        String getAudioCode(Context context);

        void saveVideoCode(Context context, String videoCode);

        String getVideoCode(Context context);

        void saveSplitScreenMode(Context context, int splitScreenMode);

        int getSplitScreenMode(Context context);

        void saveVideoEncodeRate(Context context, int videoEncodeRate);

        int getVideoEncodeRate(Context context);

        void saveVideoDecodeRate(Context context, int videoDecodeRate);

        int getVideoDecodeRate(Context context);

        void saveCameraResolution(Context context, String cameraResolution);

        String getCameraResolution(Context context, Camera.Parameters cameraParameters);

        void saveBitRate(Context context, float bitRate);

        float getBitRate(Context context);

        void saveKeyFrameInterval(Context context, int keyFrame);

        int getKeyFrameInterval(Context context);

        void saveFakeFrameRate(Context context, boolean isFakeFrameRate);

        boolean getFakeFrameRate(Context context);

        void saveVideoEncodeSolution(Context context, String solution);

        String getVideoEncodeSolution(Context context);

        void saveAutoAnswer(Context context, boolean autoAnswer);

        boolean getAutoAnswer(Context context);
    }
}
