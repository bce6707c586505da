/*
 * Holds one View reference, which may be null, as AutofillSupport checks.
 */
package unnamed;

import android.view.View;

/**
 * A host that may or may not be backed by an Android view.
 */
public final class HostView {
    public final View view;

    public HostView(View view) {
        this.view = view;
    }
}
