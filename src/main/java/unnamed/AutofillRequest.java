/*
 * Bundles the inputs of one autofill request for a host view. The constructor stores the scope,
 * listener, view, hints and view id, checks the view with ViewChecks, then reads the platform
 * AutofillId from the view's holder.
 */
package unnamed;

import android.view.autofill.AutofillId;

public final class AutofillRequest extends AutofillSessionBase {
    public final AutofillScope scope;
    public final AutofillListener listener;
    public final HostView view;
    public final AutofillHints hints;
    public final String viewId;
    public final AutofillId autofillId;
    public final PendingRequests pending;

    public boolean dirty;

    public AutofillRequest(AutofillScope scope, AutofillListener listener, HostView view, AutofillHints hints, String viewId) {
        this.scope = scope;
        this.listener = listener;
        this.view = view;
        this.hints = hints;
        this.viewId = viewId;
        ViewChecks.verify(view);
        AutofillId id = null;

        ValueHolder viewStructure = AutofillSupport.idHolderOf(view);
        if (viewStructure != null) {
            id = (AutofillId) viewStructure.value;
        }
        // Construction fails here when the view has no holder or its holder holds no id, so a
        // built request always has an autofillId.
        if (id == null) {
            throw Errors.illegalState("Required value was null.");
        }
        this.autofillId = id;
        this.pending = new PendingRequests();
    }
}
