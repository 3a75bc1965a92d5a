/*
 * Callback for reporting a socket error; the exception passed may be null.
 */
package it.keyline.cloningtool.lib;

import androidx.annotation.Nullable;

public interface SocketConnectionErrorListener {
    void onSocketError(@Nullable Exception ex);
}
