/*
 * Holds the state of one connected USB device: the UsbDevice, its detected type, serial driver,
 * device connection, serial ID, serial number from the server and socket connection. Every setter
 * and getter is synchronized on the instance, so threads that set and read fields see consistent
 * values. The setters for the driver, connection and socket reject null. close() releases the
 * driver ports, the USB connection and the socket, ignoring their errors. Only the type, device,
 * serial ID and server serial number go through a Parcel, so a copy rebuilt from a Parcel has no
 * driver, connection or socket.
 */
package it.keyline.cloningtool.lib;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;
import java.lang.annotation.Retention;

import static java.lang.annotation.RetentionPolicy.SOURCE;

/**
 * {@link USBConnectedDevice} is just a container of different objects (device type, serial driver, connection, serial ID, etc) of a connected USB device.
 */
public final class USBConnectedDevice implements Parcelable {
    /**
     * Rebuilds instances through the private Parcel constructor, which must read fields in the
     * same order that writeToParcel writes them.
     */
    public static final Parcelable.Creator<USBConnectedDevice> CREATOR = new Parcelable.Creator<USBConnectedDevice>() {
        public USBConnectedDevice createFromParcel(Parcel in) {
            return new USBConnectedDevice(in);
        }

        public USBConnectedDevice[] newArray(int size) {
            return new USBConnectedDevice[size];
        }
    };
    private final UsbDevice mUsbDevice;
    /**
     * Stays 0 unless setUsbSerialDriver matches the product/vendor pair or a Parcel supplies
     * another value.
     */
    private @DEVICETYPE
    int mType = 0;
    private UsbSerialDriver mUsbSerialDriver = null;
    private UsbDeviceConnection mUsbDeviceConnection = null;
    /**
     * Zero is also the value close() restores.
     */
    private long mSerialID = 0L;
    private String mSerialNumberFromServer = null;

    private SocketConnection mSocketConnection = null;


    /**
     * Create a connected USB Device
     *
     * @param usbDevice Target usb device.
     */
    USBConnectedDevice(final UsbDevice usbDevice) {
        mUsbDevice = usbDevice;
    }

    /**
     * Reads int type, device, long serial ID and string in writeToParcel's order; a different
     * order would misread every field.
     */
    private USBConnectedDevice(Parcel in) {
        mType = in.readInt();
        mUsbDevice = in.readParcelable(UsbDevice.class.getClassLoader());
        mSerialID = in.readLong();
        mSerialNumberFromServer = in.readString();
    }

    private synchronized void setType(@DEVICETYPE int type) {
        this.mType = type;
    }

    /**
     * Throws IllegalArgumentException before storing anything if the driver is null, then returns
     * the stored driver.
     */
    synchronized UsbSerialDriver setUsbSerialDriver(final UsbSerialDriver usbSerialDriver) {
        if (usbSerialDriver == null) {
            throw new IllegalArgumentException();
        }

        this.mUsbSerialDriver = usbSerialDriver;

        // Mark the device type for this product/vendor ID
        if (usbSerialDriver.getDevice().getProductId() == 1582
                && usbSerialDriver.getDevice().getVendorId() == 5840) {
            // For example, a device reporting product 1582 and vendor 5840 gives type 1. Any other
            // pair leaves mType unchanged, so assigning a second driver never resets the type to
            // 0.
            setType(1);
        }
        return mUsbSerialDriver;
    }

    synchronized UsbDeviceConnection setUsbDeviceConnection(UsbDeviceConnection usbDeviceConnection) {
        if (usbDeviceConnection == null) {
            throw new IllegalArgumentException();
        }
        this.mUsbDeviceConnection = usbDeviceConnection;
        return mUsbDeviceConnection;
    }


    synchronized long setSerialID(long serialID) {
        this.mSerialID = serialID;
        return mSerialID;
    }

    synchronized SocketConnection setSocketConnection(final SocketConnection socketConnection) {
        if (socketConnection == null) {
            throw new IllegalArgumentException();
        }
        this.mSocketConnection = socketConnection;
        return mSocketConnection;
    }

    /**
     * Unlike the other reference setters, this one accepts null.
     */
    synchronized String setSerialNumberFromServer(String serialNumberFromServer) {
        this.mSerialNumberFromServer = serialNumberFromServer;
        return serialNumberFromServer;
    }

    public synchronized @DEVICETYPE
    int getType() {
        return mType;
    }

    public synchronized long getSerialID() {
        return mSerialID;
    }

    @Nullable
    public synchronized String getSerialNumberFromServer() {
        return mSerialNumberFromServer;
    }

    synchronized UsbDevice getUsbDevice() {
        return mUsbDevice;
    }

    synchronized UsbDeviceConnection getUsbDeviceConnection() {
        return mUsbDeviceConnection;
    }

    synchronized UsbSerialDriver getUsbSerialDriver() {
        return mUsbSerialDriver;
    }

    synchronized SocketConnection getSocketConnection() {
        return mSocketConnection;
    }


    /**
     * Close USB and socket connections
     */
    synchronized void close() {
        mSerialID = 0L;

        if (null != mUsbSerialDriver) {
            // Each port is closed in its own try, so an IOException from one port does not skip
            // the rest.
            for (UsbSerialPort port : mUsbSerialDriver.getPorts()) {
                try {
                    port.close();
                } catch (IOException ignore) {
                }
            }
            // Clearing the reference makes a later close() skip this block.
            mUsbSerialDriver = null;
        }
        if (null != mUsbDeviceConnection) {
            try {
                mUsbDeviceConnection.close();
            } catch (Exception e) {
            }
            mUsbDeviceConnection = null;
        }

        // The socket reference is kept after closing, so getSocketConnection still returns it.
        if (null != mSocketConnection) {
            try {
                mSocketConnection.close();
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        parcel.writeInt(this.mType);
        // Flag 0 writes the device with no special write options.
        parcel.writeParcelable(mUsbDevice, 0);
        parcel.writeLong(this.mSerialID);
        parcel.writeString(this.mSerialNumberFromServer);
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields is a file descriptor.
        return 0;
    }

    /**
     * SOURCE retention means the annotation is not kept in class files and puts no check on int
     * values at runtime.
     */
    @Retention(SOURCE)
    public @interface DEVICETYPE {
    }
}
