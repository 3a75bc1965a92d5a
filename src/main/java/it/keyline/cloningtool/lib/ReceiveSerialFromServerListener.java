package it.keyline.cloningtool.lib;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ReceiveSerialFromServerListener {
    /**
     * module_serial may be null; context and server_ip are declared non-null.
     */
    void onReceiveSerialFromServer(@NonNull Context context, @Nullable String module_serial, @NonNull String server_ip);
}
