/*
 * Short aliases for WorkManager's ListenableWorker.Result and its Success and Retry subclasses.
 */
package unnamed

import androidx.work.ListenableWorker

typealias WorkResult = ListenableWorker.Result

typealias SuccessResult = ListenableWorker.Result.Success

typealias RetryResult = ListenableWorker.Result.Retry
