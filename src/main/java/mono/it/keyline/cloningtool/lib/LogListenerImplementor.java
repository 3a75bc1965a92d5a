/*
 * Forwards LogListener.onLog calls from Java to a managed handler under the Mono runtime. Loading
 * the class registers the native binding, the constructor attaches a managed peer, and onLog
 * passes its arguments unchanged through n_onLog.
 */
package mono.it.keyline.cloningtool.lib;

import it.keyline.cloningtool.lib.LogListener;

public class LogListenerImplementor
	implements
		mono.android.IGCUserPeer,
		LogListener
{
	/**
	 * Each entry is colon-separated: native method name, JNI signature, handler getter and managed
	 * invoker type. Here (ILjava/lang/String;J)V takes an int, a String and a long, and returns
	 * void.
	 */
	public static final String __md_methods;
	// Registers the native method bindings with the Mono runtime
	static {
		__md_methods = 
			"n_onLog:(ILjava/lang/String;J)V:GetOnLog_ILjava_lang_String_JHandler:IT.Keyline.Cloningtool.Lib.ILogListenerInvoker, KCT.DroidNativeLib\n" +
			"";
		mono.android.Runtime.register ("IT.Keyline.Cloningtool.Lib.ILogListenerImplementor, KCT.DroidNativeLib", LogListenerImplementor.class, __md_methods);
	}


	public LogListenerImplementor ()
	{
		super ();
		// Subclasses activate their own managed peer
		if (getClass () == LogListenerImplementor.class)
			mono.android.TypeManager.Activate ("IT.Keyline.Cloningtool.Lib.ILogListenerImplementor, KCT.DroidNativeLib", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Works only after the static block has bound n_onLog, and class loading guarantees that
	 * before any instance exists.
	 */
	public void onLog (int p0, java.lang.String p1, long p2)
	{
		n_onLog (p0, p1, p2);
	}

	private native void n_onLog (int p0, java.lang.String p1, long p2);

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
