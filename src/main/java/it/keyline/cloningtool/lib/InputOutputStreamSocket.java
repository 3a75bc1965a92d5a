/*
 * Adapts a connected socket to the input and output stream pair held by the parent class. It wraps
 * the socket's own streams so that failures surface as the socket exception type. The connection
 * is described as the remote host address and port. Cleanup closes the socket unless it is already
 * closed. Replacing the streams after construction is refused.
 */
package it.keyline.cloningtool.lib;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 *
 * InputOutputStream used to handle socket connections on Android or desktop devices
 *
 */
public class InputOutputStreamSocket extends InputOutputStream {

    @Override
    protected void cleanup() throws IOException {
        if(!m_socket.isClosed())
        {
            m_socket.close();
        }
    }

    private Socket m_socket;

    public InputOutputStreamSocket(Socket socket) throws IOException {
        super();


        m_socket = socket;
        // Keep-alive probes idle connections, TCP_NODELAY sends small writes at once instead of
        // batching them, and a timeout of 0 makes reads block with no limit.
        m_socket.setKeepAlive(true);
        m_socket.setTcpNoDelay(true);
        m_socket.setSoTimeout(0);

        super.setInputStream(new InputStreamSocket(this,m_socket.getInputStream()));
        super.setOutputStream(new OutputStreamSocket(this,m_socket.getOutputStream()));
        // The socket must already be connected; an unconnected socket gives a null remote address
        // and building the description fails.
        InetSocketAddress remote_address = (InetSocketAddress)m_socket.getRemoteSocketAddress();
        super.setDescription(remote_address.getAddress().getHostAddress() + ":"+ remote_address.getPort());
    }

    public Socket getSocket() {
        return m_socket;
    }

    @Override
    public void setInputStream(InputStream inputstream) throws IOException {
        throw new IOException("Can not set the input stream of an InputOutputStreamSocket object");
    }
    public void setOutputStream(InputStream inputstream) throws IOException {
        throw new IOException("Can not set the output stream of an InputOutputStreamSocket object");
    }

    /**
     *
     * Exception class for InputOutputStreamSocket exceptions
     *
     */
    public static class InputOutputStreamSocketException extends IOException {
        public InputOutputStreamSocketException(String message) {
            super(message);
        }
        public InputOutputStreamSocketException(Exception ex) {
            super(ex);
        }

    }
}
