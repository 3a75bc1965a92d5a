package it.keyline.cloningtool.lib;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Retention;

import static java.lang.annotation.RetentionPolicy.SOURCE;

/**
 * TransceiveThread is a thread that can be used to read/write packets from/to an
 * InputOutputStream.
 */
public class TransceiveThread extends Thread {
    private static final String TAG = "TransceiveThread";
    private InputOutputStream m_iostream;
    private IOException m_exception;
    private FastPacketStreamScanner m_scanner;
    private int m_packet_count;
    private String m_description;
    private boolean m_debug;
    private String m_packet_string;

    private final OnNotifyParentThreadListener mOnNotifyParentThreadListener;

    final private @TRANSCEIVETYPE
    int mTransceiveType;

    /**
     * Constructor. Creates a transceive thread from an InputOutputStream.
     *
     * @param iostream <code>InputOutputStream</code> to read/write packets from/to
     */
    TransceiveThread(InputOutputStream iostream, OnNotifyParentThreadListener onNotifyParentThreadListener, @TRANSCEIVETYPE int transceiveType) {
        super();

        mOnNotifyParentThreadListener = onNotifyParentThreadListener;
        mTransceiveType = transceiveType;

        m_iostream = iostream;
        // The scanner is bound once to the input side; replacing m_iostream later would not change
        // what is read.
        m_scanner = new FastPacketStreamScanner(m_iostream.getInputStream());
        m_packet_count = 0;
        m_description = new String();
        m_debug = false;

        m_packet_string = null;
    }

    TransceiveThread(InputStream inputStream, OutputStream outputStream, OnNotifyParentThreadListener onNotifyParentThreadListener, @TRANSCEIVETYPE int transceiveType) throws IOException {
        this(new InputOutputStream(inputStream, outputStream), onNotifyParentThreadListener, transceiveType);
    }

    /**
     * Get the first <code>IOException</code> that occurred in the thread.
     */
    IOException getIOException() {
        return m_exception;
    }

    /**
     * Get the type of the transceive thread
     */
    @TRANSCEIVETYPE
    int getTransceiveType() {
        return mTransceiveType;
    }

    /**
     * Set the <code>IOException</code> that occurred in the thread, keeping only the first one.
     */
    private void setIOException(IOException exception) {
        if (m_exception == null)
            m_exception = exception;
    }

    /**
     * Set a description for this thread.
     */
    void setDescription(String description) {
        m_description = description;
    }

    /**
     * Get the thread description.
     */
    @Override
    public String toString() {
        return m_description;
    }

    /**
     * Disconnect the client (close in/out streams).
     */
    private void close() {
        Log.d(TAG, "[" + m_description + "] [" + mTransceiveType + "] Disconnecting client transceivethread");

        m_iostream.close();
    }

    /**
     * Set debug option. In debug mode every packet is logged and transceive failures
     * are logged even after the streams have been closed.
     *
     * @param debug True for debug mode operation.
     */
    void setDebug(boolean debug) {
        m_debug = debug;
    }

    /*
     * Overridden from Thread.
     */
    @Override
    public void run() {
        Log.d(TAG, "[" + m_description + "] [" + mTransceiveType + "] Starting to forward packets...");

        try {
            // Runs until the thread is interrupted or until scanner.next() or transmit() throws an
            // IOException.
            while (!currentThread().isInterrupted()) {
                // m_packet_string always holds the last packet read, even after the loop ends.
                m_packet_string = m_scanner.next();
                if (m_debug) {
                    Log.d(TAG, "[" + m_description + "] [" + mTransceiveType + "] " + m_packet_string);
                }
                transmit(m_packet_string);
                /* Packet has been transmitted */
                m_packet_count += 1;
            }
        } catch (IOException e) {
            // Only the first exception is kept; any later one is dropped by setIOException().
            setIOException(e);
            /*
             * If we initiated the connection close, then do not print any
             * warning
             */
            if (!m_iostream.isClosed() || m_debug) {
                // A failure after the streams were closed is logged only in debug mode, so a
                // shutdown we started ourselves stays quiet.
                Log.e(TAG, "["+ m_description+"] ["+mTransceiveType+"] Transceiving from in/out streams failed", e);
            }
        } finally {
            // The finally block runs on both exit paths. Streams are closed before the listener is
            // notified, so onTerminated() always sees them closed.
            close();
            // The listener gets this thread's type so it can tell which direction stopped.
            mOnNotifyParentThreadListener.onTerminated(mTransceiveType);
        }
    }

    /**
     * Transmit a packet.
     *
     * @param packet <code>String</code> containing a packet to transmit.
     * @throws IOException
     */
    private synchronized void transmit(String packet) throws IOException {
        // getBytes() uses the platform default charset, so non-ASCII packet text depends on that
        // setting.
        m_iostream.write(packet.getBytes());
    }

    @Retention(SOURCE)
    public @interface TRANSCEIVETYPE {
    }

    interface OnNotifyParentThreadListener {
        void onTerminated(@TRANSCEIVETYPE int transceiveType);
    }
}
