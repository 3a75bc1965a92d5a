/*
 * Runs a background loop that does blocking reads from the owner's USB serial port, copies each
 * chunk into the input stream's queue and adds its size to the stream's byte counter. The loop
 * ends on interrupt, on a read that returns no bytes, or on any exception; it records the
 * exception, sets the finished flag the input stream checks, and then queues the end marker.
 */
package it.keyline.cloningtool.lib;

import java.io.IOException;
import java.util.Arrays;

class AndroidSerialPortReader extends Thread {
    /**
     * Reused for every read, so each chunk is copied out and the queue never shares this array.
     */
    private final byte[] mReadBuffer = new byte[8192];
    private volatile Exception mException = null;
    private volatile boolean mFinished = false;
    final InputStreamAndroidSerialPort inputStream;

    public AndroidSerialPortReader(InputStreamAndroidSerialPort inputstream) {
        inputStream = inputstream;
    }

    @Override
    public void run() {
        try {
            while (!interrupted()) {


                //read in blocking mode
                int size = inputStream.owner.mUsbSerialPort.read(mReadBuffer, 0);
                if(size>=1)
                {
                    // The copy is trimmed to the bytes actually read, e.g. a 5-byte read queues a
                    // 5-byte array, so the consumer can treat array length as chunk size.
                    inputStream.mLinkedBlockingQueue.put(Arrays.copyOf(mReadBuffer, size));
                    inputStream.mBytesAvailable.addAndGet(size);
                }
                else
                {
                    throw new IOException("AndroidSerialPort is closed");
                }
            }
        } catch (Exception ex) {
            mException = ex;
        }
        // Written after mException, so with both fields volatile a thread that sees finished as
        // true also sees the stored exception.
        mFinished = true;
        // An empty chunk wakes a read() waiting on the queue, which then reports the port closed.
        inputStream.mLinkedBlockingQueue.offer(new byte[0]);
    }

    public Exception getException() {
        return mException;
    }

    public boolean isFinished() {
        return mFinished;
    }
}
