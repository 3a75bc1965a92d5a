/*
 * Exposes USBConnectedListener to managed code. onUsbConnected passes a long and a
 * ReceiveSerialFromServerListener to n_onUsbConnected, which Mono binds when the class loads, and
 * the peer methods let the runtime keep Java objects alive for this instance.
 */
package mono.it.keyline.cloningtool.lib;

import it.keyline.cloningtool.lib.USBConnectedListener;

public class USBConnectedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		USBConnectedListener
{
	public static final String __md_methods;
	// Registers the native method bindings with the Mono runtime
	static {
		// Here the descriptor begins with J for the long, then the listener class type, and ends
		// in V for void.
		__md_methods = 
			"n_onUsbConnected:(JLit/keyline/cloningtool/lib/ReceiveSerialFromServerListener;)V:GetOnUsbConnected_JLit_keyline_cloningtool_lib_ReceiveSerialFromServerListener_Handler:IT.Keyline.Cloningtool.Lib.IUSBConnectedListenerInvoker, KCT.DroidNativeLib\n" +
			"";
		mono.android.Runtime.register ("IT.Keyline.Cloningtool.Lib.IUSBConnectedListenerImplementor, KCT.DroidNativeLib", USBConnectedListenerImplementor.class, __md_methods);
	}


	public USBConnectedListenerImplementor ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == USBConnectedListenerImplementor.class)
			mono.android.TypeManager.Activate ("IT.Keyline.Cloningtool.Lib.IUSBConnectedListenerImplementor, KCT.DroidNativeLib", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Both arguments, including the listener object, reach the managed handler unchanged.
	 */
	public void onUsbConnected (long p0, it.keyline.cloningtool.lib.ReceiveSerialFromServerListener p1)
	{
		n_onUsbConnected (p0, p1);
	}

	private native void n_onUsbConnected (long p0, it.keyline.cloningtool.lib.ReceiveSerialFromServerListener p1);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Emptying the list rather than nulling it lets later monodroidAddReference calls reuse
		// it.
		if (refList != null)
			refList.clear ();
	}
}
