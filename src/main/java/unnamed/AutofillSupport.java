/*
 * Turns a HostView into a ValueHolder that wraps its view's autofill id.
 */
package unnamed;

public final class AutofillSupport {

    private AutofillSupport() {
    }

    // Null for a host without an Android view.
    public static ValueHolder idHolderOf(HostView host) {
        return host.view != null ? new ValueHolder(host.view.getAutofillId()) : null;
    }
}
