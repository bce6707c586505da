/*
 * Robolectric tests of the module's PDF handling. savePDF decodes base64 into a Downloads row,
 * savedPDF publishes that row, and openPDF starts a viewer. Numbered bridge actions 3, 4 and 5
 * save a cached file under its SHA-256, find it again, and open it. JUnit builds a new instance
 * per test, so each test loads its own module over the application context, and the Downloads
 * provider is installed before the test body runs. Results are checked as returned maps, as the
 * row's IS_PENDING column, and as the next activity the shadow application recorded.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import java.io.File
import java.security.MessageDigest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.ExpoHost
import standin.MediaDownloads

@RunWith(RobolectricTestRunner::class)
class PdfTest {
    private val context = RuntimeEnvironment.getApplication()
    private val module = ExpoHost.load(BengkelkuBackgroundModule(), context)
    /**
     * Starts with the PDF header; the refusal test puts other bytes in front so the file no longer
     * starts that way.
     */
    private val pdf = ("%PDF-1.4\n" + "x".repeat(120)).toByteArray()
    private val sha = digest(pdf)

    @Before
    fun provider() = MediaDownloads.install(context)

    /**
     * Each byte becomes two lowercase hex digits, so the 32-byte SHA-256 turns into 64 characters;
     * a negative byte such as -1 formats as ff, not as a sign.
     */
    private fun digest(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    /**
     * Writes the bytes to r.pdf in the given folder, replacing any earlier copy, and returns its
     * file URI as a string, the form action 3 takes first.
     */
    private fun file(dir: File, bytes: ByteArray = pdf) = Uri.fromFile(File(dir, "r.pdf").apply { writeBytes(bytes) }).toString()

    /**
     * Runs bridge action number on this module, spreading the arguments into the array
     * BridgeHandler.invoke expects.
     */
    private fun action(number: Int, vararg args: Any?) = BridgeHandler(module, number).invoke(arrayOf(*args))

    /**
     * The map cast makes any non-map result from action 3 fail the test at once.
     */
    private fun save() = action(3, file(context.cacheDir), "r.pdf", sha) as Map<*, *>

    /**
     * Base64.DEFAULT wraps lines: the 129-byte payload encodes to 172 characters with breaks after
     * 76 and 152, so the module is handed wrapped input.
     */
    private fun savePDF(directory: String) =
        ExpoHost.call(module, "savePDF", Base64.encodeToString(pdf, Base64.DEFAULT), "r.pdf", directory) as Map<*, *>

    /**
     * Reads MediaStore's IS_PENDING column of the row behind the URI: 1 while the row is pending,
     * 0 once it is published.
     */
    private fun pending(uri: String) = context.contentResolver.query(Uri.parse(uri), arrayOf(MediaStore.Downloads.IS_PENDING), null, null, null)!!
        .use { it.moveToFirst(); it.getInt(0) }

    /**
     * Consumes the next activity the application started, so each call checks one start.
     */
    private fun assertViewed(uri: String) {
        val intent = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse(uri), intent.data)
        assertEquals("application/pdf", intent.type)
        // Flags are compared for equality, so any flag beyond read grant and new task fails the
        // check.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags)
    }

    @Test
    fun savePDFWritesARowWithAndWithoutDirectory() {
        val plain = savePDF("")
        val nested = savePDF("/reports/")
        assertEquals(mapOf("action" to "saved", "uri" to plain["uri"], "displayName" to "r.pdf"), plain)
        // The slashes around /reports/ are dropped: the row lands under Download/reports, and path
        // names only the top folder.
        assertEquals("Download", nested["path"])
        assertEquals("Download/reports", nested["relativePath"])
        // Reading the row back proves the base64 was decoded to exactly the original bytes.
        assertArrayEquals(pdf, context.contentResolver.openInputStream(Uri.parse(nested["uri"] as String))!!.readBytes())
    }

    @Test
    fun savedPDFPublishesTheRow() {
        val uri = savePDF("")["uri"] as String
        // A row written by savePDF stays pending until savedPDF is called with its URI.
        assertEquals(1, pending(uri))
        assertEquals(true, ExpoHost.call(module, "savedPDF", uri))
        assertEquals(0, pending(uri))
    }

    @Test
    fun openPDFStartsAViewer() {
        val uri = savePDF("")["uri"] as String
        assertEquals(true, ExpoHost.call(module, "openPDF", uri))
        assertViewed(uri)
        assertEquals("Location not found", assertThrows(Exception::class.java) { ExpoHost.call(module, "openPDF", "") }.message)
    }

    @Test
    fun action3SavesOnceUnderTheDigest() {
        val saved = save()
        assertEquals(mapOf("uri" to saved["uri"], "name" to "r.pdf", "sha256" to sha), saved)
        // Unlike savePDF, action 3 leaves its row already published.
        assertEquals(0, pending(saved["uri"] as String))
        // Saving the same digest again returns an equal map, same uri included.
        assertEquals(saved, save())
    }

    @Test
    fun action4FindsTheSavedPdfWhileItsFileExists() {
        val saved = save()
        assertEquals(saved, action(4, sha))
        context.contentResolver.delete(Uri.parse(saved["uri"] as String), null, null)
        // Once the row is deleted the digest finds nothing, so a remembered digest alone is not a
        // match.
        assertNull(action(4, sha))
    }

    @Test
    fun action5OpensTheSavedPdf() {
        val uri = save()["uri"] as String
        // Action 5 takes only the digest and opens the row action 3 stored under it.
        assertEquals(true, action(5, sha))
        assertViewed(uri)
    }

    @Test
    fun action3RefusesWrongDigestFilesOutsideTheCacheAndNonPdfs() {
        val notPdf = "%PDX-".toByteArray() + pdf
        for (args in listOf(
            arrayOf(file(context.cacheDir), "r.pdf", "0".repeat(64)),
            arrayOf(file(context.filesDir), "r.pdf", sha),
            arrayOf(file(context.cacheDir, notPdf), "r.pdf", digest(notPdf)),
        )) {
            // "Failed requirement." is the message of Kotlin's require without a message block, so
            // each refusal (a digest that doesn't match, a file outside cacheDir, bytes without
            // the PDF header) must come from such a check.
            assertEquals("Failed requirement.", assertThrows(IllegalArgumentException::class.java) { action(3, *args) }.message)
        }
    }
}
