/*
 * Puts WorkManager into test mode and lets tests inspect and release the work under a unique name.
 * init must come before infos and run, which both use the test instance it installs. Because the
 * executor is synchronous, released work finishes before run returns.
 */
package unnamed

import android.content.Context
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper

/** The host's WorkManager under work-testing: enqueued work runs when run() releases it. */
object Work {
    fun init(context: Context) =
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())

    fun infos(context: Context, name: String): List<WorkInfo> = WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get()

    // Meets the constraints and the delay of each pending request under the unique name, so it runs now.
    fun run(context: Context, name: String) {
        val driver = WorkManagerTestInitHelper.getTestDriver(context)!!
        infos(context, name).filter { !it.state.isFinished }.forEach {
            driver.setAllConstraintsMet(it.id)
            // A periodic request waits on its period delay and a one-off on its initial delay, so
            // each gets the matching driver call.
            if (it.periodicityInfo != null) driver.setPeriodDelayMet(it.id) else driver.setInitialDelayMet(it.id)
        }
    }
}
