/*
 * Static bridge from Java to Kotlin's ResultKt, with a private constructor so no instance is ever
 * made.
 */
package unnamed;

import kotlin.ResultKt;

public final class ResultUtils {

    private ResultUtils() {
    }

    // The failed kotlin.Result, as a continuation receives it.
    public static Object failure(Throwable cause) {
        return ResultKt.createFailure(cause);
    }
}
