/*
 * Null check for a HostView: verify throws NullPointerException with the message view.
 */
package unnamed;

import java.util.Objects;

public final class ViewChecks {

    private ViewChecks() {
    }

    public static void verify(HostView view) {
        Objects.requireNonNull(view, "view");
    }
}
