/*
 * Passes ServiceStoppedListener notifications to managed code. The class registers
 * n_onServiceStopped with Mono on load, the constructor ties each plain instance to a managed
 * object, and onServiceStopped only forwards its boolean.
 */
package mono.it.keyline.cloningtool.lib;

import it.keyline.cloningtool.lib.ServiceStoppedListener;

public class ServiceStoppedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		ServiceStoppedListener
{
	public static final String __md_methods;
	// Registers the native method bindings with the Mono runtime
	static {
		// The single entry's descriptor (Z)V is one boolean returning void; a newline ends each
		// entry, and the trailing empty string adds none.
		__md_methods = 
			"n_onServiceStopped:(Z)V:GetOnServiceStopped_ZHandler:IT.Keyline.Cloningtool.Lib.IServiceStoppedListenerInvoker, KCT.DroidNativeLib\n" +
			"";
		mono.android.Runtime.register ("IT.Keyline.Cloningtool.Lib.IServiceStoppedListenerImplementor, KCT.DroidNativeLib", ServiceStoppedListenerImplementor.class, __md_methods);
	}


	public ServiceStoppedListenerImplementor ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == ServiceStoppedListenerImplementor.class)
			mono.android.TypeManager.Activate ("IT.Keyline.Cloningtool.Lib.IServiceStoppedListenerImplementor, KCT.DroidNativeLib", "", this, new java.lang.Object[] {  });
	}


	public void onServiceStopped (boolean p0)
	{
		n_onServiceStopped (p0);
	}

	/**
	 * Has no Java body; calls land in the handler registered by the static block.
	 */
	private native void n_onServiceStopped (boolean p0);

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
