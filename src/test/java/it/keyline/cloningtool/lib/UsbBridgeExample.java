/*
 * Runs one full session as an app would, printing each callback with an app: prefix instead of
 * asserting. The connected callback answers at once with a module serial and SERVER_IP, so
 * plugging in the tool leads straight to a socket connection. It then sends one packet each way
 * between the tool and the LoopbackServer and closes the server's socket to end the bridge.
 * Finally it unplugs the tool, updates the notification and stops the service. The false that
 * waitFor returns after 10 s is not checked, so a stalled run still goes on and the printout shows
 * where it stalled.
 */
package it.keyline.cloningtool.lib;

import android.app.Notification;
import android.content.Context;
import android.hardware.usb.UsbDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.Socket;

import standin.device.ShadowCloningTool;

/**
 * What an app sees when it uses the library: run it with mvn -B test -Dtest=UsbBridgeExample.
 * UsbHost does Android's part, the stand-in tool plays the cloning tool and a loopback server
 * plays the server.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbBridgeExample {
    /**
     * The loopback address both the server binds and the connected callback hands to the library;
     * the other tests in this package use other 127.0.0.x addresses.
     */
    private static final String SERVER_IP = "127.0.0.7";
    /**
     * volatile, so a write from a callback on another thread is seen by the waitFor loop that
     * reads it.
     */
    private volatile boolean socketConnected = false;
    private volatile boolean socketDisconnected = false;

    private static void print(String line) {
        System.out.println("app: " + line);
    }

    @Test
    public void run() throws Exception {
        UsbHost host = new UsbHost();
        Context context = host.app;
        USBListener listener = new USBListener(android.R.drawable.stat_sys_upload, android.R.drawable.stat_sys_download,
                Notification.PRIORITY_DEFAULT, false);
        listener.setLogging((type, message, date) -> print("log " + type + ": " + message));
        listener.setServiceStarted((success, devices) -> print("service started: " + success + ", tools " + devices.size()));
        // Answering inside the callback is what starts the bridge for this tool.
        listener.setUsbConnected((serialId, reply) -> {
            print("tool connected, serial ID " + serialId);
            print("reply: module serial MOD-1, server " + SERVER_IP);
            reply.onReceiveSerialFromServer(context, "MOD-1", SERVER_IP);
        });
        listener.setSocketConnected((device, remoteIp, port) -> {
            print("socket connected: tool " + device.getSerialID() + " to " + remoteIp + ":" + port);
            socketConnected = true;
        });
        listener.setSocketDisconnected(device -> {
            print("socket disconnected: tool " + device.getSerialID());
            socketDisconnected = true;
        });
        listener.setUsbDisconnected(device -> print("tool unplugged"));
        listener.setServiceStopped(success -> print("service stopped: " + success));
        listener.setUsbConnectionError((device, e) -> print("USB error: " + e));
        listener.setSocketConnectionError(e -> print("socket error: " + e));

        try (LoopbackServer server = new LoopbackServer(SERVER_IP, 80, 46329)) {
            // start's result is printed; the service does not run until runStartedService creates
            // it and delivers the start intent.
            print("start: " + listener.start(context, "Cloning tool bridge", "USB bridge"));
            host.runStartedService();

            UsbDevice tool = UsbHost.cloningTool("SN000042");
            host.plugIn(tool);
            // waitFor idles the main looper between checks, so callbacks posted there are
            // delivered while it waits.
            UsbHost.waitFor(() -> socketConnected);
            print("available devices: " + listener.getAvailableDevices().size());

            // The tool's side of the open USB connection: what it sends reaches the library as if
            // it came from the device.
            ShadowCloningTool toolSide = UsbHost.toolOf((USBConnectedDevice) listener.getAvailableDevices().get(0));
            toolSide.sendToHost("<0102|hello from the tool>");
            Object[] packet = server.nextPacket();
            print("server received: " + packet[0]);
            LoopbackServer.send((Socket) packet[1], "<0201|hello from the server>");
            print("tool received: " + toolSide.receiveFromHost(5000));

            print("server closes the connection");
            ((Socket) packet[1]).close();
            // Closing the accepted socket from the server side ends the bridge, which the
            // disconnected callback reports.
            UsbHost.waitFor(() -> socketDisconnected);

            // The bridge has already ended, so unplugging only removes the tool and the device
            // count printed next drops to 0.
            host.unplug(tool);
            print("available devices: " + listener.getAvailableDevices().size());
            print("updateNotification: " + listener.updateNotification("USB bridge", "No tool", android.R.drawable.stat_sys_upload,
                    android.R.drawable.stat_sys_download, false));
            // stop only asks for the stop; runStop then unbinds and destroys the service, after
            // which isStarted prints false.
            print("stop: " + listener.stop(context));
            host.runStop();
            print("isStarted: " + USBListener.isStarted(context));
        }
    }
}
