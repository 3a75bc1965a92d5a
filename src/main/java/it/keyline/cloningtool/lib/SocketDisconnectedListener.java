/*
 * Callback that receives the USB device whose socket session ended.
 */
package it.keyline.cloningtool.lib;

import androidx.annotation.NonNull;

public interface SocketDisconnectedListener {
    void onSocketDisconnected(@NonNull USBConnectedDevice usbConnectedDevice);
}
