/*
 * Tests the two stream wrappers: one over a TCP socket, one over a USB serial port. The socket
 * test connects to a loopback ServerSocket and writes and reads through the wrapper. It then
 * expects read to throw once the peer shuts down its output. The serial test opens the tool
 * through UsbHost and checks that wrapping an unopened port fails. It then moves bytes both ways
 * and expects reads to fail once the USB connection closes.
 */
package it.keyline.cloningtool.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import it.keyline.cloningtool.lib.InputOutputStreamAndroidSerialPort.InputOutputStreamAndroidSerialPortException;
import it.keyline.cloningtool.lib.InputOutputStreamSocket.InputOutputStreamSocketException;
import standin.device.ShadowCloningTool;

@RunWith(RobolectricTestRunner.class)
public class StreamWrappersTest {
    @Test
    public void socketWrapperReadsWritesAndEndsWithAnException() throws IOException {
        // Port 0 lets the system pick a free port. A backlog of 1 is enough for the single client,
        // which is accepted as peer.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(server.getInetAddress(), server.getLocalPort());
             Socket peer = server.accept()) {
            InputOutputStreamSocket stream = new InputOutputStreamSocket(client);
            // toString gives the remote address and port, here the loopback address and the
            // server's port.
            assertEquals("127.0.0.1:" + server.getLocalPort(), stream.toString());

            stream.write("<1>".getBytes(StandardCharsets.US_ASCII));
            byte[] received = new byte[3];
            assertEquals(3, peer.getInputStream().read(received));
            assertEquals("<1>", new String(received, StandardCharsets.US_ASCII));

            peer.getOutputStream().write('x');
            assertEquals('x', stream.getInputStream().read());
            peer.shutdownOutput();
            // After shutdownOutput the wrapper's read meets end of stream and throws
            // InputOutputStreamSocketException instead of returning -1.
            assertThrows(InputOutputStreamSocketException.class, () -> stream.getInputStream().read());

            // Closing the wrapper closes the socket it wraps, as client.isClosed shows.
            stream.close();
            assertTrue(stream.isClosed());
            assertTrue(client.isClosed());
        }
    }

    @Test
    public void serialWrapperReadsWritesTheToolAndFailsOnceItIsGone() throws Exception {
        UsbDevice device = UsbHost.cloningTool("SN000042");
        UsbDeviceConnection connection = new UsbHost().open(device);
        ShadowCloningTool tool = Shadow.extract(connection);
        UsbSerialPort port = new UsbSerialDriver(device).getPorts().get(0);
        // Wrapping a port that has not been opened throws, so port.open must come first.
        assertThrows(InputOutputStreamAndroidSerialPortException.class, () -> new InputOutputStreamAndroidSerialPort(port));

        port.open(connection);
        InputOutputStreamAndroidSerialPort stream = new InputOutputStreamAndroidSerialPort(port);
        // The serial wrapper's toString is the USB serial number the device was built with.
        assertEquals("SN000042", stream.toString());
        stream.write("<2>".getBytes(StandardCharsets.US_ASCII));
        assertEquals("<2>", tool.receiveFromHost(5000));
        // A write through the OutputStream with an offset and length, here 1 byte of a 2-byte
        // array, is expected to throw the wrapper's exception.
        assertThrows(InputOutputStreamAndroidSerialPortException.class, () -> stream.getOutputStream().write(new byte[2], 0, 1));

        tool.sendToHost("<3>");
        InputStream in = stream.getInputStream();
        byte[] received = new byte[3];
        assertEquals(3, in.read(received));
        assertArrayEquals("<3>".getBytes(StandardCharsets.US_ASCII), received);
        // Bytes above 0x7F come back from read() as 0xFF and 0x80, as the InputStream contract
        // requires, not as negative values.
        tool.sendToHost("\u00ff\u0080");
        assertEquals(0xFF, in.read());
        assertEquals(0x80, in.read());

        connection.close();
        // Once the USB connection is closed, reading from the wrapper's stream throws.
        assertThrows(InputOutputStreamAndroidSerialPortException.class, in::read);
        stream.close();
        assertEquals("", port.getSerial());
    }
}
