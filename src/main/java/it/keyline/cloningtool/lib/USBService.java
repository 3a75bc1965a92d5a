/*
 * Finds the cloning tool on USB, opens interface 0 as a serial port keyed by the digits of its USB
 * serial string, and keeps each opened tool in a shared list. Attach, detach and permission
 * broadcasts reach a receiver registered in onCreate; onStartCommand reads the listener and
 * notification settings that start() packs into the intent, then opens tools already plugged in.
 * Through the IUSBService stub the app reads that list and, for one tool, passes a module serial
 * and server address; a new thread then checks the tool, scans the server's ports and hands the
 * tool to a SocketConnection. Events reach registered listeners through one locked broadcast
 * helper.
 */
package it.keyline.cloningtool.lib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Icon;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;

import it.keyline.cloningtool.lib.Exceptions.UsbCommunicationException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Foreground service that watches USB for the cloning tool, opens it as a serial port and, once
 * the app replies with the server's address, bridges the tool to the server. Every step is sent
 * to the app's USBListener through ServiceToMainListener.
 */
public final class USBService extends Service {
    private static final String TAG = "USBService";

    /**
     * Action strings the listener's handleCallback receives; package-private, so code in this
     * package can compare against them.
     */
    static final String ACTION_SERVICE_ONSTARTED = "it.keyline.cloningtool.action.ACTION_SERVICE_ONSTARTED";
    static final String ACTION_SERVICE_ONSTOPPED = "it.keyline.cloningtool.action.ACTION_SERVICE_ONSTOPPED";
    static final String ACTION_USB_ONCONNECTED = "it.keyline.cloningtool.action.ACTION_USB_ONCONNECTED";
    static final String ACTION_USB_ONDISCONNECTED = "it.keyline.cloningtool.action.ACTION_USB_ONDISCONNECTED";
    static final String ACTION_USB_ONERROR = "it.keyline.cloningtool.action.ACTION_USB_ONERROR";
    static final String ACTION_SOCKET_ONCONNECTED = "it.keyline.cloningtool.action.ACTION_SOCKET_ONCONNECTED";
    static final String ACTION_SOCKET_ONDISCONNECTED = "it.keyline.cloningtool.action.ACTION_SOCKET_ONDISCONNECTED";
    static final String ACTION_SOCKET_ONERROR = "it.keyline.cloningtool.action.ACTION_SOCKET_ONERROR";
    /**
     * Private: only the permission PendingIntent built in openOrAskPermission sends it, back to
     * this service's own receiver.
     */
    private static final String ACTION_USB_PERMISSION = "it.keyline.cloningtool.action.ACTION_USB_PERMISSION";

    /**
     * Extra keys that start() writes and onStartCommand reads back; both sides must use the same
     * key for each value.
     */
    private static final String EXTRA_TICKER = "tickerText";
    private static final String EXTRA_TITLE = "notificationTitle";
    private static final String EXTRA_ICON_BIG = "notificationIconBig";
    private static final String EXTRA_ICON_SMALL = "notificationIconSmall";
    private static final String EXTRA_PRIORITY = "notificationPriority";
    private static final String EXTRA_VIBRATION = "notificationVibration";
    private static final String EXTRA_KILL_ON_LAST_UNBIND = "killBackgroundServiceWhenLastClientUnbinds";
    private static final String EXTRA_LISTENER = "serviceToMainListener";

    private static final String NOTIFICATION_CHANNEL_ID = "it.keyline.cloningtool.USBService";
    private static final int NOTIFICATION_ID = 1;

    /**
     * Static and volatile so isRunning can read it from any thread without an instance; true from
     * onCreate until the end of onDestroy.
     */
    private static volatile boolean sRunning = false;

    /**
     * Listener binders registered from start intents; each broadcast goes to every one still
     * alive, and onDestroy kills the list.
     */
    private final RemoteCallbackList<ServiceToMainListener> mServiceToMainListeners = new RemoteCallbackList<>();
    /**
     * Read and changed from the main thread (receiver, lifecycle), binder threads and
     * connectToServer's worker threads; copy-on-write lets each loop here walk a snapshot while
     * another thread adds or removes.
     */
    private final List<USBConnectedDevice> mConnectedDevices = new CopyOnWriteArrayList<>();
    private UsbManager mUsbManager;
    private boolean mKillBackgroundServiceWhenLastClientUnbinds = false;
    /**
     * True for a debuggable build; only passed on to each SocketConnection.
     */
    private boolean mDebug = false;

    private String mTickerText;
    private String mNotificationTitle;
    /**
     * Set only by updateServiceNotification, so the first notification has no content text.
     */
    private String mNotificationText;
    private int mNotificationIconBigResID;
    private int mNotificationIconSmallResID;
    /**
     * Set only from the start intent; updateServiceNotification keeps it, as it keeps the ticker.
     */
    private int mNotificationPriority;
    private boolean mNotificationVibration;

    interface OnServiceConnectedListener {
        void onServiceConnected(IUSBService serviceInterface, ServiceConnection serviceConnection);
    }

    interface OnServiceDisconnectedListener {
        void onServiceDisconnected(ComponentName componentName);
    }

    /**
     * Starts the service in the foreground, hands it the listener with the start intent and binds
     * to it.
     *
     * @return whether the bind went out
     */
    static boolean start(@NonNull Context context, @NonNull String tickerText, @Nullable String notificationTitle,
                         int notificationIconBigResID, int notificationIconSmallResID, int notificationPriority,
                         boolean notificationVibration, boolean killBackgroundServiceWhenLastClientUnbinds,
                         final OnServiceConnectedListener onServiceConnectedListener,
                         final OnServiceDisconnectedListener onServiceDisconnectedListener,
                         ServiceToMainListener serviceToMainListener) {
        Intent intent = new Intent(context, USBService.class);
        intent.putExtra(EXTRA_TICKER, tickerText);
        intent.putExtra(EXTRA_TITLE, notificationTitle);
        intent.putExtra(EXTRA_ICON_BIG, notificationIconBigResID);
        intent.putExtra(EXTRA_ICON_SMALL, notificationIconSmallResID);
        intent.putExtra(EXTRA_PRIORITY, notificationPriority);
        intent.putExtra(EXTRA_VIBRATION, notificationVibration);
        intent.putExtra(EXTRA_KILL_ON_LAST_UNBIND, killBackgroundServiceWhenLastClientUnbinds);
        Bundle listener = new Bundle();
        // An Intent extra cannot hold a binder directly, so the listener's binder travels inside a
        // Bundle under the same key.
        listener.putBinder(EXTRA_LISTENER, serviceToMainListener.asBinder());
        intent.putExtra(EXTRA_LISTENER, listener);
        // Android requires startForeground() soon after this call; onStartCommand makes it before
        // any device work.
        context.startForegroundService(intent);

        // Binding is separate from the start: the ServiceConnection is handed back through
        // onServiceConnectedListener so that stop() can unbind it later.
        return context.bindService(new Intent(context, USBService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                onServiceConnectedListener.onServiceConnected(IUSBService.Stub.asInterface(binder), this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                onServiceDisconnectedListener.onServiceDisconnected(name);
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds, when bound, and stops the service.
     *
     * @return whether a running service was asked to stop
     */
    static boolean stop(@NonNull Context context, @Nullable ServiceConnection serviceConnection) {
        if (serviceConnection != null) {
            // Unbinding alone would leave the started service running, so stopService follows in
            // every case.
            context.unbindService(serviceConnection);
        }
        return context.stopService(new Intent(context, USBService.class));
    }

    static boolean isRunning(@NonNull Context context) {
        // The context is not used; the flag is process-wide.
        return sRunning;
    }

    private final IUSBService.Stub mBinder = new IUSBService.Stub() {
        @Override
        public List<USBConnectedDevice> getConnectedDevices() {
            // A copy, so the caller gets a list that later attaches and detaches do not change.
            return new ArrayList<>(mConnectedDevices);
        }

        @Override
        public void onReceiveSerialNumberFromServer(final USBConnectedDevice usbConnectedDevice, final String moduleSerial, final String serverIp) {
            // Binder calls arrive on the binder thread pool; connectToServer waits on the tool and
            // the network, so each call gets its own thread, named after the tool's serial ID.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    connectToServer(usbConnectedDevice.getSerialID(), moduleSerial, serverIp);
                }
            }, "USBService-" + usbConnectedDevice.getSerialID()).start();
        }

        @Override
        public void updateServiceNotification(String title, String text, int iconBig, int iconSmall, boolean vibration) {
            // Priority and ticker are kept; the notify under NOTIFICATION_ID replaces the
            // foreground notification in place.
            mNotificationTitle = title;
            mNotificationText = text;
            mNotificationIconBigResID = iconBig;
            mNotificationIconSmallResID = iconSmall;
            mNotificationVibration = vibration;
            getSystemService(NotificationManager.class).notify(NOTIFICATION_ID, buildNotification());
        }
    };

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // All three actions carry the device; an intent without it is ignored.
            if (usbDevice == null) return;
            switch (intent.getAction()) {
                case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                    log(Log.INFO, "USB device attached: " + usbDevice.getDeviceName());
                    // Announced at once here, unlike the scan in onStartCommand.
                    openOrAskPermission(usbDevice, true);
                    break;
                case ACTION_USB_PERMISSION:
                    // Result of requestPermission: the system adds the device and the grant flag
                    // to the PendingIntent's intent.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        openDevice(usbDevice, true);
                    } else {
                        // Reported with a fresh wrapper around the device, since nothing was
                        // opened for it.
                        sendUsbError(new USBConnectedDevice(usbDevice), new UsbCommunicationException("USB permission denied for " + usbDevice.getDeviceName()));
                    }
                    break;
                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    // Closing an unknown device, such as one that failed to open, does nothing.
                    closeDevice(usbDevice);
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        sRunning = true;
        mUsbManager = getSystemService(UsbManager.class);
        mDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // The channel must exist before startForeground posts to it; creating it again with the
        // same ID does not add a second channel.
        getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);
        // Not exported: other apps cannot send ACTION_USB_PERMISSION here, while the system's
        // attach and detach broadcasts still arrive.
        registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_NOT_STICKY the system does not restart the service with a null intent; the
        // reads below expect start()'s extras and fall back to defaults for any that are missing.
        mTickerText = intent.getStringExtra(EXTRA_TICKER);
        mNotificationTitle = intent.getStringExtra(EXTRA_TITLE);
        mNotificationIconBigResID = intent.getIntExtra(EXTRA_ICON_BIG, 0);
        mNotificationIconSmallResID = intent.getIntExtra(EXTRA_ICON_SMALL, 0);
        mNotificationPriority = intent.getIntExtra(EXTRA_PRIORITY, Notification.PRIORITY_DEFAULT);
        mNotificationVibration = intent.getBooleanExtra(EXTRA_VIBRATION, false);
        mKillBackgroundServiceWhenLastClientUnbinds = intent.getBooleanExtra(EXTRA_KILL_ON_LAST_UNBIND, false);
        Bundle listener = intent.getBundleExtra(EXTRA_LISTENER);
        // A start intent without the bundle registers nothing; registering the same binder again
        // replaces its entry rather than adding one.
        if (listener != null) {
            mServiceToMainListeners.register(ServiceToMainListener.Stub.asInterface(listener.getBinder(EXTRA_LISTENER)));
        }
        // Called before the device scan, which does USB I/O, to meet the deadline set by
        // startForegroundService.
        startForeground(NOTIFICATION_ID, buildNotification());
        log(Log.INFO, "Service started");

        // Tools plugged in before the service started get no attach broadcast, so they are opened
        // here without announcing; a tool that still needs permission is announced later, from the
        // grant.
        for (UsbDevice usbDevice : mUsbManager.getDeviceList().values()) {
            openOrAskPermission(usbDevice, false);
        }
        Bundle extras = new Bundle();
        // The service only starts on the app's start intent: it is not sticky.
        extras.putBoolean("fromUserCommand", true);
        // Only tools opened by the scan above or earlier appear; those still waiting for
        // permission do not.
        extras.putParcelableArrayList("usbConnectedDevices", new ArrayList<>(mConnectedDevices));
        sendCallback(ACTION_SERVICE_ONSTARTED, extras);
        // Each known tool is announced again after ONSTARTED; because openDevice skips tools
        // already in the list, a second start() re-announces every tool without reopening any.
        for (USBConnectedDevice connectedDevice : mConnectedDevices) {
            sendCallback(ACTION_USB_ONCONNECTED, deviceExtras(connectedDevice));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // onUnbind runs when every client has unbound, not on each unbind.
        if (mKillBackgroundServiceWhenLastClientUnbinds) {
            log(Log.INFO, "Last client unbound: stopping");
            // stopSelf ends the service even though it was started, not just bound.
            stopSelf();
        }
        // false: onRebind is not called when a client binds again.
        return false;
    }

    @Override
    public void onDestroy() {
        // Unregistered first, so no attach or detach can reach the list while it is being closed
        // and cleared.
        unregisterReceiver(mUsbReceiver);
        for (USBConnectedDevice connectedDevice : mConnectedDevices) {
            connectedDevice.close();
        }
        mConnectedDevices.clear();
        sRunning = false;
        log(Log.INFO, "Service stopped");
        Bundle extras = new Bundle();
        // Only stopService() and stopSelf() on the app's last unbind end the service.
        extras.putBoolean("fromUserCommand", true);
        // Sent before kill() below, which unregisters every listener; after it, broadcasts reach
        // no one.
        sendCallback(ACTION_SERVICE_ONSTOPPED, extras);
        mServiceToMainListeners.kill();
        super.onDestroy();
    }

    private Notification buildNotification() {
        Notification.Builder builder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setTicker(mTickerText)
                .setContentTitle(mNotificationTitle)
                .setContentText(mNotificationText)
                .setSmallIcon(mNotificationIconSmallResID)
                .setLargeIcon(Icon.createWithResource(this, mNotificationIconBigResID))
                .setPriority(mNotificationPriority)
                .setOngoing(true);
        if (mNotificationVibration) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }
        return builder.build();
    }

    private void openOrAskPermission(UsbDevice usbDevice, boolean announce) {
        if (mUsbManager.hasPermission(usbDevice)) {
            openDevice(usbDevice, announce);
        } else {
            log(Log.INFO, "Asking permission for " + usbDevice.getDeviceName());
            // A mutable PendingIntent needs an explicit target on recent Android; setPackage gives
            // it one and keeps the broadcast inside the app.
            Intent permission = new Intent(ACTION_USB_PERMISSION).setPackage(getPackageName());
            // Mutable so the system can add EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED to the
            // intent; request code 0 makes every device share one PendingIntent, told apart by
            // that added device.
            mUsbManager.requestPermission(usbDevice, PendingIntent.getBroadcast(this, 0, permission, PendingIntent.FLAG_MUTABLE));
        }
    }

    /**
     * Opens the device's serial port and reads its serial ID, the number in the port's USB serial
     * string. announce: send ACTION_USB_ONCONNECTED (on start, the caller sends it after
     * ACTION_SERVICE_ONSTARTED).
     */
    private void openDevice(UsbDevice usbDevice, boolean announce) {
        // A tool already in the list is left alone, so an attach after the start scan, or a second
        // grant, opens nothing twice.
        if (findDevice(usbDevice) != null) return;
        // Made before anything can fail, so an error report can still carry the device.
        USBConnectedDevice connectedDevice = new USBConnectedDevice(usbDevice);
        try {
            // Returns null when the device cannot be opened, for example without permission or
            // after it was unplugged.
            UsbDeviceConnection connection = mUsbManager.openDevice(usbDevice);
            if (connection == null) {
                throw new UsbCommunicationException("Could not open USB device " + usbDevice.getDeviceName());
            }
            connectedDevice.setUsbDeviceConnection(connection);
            UsbSerialDriver driver = connectedDevice.setUsbSerialDriver(new UsbSerialDriver(usbDevice));
            if (driver.getPorts().isEmpty()) {
                throw new UsbCommunicationException("USB device " + usbDevice.getDeviceName() + " has no serial port");
            }
            // Only port 0, interface 0, is used; connectToServer takes the same port.
            UsbSerialPort port = driver.getPorts().get(0);
            port.open(connection);
            // Keeps the digits only: "SN-00123" gives "00123" and parses to 123, leading zeros
            // dropped; a digit string past Long's range makes parseLong throw, which the catch
            // turns into an open error.
            String serial = port.getSerial().replaceAll("\\D", "");
            if (serial.isEmpty()) {
                throw new UsbCommunicationException("No serial number on USB device " + usbDevice.getDeviceName());
            }
            connectedDevice.setSerialID(Long.parseLong(serial));
        } catch (Exception e) {
            // Closing it and not adding it lets a later attach or grant try the device again,
            // since findDevice will not find it.
            connectedDevice.close();
            sendUsbError(connectedDevice, e instanceof UsbCommunicationException ? e
                    : new UsbCommunicationException("Could not open USB device " + usbDevice.getDeviceName() + ": " + e.getMessage()));
            return;
        }
        // Added only after every step succeeded, so the list holds open tools with a serial ID.
        mConnectedDevices.add(connectedDevice);
        log(Log.INFO, "USB device connected: " + connectedDevice.getSerialID());
        if (announce) sendCallback(ACTION_USB_ONCONNECTED, deviceExtras(connectedDevice));
    }

    private void closeDevice(UsbDevice usbDevice) {
        USBConnectedDevice connectedDevice = findDevice(usbDevice);
        if (connectedDevice == null) return;
        log(Log.INFO, "USB device disconnected: " + connectedDevice.getSerialID());
        // Closed before removal; the disconnect callback then carries the closed device.
        connectedDevice.close();
        mConnectedDevices.remove(connectedDevice);
        sendCallback(ACTION_USB_ONDISCONNECTED, deviceExtras(connectedDevice));
    }

    @Nullable
    private USBConnectedDevice findDevice(UsbDevice usbDevice) {
        for (USBConnectedDevice connectedDevice : mConnectedDevices) {
            // UsbDevice.equals compares device names, so the fresh UsbDevice in a detach intent
            // matches the stored one.
            if (connectedDevice.getUsbDevice().equals(usbDevice)) return connectedDevice;
        }
        return null;
    }

    /**
     * Checks the tool, scans the server's ports and bridges the tool to the first that connects.
     * Runs on its own thread: the checks wait on the tool and the network.
     */
    private void connectToServer(long serialID, String moduleSerial, String serverIp) {
        USBConnectedDevice connectedDevice = null;
        // No break: when two tools share a serial ID, the last one in the list is used.
        for (USBConnectedDevice candidate : mConnectedDevices) {
            if (candidate.getSerialID() == serialID) connectedDevice = candidate;
        }
        if (connectedDevice == null) {
            log(Log.WARN, "No USB device with serial ID " + serialID);
            return;
        }
        // Stored before the checks, so it is on the device even if they fail.
        connectedDevice.setSerialNumberFromServer(moduleSerial);
        // The two listeners turn SocketConnection's connect and disconnect calls into
        // ACTION_SOCKET_ONCONNECTED, with host and port, and ACTION_SOCKET_ONDISCONNECTED, with
        // the device only.
        SocketConnection socketConnection = connectedDevice.setSocketConnection(new SocketConnection(serverIp, connectedDevice, new SocketConnectedListener() {
            @Override
            public void onSocketConnected(USBConnectedDevice usbDevice, String host, int port) {
                log(Log.INFO, "Socket connected: " + host + ":" + port);
                Bundle extras = deviceExtras(usbDevice);
                extras.putString("host", host);
                extras.putInt("port", port);
                sendCallback(ACTION_SOCKET_ONCONNECTED, extras);
            }
        }, new SocketConnection.SocketDisconnectedWithIdListener() {
            @Override
            public void onSocketDisconnected(USBConnectedDevice usbDevice, int mode) {
                log(Log.INFO, "Socket disconnected: " + usbDevice.getSerialID() + " [" + mode + "]");
                sendCallback(ACTION_SOCKET_ONDISCONNECTED, deviceExtras(usbDevice));
            }
        }, mDebug));

        UsbSerialPort port = connectedDevice.getUsbSerialDriver().getPorts().get(0);
        try {
            // A bridge that ended closed the port; the tool is still plugged in, so open it again.
            if (!port.isOpen()) port.open(connectedDevice.getUsbDeviceConnection());
            log(Log.INFO, "Checking USB communication: " + serialID);
            socketConnection.checkUsbCommunication(port);
        } catch (Exception e) {
            // checkUsbCommunication throws UsbCommunicationException; anything else is from open()
            sendUsbError(connectedDevice, e instanceof UsbCommunicationException ? e
                    : new UsbCommunicationException("Could not open USB device " + serialID + ": " + e.getMessage()));
            // Any failure here stops before the port scan.
            return;
        }
        try {
            log(Log.INFO, "Scanning ports on " + serverIp);
            SocketPortScanner socketPortScanner = new SocketPortScanner(serverIp);
            socketPortScanner.check(this);
            // A false result is only logged; the app gets no callback for it.
            if (!socketConnection.setupSocketConnection(socketPortScanner.getPtServerPortsOpen(this))) {
                log(Log.WARN, "No server port open on " + serverIp);
            }
        } catch (Exception e) {
            // Unlike USB errors, the bundle carries only the exception, not the device.
            log(Log.ERROR, "Socket error: " + e.getMessage());
            Bundle extras = new Bundle();
            extras.putSerializable("exception", e);
            sendCallback(ACTION_SOCKET_ONERROR, extras);
        }
    }

    /**
     * Every device callback stores the device under the same key, and sendUsbError adds the
     * exception beside it.
     */
    private static Bundle deviceExtras(USBConnectedDevice connectedDevice) {
        Bundle extras = new Bundle();
        extras.putParcelable("usbConnectedDevice", connectedDevice);
        return extras;
    }

    private void sendUsbError(USBConnectedDevice connectedDevice, Exception e) {
        log(Log.ERROR, "USB error: " + e.getMessage());
        Bundle extras = deviceExtras(connectedDevice);
        extras.putSerializable("exception", e);
        sendCallback(ACTION_USB_ONERROR, extras);
    }

    private void sendCallback(final String action, final Bundle extras) {
        broadcast(action, new ListenerCall() {
            @Override
            public void call(ServiceToMainListener listener) throws RemoteException {
                // The same Bundle goes to every listener.
                listener.handleCallback(action, extras);
            }
        });
    }

    /**
     * Logs to logcat and to each listener; type is the log priority (Log.INFO, Log.ERROR, ...).
     */
    private void log(final int type, final String message) {
        Log.println(type, TAG, message);
        // Taken once, so every listener receives the same time for the message.
        final long now = System.currentTimeMillis();
        // The message doubles as the label in the warning when a listener is gone.
        broadcast(message, new ListenerCall() {
            @Override
            public void call(ServiceToMainListener listener) throws RemoteException {
                listener.log(type, message, now);
            }
        });
    }

    private interface ListenerCall {
        void call(ServiceToMainListener listener) throws RemoteException;
    }

    /**
     * One broadcast at a time: RemoteCallbackList allows no more.
     */
    private void broadcast(String what, ListenerCall listenerCall) {
        // The lock covers beginBroadcast through finishBroadcast; callers run on the main thread,
        // binder threads and worker threads, and a second beginBroadcast before finishBroadcast
        // throws IllegalStateException.
        synchronized (mServiceToMainListeners) {
            int count = mServiceToMainListeners.beginBroadcast();
            for (int i = 0; i < count; i++) {
                try {
                    listenerCall.call(mServiceToMainListeners.getBroadcastItem(i));
                } catch (RemoteException e) {
                    // Log.w and not log(): log() would start a broadcast inside this one, and the
                    // lock, being reentrant, would not stop it.
                    Log.w(TAG, "Listener gone: " + what, e);
                }
            }
            mServiceToMainListeners.finishBroadcast();
        }
    }
}
