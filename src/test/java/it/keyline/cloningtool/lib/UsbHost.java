package it.keyline.cloningtool.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;

import java.util.List;
import java.util.function.BooleanSupplier;

import standin.device.ShadowCloningTool;

/**
 * Does Android's part, which Robolectric records but does not run: builds the real USBService and
 * hands its binder to the bind, delivers the start intent, plugs and unplugs USB devices and
 * destroys the service once it is asked to stop.
 */
final class UsbHost {
    final Application app = RuntimeEnvironment.getApplication();
    final ServiceController<USBService> service = Robolectric.buildService(USBService.class);
    private final UsbManager usbManager = app.getSystemService(UsbManager.class);

    /** Call before USBListener.start: the bind then reaches the service. */
    UsbHost() {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, USBService.class),
                service.get().onBind(new Intent(app, USBService.class)));
    }

    private int delivered = 0;

    /**
     * After USBListener.start: creates the service once and delivers the start intents it sent
     * (Robolectric records the binds there too: they carry no extras).
     */
    void runStartedService() {
        if (delivered == 0) service.create();
        List<Intent> intents = shadowOf(app).getAllStartedServices();
        for (Intent intent : intents.subList(delivered, intents.size())) {
            if (intent.getExtras() != null) service.withIntent(intent).startCommand(0, 1);
        }
        delivered = intents.size();
        idle();
    }

    /** After USBListener.stop or the last unbind: unbinds and destroys the service as asked. */
    void runStop() {
        if (!shadowOf(app).getUnboundServiceConnections().isEmpty()) service.unbind();
        if (shadowOf(app).getNextStoppedService() != null || shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
        }
        idle();
    }

    /** A USB device with one interface holding a bulk IN and a bulk OUT endpoint. */
    static UsbDevice device(String name, int vendorId, int productId, String serial) {
        UsbInterface serialInterface = new UsbInterface(0, 0, "serial", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        serialInterface.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "serial", 0, 0);
        configuration.setInterfaces(new Parcelable[]{serialInterface});
        return new UsbDevice.Builder(name, vendorId, productId, UsbConstants.USB_CLASS_PER_INTERFACE, 0, 0,
                null, "tool", "1.0", new UsbConfiguration[]{configuration}, serial, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
    }

    static UsbDevice cloningTool(String serial) {
        return device("/dev/bus/usb/001/002", ShadowCloningTool.VENDOR_ID, ShadowCloningTool.PRODUCT_ID, serial);
    }

    /** Attaches the device, with permission, without telling anyone. */
    void attach(UsbDevice device) {
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
    }

    /** Attaches the device and opens it, as USBService does, for tests below the service. */
    UsbDeviceConnection open(UsbDevice device) {
        attach(device);
        return usbManager.openDevice(device);
    }

    void plugIn(UsbDevice device) {
        attach(device);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        idle();
    }

    void unplug(UsbDevice device) {
        shadowOf(usbManager).removeUsbDevice(device);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        idle();
    }

    /** The stand-in tool behind an opened device. */
    static ShadowCloningTool toolOf(USBConnectedDevice device) {
        return Shadow.extract(device.getUsbDeviceConnection());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; false after 10 s. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        return false;
    }
}
