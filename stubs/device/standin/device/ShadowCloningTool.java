/*
 * Stand-in for the cloning tool on USB, a device that is not here: a Robolectric shadow of
 * UsbDeviceConnection. Robolectric's own shadow sends every bulk transfer outward and has no USB
 * serial; this one plays the tool's side of the connection:
 * - bulk IN gives what the tool sends (sendToHost), waiting as a blocking read does;
 * - bulk OUT takes what the host writes: the authentication frame is answered with a 49-byte
 *   frame, by the cloning tool's vendor and product only; every other packet goes to whoever
 *   drives the tool (receiveFromHost);
 * - getSerial() is the device's USB serial string.
 * Tests register it with @Config(shadows = ShadowCloningTool.class).
 */
package standin.device;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@Implements(UsbDeviceConnection.class)
public class ShadowCloningTool extends ShadowUsbDeviceConnection {
    public static final int VENDOR_ID = 5840;
    public static final int PRODUCT_ID = 1582;
    static final String AUTHENTICATION_FRAME = "<050100000000000000000000000000000000|39>";

    @RealObject
    private UsbDeviceConnection realConnection;
    private final LinkedBlockingDeque<byte[]> toHost = new LinkedBlockingDeque<>();
    private final LinkedBlockingQueue<String> fromHost = new LinkedBlockingQueue<>();
    private volatile boolean closed = false;

    private UsbDevice device() {
        return ReflectionHelpers.getField(realConnection, "mDevice");
    }

    @Implementation
    protected String getSerial() {
        return device().getSerialNumber();
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        if (closed) return -1;
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            String packet = new String(buffer, 0, length, StandardCharsets.US_ASCII);
            if (!packet.equals(AUTHENTICATION_FRAME)) {
                fromHost.add(packet);
            } else if (device().getVendorId() == VENDOR_ID && device().getProductId() == PRODUCT_ID) {
                toHost.add(authenticationAnswer());
            }
            return length;
        }
        long deadline = timeout > 0 ? System.currentTimeMillis() + timeout : Long.MAX_VALUE;
        byte[] chunk = null;
        try {
            while (chunk == null && !closed && System.currentTimeMillis() < deadline) {
                chunk = toHost.poll(20, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (chunk == null) return -1;
        int count = Math.min(length, chunk.length);
        System.arraycopy(chunk, 0, buffer, 0, count);
        if (count < chunk.length) toHost.addFirst(Arrays.copyOfRange(chunk, count, chunk.length));
        return count;
    }

    @Implementation
    protected void close() {
        closed = true;
    }

    /** "<0581", the serial's digits in 40, "|", their count in two, ">": 49 bytes. */
    private byte[] authenticationAnswer() {
        String digits = getSerial().replaceAll("\\D", "");
        String answer = String.format("<0581%40s|%02d>", digits, digits.length()).replace(' ', '0');
        return answer.getBytes(StandardCharsets.US_ASCII);
    }

    /** The tool sends a packet to the host, one byte per char. */
    public void sendToHost(String packet) {
        toHost.add(packet.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** The next packet the host wrote to the tool, or null after timeoutMillis. */
    public String receiveFromHost(long timeoutMillis) throws InterruptedException {
        return fromHost.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }
}
