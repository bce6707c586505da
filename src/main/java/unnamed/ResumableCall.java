/*
 * Holds the state of a suspended execute call on ServiceClient. Each resume stores the result and
 * calls execute again, passing this object as its continuation.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

public final class ResumableCall extends SuspendContinuation {

    public CallState state;

    public final ServiceClient delegate;

    public String name;

    public File file;

    public Object result;

    public int label;

    public ResumableCall(ServiceClient delegate, SuspendContinuation completion) {
        super(completion);
        this.delegate = delegate;
    }

    @Override
    public final Object invokeSuspend(Object obj) throws IOException, JSONException {
        this.result = obj;
        // ORing in Integer.MIN_VALUE sets the sign bit of label and keeps its lower bits.
        this.label |= Integer.MIN_VALUE;
        return this.delegate.execute(null, null, null, null, null, this);
    }
}
