/*
 * Carries onReceiveSerialFromServer callbacks across to managed code. The static block binds the
 * native method, and construction links this object to a managed instance. The Java method hands
 * its Context and two strings to that instance without looking at them.
 */
package mono.it.keyline.cloningtool.lib;

import it.keyline.cloningtool.lib.ReceiveSerialFromServerListener;

public class ReceiveSerialFromServerListenerImplementor
	implements
		mono.android.IGCUserPeer,
		ReceiveSerialFromServerListener
{
	public static final String __md_methods;
	// Registers the native method bindings with the Mono runtime
	static {
		__md_methods = 
			"n_onReceiveSerialFromServer:(Landroid/content/Context;Ljava/lang/String;Ljava/lang/String;)V:GetOnReceiveSerialFromServer_Landroid_content_Context_Ljava_lang_String_Ljava_lang_String_Handler:IT.Keyline.Cloningtool.Lib.IReceiveSerialFromServerListenerInvoker, KCT.DroidNativeLib\n" +
			"";
		mono.android.Runtime.register ("IT.Keyline.Cloningtool.Lib.IReceiveSerialFromServerListenerImplementor, KCT.DroidNativeLib", ReceiveSerialFromServerListenerImplementor.class, __md_methods);
	}


	/**
	 * For this exact class, Activate builds the managed counterpart with its parameterless
	 * constructor, as the empty signature and empty argument array show.
	 */
	public ReceiveSerialFromServerListenerImplementor ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == ReceiveSerialFromServerListenerImplementor.class)
			mono.android.TypeManager.Activate ("IT.Keyline.Cloningtool.Lib.IReceiveSerialFromServerListenerImplementor, KCT.DroidNativeLib", "", this, new java.lang.Object[] {  });
	}


	public void onReceiveSerialFromServer (android.content.Context p0, java.lang.String p1, java.lang.String p2)
	{
		n_onReceiveSerialFromServer (p0, p1, p2);
	}

	private native void n_onReceiveSerialFromServer (android.content.Context p0, java.lang.String p1, java.lang.String p2);

	/**
	 * Created lazily on the first monodroidAddReference, so an instance that never pins anything
	 * keeps it null.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Clearing keeps the list for reuse rather than dropping it; if nothing was ever added, the
	 * null check makes this a no-op.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
