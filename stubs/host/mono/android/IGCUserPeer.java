/*
 * Stand-in for the Xamarin.Android (Mono) runtime, a host program that is not part of this
 * library: just what the binding peers under mono/ call. A Java peer keeps references to the
 * managed objects it hands out so that the Java garbage collector does not drop them.
 */
package mono.android;

public interface IGCUserPeer {
    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
