package it.keyline.cloningtool.lib;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Main class of the library.
 */
public final class USBListener
{
	/**
	 * Source retention only: the annotation is discarded at compile time and cannot be seen
	 * through reflection.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface LOGTYPE {}


	//cb listeners from activity
	LogListener mLogListener = null;
	USBConnectedListener mUSBConnectedListener = null;
	USBDisconnectedListener mUSBDisconnectedListener = null;
	USBConnectionErrorListener mUSBConnectionErrorListener = null;

	ServiceStartedListener mServiceStartedListener = null;
	ServiceStoppedListener mServiceStoppedListener = null;

	SocketConnectedListener mSocketConnectedListener = null;
	SocketDisconnectedListener mSocketDisconnectedListener = null;
	SocketConnectionErrorListener mSocketErrorListener = null;

	//handler dispatches method call from background service to GUI Thread
	private final Handler mMainThreadHandler = new Handler(Looper.getMainLooper())
	{
		public void handleMessage(Message inputMessage)
		{
			switch (inputMessage.what)
			{
				case 1:
					Object[] data = (Object[]) inputMessage.obj;

					if(data != null && data.length == 2)
					{
						String message = (String) data[0];
						long dateMillis = (long) data[1];
						if(mLogListener != null) mLogListener.onLog(inputMessage.arg1, message, dateMillis);
					}
					break;
				case 2:
					ArrayList<USBConnectedDevice> connectedDevices = (ArrayList<USBConnectedDevice>) inputMessage.obj;
					if(mServiceStartedListener != null) mServiceStartedListener.onServiceStarted(inputMessage.arg1 == 1, connectedDevices);
					break;
				case 3:
					if(mServiceStoppedListener != null) mServiceStoppedListener.onServiceStopped(inputMessage.arg1 == 1);
					break;
				case 4:
					USBConnectedDevice connectedDevice = (USBConnectedDevice) inputMessage.obj;
					// The reply listener handed to the app sends the serial number back through
					// the bound service. If the remote call fails, the failure is reported as a
					// connection error for this device.
					if(mUSBConnectedListener != null) mUSBConnectedListener.onUsbConnected(connectedDevice.getSerialID(), new ReceiveSerialFromServerListener() {
						@Override
						public void onReceiveSerialFromServer(Context context, String moduleSerial, String serverIp) {
							try {
								// When the service is not bound at reply time, the serial number
								// is silently dropped.
								if(mMainToServiceInterface != null) mMainToServiceInterface.onReceiveSerialNumberFromServer(connectedDevice, moduleSerial, serverIp);
							} catch (RemoteException e) {
								if(mUSBConnectionErrorListener != null) mUSBConnectionErrorListener.onUsbConnectionError(connectedDevice.getUsbDevice(), e);
							}
						}
					});
					break;
				case 5:
					USBConnectedDevice disconnectedDevice = (USBConnectedDevice) inputMessage.obj;
					if(mUSBDisconnectedListener != null) mUSBDisconnectedListener.onUsbDisconnected(disconnectedDevice);
					break;
				case 6:
					Object[] errorData = (Object[]) inputMessage.obj;

					// A malformed payload ends handling without notifying the listener. Returning
					// here has the same effect as break, because the switch is the last statement.
					if(errorData == null || errorData.length != 2) return;
					UsbDevice errorDevice = ((USBConnectedDevice) errorData[0]).getUsbDevice();
					Exception error = (Exception) errorData[1];

					if(mUSBConnectionErrorListener != null) mUSBConnectionErrorListener.onUsbConnectionError(errorDevice, error);
					break;
				case 7:
					Object[] socketConnectedData = (Object[]) inputMessage.obj;

					if(socketConnectedData == null || socketConnectedData.length != 2) return;
					USBConnectedDevice socketDevice = (USBConnectedDevice) socketConnectedData[0];
					String host = (String) socketConnectedData[1];
					int port = inputMessage.arg1;

					if(mSocketConnectedListener != null) mSocketConnectedListener.onSocketConnected(socketDevice, host, port);
					break;
				case 8:
					USBConnectedDevice socketDisconnectedDevice = (USBConnectedDevice) inputMessage.obj;
					if(mSocketDisconnectedListener != null) mSocketDisconnectedListener.onSocketDisconnected(socketDisconnectedDevice);
					break;
				case 9:
					Exception exception = (Exception) inputMessage.obj;
					if(mSocketErrorListener != null) mSocketErrorListener.onSocketError(exception);
					break;
			}
        }
    };

    /**
     * Set only after the service binds and cleared when it disconnects. Calls made before binding
     * get null or false instead of reaching the service.
     */
    IUSBService mMainToServiceInterface = null;

    ServiceConnection mServiceConnection = null;

    private ServiceToMainListener.Stub mServiceToMainListener = new ServiceToMainListener.Stub()
    {
        @Override
        public void handleCallback(String action, Bundle extras) //dispatches the callback in the main thread
		{
            switch (action)
			{
				case USBService.ACTION_SERVICE_ONSTARTED:
					// A missing bundle is rejected here, before anything is posted.
					if(extras == null) throw new IllegalArgumentException();

					boolean fromUserCommand = extras.getBoolean("fromUserCommand");

					ArrayList<USBConnectedDevice> connectedDevices = extras.getParcelableArrayList("usbConnectedDevices");

					// The boolean is encoded as 1/0 in arg1 and decoded with arg1 == 1 in case 2.
					postToMainThread(2, fromUserCommand ? 1 : 0, 0, connectedDevices);
					break;
				case USBService.ACTION_SERVICE_ONSTOPPED:
					if(extras == null) throw new IllegalArgumentException();

					boolean fromUserCommand2 = extras.getBoolean("fromUserCommand");

					postToMainThread(3, fromUserCommand2 ? 1 : 0, 0, null);
					break;
                case USBService.ACTION_USB_ONCONNECTED:
					if(extras == null) throw new IllegalArgumentException();

					USBConnectedDevice connectedDevice = extras.getParcelable("usbConnectedDevice");

					postToMainThread(4, connectedDevice);
					break;
                case USBService.ACTION_USB_ONDISCONNECTED:
					if(extras == null) throw new IllegalArgumentException();

					USBConnectedDevice disconnectedDevice = extras.getParcelable("usbConnectedDevice");

					postToMainThread(5, disconnectedDevice);
					break;
				case USBService.ACTION_USB_ONERROR:
					if(extras == null) throw new IllegalArgumentException();

					USBConnectedDevice connectionErrorDevice = extras.getParcelable("usbConnectedDevice");
					Exception usbException = (Exception) extras.getSerializable("exception");

					postToMainThread(6, new Object[]{connectionErrorDevice, usbException});
					break;
				case USBService.ACTION_SOCKET_ONCONNECTED:
					if(extras == null) throw new IllegalArgumentException();

					String socketIp = extras.getString("host");
					int port = extras.getInt("port");
					USBConnectedDevice socketConnectedDevice = extras.getParcelable("usbConnectedDevice");

					// The port fits in arg1. The host and device share an Object[] whose order
					// must match case 7: device first, then host.
					postToMainThread(7, port, 0, new Object[]{socketConnectedDevice, socketIp});
					break;
				case USBService.ACTION_SOCKET_ONDISCONNECTED:
					if(extras == null) throw new IllegalArgumentException();

					USBConnectedDevice socketDisconnectedDevice = extras.getParcelable("usbConnectedDevice");

					postToMainThread(8, socketDisconnectedDevice);
					break;
				case USBService.ACTION_SOCKET_ONERROR:
					if(extras == null) throw new IllegalArgumentException();

					Exception socketException = (Exception) extras.getSerializable("exception");

					postToMainThread(9, socketException);
					break;
            }
        }

        @Override
        public void log(int type, String message, long dateInMillis) //dispatches the callback in the main thread
		{
			// The timestamp is boxed to Long in the array and unboxed by the (long) cast in case
			// 1. The array order must stay message, then time.
			postToMainThread(1, type, 0, new Object[]{message, dateInMillis});
        }
    };

	private boolean mKillBackgroundServiceWhenLastClientUnbinds = false;

	/**
	 * Notification settings are fixed at construction and passed to the service on every start;
	 * updateNotification changes them later only through the bound service.
	 */
	private final int mNotificationIconBigResID;
	private final int mNotificationIconSmallResID;
	private final int mNotificationPriority;
	private final boolean mNotificationVibration;

	/**
	 * Create new USBListener class.
	 *
	 * @param notificationIconBigResID   the big notification icon res id
	 * @param notificationIconSmallResID the small notification icon res id
	 * @param notificationPriority       the notification priority
	 * @param notificationVibration      the notification vibration
	 */
	public USBListener(@DrawableRes int notificationIconBigResID, @DrawableRes int notificationIconSmallResID, int notificationPriority, boolean notificationVibration)
	{
		this.mNotificationIconBigResID = notificationIconBigResID;
		this.mNotificationIconSmallResID = notificationIconSmallResID;
		this.mNotificationPriority = notificationPriority;
		this.mNotificationVibration = notificationVibration;
	}

	/**
	 * Sets usb disconnected listener.
	 *
	 * @param listener the listener
	 */
	public void setUsbDisconnected(@NonNull USBDisconnectedListener listener)
    {
        mUSBDisconnectedListener = listener;
    }
    /**
     * Sets usb connected listener.
     *
     * @param listener the listener
     */
    public void setUsbConnected(@NonNull USBConnectedListener listener)
    {
        mUSBConnectedListener = listener;
    }
    /**
     * Sets usb error listener.
     *
     * @param cb the listener
     */
    public void setUsbConnectionError(@NonNull USBConnectionErrorListener cb)
    {
        mUSBConnectionErrorListener = cb;
    }
	/**
	 * Sets service started listener.
	 *
	 * @param cb the listener
	 */
	public void setServiceStarted(@NonNull ServiceStartedListener cb){
		mServiceStartedListener = cb;
	}

	/**
	 * Sets service stopped listener.
	 *
	 * @param cb the listener
	 */
	public void setServiceStopped(@NonNull ServiceStoppedListener cb){
    	mServiceStoppedListener = cb;
	}

	/**
	 * Sets socket connected listener.
	 *
	 * @param listener the listener.
	 */
    public void setSocketConnected(@NonNull SocketConnectedListener listener)
	{
        mSocketConnectedListener = listener;
    }
	/**
	 * Sets socket disconnected listener.
	 *
	 * @param listener the listener.
	 */
    public void setSocketDisconnected(@NonNull SocketDisconnectedListener listener)
	{
        mSocketDisconnectedListener = listener;
    }
    /**
     * Sets socket error listener.
     *
     * @param cb the listener
     */
	public void setSocketConnectionError(@NonNull SocketConnectionErrorListener cb)
	{
        mSocketErrorListener = cb;
    }

	/**
	 * Sets kill background service when last client unbinds.
	 *
	 * @param flag   the flag
	 */
	public void setKillBackgroundServiceWhenLastClientUnbinds(boolean flag)
	{
		mKillBackgroundServiceWhenLastClientUnbinds = flag;
	}
    /**
     * Sets logging.
     *
     * @param cb the listener
     */
    public void setLogging(@Nullable LogListener cb)
    {
        mLogListener = cb;
    }

    /**
     * Start listening and service
     *
     * @param context         the context
     * @param tickerText      the ticker text
     * @param notificationTitle the notification title
     *
     * @return the boolean
     */
    public boolean start(@NonNull Context context, @NonNull String tickerText, @Nullable String notificationTitle)
    {
        // The application context is used so that binding and the service outlive, and do not
        // hold, the caller's Activity. The two callbacks keep the interface and the connection in
        // step for stop() and the remote calls.
        return USBService.start(context.getApplicationContext(), tickerText, notificationTitle, mNotificationIconBigResID, mNotificationIconSmallResID, mNotificationPriority, mNotificationVibration, mKillBackgroundServiceWhenLastClientUnbinds, new USBService.OnServiceConnectedListener() {
        	@Override
        	public void onServiceConnected(IUSBService serviceInterface, ServiceConnection serviceConnection){
        		mMainToServiceInterface = serviceInterface;
        		mServiceConnection = serviceConnection;
			}
        }, new USBService.OnServiceDisconnectedListener() {
			@Override
			public void onServiceDisconnected(ComponentName componentName) {
				mMainToServiceInterface = null;
				mServiceConnection = null;
			}
		}, mServiceToMainListener);
    }
    /**
     * Stop listening and service.
     *
     * @param context the context
     *
     * @return the boolean
     */
    public boolean stop(@NonNull Context context)
    {
        // mServiceConnection is still null if the service never finished binding.
        return USBService.stop(context.getApplicationContext(), mServiceConnection);
    }
    /**
     * Check if listener and service are running.
     *
     * @param context the context
     *
     * @return the boolean
     */
    public static boolean isStarted(@NonNull Context context)
    {
        // Static: the answer comes from the service state, not from whether this instance is
        // bound.
        return USBService.isRunning(context.getApplicationContext());
    }

	/**
	 * Gets available devices.
	 *
	 * @return the available devices
	 */
    @Nullable
    public List getAvailableDevices()
    {
		try {
			// Null means either "not bound" or "the remote call failed"; callers cannot tell the
			// two apart.
			return mMainToServiceInterface != null ? mMainToServiceInterface.getConnectedDevices() : null;
		} catch (RemoteException ignored) {}
		return null;
    }

	/**
	 * Update the notification.
	 *
	 * @param notificationTitle  the notification title
	 * @param notificationText   the notification text
	 * @param iconBigResId		 the big notification icon res id
	 * @param iconSmallResId	 the small notification icon res id
	 * @param vibration          the vibration
	 */
	public boolean updateNotification(@Nullable String notificationTitle, @Nullable String notificationText, @DrawableRes int iconBigResId, @DrawableRes int iconSmallResId, boolean vibration){
    	// Returns false when the service is not bound or the remote call throws; true only when
    	// the call went through.
    	if(mMainToServiceInterface == null) return false;
		try {
			mMainToServiceInterface.updateServiceNotification(notificationTitle, notificationText, iconBigResId, iconSmallResId, vibration);
		} catch (RemoteException ignored) {
			return false;
		}
		return true;
	}

	/**
	 * Post to main thread boolean.
	 *
	 * @param what the what
	 * @param obj  the obj
	 *
	 * @return the boolean
	 */
	final boolean postToMainThread(int what, Object obj){
		return postToMainThread(what, 0, 0, obj);
	}

	/**
	 * Post to main thread boolean.
	 *
	 * @param what the what
	 * @param arg1 the arg 1
	 * @param arg2 the arg 2
	 * @param obj  the obj
	 *
	 * @return the boolean
	 */
	final boolean postToMainThread(int what, int arg1, int arg2, Object obj){
    	// Message.obtain reuses pooled messages. The result is false when the main looper cannot
    	// accept the message.
    	return mMainThreadHandler.sendMessage(Message.obtain(mMainThreadHandler, what, arg1, arg2, obj));
	}
}
