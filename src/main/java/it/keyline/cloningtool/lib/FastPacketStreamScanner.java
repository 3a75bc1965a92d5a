package it.keyline.cloningtool.lib;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Splits a byte stream into packets framed '<' ... '>', as the authentication frame is. Bytes
 * outside a frame are dropped; a '<' inside a frame starts the frame again.
 */
final class FastPacketStreamScanner {
    private final InputStream m_input_stream;
    private final byte[] m_buffer = new byte[4096];
    private int m_buffer_pos = 0;
    private int m_buffer_len = 0;
    private final ByteArrayOutputStream m_packet = new ByteArrayOutputStream();

    FastPacketStreamScanner(InputStream inputStream) {
        m_input_stream = inputStream;
    }

    /**
     * Blocks until a whole packet has arrived and returns it with its brackets.
     *
     * @throws IOException at the end of the stream or when reading fails
     */
    String next() throws IOException {
        boolean in_packet = false;
        while (true) {
            int b = nextByte();
            if (b == '<') {
                m_packet.reset();
                in_packet = true;
            }
            if (in_packet) {
                m_packet.write(b);
                if (b == '>') {
                    return m_packet.toString();
                }
            }
        }
    }

    /**
     * Waits for one byte, then takes whatever else is already there in the same call, so a packet
     * costs few reads.
     */
    private int nextByte() throws IOException {
        if (m_buffer_pos >= m_buffer_len) {
            int first = m_input_stream.read();
            if (first < 0) {
                throw new EOFException("End of stream");
            }
            m_buffer[0] = (byte) first;
            m_buffer_pos = 0;
            m_buffer_len = 1;
            int more = Math.min(m_input_stream.available(), m_buffer.length - 1);
            if (more > 0) {
                m_buffer_len += Math.max(0, m_input_stream.read(m_buffer, 1, more));
            }
        }
        return m_buffer[m_buffer_pos++] & 0xFF;
    }
}
