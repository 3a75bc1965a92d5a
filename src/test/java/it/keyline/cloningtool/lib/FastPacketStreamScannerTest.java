/*
 * Tests FastPacketStreamScanner against an InputStream that hands out a fixed list of chunks, one
 * byte per read(). available() drops to zero at each chunk boundary, so the scanner sees packets
 * whose bytes arrive across several chunks. Each test pulls packets with next() and expects an
 * IOException once the input runs out.
 */
package it.keyline.cloningtool.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FastPacketStreamScannerTest {
    private static FastPacketStreamScanner scanner(String... reads) {
        // one read() call hands out one byte, available() the rest of the current chunk
        InputStream in = new InputStream() {
            int chunk = 0;
            ByteArrayInputStream current = new ByteArrayInputStream(new byte[0]);

            @Override
            public int read() {
                // A new chunk is loaded only when the current one is used up. After the last
                // chunk, current stays empty and read() returns -1, which is the end of stream the
                // scanner sees.
                if (current.available() == 0 && chunk < reads.length) {
                    current = new ByteArrayInputStream(reads[chunk++].getBytes(StandardCharsets.US_ASCII));
                }
                return current.read();
            }

            @Override
            public int available() {
                return current.available();
            }
        };
        return new FastPacketStreamScanner(in);
    }

    @Test
    public void packetsAreFramedAcrossReadsAndNoiseIsDropped() throws IOException {
        // The leading xx and the junk are dropped, and <01|ab> is joined across the first two
        // chunks. A second '<' restarts framing, so <broken is discarded in favour of <03|d>. The
        // lone > in the last chunk opens no packet, so the fourth next() reaches end of stream.
        FastPacketStreamScanner scanner = scanner("xx<01|a", "b><02|c>junk<bro", "ken<03|d>", ">");
        assertEquals("<01|ab>", scanner.next());
        assertEquals("<02|c>", scanner.next());
        assertEquals("<03|d>", scanner.next());
        assertThrows(IOException.class, scanner::next);
    }

    @Test
    public void endOfStreamInsideAPacketIsAnError() {
        assertThrows(IOException.class, scanner("<01|half")::next);
    }
}
