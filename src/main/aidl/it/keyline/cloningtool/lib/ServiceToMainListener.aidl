package it.keyline.cloningtool.lib;

/** The callbacks USBService sends to the app's USBListener. */
interface ServiceToMainListener {
    void handleCallback(String action, in Bundle extras);

    void log(int type, String message, long dateInMillis);
}
