/*
 * Base of a continuation chain: completion links to the next continuation, and subclasses handle a
 * result in invokeSuspend.
 */
package unnamed;

public abstract class SuspendContinuation {
    public final SuspendContinuation completion;

    public SuspendContinuation(SuspendContinuation completion) {
        this.completion = completion;
    }

    public abstract Object invokeSuspend(Object result) throws Exception;
}
