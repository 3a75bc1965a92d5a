/*
 * Stand-in for the Xamarin.Android (Mono) runtime, a host program that is not part of this
 * library. The real TypeManager creates the managed object behind a Java peer; with no managed
 * side here, it checks that the managed type was registered and that the constructor arguments
 * match the signature it was given.
 */
package mono.android;

public final class TypeManager {
    private TypeManager() {
    }

    public static void Activate(String managedType, String signature, Object peer, Object[] arguments) {
        if (!Runtime.registrations.containsKey(managedType)) {
            throw new IllegalStateException("Managed type not registered: " + managedType);
        }
        int expected = signature.isEmpty() ? 0 : signature.split(":").length;
        if (arguments.length != expected) {
            throw new IllegalArgumentException("Expected " + expected + " arguments for " + managedType);
        }
    }
}
