/*
 * Drives the library end to end through USBListener. setUp registers a callback for each listener,
 * and each one records what it gets into the fields below. UsbHost carries out the service start,
 * binding, stop and USB attach and detach broadcasts, which Robolectric would only record. A
 * LoopbackServer receives the bridged packets. bridge() starts, plugs in a tool, answers the
 * serial request with the server address and waits for the socket callback. Events that arrive
 * later are awaited with UsbHost.waitFor, which idles the main looper between checks.
 */
package it.keyline.cloningtool.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.hardware.usb.UsbDevice;
import android.os.Looper;
import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import it.keyline.cloningtool.lib.Exceptions.PortScanServerDownException;
import it.keyline.cloningtool.lib.Exceptions.UsbCommunicationException;
import standin.device.ShadowCloningTool;

/**
 * The library as an app runs it: through USBListener and its listeners, with the real
 * USBService, the stand-in tool and a loopback server.
 */
@RunWith(RobolectricTestRunner.class)
public class USBListenerTest {
    /**
     * Two different platform drawables, so the notification tests can tell which icon was used
     * where.
     */
    private static final int ICON_BIG = android.R.drawable.stat_sys_upload;
    private static final int ICON_SMALL = android.R.drawable.stat_sys_download;

    private UsbHost host;
    /**
     * JUnit creates a new test instance for each test, so each test gets a fresh listener and
     * fresh recorded fields.
     */
    private final USBListener listener = new USBListener(ICON_BIG, ICON_SMALL, Notification.PRIORITY_HIGH, true);

    // what the app's listeners received
    private Boolean started;
    private ArrayList<?> startedDevices;
    /**
     * Boxed Boolean like started, so null tells that the callback never ran.
     */
    private Boolean stopped;
    private final List<Long> connectedSerials = new ArrayList<>();
    /**
     * The reply listener from the latest USB-connected callback. Tests call it to give the library
     * a module serial and server address, which starts the socket bridge.
     */
    private ReceiveSerialFromServerListener reply;
    private USBConnectedDevice socketDevice;
    private String socketHost;
    private int socketPort;
    private USBConnectedDevice socketDisconnected;
    private USBConnectedDevice usbDisconnected;
    private UsbDevice usbErrorDevice;
    private Exception usbError;
    private Exception socketError;
    /**
     * Each log entry as type and message; the callback also checks that it runs on the main
     * looper.
     */
    private final List<String> logs = new ArrayList<>();

    @Before
    public void setUp() {
        host = new UsbHost();
        listener.setServiceStarted((success, devices) -> { started = success; startedDevices = devices; });
        listener.setServiceStopped(success -> stopped = success);
        listener.setUsbConnected((serialId, replyListener) -> { connectedSerials.add(serialId); reply = replyListener; });
        listener.setUsbDisconnected(device -> usbDisconnected = device);
        listener.setUsbConnectionError((device, e) -> { usbErrorDevice = device; usbError = e; });
        listener.setSocketConnected((device, remoteIp, port) -> { socketDevice = device; socketHost = remoteIp; socketPort = port; });
        listener.setSocketDisconnected(device -> socketDisconnected = device);
        listener.setSocketConnectionError(e -> socketError = e);
        listener.setLogging((type, message, date) -> {
            // The assertion sits inside the callback, so a log delivered off the main looper fails
            // right where it arrives.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            logs.add(type + " " + message);
        });
    }

    private void start() {
        // start only asks Android to start and bind. runStartedService then creates the service
        // and delivers the start intent, so the started callback has run by the time this returns.
        assertTrue(listener.start(host.app, "ticker", "title"));
        host.runStartedService();
    }

    /** Starts, plugs in the tool and bridges it to the server. */
    private ShadowCloningTool bridge(LoopbackServer server) throws Exception {
        start();
        host.plugIn(UsbHost.cloningTool("SN000042"));
        // Answering the serial request with the server address makes the library bridge the tool
        // to that server. The socket callback comes later, hence the wait.
        reply.onReceiveSerialFromServer(host.app, "MOD-1", server.host);
        assertTrue(UsbHost.waitFor(() -> socketDevice != null));
        // The first available device is the one just plugged in; toolOf reaches the
        // ShadowCloningTool behind its open connection.
        return UsbHost.toolOf((USBConnectedDevice) listener.getAvailableDevices().get(0));
    }

    @Test
    public void startRunsTheForegroundServiceAndBinds() {
        start();
        assertEquals(Boolean.TRUE, started);
        // No tool is attached yet, so the started callback gets an empty list.
        assertTrue(startedDevices.isEmpty());
        assertTrue(USBListener.isStarted(host.app));
        // host.service.get() is the USBService instance the controller built; its shadow records
        // the last foreground notification.
        Notification notification = shadowOf(host.service.get()).getLastForegroundNotification();
        assertEquals("ticker", notification.tickerText);
        assertEquals("title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(ICON_SMALL, notification.getSmallIcon().getResId());
        assertEquals(ICON_BIG, notification.getLargeIcon().getResId());
        assertEquals(Notification.PRIORITY_HIGH, notification.priority);
        // Masking with DEFAULT_VIBRATE checks only that flag, whatever other defaults are set.
        assertEquals(Notification.DEFAULT_VIBRATE, notification.defaults & Notification.DEFAULT_VIBRATE);
        assertNotNull(listener.getAvailableDevices());
    }

    @Test
    public void stopClosesEveryDeviceAndStopsTheService() {
        start();
        host.plugIn(UsbHost.cloningTool("SN000042"));
        USBConnectedDevice device = (USBConnectedDevice) listener.getAvailableDevices().get(0);
        // stop returns before the service is gone. runStop performs the unbind and destroy that
        // the stopped callback and isStarted reflect.
        assertTrue(listener.stop(host.app));
        host.runStop();
        assertEquals(Boolean.TRUE, stopped);
        assertFalse(USBListener.isStarted(host.app));
        // Once the service is destroyed, the device has serial ID 0 and no open connection.
        assertEquals(0, device.getSerialID());
        assertEquals(null, device.getUsbDeviceConnection());
    }

    @Test
    public void lastUnbindStopsTheServiceOnlyWhenAsked() {
        start();
        // With the kill option off, unbinding alone leaves the service running.
        host.app.unbindService(listener.mServiceConnection);
        host.runStop();
        assertTrue(USBListener.isStarted(host.app));

        // With the option on, a fresh start and the last unbind make the service stop itself,
        // which runStop turns into a destroy.
        listener.setKillBackgroundServiceWhenLastClientUnbinds(true);
        start();
        host.app.unbindService(listener.mServiceConnection);
        host.runStop();
        assertEquals(Boolean.TRUE, stopped);
        assertFalse(USBListener.isStarted(host.app));
    }

    @Test
    public void toolsPluggedInBeforeAndAfterStartAreOpened() {
        // attach adds the device with permission but sends no broadcast. It is found when the
        // service starts, not through an attach event; SN000007 yields serial ID 7.
        host.attach(UsbHost.device("/dev/bus/usb/001/003", ShadowCloningTool.VENDOR_ID, ShadowCloningTool.PRODUCT_ID, "SN000007"));
        start();
        assertEquals(7, ((USBConnectedDevice) startedDevices.get(0)).getSerialID());
        host.plugIn(UsbHost.cloningTool("SN000042"));
        // The connected callback fired once per tool, in order: 7 at start, then 42 on plug-in.
        assertEquals(List.of(7L, 42L), connectedSerials);
        USBConnectedDevice device = (USBConnectedDevice) listener.getAvailableDevices().get(1);
        assertEquals(42, device.getSerialID());
        assertEquals(1, device.getType());
    }

    @Test
    public void bridgeCarriesPacketsBothWaysUntilTheServerCloses() throws Exception {
        // Both 80 and 46329 listen here; the assertions below show the library ends up on 46329.
        try (LoopbackServer server = new LoopbackServer("127.0.0.21", 80, 46329)) {
            ShadowCloningTool tool = bridge(server);
            assertEquals(42, socketDevice.getSerialID());
            assertEquals("MOD-1", socketDevice.getSerialNumberFromServer());
            assertEquals("127.0.0.21", socketHost);
            assertEquals(46329, socketPort);

            // The noise before '<' is dropped and the packet is split over two sends, so the
            // server must see it joined into one.
            tool.sendToHost("noise<0102|from");
            tool.sendToHost(" the tool>");
            Object[] packet = server.nextPacket();
            assertEquals("<0102|from the tool>", packet[0]);
            // The answer goes back over the same socket the packet arrived on.
            LoopbackServer.send((Socket) packet[1], "<0201|from the server>");
            assertEquals("<0201|from the server>", tool.receiveFromHost(5000));

            ((Socket) packet[1]).close();
            // Closing the server side ends the bridge; the disconnected callback gets the same
            // device object the connected callback got.
            assertTrue(UsbHost.waitFor(() -> socketDisconnected != null));
            assertSame(socketDevice, socketDisconnected);

            // the tool is still plugged in: a second reply bridges it again
            socketDevice = null;
            // socketDevice was cleared just above, so this wait sees the new connection and not
            // the first one.
            reply.onReceiveSerialFromServer(host.app, "MOD-1", server.host);
            assertTrue(UsbHost.waitFor(() -> socketDevice != null));
            tool.sendToHost("<0103|again>");
            assertEquals("<0103|again>", server.nextPacket()[0]);
        }
    }

    @Test
    public void unpluggedToolIsClosedAndGone() {
        start();
        UsbDevice tool = UsbHost.cloningTool("SN000042");
        host.plugIn(tool);
        // Unplugging closes the connection, reports the device and removes it from the available
        // list.
        host.unplug(tool);
        assertEquals(tool, usbDisconnected.getUsbDevice());
        assertEquals(null, usbDisconnected.getUsbDeviceConnection());
        assertTrue(listener.getAvailableDevices().isEmpty());
    }

    @Test
    public void usbErrorsReachTheApp() throws Exception {
        start();
        // A tool whose serial is not of the SN000042 form fails at plug-in with
        // UsbCommunicationException, and no device is added.
        host.plugIn(UsbHost.cloningTool("no serial"));
        assertTrue(usbError instanceof UsbCommunicationException);
        assertTrue(listener.getAvailableDevices().isEmpty());

        // A device with vendor and product IDs other than ShadowCloningTool's. The error the test
        // waits for comes after the reply asks for the bridge, with a message starting No USB
        // Communication.
        UsbDevice silent = UsbHost.device("/dev/bus/usb/001/004", 1, 2, "SN000005");
        host.plugIn(silent);
        usbError = null;
        // usbError was cleared after plug-in, so the wait below sees only the error that follows
        // this reply.
        reply.onReceiveSerialFromServer(host.app, "MOD-5", "127.0.0.22");
        assertTrue(UsbHost.waitFor(() -> usbError != null));
        assertEquals(silent, usbErrorDevice);
        assertTrue(usbError instanceof UsbCommunicationException);
        assertTrue(usbError.getMessage().startsWith("No USB Communication"));
    }

    @Test
    public void serverRefusingAPortIsDown() throws Exception {
        // Only 46329 listens on this address, so the connection on 80 is refused. The library
        // reports the server as down, with the app name in the message.
        try (LoopbackServer server = new LoopbackServer("127.0.0.23", 46329)) {
            start();
            host.plugIn(UsbHost.cloningTool("SN000042"));
            reply.onReceiveSerialFromServer(host.app, "MOD-1", server.host);
            assertTrue(UsbHost.waitFor(() -> socketError != null));
            assertTrue(socketError instanceof PortScanServerDownException);
            assertTrue(socketError.getMessage().contains(host.app.getString(R.string.app_name)));
            // The socket connected callback never ran.
            assertEquals(null, socketDevice);
        }
    }

    @Test
    public void serviceStepsAreLoggedOnTheMainThread() {
        start();
        host.plugIn(UsbHost.cloningTool("SN000042"));
        // Log.INFO is an int, so each entry reads as its number, a space and the message.
        assertTrue(logs.contains(Log.INFO + " Service started"));
        assertTrue(logs.contains(Log.INFO + " USB device connected: 42"));
    }

    @Test
    public void updateNotificationRepostsItOnlyWhenBound() {
        // Before start nothing is bound, so the update is refused and returns false.
        assertFalse(listener.updateNotification("t", "x", ICON_BIG, ICON_SMALL, false));
        start();
        assertTrue(listener.updateNotification("Bridge", "Tool 42", ICON_SMALL, ICON_BIG, false));
        // The updated notification is expected under id 1 in the NotificationManager, with the new
        // title and text.
        Notification notification = shadowOf(host.app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("Bridge", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tool 42", notification.extras.getString(Notification.EXTRA_TEXT));
        // The icons are passed in swapped order from start, so ICON_BIG is now the small icon.
        // With false passed last, the vibrate default is expected to be off.
        assertEquals(ICON_BIG, notification.getSmallIcon().getResId());
        assertEquals(0, notification.defaults & Notification.DEFAULT_VIBRATE);
    }

    @Test
    public void monoPeersRegisterTheirInterfaceMethods() throws Exception {
        // The peers are created first; the loop then looks each one up in
        // mono.android.Runtime.registrations by its implementor name.
        Object[] peers = {new mono.it.keyline.cloningtool.lib.LogListenerImplementor(),
                new mono.it.keyline.cloningtool.lib.ReceiveSerialFromServerListenerImplementor(),
                new mono.it.keyline.cloningtool.lib.ServiceStartedListenerImplementor(),
                new mono.it.keyline.cloningtool.lib.ServiceStoppedListenerImplementor(),
                new mono.it.keyline.cloningtool.lib.SocketConnectedListenerImplementor(),
                new mono.it.keyline.cloningtool.lib.SocketConnectionErrorListenerImplementor(),
                new mono.it.keyline.cloningtool.lib.SocketDisconnectedListenerImplementor(),
                new mono.it.keyline.cloningtool.lib.USBConnectedListenerImplementor(),
                new mono.it.keyline.cloningtool.lib.USBConnectionErrorListenerImplementor(),
                new mono.it.keyline.cloningtool.lib.USBDisconnectedListenerImplementor()};
        // Matches an entry of the form
        // n_name:(descriptor)V:handler:IT.Keyline.Cloningtool.Lib.IXInvoker, KCT.DroidNativeLib.
        // Group 1 is the method name, group 2 its JVM descriptor and group 4 the interface name X.
        Pattern entry = Pattern.compile("n_(\\w+):(\\([^)]*\\)V):\\w+:(IT\\.Keyline\\.Cloningtool\\.Lib\\.I(\\w+)Invoker), KCT.DroidNativeLib");
        for (Object peer : peers) {
            Class<?> type = peer.getClass();
            // The peer's second declared interface is taken as the library listener it implements.
            Class<?> listenerInterface = type.getInterfaces()[1];
            Object[] registration = mono.android.Runtime.registrations.get(
                    "IT.Keyline.Cloningtool.Lib.I" + listenerInterface.getSimpleName() + "Implementor, KCT.DroidNativeLib");
            assertSame(type, registration[0]);
            Matcher matcher = entry.matcher((String) registration[1]);
            assertTrue(type.getName(), matcher.find());
            assertEquals(listenerInterface.getSimpleName(), matcher.group(4));
            // Only the interface's first method is compared, so each listener is expected to
            // declare a single method.
            Method method = listenerInterface.getMethods()[0];
            assertEquals(method.getName(), matcher.group(1));
            StringBuilder descriptor = new StringBuilder("(");
            // Builds the JVM descriptor from the parameter types, e.g. an int and a String give
            // (ILjava/lang/String;)V.
            for (Class<?> parameter : method.getParameterTypes()) descriptor.append(descriptorOf(parameter));
            assertEquals(descriptor + ")V", matcher.group(2));
        }
        // Passing the logging peer to setLogging checks that it is accepted as a LogListener.
        listener.setLogging((LogListener) peers[0]);
    }

    /**
     * int, long and boolean map to their descriptor letters. Any other class becomes L, its name
     * with slashes, and a semicolon, e.g. java.lang.String gives Ljava/lang/String;.
     */
    private static String descriptorOf(Class<?> type) {
        if (type == int.class) return "I";
        if (type == long.class) return "J";
        if (type == boolean.class) return "Z";
        return "L" + type.getName().replace('.', '/') + ";";
    }
}
