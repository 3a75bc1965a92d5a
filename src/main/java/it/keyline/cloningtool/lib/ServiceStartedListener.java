/*
 * Reports on the main thread whether the service started, with the USB device list.
 */
package it.keyline.cloningtool.lib;

import androidx.annotation.MainThread;
import androidx.annotation.UiThread;

import java.util.ArrayList;

public interface ServiceStartedListener {
    @UiThread
    @MainThread
    void onServiceStarted(boolean success, final ArrayList usb_devices);
}
