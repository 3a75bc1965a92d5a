/*
 * Callback with the USB device, a remote IP that may be null, and a port.
 */
package it.keyline.cloningtool.lib;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface SocketConnectedListener {
    void onSocketConnected(@NonNull USBConnectedDevice usb_device, @Nullable String remote_ip, int port);
}
