/*
 * Pure check with no state. Example: runtime 1, channel qa-sm, running time 1000 and createdMillis
 * 2000 give true, while createdMillis 1000 gives false because the update must be strictly newer.
 */
package unnamed

object UpdatePolicy {
    /**
     * True only for a manifest of the running runtime on channel qa-sm that is neither the running
     * update nor the one already notified, and that is newer than the running update.
     */
    fun shouldNotify(
        id: String,
        runtimeVersion: String,
        channel: String,
        createdMillis: Long,
        runtime: String,
        runningId: String,
        runningTime: Long,
        notifiedId: String,
    ): Boolean = runtimeVersion == runtime &&
        channel == "qa-sm" &&
        id != runningId &&
        id != notifiedId &&
        createdMillis > runningTime
}
