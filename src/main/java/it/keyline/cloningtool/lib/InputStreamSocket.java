/*
 * Passes each call through to the socket's input stream and wraps IO failures in the socket
 * exception type. End of stream is turned into a "socket closed" exception, so the read methods
 * never return -1 and callers must handle closure as an exception. Since that exception is itself
 * an IOException thrown inside the try, the matching catch wraps it again, and the "socket closed"
 * exception reaches callers as the cause.
 */
package it.keyline.cloningtool.lib;

import it.keyline.cloningtool.lib.InputOutputStreamSocket.InputOutputStreamSocketException;

import java.io.IOException;
import java.io.InputStream;

/**
 *
 * InputStream used to handle Socket input stream
 *
 */
class InputStreamSocket extends InputStream {



    @Override
    public int read() throws InputOutputStreamSocketException {
        try {
            int ret = m_input_stream.read();
            // -1 is the end-of-stream value; every other result is a byte in 0..255.
            if (ret==-1) {
                throw new InputOutputStreamSocketException("socket closed");
            }
            return ret;
        } catch (IOException e) {
            throw new InputOutputStreamSocketException(e);
        }
    }

    @Override
    public int read(byte[] b) throws InputOutputStreamSocketException {
        try {
            // An empty array yields 0, not -1, so it passes through as a normal result.
            int ret = m_input_stream.read(b);
            if (ret==-1) {
                throw new InputOutputStreamSocketException("socket closed");
            }
            return ret;
        } catch (IOException e) {
            throw new InputOutputStreamSocketException(e);
        }

    }

    @Override
    public int read(byte[] b, int off, int len) throws InputOutputStreamSocketException {
        try {
        // A len of 0 likewise returns 0 and is not treated as closed.
        int ret = m_input_stream.read(b,off,len);
        if (ret==-1) {
            throw new InputOutputStreamSocketException("socket closed");
        }
        return ret;
    } catch (IOException e) {
        throw new InputOutputStreamSocketException(e);
    }
    }

    @Override
    public long skip(long n) throws InputOutputStreamSocketException {
        try {
            // May skip fewer than n bytes; a short count is returned as is and is not treated as
            // closure.
            return m_input_stream.skip(n);
        } catch (IOException e) {
            throw new InputOutputStreamSocketException(e);
        }
    }

    @Override
    public int available() throws InputOutputStreamSocketException {
        try {
            // Only an estimate of bytes readable without blocking; 0 does not mean the socket is
            // closed.
            return m_input_stream.available();
        } catch (IOException e) {
            throw new InputOutputStreamSocketException(e);
        }
    }

    @Override
    public void close() throws InputOutputStreamSocketException {

        try {
            // Closing a socket's input stream also closes the socket itself.
            m_input_stream.close();
        } catch (IOException e) {
            throw new InputOutputStreamSocketException(e);
        }
    }

    @Override
    public synchronized void reset() throws InputOutputStreamSocketException {

        try {
            m_input_stream.reset();
        } catch (IOException e) {
            throw new InputOutputStreamSocketException(e);
        }
    }

    @Override
    public boolean markSupported() {
        // Reports the wrapped stream's answer, so reset succeeds only where that stream supports
        // it.
        return m_input_stream.markSupported();
    }
    final InputOutputStreamSocket owner;

    private InputStream m_input_stream;


    public InputStreamSocket(InputOutputStreamSocket inputoutputstreamsocket, InputStream inputstream) {
        super();
        owner = inputoutputstreamsocket;

        m_input_stream = inputstream;
    }
}
