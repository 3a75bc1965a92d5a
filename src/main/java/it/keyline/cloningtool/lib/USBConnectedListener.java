package it.keyline.cloningtool.lib;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

/**
 * Callback interface for receiving USB connection events.
 */
public interface USBConnectedListener {
    /**
     * Called when a USB device has been connected.
     */
    @MainThread
    @UiThread
    abstract void onUsbConnected(final long serialId, @NonNull final ReceiveSerialFromServerListener receiveSerialFromServerListener);
}
