/*
 * Robolectric tests that pin small behaviors of many module pieces: autofill ids, lazy type
 * lookup, continuation resumption, UI manager constants, notification actions, map UI settings
 * accessors and the roles ServiceNoticeHelper exposes. Each test builds its own inputs from the
 * application context and checks exact results or exception types.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.view.View
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.testing.TestListenableWorkerBuilder
import com.valrotec.background.UpdateWorker
import com.facebook.react.bridge.ReactMarker
import com.facebook.react.bridge.ReactMarkerConstants.*
import com.facebook.react.uimanager.ViewManager
import com.valrotec.customer.preview.R
import expo.modules.maps.MapUiSettingsRecord
import java.io.File
import java.nio.ByteBuffer
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowTrace

@RunWith(RobolectricTestRunner::class)
class FragmentsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun autofillRequest() {
        val view = View(context)
        // The autofill id comes from the wrapped view. A HostView around null fails with the
        // message Kotlin's checkNotNull gives by default.
        assertEquals(view.autofillId, AutofillRequest(null, null, HostView(view), null, "v").autofillId)
        assertEquals("Required value was null.", assertThrows(IllegalStateException::class.java) { AutofillRequest(null, null, HostView(null), null, "v") }.message)
    }

    @Test
    fun deferredProvider() {
        val parameter = TypeParameterInfo()
        // Index 1 of the owner's parameter list picks parameter.
        assertEquals(parameter, DeferredProvider(TypeParameterOwner { listOf(null, parameter) }, 1, 0).invoke())
        val argument = KotlinTypeInfo(emptyList<Any>())
        var computed = 0
        // computed counts evaluations of the holder's lambda. Two providers over one holder leave
        // it at 1, so the type is built once and shared.
        val holder = LazyTypeHolder { computed++; KotlinTypeInfo(listOf(TypeArgument(argument), TypeArgument(null))) }
        assertEquals(argument, DeferredProvider(holder, 0, 1).invoke())
        // Argument index 1 is the star projection, whose null type comes back as null.
        assertNull(DeferredProvider(holder, 1, 1).invoke())
        assertEquals(1, computed)
    }

    @Test
    fun resumableCall() {
        // The lambda returns its own continuation, so invokeSuspend returns the call itself after
        // storing r and setting label to Int.MIN_VALUE.
        val call = ResumableCall({ _, _, _, _, _, c -> c }, null)
        assertEquals(call, call.invokeSuspend("r"))
        assertEquals("r", call.result)
        assertEquals(Int.MIN_VALUE, call.label)
    }

    @Test
    fun resumeOnCompletion() {
        val results = mutableListOf<Result<Any?>>()
        val resumer = object : CancellableResumer {
            override val context = EmptyCoroutineContext
            override fun resumeWith(result: Result<Any?>) { results += result }
        }
        // Each job gets a fresh ResumeOnCompletion around the same resumer, so results records one
        // success and then one failure, in that order.
        fun job() = CompletionJob().apply { invokeOnCompletion(ResumeOnCompletion(resumer)) }
        job().complete("v")
        val cause = IllegalStateException()
        job().fail(cause)
        assertEquals(listOf(Result.success("v"), Result.failure(cause)), results)
    }

    @Test
    fun uiManagerConstants() {
        val manager = object : ViewManager() {
            override fun getName() = "Pin"
            override fun getExportedViewConstants() = mapOf("size" to 2)
        }
        // With no extras and settings {x=1}, the Pin entry holds its exported constants under
        // Constants plus x.
        val constants = UiManagerConstants.getConstantsForUiManager(listOf(manager), emptyMap<String, Any>(), mapOf("x" to 1))
        assertEquals(mapOf("Pin" to mapOf("Constants" to mapOf("size" to 2), "x" to 1)), constants)
        // Building all the constants must log exactly the start and end markers, and exactly the
        // two trace sections named below, in this order.
        assertEquals(listOf(CREATE_UI_MANAGER_MODULE_CONSTANTS_START, CREATE_UI_MANAGER_MODULE_CONSTANTS_END), ReactMarker.logged)
        assertEquals(mapOf("Constants" to mapOf("size" to 2), "s" to true), UiManagerConstants.getConstantsForViewManager(manager, mapOf("s" to true)))
        assertEquals(listOf("CreateUIManagerConstants", "UIManagerModule.getConstantsForViewManager"), ShadowTrace.getPreviousSections().toList())
    }

    @Test
    fun notificationAction() {
        val action = NotificationActionBuilder("t".repeat(6000), null)
        // A 6000-character title is cut to 5120 characters, and the icon is the common
        // open-on-phone drawable.
        assertEquals(R.drawable.common_full_open_on_phone, action.iconResId)
        assertEquals(5120, action.title.length)
    }

    @Test
    fun mapUiSettings() {
        val properties = MapUiSettingsRecordAccessor.MAP_UI_SETTINGS_DESCRIPTOR.properties
        assertEquals((0..9).toList(), properties.map { it.id })
        val record = MapUiSettingsRecord()
        // The accessor of property 0 serves every id, so id 6 works through it.
        val accessor = properties[0].accessor
        accessor.setProperty(6, record, false)
        assertEquals(false, accessor.getProperty(6, record))
        // Null and a wrong type are both rejected for id 0, and compassEnabled still reads true
        // after both rejected writes.
        assertThrows(NullPointerException::class.java) { accessor.setProperty(0, record, null) }
        assertThrows(ClassCastException::class.java) { accessor.setProperty(0, record, "no") }
        assertTrue(record.compassEnabled)
        // Id 10 lies past the ten properties and throws IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { accessor.getProperty(10, record) }
    }

    @Test
    fun serviceNoticeHelperRoles() {
        val uri = Uri.parse("app://a")
        // URI_CONVERTER turns a URI into its string and reports STRING, while SIXTH passes the URI
        // through unchanged.
        assertEquals("app://a", ServiceNoticeHelper.URI_CONVERTER.convert(uri))
        assertEquals(ValueType.STRING, ServiceNoticeHelper.URI_CONVERTER.returnType)
        assertEquals("AUTO", ServiceNoticeHelper.ENUM_CONVERTER.convert(PointerEventsMode.AUTO))
        assertEquals(uri, ServiceNoticeHelper.SIXTH.convert(uri))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The computed bounds must equal the window manager's current metrics bounds.
        assertEquals(activity.windowManager.currentWindowMetrics.bounds, ServiceNoticeHelper.FIRST.computeBounds(activity) { 3f }.bounds.rect)
        // A disabled view resolves to BOX_NONE hit testing.
        assertEquals(HitTestMode.BOX_NONE, ServiceNoticeHelper.resolveHitTestMode(View(context).apply { isEnabled = false }))
        // A null second argument fails with a message naming the parameter b, and reading type
        // throws IllegalStateException.
        assertTrue(assertThrows(IllegalArgumentException::class.java) { ServiceNoticeHelper.FIRST.sameType(TypeDescriptor(), null) }.message!!.contains("'b'"))
        assertThrows(IllegalStateException::class.java) { ServiceNoticeHelper.FIRST.type }
        assertEquals(ArrayList<Any>(), ServiceNoticeHelper.FIRST.create())
    }

    @Test
    fun serviceNoticeHelperInstantiatesWorkersByName() {
        val factory = object : WorkerFactory() {
            override fun createWorker(context: Context, name: String, params: WorkerParameters): ListenableWorker {
                // An unknown class name throws ClassNotFoundException, and the worker name
                // WorkManager passes yields that worker.
                assertThrows(ClassNotFoundException::class.java) { ServiceNoticeHelper.FIRST.instantiateWorker(context, "unnamed.NoWorker", params) }
                return ServiceNoticeHelper.FIRST.instantiateWorker(context, name, params)
            }
        }
        assertTrue(TestListenableWorkerBuilder.from(context, UpdateWorker::class.java).setWorkerFactory(factory).build() is UpdateWorker)
    }

    @Test
    fun serviceNoticeHelperFilesAndDatabase() {
        val dir = context.cacheDir
        val origin = File(dir, "o").apply { mkdirs(); File(this, "libx.so").writeText("x") }
        val unpacked = File(dir, "lib")
        val sources = arrayOf<LibrarySource>(PackagedSource(File(dir, "p"), origin), UnpackingSource(unpacked, origin))
        // A plain UnsatisfiedLinkError is not recovered. MissingLibraryError for libx.so is, and
        // recovery copies the file into the UnpackingSource directory.
        assertFalse(ServiceNoticeHelper.FIRST.recoverFromMissingLibraries(UnsatisfiedLinkError(), sources))
        assertTrue(ServiceNoticeHelper.FIRST.recoverFromMissingLibraries(MissingLibraryError("libx.so"), sources))
        assertEquals("x", File(unpacked, "libx.so").readText())
        val out = File(dir, "buf")
        assertTrue(ServiceNoticeHelper.FIRST.writeToFile(ByteBuffer.wrap(byteArrayOf(1, 2)), out, EncodeOptions()))
        assertArrayEquals(byteArrayOf(1, 2), out.readBytes())
        // Writing to a directory returns false instead of throwing.
        assertFalse(ServiceNoticeHelper.FIRST.writeToFile(ByteBuffer.allocate(1), dir, EncodeOptions()))
        val callback = object : OpenHelperCallback(1) {
            override fun onCreate(db: SQLiteDatabase) = db.execSQL("CREATE TABLE t(a)")
            override fun onUpgrade(db: SQLiteDatabase, old: Int, new: Int) = Unit
        }
        // With the fourth config argument true, the database lands under noBackupFilesDir, as in
        // PlatformOpenHelper's path rule, and onCreate has already made table t.
        ServiceNoticeHelper.FIRST.createInstance(OpenHelperConfig(context, "n.db", callback, true, false)).writableDatabase.use {
            assertEquals(File(context.noBackupFilesDir, "n.db").path, it.path)
            assertEquals(0L, it.compileStatement("SELECT count(*) FROM t").simpleQueryForLong())
        }
        // zeroArray overwrites every element in place.
        assertEquals(listOf(0.0, 0.0), doubleArrayOf(1.0, 2.0).also { ServiceNoticeHelper.zeroArray(it) }.toList())
    }
}
