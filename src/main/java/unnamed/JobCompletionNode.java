package unnamed;

/**
 * Callback that CompletionJob calls on finish; invokeOnCompletion sets job before storing the
 * node.
 */
public abstract class JobCompletionNode {
    public CompletionJob job;

    public CompletionJob getJob() {
        return job;
    }

    public abstract boolean isDispatchNeeded();

    public abstract void resumeWithResult(Throwable cause);
}
