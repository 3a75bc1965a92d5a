/*
 * Declares what a USB serial driver must provide: its device, its ports, a per-number port
 * factory, and a connection check.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

public interface UsbSerialDriverInterface {

    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();

    UsbSerialPort createSerialPort(UsbDevice usbDevice, int portNumber);

    boolean checkConnection();

}
