/*
 * Returns the bytes that the reader thread queues as chunks, one byte per read, keeping the
 * current chunk and position in the owner's buffer fields. An atomic counter tracks bytes queued
 * but not yet returned, and available reports it. Both read and available first check whether the
 * reader thread stopped with an exception and rethrow it. An empty chunk in the queue marks that
 * the reader has stopped.
 */
package it.keyline.cloningtool.lib;

import android.util.Log;

import it.keyline.cloningtool.lib.InputOutputStreamAndroidSerialPort.InputOutputStreamAndroidSerialPortException;

import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

class InputStreamAndroidSerialPort extends InputStream {
    final InputOutputStreamAndroidSerialPort owner;
    final LinkedBlockingQueue<byte[]> mLinkedBlockingQueue;
    private final AndroidSerialPortReader mAndroidSerialPortReader;
    /**
     * The reader adds each chunk's size and read subtracts one per byte returned; e.g. chunks of 3
     * and 2 bytes give 5, and after one read it is 4.
     */
    final AtomicInteger mBytesAvailable = new AtomicInteger();

    public InputStreamAndroidSerialPort(InputOutputStreamAndroidSerialPort inputoutputstreamserialport) {
        super();
        owner = inputoutputstreamserialport;
        // Setting both to zero makes the first read take a chunk from the queue.
        owner.mBufferLen = 0;
        owner.mBufferPos = 0;
        mLinkedBlockingQueue = new LinkedBlockingQueue<>();
        mAndroidSerialPortReader = new AndroidSerialPortReader(this);
        mAndroidSerialPortReader.start();
    }

    @Override
    public void close() {
        Log.d("InputOutputStreamAndroidSerialPort", "closing AndroidSerialPortInputStream ");
        owner.close();
    }

    public void cleanup() {
        mAndroidSerialPortReader.interrupt();
    }

    public void validateReaderThread() throws InputOutputStreamAndroidSerialPortException {
        // Passes when the thread is still running or stopped by interrupt without a stored
        // exception.
        if (mAndroidSerialPortReader.isFinished() && mAndroidSerialPortReader.getException() != null) {
            throw new InputOutputStreamAndroidSerialPortException(mAndroidSerialPortReader.getException());
        }
    }

    @Override
    public synchronized int read() throws InputOutputStreamAndroidSerialPortException {
        validateReaderThread();
        try {
            // When the chunk is used up, take blocks until the reader queues another chunk or its
            // empty end marker.
            if (owner.mBufferPos >= owner.mBufferLen) {
                owner.mBuffer = mLinkedBlockingQueue.take();
                owner.mBufferLen = owner.mBuffer.length;
                if (owner.mBufferLen == 0)
                    throw new InputOutputStreamAndroidSerialPortException("AndroidSerialPort closed");
                owner.mBufferPos = 0;
            }
            mBytesAvailable.decrementAndGet();
            // Masking turns the signed byte into 0..255, e.g. byte -1 returns 255.
            return owner.mBuffer[owner.mBufferPos++] & 0xFF;
        } catch (Exception exception) {
            // Any failure, including an interrupted take or the closed-port exception thrown just
            // above, is wrapped, so callers see the original as the cause.
            throw new InputOutputStreamAndroidSerialPortException(exception);
        }
    }

    @Override
    public int available() throws InputOutputStreamAndroidSerialPortException {
        validateReaderThread();
        return mBytesAvailable.get();
    }
}
