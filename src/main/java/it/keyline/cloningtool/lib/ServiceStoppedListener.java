/*
 * Reports on the main thread whether the service stopped.
 */
package it.keyline.cloningtool.lib;

import androidx.annotation.MainThread;
import androidx.annotation.UiThread;

public interface ServiceStoppedListener {
    @UiThread
    @MainThread
    void onServiceStopped(boolean success);
}
