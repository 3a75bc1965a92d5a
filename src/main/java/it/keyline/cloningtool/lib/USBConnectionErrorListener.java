package it.keyline.cloningtool.lib;

import android.hardware.usb.UsbDevice;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

/**
 * Callback interface for receiving USB connection error events.
 */
public interface USBConnectionErrorListener {
    /**
     * Called when the connection to a USB device fails.
     */
    @MainThread
    @UiThread
    abstract void onUsbConnectionError(@Nullable final UsbDevice usbDevice, @NonNull final Exception e);
}
