/*
 * Sends bytes to the owner's USB serial port with a write timeout of 1000 milliseconds and treats
 * any short write as failure. Single bytes and whole arrays are supported, and the
 * offset-and-length form always throws. Closing delegates to the owner connection.
 */
package it.keyline.cloningtool.lib;

import android.util.Log;

import it.keyline.cloningtool.lib.InputOutputStreamAndroidSerialPort.InputOutputStreamAndroidSerialPortException;

import java.io.OutputStream;

class OutputStreamAndroidSerialPort extends OutputStream {
    final InputOutputStreamAndroidSerialPort owner;

    OutputStreamAndroidSerialPort(InputOutputStreamAndroidSerialPort inputoutputstreamserialport) {
        super();
        owner = inputoutputstreamserialport;
    }

    @Override
    public void close() {
        Log.d("InputOutputStreamAndroidSerialPort", "closing AndroidSerialPortOutputStream");
        owner.close();
    }

    @Override
    public void write(int b) throws InputOutputStreamAndroidSerialPortException {
        try {
            // The int is cut to its low 8 bits, e.g. 0x1FF sends 0xFF.
            byte[] bytes = new byte[]{(byte)b};
            int len = owner.mUsbSerialPort.write(bytes, 1000);
            // A partial send, such as a timeout before the byte goes out, counts as failure; the
            // catch below wraps this exception again.
            if(len!=1)
            {
                throw new InputOutputStreamAndroidSerialPortException("sending to serial port failed");
            }
        } catch (Exception exception) {
            throw new InputOutputStreamAndroidSerialPortException(exception);
        }
    }

    @Override
    public void write(byte[] bytes) throws InputOutputStreamAndroidSerialPortException {
        try {
            int len = owner.mUsbSerialPort.write(bytes, 1000);
            // Only a full send of the whole array passes; e.g. 7 of 10 bytes written throws.
            if(len!=bytes.length)
            {
                throw new InputOutputStreamAndroidSerialPortException("sending to serial port failed");
            }
        } catch (Exception exception) {
            throw new InputOutputStreamAndroidSerialPortException(exception);
        }
    }


    @Override
    public void write(byte[] b, int off, int len) throws InputOutputStreamAndroidSerialPortException {
        // Any caller or wrapper stream that writes through the offset form gets this exception;
        // only write(int) and write(byte[]) reach the port.
        throw new InputOutputStreamAndroidSerialPortException("write function not supported");
    }
}
