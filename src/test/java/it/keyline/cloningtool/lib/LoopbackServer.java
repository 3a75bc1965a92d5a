package it.keyline.cloningtool.lib;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The TCP server the library bridges the tool to, on a loopback address: it accepts on each port
 * it is given and hands on every '<' ... '>' packet a connection sends, with that connection.
 */
final class LoopbackServer implements AutoCloseable {
    final String host;
    private final List<ServerSocket> serverSockets = new ArrayList<>();
    private final List<Socket> accepted = new ArrayList<>();
    private final BlockingQueue<Object[]> packets = new LinkedBlockingQueue<>();

    /** Listens on host at each port; ports 80 and 46329 are what the port scanner asks for. */
    LoopbackServer(String host, int... ports) throws IOException {
        this.host = host;
        for (int port : ports) {
            ServerSocket serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(InetAddress.getByName(host), port));
            serverSockets.add(serverSocket);
            new Thread(() -> acceptAll(serverSocket)).start();
        }
    }

    private void acceptAll(ServerSocket serverSocket) {
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                synchronized (accepted) {
                    accepted.add(socket);
                }
                new Thread(() -> readPackets(socket)).start();
            }
        } catch (IOException closed) {
            // the server is closed
        }
    }

    private void readPackets(Socket socket) {
        StringBuilder packet = new StringBuilder();
        try (InputStream in = socket.getInputStream()) {
            for (int b = in.read(); b >= 0; b = in.read()) {
                packet.append((char) b);
                if (b == '>') {
                    packets.add(new Object[]{packet.toString(), socket});
                    packet.setLength(0);
                }
            }
        } catch (IOException closed) {
            // the connection is closed
        }
    }

    /** The next packet a connection sent, with that connection: {String, Socket}; null after 5 s. */
    Object[] nextPacket() throws InterruptedException {
        return packets.poll(5, TimeUnit.SECONDS);
    }

    static void send(Socket socket, String packet) throws IOException {
        socket.getOutputStream().write(packet.getBytes(StandardCharsets.US_ASCII));
    }

    @Override
    public void close() throws IOException {
        for (ServerSocket serverSocket : serverSockets) serverSocket.close();
        synchronized (accepted) {
            for (Socket socket : accepted) socket.close();
        }
    }
}
