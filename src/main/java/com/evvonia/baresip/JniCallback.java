/*
 * Receiver that Jni hands events and video bytes to through sCallback.
 */
package com.evvonia.baresip;

public interface JniCallback {

    void handleEvent(Event event);

    int handleVideo(byte[] video);

}
