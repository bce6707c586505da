package unnamed;

import kotlin.coroutines.Continuation;

/**
 * resumeWith takes the value itself, or a failure made by ResultUtils.failure.
 */
public interface CancellableResumer extends Continuation<Object> {
}
