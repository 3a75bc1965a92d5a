/*
 * Exercises SocketConnection directly, below USBService. checkedConnection opens the tool through
 * UsbHost and builds a SocketConnection whose connect and disconnect callbacks feed two queues. It
 * then passes the USB check, which both tests rely on before setupSocketConnection. The first test
 * has a LoopbackServer listening only on port 80, so 46329 fails and 80 connects; closing the USB
 * connection must then end the bridge. The second points at an address where nothing listens and
 * expects SocketInterruptedException.
 */
package it.keyline.cloningtool.lib;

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

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import it.keyline.cloningtool.lib.Exceptions.SocketInterruptedException;
import standin.device.ShadowCloningTool;

@RunWith(RobolectricTestRunner.class)
public class SocketConnectionTest {
    /**
     * The tests poll these queues with a timeout, so a callback that fires on another thread is
     * still seen.
     */
    private final BlockingQueue<Integer> connectedPorts = new ArrayBlockingQueue<>(4);
    private final BlockingQueue<Integer> disconnectModes = new ArrayBlockingQueue<>(4);
    private UsbDeviceConnection usbConnection;

    /** A SocketConnection to host for the stand-in tool, its tool check passed. */
    private SocketConnection checkedConnection(String host) throws Exception {
        UsbDevice tool = UsbHost.cloningTool("SN000042");
        usbConnection = new UsbHost().open(tool);
        USBConnectedDevice device = new USBConnectedDevice(tool);
        device.setSerialID(42);
        SocketConnection connection = new SocketConnection(host, device,
                (usbDevice, remoteIp, port) -> connectedPorts.add(port),
                (usbDevice, mode) -> disconnectModes.add(mode), false);
        // The port is opened on the same UsbDeviceConnection before checkUsbCommunication is given
        // it.
        UsbSerialPort port = device.setUsbSerialDriver(new UsbSerialDriver(tool)).getPorts().get(0);
        port.open(usbConnection);
        connection.checkUsbCommunication(port);
        return connection;
    }

    @Test
    public void portsAreTriedInOrderAndTheBridgeEndsWhenTheToolGoes() throws Exception {
        try (LoopbackServer server = new LoopbackServer("127.0.0.31", 80)) {
            SocketConnection connection = checkedConnection(server.host);
            // Wrapped in an ArrayList so the method gets a modifiable list, which List.of alone
            // does not give.
            assertTrue(connection.setupSocketConnection(new ArrayList<>(List.of(46329, 80))));
            assertEquals(Integer.valueOf(80), connectedPorts.poll(5, TimeUnit.SECONDS));
            assertEquals(80, connection.getPort());

            // The packet only makes the server report the accepted connection, which gives the
            // test the socket to watch.
            Shadow.<ShadowCloningTool>extract(usbConnection).sendToHost("<1>");
            Socket bridge = (Socket) server.nextPacket()[1];
            // When the library closes its end, readPackets reaches end of stream and its
            // try-with-resources closes the input stream. That also closes the accepted socket, so
            // bridge.isClosed turns true.
            usbConnection.close();
            assertEquals(Integer.valueOf(2), disconnectModes.poll(5, TimeUnit.SECONDS));
            assertTrue(UsbHost.waitFor(bridge::isClosed));
        }
    }

    @Test
    public void noPortConnectingIsAnInterruptedSocket() throws Exception {
        SocketConnection connection = checkedConnection("127.0.0.32");
        assertThrows(SocketInterruptedException.class,
                () -> connection.setupSocketConnection(new ArrayList<>(List.of(46329, 80))));
        // 200 ms with nothing queued shows the connect callback never fired for either port.
        assertEquals(null, connectedPorts.poll(200, TimeUnit.MILLISECONDS));
    }
}
