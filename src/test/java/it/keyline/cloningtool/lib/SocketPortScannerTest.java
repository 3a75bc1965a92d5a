/*
 * Checks that SocketPortScanner reports a port as blocked when connecting to it times out. A
 * LoopbackServer accepts on 80 and 46329. The ServerSocket on 443, with a backlog of 1, never
 * accepts, so connecting to it repeatedly fills its queue until a connect times out. The exception
 * message must start with the blocked list and end with the app name string.
 */
package it.keyline.cloningtool.lib;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import it.keyline.cloningtool.lib.Exceptions.PortScanPortsBlockedException;

@RunWith(RobolectricTestRunner.class)
public class SocketPortScannerTest {
    @Test
    public void oneTimedOutWebsocketPortIsBlocked() throws Exception {
        String host = "127.0.0.41";
        // Every socket opened against 443 is kept here so it stays in the queue during the check
        // and is closed in finally.
        List<Socket> backlog = new ArrayList<>();
        // a listener whose accept queue is full drops new connections: they time out
        try (LoopbackServer server = new LoopbackServer(host, 80, 46329);
             ServerSocket full = new ServerSocket(443, 1, InetAddress.getByName(host))) {
            try {
                // Each connect waits at most 200 ms. The loop stops at the first timeout or after
                // 10 sockets.
                while (backlog.size() < 10) {
                    Socket socket = new Socket();
                    backlog.add(socket);
                    socket.connect(new InetSocketAddress(host, 443), 200);
                }
            } catch (SocketTimeoutException queueFull) {
                // from here on port 443 times out
            }
            Context context = RuntimeEnvironment.getApplication();
            PortScanPortsBlockedException blocked = assertThrows(PortScanPortsBlockedException.class,
                    () -> new SocketPortScanner(host).check(context));
            // The message doubles as the assertion text, so a failure shows what the scanner
            // actually reported.
            assertTrue(blocked.getMessage(), blocked.getMessage().startsWith("Ports are blocked\n [443]"));
            assertTrue(blocked.getMessage().endsWith(context.getString(R.string.app_name)));
        } finally {
            for (Socket socket : backlog) socket.close();
        }
    }
}
