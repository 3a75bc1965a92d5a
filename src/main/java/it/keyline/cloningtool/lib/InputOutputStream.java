package it.keyline.cloningtool.lib;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A pair of input and output streams to one peer (a socket, a serial port), closed together.
 * Subclasses set their streams in the constructor and close their peer in cleanup().
 */
public class InputOutputStream {
    private InputStream m_input_stream;
    private OutputStream m_output_stream;
    private String m_description = "";
    private final AtomicBoolean m_closed = new AtomicBoolean(false);

    protected InputOutputStream() {
    }

    public InputOutputStream(InputStream inputstream, OutputStream outputstream) {
        m_input_stream = inputstream;
        m_output_stream = outputstream;
    }

    public InputStream getInputStream() {
        return m_input_stream;
    }

    public void setInputStream(InputStream inputstream) throws IOException {
        m_input_stream = inputstream;
    }

    public OutputStream getOutputStream() {
        return m_output_stream;
    }

    public void setOutputStream(OutputStream outputstream) throws IOException {
        m_output_stream = outputstream;
    }

    public void setDescription(String description) {
        m_description = description;
    }

    @Override
    public String toString() {
        return m_description;
    }

    /**
     * Hands the whole array to the output stream's write(byte[]): the serial port's output stream
     * accepts no other form.
     */
    public void write(byte[] bytes) throws IOException {
        m_output_stream.write(bytes);
    }

    /**
     * Closes once; later calls, also those coming back from the streams' own close(), return at
     * once.
     */
    public void close() {
        if (m_closed.getAndSet(true)) {
            return;
        }
        try {
            cleanup();
        } catch (IOException ignored) {
            // the peer is gone either way
        }
    }

    public boolean isClosed() {
        return m_closed.get();
    }

    protected void cleanup() throws IOException {
        try {
            if (m_input_stream != null) m_input_stream.close();
        } finally {
            if (m_output_stream != null) m_output_stream.close();
        }
    }

    /**
     * Exception class for InputOutputStream exceptions
     */
    public static class InputOutputStreamException extends IOException {
        public InputOutputStreamException(String message) {
            super(message);
        }
    }
}
