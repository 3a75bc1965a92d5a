/*
 * Routes SocketDisconnectedListener callbacks to managed code running under Mono. The static block
 * binds the native entry, the constructor creates the managed partner for plain instances, and
 * onSocketDisconnected forwards the device object as is.
 */
package mono.it.keyline.cloningtool.lib;

import it.keyline.cloningtool.lib.SocketDisconnectedListener;

public class SocketDisconnectedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		SocketDisconnectedListener
{
	public static final String __md_methods;
	// Registers the native method bindings with the Mono runtime
	static {
		// The descriptor names one USBConnectedDevice argument and a void return, with L...; being
		// the JNI form for a class type.
		__md_methods = 
			"n_onSocketDisconnected:(Lit/keyline/cloningtool/lib/USBConnectedDevice;)V:GetOnSocketDisconnected_Lit_keyline_cloningtool_lib_USBConnectedDevice_Handler:IT.Keyline.Cloningtool.Lib.ISocketDisconnectedListenerInvoker, KCT.DroidNativeLib\n" +
			"";
		mono.android.Runtime.register ("IT.Keyline.Cloningtool.Lib.ISocketDisconnectedListenerImplementor, KCT.DroidNativeLib", SocketDisconnectedListenerImplementor.class, __md_methods);
	}


	/**
	 * TypeManager.Activate receives an empty constructor signature and no arguments, so the
	 * managed side is built with its parameterless constructor.
	 */
	public SocketDisconnectedListenerImplementor ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == SocketDisconnectedListenerImplementor.class)
			mono.android.TypeManager.Activate ("IT.Keyline.Cloningtool.Lib.ISocketDisconnectedListenerImplementor, KCT.DroidNativeLib", "", this, new java.lang.Object[] {  });
	}


	public void onSocketDisconnected (it.keyline.cloningtool.lib.USBConnectedDevice p0)
	{
		n_onSocketDisconnected (p0);
	}

	private native void n_onSocketDisconnected (it.keyline.cloningtool.lib.USBConnectedDevice p0);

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
