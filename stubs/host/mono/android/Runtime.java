/*
 * Stand-in for the Xamarin.Android (Mono) runtime, a host program that is not part of this
 * library. The real runtime binds each peer's native n_* methods to its managed type; this one
 * only records which Java peer class was registered under which managed type, and with which
 * method descriptors, so that the registrations the peers make can be seen.
 */
package mono.android;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Runtime {
    /** Managed type name to the peer class and its method descriptors, as registered. */
    public static final Map<String, Object[]> registrations = new ConcurrentHashMap<>();

    private Runtime() {
    }

    public static void register(String managedType, Class<?> peerClass, String methods) {
        registrations.put(managedType, new Object[]{peerClass, methods});
    }
}
