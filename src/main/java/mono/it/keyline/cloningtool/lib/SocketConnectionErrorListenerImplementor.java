/*
 * Turns SocketConnectionErrorListener callbacks into calls on managed code. onSocketError hands
 * the Exception unchanged to n_onSocketError, which Mono bound during class loading to the handler
 * named in __md_methods.
 */
package mono.it.keyline.cloningtool.lib;

import it.keyline.cloningtool.lib.SocketConnectionErrorListener;

public class SocketConnectionErrorListenerImplementor
	implements
		mono.android.IGCUserPeer,
		SocketConnectionErrorListener
{
	public static final String __md_methods;
	// Registers the native method bindings with the Mono runtime
	static {
		// Signature (Ljava/lang/Exception;)V means one Exception parameter and a void result.
		__md_methods = 
			"n_onSocketError:(Ljava/lang/Exception;)V:GetOnSocketError_Ljava_lang_Exception_Handler:IT.Keyline.Cloningtool.Lib.ISocketConnectionErrorListenerInvoker, KCT.DroidNativeLib\n" +
			"";
		mono.android.Runtime.register ("IT.Keyline.Cloningtool.Lib.ISocketConnectionErrorListenerImplementor, KCT.DroidNativeLib", SocketConnectionErrorListenerImplementor.class, __md_methods);
	}


	public SocketConnectionErrorListenerImplementor ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == SocketConnectionErrorListenerImplementor.class)
			mono.android.TypeManager.Activate ("IT.Keyline.Cloningtool.Lib.ISocketConnectionErrorListenerImplementor, KCT.DroidNativeLib", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The exception arrives as an ordinary argument and is not rethrown here.
	 */
	public void onSocketError (java.lang.Exception p0)
	{
		n_onSocketError (p0);
	}

	private native void n_onSocketError (java.lang.Exception p0);

	private java.util.ArrayList refList;
	/**
	 * The list starts null and is allocated on first use, which is why monodroidClearReferences
	 * checks for null.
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
