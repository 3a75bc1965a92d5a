/*
 * Lets managed code receive onSocketConnected events. Mono binds n_onSocketConnected when the
 * class loads, each instance of this exact class gets a managed peer at construction, and the
 * listener method forwards the device, string and int it receives.
 */
package mono.it.keyline.cloningtool.lib;

import it.keyline.cloningtool.lib.SocketConnectedListener;

public class SocketConnectedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		SocketConnectedListener
{
	public static final String __md_methods;
	// Registers the native method bindings with the Mono runtime
	static {
		// Read left to right, the descriptor gives USBConnectedDevice, String and int, then V for
		// a void return, matching onSocketConnected.
		__md_methods = 
			"n_onSocketConnected:(Lit/keyline/cloningtool/lib/USBConnectedDevice;Ljava/lang/String;I)V:GetOnSocketConnected_Lit_keyline_cloningtool_lib_USBConnectedDevice_Ljava_lang_String_IHandler:IT.Keyline.Cloningtool.Lib.ISocketConnectedListenerInvoker, KCT.DroidNativeLib\n" +
			"";
		mono.android.Runtime.register ("IT.Keyline.Cloningtool.Lib.ISocketConnectedListenerImplementor, KCT.DroidNativeLib", SocketConnectedListenerImplementor.class, __md_methods);
	}


	public SocketConnectedListenerImplementor ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == SocketConnectedListenerImplementor.class)
			mono.android.TypeManager.Activate ("IT.Keyline.Cloningtool.Lib.ISocketConnectedListenerImplementor, KCT.DroidNativeLib", "", this, new java.lang.Object[] {  });
	}


	public void onSocketConnected (it.keyline.cloningtool.lib.USBConnectedDevice p0, java.lang.String p1, int p2)
	{
		n_onSocketConnected (p0, p1, p2);
	}

	private native void n_onSocketConnected (it.keyline.cloningtool.lib.USBConnectedDevice p0, java.lang.String p1, int p2);

	/**
	 * Holds objects the runtime asks this peer to keep reachable; entries stay until
	 * monodroidClearReferences runs.
	 */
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
