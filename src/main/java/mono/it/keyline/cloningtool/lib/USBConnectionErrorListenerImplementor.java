/*
 * Bridges USBConnectionErrorListener into managed code. On load the class registers
 * n_onUsbConnectionError with Mono, construction links a managed peer, and onUsbConnectionError
 * forwards the Android UsbDevice and Exception to it.
 */
package mono.it.keyline.cloningtool.lib;

import it.keyline.cloningtool.lib.USBConnectionErrorListener;

public class USBConnectionErrorListenerImplementor
	implements
		mono.android.IGCUserPeer,
		USBConnectionErrorListener
{
	public static final String __md_methods;
	// Registers the native method bindings with the Mono runtime
	static {
		// (Landroid/hardware/usb/UsbDevice;Ljava/lang/Exception;)V decodes as a UsbDevice and an
		// Exception with a void return; it must stay in step with the native declaration below.
		__md_methods = 
			"n_onUsbConnectionError:(Landroid/hardware/usb/UsbDevice;Ljava/lang/Exception;)V:GetOnUsbConnectionError_Landroid_hardware_usb_UsbDevice_Ljava_lang_Exception_Handler:IT.Keyline.Cloningtool.Lib.IUSBConnectionErrorListenerInvoker, KCT.DroidNativeLib\n" +
			"";
		mono.android.Runtime.register ("IT.Keyline.Cloningtool.Lib.IUSBConnectionErrorListenerImplementor, KCT.DroidNativeLib", USBConnectionErrorListenerImplementor.class, __md_methods);
	}


	public USBConnectionErrorListenerImplementor ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == USBConnectionErrorListenerImplementor.class)
			mono.android.TypeManager.Activate ("IT.Keyline.Cloningtool.Lib.IUSBConnectionErrorListenerImplementor, KCT.DroidNativeLib", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Neither argument is checked, so a null device or exception reaches the managed handler as
	 * null.
	 */
	public void onUsbConnectionError (android.hardware.usb.UsbDevice p0, java.lang.Exception p1)
	{
		n_onUsbConnectionError (p0, p1);
	}

	private native void n_onUsbConnectionError (android.hardware.usb.UsbDevice p0, java.lang.Exception p1);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
