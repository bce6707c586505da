/*
 * Resumes a cancellable continuation once a job completes, passing it either the failure's cause
 * or the job's unboxed final state.
 */
package unnamed;

public final class ResumeOnCompletion extends JobCompletionNode {

    public final CancellableResumer continuation;

    public ResumeOnCompletion(CancellableResumer continuation) {
        this.continuation = continuation;
    }

    @Override
    public final boolean isDispatchNeeded() {
        return false;
    }

    @Override
    public final void resumeWithResult(Throwable cause) {
        // The cause argument is not used here; the outcome is read from the job's own state.
        Object state = getJob().getState();
        boolean failed = state instanceof CompletedFailure;
        CancellableResumer target = this.continuation;
        if (failed) {
            target.resumeWith(ResultUtils.failure(((CompletedFailure) state).cause));
        } else {
            target.resumeWith(StateUnboxing.unbox(state));
        }
    }
}
