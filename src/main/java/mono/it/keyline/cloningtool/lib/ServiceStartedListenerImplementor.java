/*
 * Relays ServiceStartedListener events into managed code through Mono. onServiceStarted forwards
 * its flag and list to the native n_onServiceStarted, bound when the class loads, while the peer
 * methods let the runtime hold and release Java references for this object.
 */
package mono.it.keyline.cloningtool.lib;

import it.keyline.cloningtool.lib.ServiceStartedListener;

public class ServiceStartedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		ServiceStartedListener
{
	public static final String __md_methods;
	// Registers the native method bindings with the Mono runtime
	static {
		// Descriptor (ZLjava/util/ArrayList;)V is a boolean and an ArrayList returning void, and
		// it must match n_onServiceStarted's parameters for the binding to line up.
		__md_methods = 
			"n_onServiceStarted:(ZLjava/util/ArrayList;)V:GetOnServiceStarted_ZLjava_util_ArrayList_Handler:IT.Keyline.Cloningtool.Lib.IServiceStartedListenerInvoker, KCT.DroidNativeLib\n" +
			"";
		mono.android.Runtime.register ("IT.Keyline.Cloningtool.Lib.IServiceStartedListenerImplementor, KCT.DroidNativeLib", ServiceStartedListenerImplementor.class, __md_methods);
	}


	public ServiceStartedListenerImplementor ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == ServiceStartedListenerImplementor.class)
			mono.android.TypeManager.Activate ("IT.Keyline.Cloningtool.Lib.IServiceStartedListenerImplementor, KCT.DroidNativeLib", "", this, new java.lang.Object[] {  });
	}


	public void onServiceStarted (boolean p0, java.util.ArrayList p1)
	{
		n_onServiceStarted (p0, p1);
	}

	private native void n_onServiceStarted (boolean p0, java.util.ArrayList p1);

	private java.util.ArrayList refList;
	/**
	 * Adding the same object twice stores it twice; a single clear releases both.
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
