/*
 * Delivers USBDisconnectedListener events to managed code. Mono binds n_onUsbDisconnected when the
 * class initialises, each direct instance gets its managed peer on construction, and
 * onUsbDisconnected forwards the USBConnectedDevice unchanged.
 */
package mono.it.keyline.cloningtool.lib;

import it.keyline.cloningtool.lib.USBDisconnectedListener;

public class USBDisconnectedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		USBDisconnectedListener
{
	/**
	 * Public and final, set once in the static block before registration reads it.
	 */
	public static final String __md_methods;
	// Registers the native method bindings with the Mono runtime
	static {
		__md_methods = 
			"n_onUsbDisconnected:(Lit/keyline/cloningtool/lib/USBConnectedDevice;)V:GetOnUsbDisconnected_Lit_keyline_cloningtool_lib_USBConnectedDevice_Handler:IT.Keyline.Cloningtool.Lib.IUSBDisconnectedListenerInvoker, KCT.DroidNativeLib\n" +
			"";
		mono.android.Runtime.register ("IT.Keyline.Cloningtool.Lib.IUSBDisconnectedListenerImplementor, KCT.DroidNativeLib", USBDisconnectedListenerImplementor.class, __md_methods);
	}


	public USBDisconnectedListenerImplementor ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == USBDisconnectedListenerImplementor.class)
			mono.android.TypeManager.Activate ("IT.Keyline.Cloningtool.Lib.IUSBDisconnectedListenerImplementor, KCT.DroidNativeLib", "", this, new java.lang.Object[] {  });
	}


	public void onUsbDisconnected (it.keyline.cloningtool.lib.USBConnectedDevice p0)
	{
		// Runs on whatever thread the Java caller used; no thread switching happens here.
		n_onUsbDisconnected (p0);
	}

	private native void n_onUsbDisconnected (it.keyline.cloningtool.lib.USBConnectedDevice p0);

	private java.util.ArrayList refList;
	/**
	 * Appends without checking for duplicates or null; the list only grows until
	 * monodroidClearReferences empties it.
	 */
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
