/*
 * Wraps an already opened USB serial port as the input and output stream pair held by the parent
 * class, with the port's serial as its description. Building the input stream starts the reader
 * thread. Cleanup interrupts that thread and then closes the port. The buffer fields are shared
 * with the input stream, which uses them to hold the chunk being consumed and its read position.
 * Once construction is done, the stream setters refuse to replace either stream.
 */
package it.keyline.cloningtool.lib;

import android.annotation.SuppressLint;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;
import java.io.InputStream;

/**
 *
 * InputOutputStream used to handle serial connections on Android devices
 *
 */
@SuppressLint("LongLogTag")
public class InputOutputStreamAndroidSerialPort extends InputOutputStream {

    private final InputStreamAndroidSerialPort mInputStreamAndroidSerialPort;
    final UsbSerialPort mUsbSerialPort;
    /**
     * mBuffer is the current queued chunk, mBufferPos the next byte to return and mBufferLen the
     * chunk length; pos >= len means the chunk is used up and the next one must be taken from the
     * queue.
     */
    byte[] mBuffer;
    int mBufferPos = 0;
    int mBufferLen = 0;

    public InputOutputStreamAndroidSerialPort(UsbSerialPort usb_serial_port) throws IOException {
        super();
        mUsbSerialPort = usb_serial_port;
        // An empty serial string is treated as the port not being open, so construction fails
        // before any reader thread starts.
        if (!mUsbSerialPort.getSerial().isEmpty()) {
            mInputStreamAndroidSerialPort = new InputStreamAndroidSerialPort(this);
            super.setInputStream(mInputStreamAndroidSerialPort);
            super.setOutputStream(new OutputStreamAndroidSerialPort(this));
            super.setDescription(mUsbSerialPort.getSerial());
        } else {
            throw new InputOutputStreamAndroidSerialPortException("Serial port must be opened first [" + mUsbSerialPort.getSerial() + "]");
        }
    }

    @Override
    protected void cleanup() throws IOException {

        // The reader thread is signalled before its port is closed.
        mInputStreamAndroidSerialPort.cleanup();
        //only now close the port
        if (mUsbSerialPort!=null) {
            mUsbSerialPort.close();
        }

    }

    @Override
    public void setInputStream(InputStream inputstream) throws InputOutputStreamAndroidSerialPortException {
        // The streams are fixed at construction, so this always throws.
        throw new InputOutputStreamAndroidSerialPortException("Can not set the input stream of an InputOutputStreamSerialPort object");
    }

    /**
     * Takes an InputStream and always throws, whatever is passed.
     */
    public void setOutputStream(InputStream inputstream) throws InputOutputStreamAndroidSerialPortException {
        throw new InputOutputStreamAndroidSerialPortException("Can not set the output stream of an InputOutputStreamSerialPort object");
    }

    /**
     *
     * Exception class for InputOutputStreamAndroidSerialPort exceptions
     *
     */
    public static class InputOutputStreamAndroidSerialPortException extends IOException {
        public InputOutputStreamAndroidSerialPortException(String message) {
            super(message);
        }
        public InputOutputStreamAndroidSerialPortException(Exception ex) {
            super(ex);
        }
    }
}
