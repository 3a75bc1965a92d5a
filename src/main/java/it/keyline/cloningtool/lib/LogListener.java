package it.keyline.cloningtool.lib;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

public interface LogListener {
    /**
     * Called on the main thread with the log type, message text and date value.
     */
    @UiThread
    @MainThread
    void onLog(int type, @NonNull String message, long date);
}
