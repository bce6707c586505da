/*
 * Continuation-style call that takes five untyped arguments and a SuspendContinuation, and may
 * throw IOException or JSONException.
 */
package unnamed;

import java.io.IOException;

import org.json.JSONException;

public interface ServiceClient {
    Object execute(Object first, Object second, Object third, Object fourth, Object fifth, SuspendContinuation continuation)
            throws IOException, JSONException;
}
