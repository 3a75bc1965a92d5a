package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;

/**
 * One serial port of a USB device: an interface with a bulk IN and a bulk OUT endpoint.
 */
public class UsbSerialPort {
    private final UsbDevice mDevice;
    private final int mPortNumber;
    private UsbDeviceConnection mConnection = null;
    private UsbInterface mInterface = null;
    private UsbEndpoint mReadEndpoint = null;
    private UsbEndpoint mWriteEndpoint = null;

    public UsbSerialPort(UsbDevice device, int portNumber) {
        mDevice = device;
        mPortNumber = portNumber;
    }

    /**
     * Claims the port's interface on the connection and finds its bulk endpoints.
     */
    public synchronized void open(UsbDeviceConnection connection) throws IOException {
        if (mConnection != null) {
            throw new IOException("Port " + mPortNumber + " already open");
        }
        UsbInterface usbInterface = mDevice.getInterface(mPortNumber);
        if (!connection.claimInterface(usbInterface, true)) {
            throw new IOException("Could not claim interface " + mPortNumber);
        }
        UsbEndpoint readEndpoint = null;
        UsbEndpoint writeEndpoint = null;
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) readEndpoint = endpoint;
            else writeEndpoint = endpoint;
        }
        if (readEndpoint == null || writeEndpoint == null) {
            connection.releaseInterface(usbInterface);
            throw new IOException("Interface " + mPortNumber + " has no bulk IN and OUT endpoints");
        }
        mInterface = usbInterface;
        mReadEndpoint = readEndpoint;
        mWriteEndpoint = writeEndpoint;
        mConnection = connection;
    }

    /**
     * Closing a port that is not open does nothing.
     */
    public synchronized void close() throws IOException {
        if (mConnection == null) return;
        UsbDeviceConnection connection = mConnection;
        mConnection = null;
        if (!connection.releaseInterface(mInterface)) {
            throw new IOException("Could not release interface " + mPortNumber);
        }
    }

    public synchronized boolean isOpen() {
        return mConnection != null;
    }

    private synchronized UsbDeviceConnection connection() throws IOException {
        if (mConnection == null) throw new IOException("Port " + mPortNumber + " is not open");
        return mConnection;
    }

    /**
     * Reads what the device sends, waiting up to timeout ms (0: until data comes).
     *
     * @return the number of bytes read; 0 when nothing came
     */
    public int read(byte[] dest, int timeout) throws IOException {
        int count = connection().bulkTransfer(mReadEndpoint, dest, dest.length, timeout);
        return Math.max(count, 0);
    }

    /**
     * @return the number of bytes written
     */
    public int write(byte[] src, int timeout) throws IOException {
        int count = connection().bulkTransfer(mWriteEndpoint, src, src.length, timeout);
        if (count < 0) {
            throw new IOException("Writing " + src.length + " bytes to port " + mPortNumber + " failed");
        }
        return count;
    }

    /**
     * The device's USB serial string; empty while the port is not open.
     */
    public String getSerial() {
        UsbDeviceConnection connection;
        synchronized (this) {
            connection = mConnection;
        }
        String serial = connection != null ? connection.getSerial() : null;
        return serial != null ? serial : "";
    }
}
