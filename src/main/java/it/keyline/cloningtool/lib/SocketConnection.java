/*
 * Bridges a USB serial connector to a TCP server. checkUsbCommunication creates the single
 * SocketClientThread on the serial port and exchanges a fixed authentication frame.
 * setupSocketConnection then tries the given ports in order, connects that thread's socket and
 * starts the thread. The thread runs two TransceiveThread pumps, one per direction, waits until
 * either ends, closes both streams and reports the disconnect with the failing direction. The
 * current port and the connected flag are shared between the caller and that thread, each under
 * its own lock object, and close() ends a session by interrupting the thread.
 */
package it.keyline.cloningtool.lib;

import static android.content.ContentValues.TAG;

import android.util.Log;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import it.keyline.cloningtool.lib.Exceptions.SocketInterruptedException;
import it.keyline.cloningtool.lib.Exceptions.UsbCommunicationException;
import it.keyline.cloningtool.lib.InputOutputStream.InputOutputStreamException;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;

final class SocketConnection {
    final SocketConnectedListener mSocketConnectedListener;
    final SocketDisconnectedWithIdListener mSocketDisconnectedWithIdListener;
    final USBConnectedDevice mUSBConnectedDevice;
    final String mHost;
    final boolean mDebug;

    final Object mPortSyncObj = new Object();
    /**
     * Port of the current connection, 0 until a connect succeeds. It is guarded by mPortSyncObj
     * because setupSocketConnection writes it while getPort and the client thread's run read it.
     */
    int mPort = 0;
    /**
     * Created once by checkUsbCommunication and reused afterwards; setupSocketConnection
     * dereferences it, so checkUsbCommunication must be called first.
     */
    private SocketClientThread mSocketClientThread = null;

    final Object mSocketConnectedSyncObj = new Object();
    /**
     * Guarded by mSocketConnectedSyncObj. It is set true on a successful connect and again in run,
     * and reset to false once run has torn the bridge down.
     */
    boolean mSocketConnected = false;

    SocketConnection(String host, USBConnectedDevice usbConnectedDevice, SocketConnectedListener socketConnectedListener, SocketDisconnectedWithIdListener socketDisconnectedListener, boolean debug) {
        mHost = host;
        mUSBConnectedDevice = usbConnectedDevice;
        mSocketConnectedListener = socketConnectedListener;
        mSocketDisconnectedWithIdListener = socketDisconnectedListener;
        mDebug = debug;
    }

    String getHost() {
        return mHost;
    }

    int getPort() {
        synchronized (mPortSyncObj) {
            return mPort;
        }
    }

    /**
     * Interrupts the client thread, which is blocked in wait() inside run, so run falls through to
     * finish() and the disconnect callback. Returns true in every case, including when no thread
     * exists.
     */
    boolean close() {
        if (mSocketClientThread != null) {
            try{
                mSocketClientThread.interrupt();
            }catch (Exception e){
                // ignored
            }

        }
        return true;
    }

    //Sends the authentication message and checks the response
    public void checkUsbCommunication(UsbSerialPort driver) throws UsbCommunicationException {
        // Any failure, such as a missing reply, a wrong reply length or an I/O error, surfaces as
        // UsbCommunicationException carrying the original message.
        try {
            if (mSocketClientThread == null) {
                //create SocketClientThread the first time
                mSocketClientThread = new SocketClientThread(new InputOutputStreamAndroidSerialPort(driver));
            }
            Log.v(TAG,"send Authentication message");
            mSocketClientThread.sendAuthenticationMessage();
            //wait for the response
            Thread.sleep(100L);
            // The preceding pause lets the connector's reply arrive, because
            // getAuthenticationResponse only inspects bytes already available and never blocks
            // waiting for more.
            byte[] data = mSocketClientThread.getAuthenticationResponse();

            char[] hexArray = "0123456789ABCDEF".toCharArray();
            char[] hexChars = new char[data.length * 2];
            for ( int j = 0; j < data.length; j++ ) {
                // Masking with 0xFF maps a signed byte to 0..255. For example, byte -1 gives v =
                // 255, so both nibbles index 'F' and the pair is "FF"; 0x3C gives '3' and 'C'.
                int v = data[j] & 0xFF;
                hexChars[j * 2] = hexArray[v >>> 4];
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            }
            Log.v(TAG, "rx_data: " + new String(hexChars));
        } catch (Exception e) {
            throw new UsbCommunicationException("No USB Communication: " + e.getMessage());
        }
    }

    /**
     * Tries each port in order until one connects, holding mSocketConnectedSyncObj throughout, so
     * the started thread's own flag update in run waits until this method returns. Elements must
     * be Integer because of the unboxing cast. Returns true at once if already connected, and
     * false for an empty list.
     */
    public boolean setupSocketConnection(ArrayList portslist) throws SocketInterruptedException {
        Log.v(TAG, "setupSocketConnection called");
        int i = 0;

        synchronized (mSocketConnectedSyncObj) {
            Log.v(TAG, "m_socket_connected: " + mSocketConnected);
            if (!mSocketConnected) {
                Iterator iterator = portslist.iterator();
                int portsize = portslist.size();
                //try the ports until one connects
                while (iterator.hasNext() && !mSocketConnected) {
                    Log.v(TAG, "iterator.hasNext()");
                    i++;
                    int port = (int) iterator.next();
                    try {

                        // The device serial ID becomes the thread's toString, which prefixes its
                        // log lines and both pump descriptions.
                        mSocketClientThread.setDescription(String.valueOf(mUSBConnectedDevice.getSerialID()));
                        mSocketClientThread.connect(mHost, port);
                        // mPort is published before start() so that run reads the right port when
                        // it notifies the connected listener.
                        synchronized (mPortSyncObj) {
                            mPort = port;
                        }
                        mSocketClientThread.start();
                        mSocketConnected = true;

                    } catch (Exception e) {
                        Log.e(TAG, "Connection failed 1: " + e.getMessage());
                        mSocketConnected = false;
                        // Only a failure on the last port throws; earlier failures move on to the
                        // next port. For example, with ports [80, 46329], 80 fails with i = 1 < 2
                        // and the loop continues, then 46329 fails with i = 2 and
                        // SocketInterruptedException is thrown.
                        if (i >= portsize) {
                            throw new SocketInterruptedException("Internet connection lost");
                        }
                    }
                }
            }
            return mSocketConnected;

        }

    }

    /**
     * mode receives run's transceiveType: 0 when no pump reported an error (for instance after
     * close), 2 when the usb-to-server pump failed, and 1 when the server-to-usb pump failed.
     */
    interface SocketDisconnectedWithIdListener {
        void onSocketDisconnected(USBConnectedDevice usbConnectedDevice, int mode);
    }

    /**
     * Owns both streams of one bridge. connect opens the TCP side. run starts two pumps, one
     * copying connector to socket and one socket to connector, then sleeps on its own monitor
     * until a pump signals termination. It records which side failed and closes everything.
     */
    class SocketClientThread extends Thread {
        private static final String TAG = "SocketClientThread";

        private TransceiveThread m_connector_to_socket = null;
        private TransceiveThread m_socket_to_connector = null;

        private InputOutputStream m_iostream_connector;
        private InputOutputStream m_iostream_socket = null;

        private volatile String m_error_string = new String();
        private String m_description = new String();

        private volatile boolean m_finished = false;
        /**
         * Holds the IOException of the failed pump, taken in the order run checks them.
         */
        private IOException m_exception;
        /**
         * Guarded by this thread's monitor and set by either pump's onTerminated callback.
         */
        private boolean m_transceive_terminated = false;


        public SocketClientThread(InputOutputStream iostreamConnector)  {
            super();
            m_iostream_connector = iostreamConnector;
        }

        /**
         * Interrupts both pumps, then closes the socket stream before the connector stream. Each
         * close has its own try, so a failure in one still lets the other run. m_finished is set
         * last.
         */
        private void finish() {
            Log.d(TAG, toString() + ": Terminating transceiving threads");
            if(m_connector_to_socket != null) m_connector_to_socket.interrupt();
            if(m_socket_to_connector != null) m_socket_to_connector.interrupt();

            Log.d(TAG, toString() + ": Disconnecting all communication channels");

            try { if(m_iostream_socket   != null) m_iostream_socket  .close(); } catch(Exception e) {
                Log.w(TAG, toString() + ": Problems cleaning up network socket connection", e); }
            try { if(m_iostream_connector!= null) m_iostream_connector.close(); } catch(Exception e) {
                Log.w(TAG, toString() + ": Problems cleaning up connector serial port", e); }

            Log.d(TAG, toString() + ": Finished cleaning up client library");
            m_finished = true;
        }

        /**
         * Must run before start(), because run takes both pump ends from m_iostream_socket. The
         * Socket constructor connects immediately, and any failure is rethrown with host and port
         * in the message.
         */
        public void connect(String host, int port) throws Exception {
            try {
                Log.d(TAG, toString() + ": Connecting to [" + host + ":" + port + "]");
                m_iostream_socket = new InputOutputStreamSocket(new Socket(host, port));
                Log.d(TAG, "Bridging communication between connector " +
                        "[" + toString() + "] and " +
                        "[" + m_iostream_socket.toString() + "]");
            } catch(Exception e) {
                throw new Exception("Could not connect connector [" + toString() + "] to [" + host +":" + port + "]", e);
            }
        }

        public void setDescription(String description) {
            m_description = description;
        }

        public String toString() {
            return m_description;
        }

        /**
         * Writes a fixed ASCII frame to the connector in a single write; getAuthenticationResponse
         * reads the reply separately.
         */
        public void sendAuthenticationMessage() throws IOException {
            String str = "<050100000000000000000000000000000000|39>";
            m_iostream_connector.getOutputStream().write(
                    str.getBytes(Charset.forName("US-ASCII")));
        }

        public byte[] getAuthenticationResponse() throws InputOutputStreamException, IOException {
            //receive data
            InputStream stream_connector_in = m_iostream_connector.getInputStream();
            // available() counts only bytes already buffered, so the whole reply must have
            // arrived. A count of 0 is reported as no response, and any count other than 49 as a
            // length mismatch.
            int length = stream_connector_in.available();
            byte[] buffer = null;
            if(length == 0) {
                throw new InputOutputStreamException("No response from connector");
            } else if (length != 49) {
                throw new InputOutputStreamException("Received [" + length + "] bytes, " +
                        "but expected [49]");
            } else {
                buffer = new byte[49];
                stream_connector_in.read(buffer);
            }
            return buffer;
        }

        public void run() {
            // Stays 0 unless a pump reports an IOException; then it takes that pump's type and is
            // passed to the disconnect listener.
            int transceiveType = 0;
            try {
                // The connected callback and this flag update happen only when a connected
                // listener exists; the port is read under its lock, as setupSocketConnection wrote
                // it.
                if (SocketConnection.this.mSocketConnectedListener != null) {
                    int port;
                    synchronized (SocketConnection.this.mPortSyncObj) {
                        port = SocketConnection.this.mPort;
                    }

                    synchronized (SocketConnection.this.mSocketConnectedSyncObj) {
                        SocketConnection.this.mSocketConnected = true;
                    }

                    SocketConnection.this.mSocketConnectedListener.onSocketConnected(SocketConnection.this.mUSBConnectedDevice, SocketConnection.this.mHost, port);
                }


                // Both pumps share this listener, so whichever ends first wakes run; the other
                // keeps running until finish interrupts it.
                TransceiveThread.OnNotifyParentThreadListener listener = new TransceiveThread.OnNotifyParentThreadListener() {
                    @Override
                    public void onTerminated(final int transceiveType) {
                        synchronized (SocketClientThread.this) {
                            SocketClientThread.this.m_transceive_terminated = true;
                            SocketClientThread.this.notifyAll();
                        }
                    }
                };
                // transceive types: 2 = connector to socket, 1 = socket to connector
                m_connector_to_socket = new TransceiveThread(
                        m_iostream_connector.getInputStream(),
                        m_iostream_socket   .getOutputStream(),
                        listener,
                        2);
                m_socket_to_connector = new TransceiveThread(
                        m_iostream_socket   .getInputStream(),
                        m_iostream_connector.getOutputStream(),
                        listener,
                        1);

                m_connector_to_socket.setDescription(toString() + ": usb -> server");
                m_socket_to_connector.setDescription(toString() + ": server -> usb");

                m_connector_to_socket.setDebug(SocketConnection.this.mDebug);
                m_socket_to_connector.setDebug(SocketConnection.this.mDebug);
                m_connector_to_socket.start();
                m_socket_to_connector.start();

                try {
                    synchronized(this) {
                        try {
                            // An interrupt from close() lands here and ends with transceiveType
                            // still 0. The flag covers a pump that ended before this wait began.
                            while (!m_transceive_terminated) wait();
                        } catch(Exception e) {
                            throw new InterruptedException();
                        }
                    }
                    // The usb-to-server pump is checked first, so if both pumps hold an error the
                    // disconnect is reported as type 2.
                    if(m_connector_to_socket.getIOException() != null) {
                        m_exception = m_connector_to_socket.getIOException();
                        transceiveType = m_connector_to_socket.getTransceiveType();
                        // These exceptions only steer control to the matching catch below, which
                        // records m_error_string.
                        throw new ConnectorToSocketException("Connector [" +
                                m_iostream_connector.toString() + "] [" +
                                m_connector_to_socket.getTransceiveType() + "] closed unexpectably");
                    } else if(m_socket_to_connector.getIOException() != null){
                        m_exception = m_socket_to_connector.getIOException();
                        transceiveType = m_socket_to_connector.getTransceiveType();
                        throw new SocketToConnectorException("Socket [" +
                                m_iostream_socket.toString() + "] [" +
                                m_socket_to_connector.getTransceiveType() + "] closed unexpectably");
                    }
                } catch(InterruptedException e) {
                    m_error_string = toString() + ": Transceive thread was interrupted";
                } catch(ConnectorToSocketException e) {
                    m_error_string = toString() + ": ConnectorToSocket Exception";
                } catch(SocketToConnectorException e) {
                    m_error_string = toString() + ": SocketToConnetor Exception";
                } catch(Exception e) {
                    m_error_string = toString() + ": Transceiving failed unexpectably " +
                            "[" + e.toString() + "]";
                }
            } catch(Exception e) {
                m_error_string = toString() + ": Client library thread failed [" + e.toString() + "]";
            }
            // Reached on every exit path, so the streams are closed before the disconnect listener
            // is told and before mSocketConnected is cleared.
            finish();
            if (SocketConnection.this.mSocketDisconnectedWithIdListener != null) {
                SocketConnection.this.mSocketDisconnectedWithIdListener.onSocketDisconnected(SocketConnection.this.mUSBConnectedDevice, transceiveType);
            }
            synchronized (SocketConnection.this.mSocketConnectedSyncObj) {
                SocketConnection.this.mSocketConnected = false;
            }
            Log.d(TAG, "Disconnected connector [" + toString() + "] [" + transceiveType + "]");
        }

        class ConnectorToSocketException extends IOException {
            ConnectorToSocketException(String msg) {
                super(msg);
            }
        }

        class SocketToConnectorException extends IOException {
            SocketToConnectorException(String msg) {
                super(msg);
            }
        }
    }
}
