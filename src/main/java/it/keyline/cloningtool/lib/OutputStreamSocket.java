/*
 * Forwards each write, flush and close to the socket's output stream and wraps IO failures in the
 * socket exception type. The class keeps no state beyond the wrapped stream and a link to the
 * owning connection. The wrapped stream is set only in the constructor.
 */
package it.keyline.cloningtool.lib;

import it.keyline.cloningtool.lib.InputOutputStreamSocket.InputOutputStreamSocketException;

import java.io.IOException;
import java.io.OutputStream;

/**
 *
 * OutputStream used to handle Socket output stream
 *
 */
class OutputStreamSocket extends OutputStream {



    @Override
    public void write(int b) throws InputOutputStreamSocketException {
        try {
            m_output_stream.write(b);
        } catch (IOException e) {
            throw new InputOutputStreamSocketException(e);
        }
    }

    @Override
    public void write(byte[] b) throws InputOutputStreamSocketException {
        try {
            // The whole array goes out in one call starting at offset 0.
            m_output_stream.write(b,0,b.length);
        } catch (IOException e) {
            throw new InputOutputStreamSocketException(e);
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws InputOutputStreamSocketException {
    try {
        // The wrapped stream checks the offset and length; an out-of-range pair throws an
        // unchecked exception that is not wrapped.
        m_output_stream.write(b,off,len);
    } catch (IOException e) {
        throw new InputOutputStreamSocketException(e);
    }
    }

    @Override
    public void flush() throws InputOutputStreamSocketException {
        try {
            // Forwarded so that any buffering in the wrapped stream is pushed out.
            m_output_stream.flush();
        } catch (IOException e) {
            throw new InputOutputStreamSocketException(e);
        }
    }

    @Override
    public void close() throws InputOutputStreamSocketException {
        try {
            // Closing a socket's output stream also closes the socket itself, and with it the
            // input side.
            m_output_stream.close();
        } catch (IOException e) {
            throw new InputOutputStreamSocketException(e);
        }
    }


    final InputOutputStreamSocket owner;


    private OutputStream m_output_stream;



    public OutputStreamSocket(InputOutputStreamSocket inputoutputstreamsocket, OutputStream outputstream) {
        super();
        owner = inputoutputstreamsocket;

        m_output_stream = outputstream;

    }


}
