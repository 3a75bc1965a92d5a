package it.keyline.cloningtool.lib;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

/**
 * Callback interface for receiving USB disconnection events.
 */
public interface USBDisconnectedListener {
    /**
     * Called when a USB device has been disconnected.
     */
    @MainThread
    @UiThread
    abstract void onUsbDisconnected(@NonNull final USBConnectedDevice usbConnectedDevice);
}
