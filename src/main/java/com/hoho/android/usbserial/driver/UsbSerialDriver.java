/*
 * Wraps one USB device as a set of serial ports, building one UsbSerialPort per interface in the
 * constructor so that port number equals interface index. getPorts hands out a read-only view of
 * that list, and checkConnection reports whether all of its ports are open.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Driver for one USB serial device: one port for each of its interfaces.
 */
public class UsbSerialDriver implements UsbSerialDriverInterface {
    private final UsbDevice mDevice;
    private final List<UsbSerialPort> mPorts = new ArrayList<>();

    public UsbSerialDriver(UsbDevice device) {
        mDevice = device;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            mPorts.add(createSerialPort(device, i));
        }
    }

    @Override
    public UsbDevice getDevice() {
        return mDevice;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.unmodifiableList(mPorts);
    }

    @Override
    public UsbSerialPort createSerialPort(UsbDevice usbDevice, int portNumber) {
        return new UsbSerialPort(usbDevice, portNumber);
    }

    /**
     * True while every port is open on a connection.
     */
    @Override
    public boolean checkConnection() {
        for (UsbSerialPort port : mPorts) {
            if (!port.isOpen()) return false;
        }
        // A device with no interfaces has no ports and counts as not connected, rather than
        // connected by an empty loop.
        return !mPorts.isEmpty();
    }
}
