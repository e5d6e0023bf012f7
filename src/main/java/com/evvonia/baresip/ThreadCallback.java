/*
 * Interface with two no-argument void hooks for thread start and destruction.
 */
package com.evvonia.baresip;

public interface ThreadCallback {

    void onThreadStart();

    void onThreadDestory();

}
