/*
 * Stores the final state and calls every registered node in the order it was added, passing the
 * failure cause or null on success.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Ends once, with a value or a CompletedFailure, then runs its completion nodes. A value that
 * could be read as a failure or a box is kept in a ValueHolder.
 */
public final class CompletionJob {
    private final List<JobCompletionNode> nodes = new ArrayList<>();
    private volatile Object state;

    public Object getState() {
        return state;
    }

    /**
     * A node added after the job has finished is stored but never called.
     */
    public void invokeOnCompletion(JobCompletionNode node) {
        node.job = this;
        nodes.add(node);
    }

    public void complete(Object value) {
        // For example, completing with a CompletedFailure stores ValueHolder(it), so the state is
        // never mistaken for a real failure.
        finish(value instanceof CompletedFailure || value instanceof ValueHolder ? new ValueHolder(value) : value, null);
    }

    public void fail(Throwable cause) {
        finish(new CompletedFailure(cause), cause);
    }

    private void finish(Object state, Throwable cause) {
        this.state = state;
        for (JobCompletionNode node : nodes) {
            node.resumeWithResult(cause);
        }
    }
}
