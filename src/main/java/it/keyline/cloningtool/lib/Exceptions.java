package it.keyline.cloningtool.lib;

/**
 * The errors the service reports to the app. They travel to USBListener in a Bundle, as
 * Serializable.
 */
public final class Exceptions {
    private Exceptions() {
    }

    /** The server ports did not accept a connection. */
    public static class PortScanServerDownException extends Exception {
        public PortScanServerDownException(String message) {
            super(message);
        }
    }

    /** Ports the server needs timed out: a firewall drops them. */
    public static class PortScanPortsBlockedException extends Exception {
        public PortScanPortsBlockedException(String message) {
            super(message);
        }
    }

    /** The cloning tool could not be opened, read or authenticated. */
    public static class UsbCommunicationException extends Exception {
        public UsbCommunicationException(String message) {
            super(message);
        }
    }

    /** No connection to the server could be made, or it was lost. */
    public static class SocketInterruptedException extends Exception {
        public SocketInterruptedException(String message) {
            super(message);
        }
    }
}
