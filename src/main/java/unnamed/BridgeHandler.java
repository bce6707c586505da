/*
 * Exposes a set of bridge functions, each chosen by the action number a BridgeHandler is built
 * with and run by invoke on an Object[] of arguments. The functions configure update checks and
 * service-notice polling, store and look up hash-verified PDF copies, download, verify and install
 * QA packages, and report state and version data. Shared state lives in SharedPreferences files
 * and in WorkManager unique work names, so the configuring actions (0 and 1) must run before the
 * workers and the status actions see anything useful. Argument checks run before side effects, and
 * any exception reaches the caller unchanged through sneakyThrow.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.FileProvider;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.valrotec.background.ServiceNoticeWorker;
import com.valrotec.background.UpdateWorker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONObject;

/**
 * Holds no state beyond its two final fields, so one instance can serve repeated calls for the
 * same action; invoke returns a map, string, Boolean or null depending on the action.
 */
public final class BridgeHandler implements Function1 {
    /**
     * Selects the branch in invoke: values 0 to 14 have their own case, and any other value falls
     * into the default case, which reports whether package installs are allowed.
     */
    public final int action;
    /**
     * Used to obtain the application context through BengkelkuBackgroundModule.getAppContext and,
     * for actions 0 and 8, to build the returned state map through collectState.
     */
    public final BengkelkuBackgroundModule module;

    public BridgeHandler(BengkelkuBackgroundModule module, int action) {
        this.action = action;
        this.module = module;
    }

    /**
     * Arguments are read by position after a cast to Object[], so a caller passing too few
     * elements gets an ArrayIndexOutOfBoundsException and a wrong type gets a ClassCastException.
     * Branches that break rather than return fall through to the final return null.
     */
    @Override
    public final Object invoke(Object object) {
        try {
            // Each bridge function of the module is dispatched by its action number.
            switch (this.action) {
                // Action 0 configures the update checker from three strings: runtime, running id
                // and running time. The runtime must fully match the QA runtime pattern and the id
                // may have at most 64 characters; for example, a 65-character id goes to
                // Requirements.fail before any setting is written.
                case 0: {
                    final Object[] objArray = (Object[]) object;
                    final BengkelkuBackgroundModule module = this.module;
                    final String runtime = (String) objArray[0];
                    final String updateRunningId = (String) objArray[1];
                    final String runningTime = (String) objArray[2];
                    final Pattern compile = Pattern.compile("sm-qa-android-[a-zA-Z0-9._-]+");
                    if (compile.matcher(runtime).matches()) {
                        if (updateRunningId.length() <= 64) {
                            final Context appContext = BengkelkuBackgroundModule.getAppContext(module);
                            // Notification channels exist only from API 26, so older devices skip
                            // channel setup entirely and the update notification needs no channel
                            // there.
                            if (Build.VERSION.SDK_INT >= 26) {
                                UpdateNotificationChannel.prepare();
                                final NotificationChannel channel = UpdateNotificationChannel.create();
                                UpdateNotificationChannel.describe(channel);
                                UpdateNotificationChannel.setSound(channel, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
                                UpdateNotificationChannel.configureAlerts(channel);
                                final Object systemService = appContext.getSystemService("notification");
                                ((NotificationManager) systemService).createNotificationChannel(channel);
                            }
                            // Every update setting read or written in this action lives in this
                            // one preferences file; mode 0 is MODE_PRIVATE.
                            final SharedPreferences sharedPreferences = appContext.getSharedPreferences("bengkelku.background.v1", 0);
                            // A different runtime invalidates the cached update response.
                            if (!Intrinsics.areEqual(sharedPreferences.getString("runtime", ""), runtime)) {
                                sharedPreferences.edit().remove("etag").apply();
                            }
                            // commit() writes synchronously, so the new runtime, id and time are
                            // on disk before work is enqueued below and a worker that starts at
                            // once reads the new values; running_time holds the long produced by
                            // UpdateSettings.parseRunningTime.
                            sharedPreferences.edit().putString("runtime", runtime).putString("running_id", updateRunningId).putLong("running_time", UpdateSettings.parseRunningTime(runningTime)).commit();
                            // If a notification was already posted for this same running id, it is
                            // removed by the tag and id it was posted with, and notified_id is
                            // cleared so a later check can notify for this id again.
                            if (Intrinsics.areEqual(sharedPreferences.getString("notified_id", ""), updateRunningId)) {
                                final Object systemService2 = appContext.getSystemService("notification");
                                ((NotificationManager) systemService2).cancel("bengkelku-update", 8212);
                                sharedPreferences.edit().remove("notified_id").apply();
                            }
                            final WorkManager workManager = WorkManager.getInstance(appContext);
                            // The 15-minute interval is the WorkManager minimum for periodic work.
                            // KEEP leaves an already scheduled job untouched, so calling action 0
                            // repeatedly does not restart its timer.
                            if (UpdateSettings.isPeriodicCheckEnabled(appContext)) {
                                final PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder(UpdateWorker.class, 15L, TimeUnit.MINUTES);
                                final LinkedHashSet set = new LinkedHashSet<>();
                                final NetworkType networkType = NetworkType.CONNECTED;
                                final Set triggers = CollectionsKt.toSet(set);
                                // Requires a connected network and, through the fourth flag, a
                                // battery that is not low; the remaining flags and the -1
                                // content-trigger delays are left off.
                                final Constraints constraints = new Constraints(networkType, false, false, true, false, -1L, -1L, triggers);
                                builder.setConstraints(constraints);
                                builder.addTag("bengkelku-periodic-update-check");
                                final PeriodicWorkRequest request = builder.build();
                                workManager.enqueueUniquePeriodicWork("bengkelku-periodic-update-check", ExistingPeriodicWorkPolicy.KEEP, request);
                            }
                            else {
                                // With periodic checks turned off, cancelling by the same unique
                                // name stops any schedule created by an earlier call.
                                workManager.cancelUniqueWork("bengkelku-periodic-update-check");
                            }
                            // Returns the same state map that action 8 produces, so the caller
                            // sees the result of the new settings.
                            return BengkelkuBackgroundModule.collectState(module, appContext);
                        }
                        Requirements.fail("Failed requirement.");
                    }
                    else {
                        Requirements.fail("Failed requirement.");
                    }
                    return null;
                }
                // Action 1 configures service-notice polling from url, token, notice id, realm and
                // prefix. The body is synchronized on the helper singleton so two calls cannot
                // interleave the id comparison, cursor reset and encrypted save.
                case 1: {
                    final Object[] objArray2 = (Object[]) object;
                    final String url = (String) objArray2[0];
                    final String token = (String) objArray2[1];
                    final String noticeId = (String) objArray2[2];
                    final String realm = (String) objArray2[3];
                    final String prefix = (String) objArray2[4];
                    final ServiceNoticeHelper helper = ServiceNoticeHelper.getInstance();
                    final Context appContext2 = BengkelkuBackgroundModule.getAppContext(this.module);
                    synchronized (helper) {
                        final Uri parse = Uri.parse(url);
                        final boolean isAudit = Intrinsics.areEqual(appContext2.getPackageName(), "com.valrotec.customer.audit");
                        // The path must be the notice endpoint, or for the audit package also the
                        // QA audit path, and the URL may carry neither a query nor user info; a
                        // URL with the right path plus "?x=1" is still rejected.
                        if (!Intrinsics.areEqual(parse.getPath(), "/api/v1/app-notices")
                                && (!isAudit || !Intrinsics.areEqual(parse.getPath(), "/mobile/qa/notices-audit"))
                                || (parse.getQuery() != null || parse.getUserInfo() != null)) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        // Only the production host, or the local host for the audit build, is accepted.
                        if ((!Intrinsics.areEqual(parse.getScheme(), "https") || !Intrinsics.areEqual(parse.getHost(), "service.workshop.example"))
                                && (!Intrinsics.areEqual(appContext2.getPackageName(), "com.valrotec.customer.audit")
                                || !Intrinsics.areEqual(parse.getScheme(), "http") || !Intrinsics.areEqual(parse.getHost(), "127.0.0.1"))) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        // The token must be exactly 43 characters from the URL-safe Base64
                        // alphabet, and the notice id exactly 36 lowercase hex digits or hyphens,
                        // so an uppercase id fails.
                        final Pattern compile3 = Pattern.compile("[A-Za-z0-9_-]{43}");
                        if (compile3.matcher(token).matches()) {
                            final Pattern compile4 = Pattern.compile("[a-f0-9-]{36}");
                            if (compile4.matcher(noticeId).matches()) {
                                // Realm must be exactly one of the two listed values; comparison
                                // is case-sensitive.
                                if (!realm.equals("CUSTOMER") && !realm.equals("STAFF")) {
                                    throw new IllegalArgumentException("Failed requirement.");
                                }
                                final String packageName = appContext2.getPackageName();
                                // The prefix must equal the scheme of this build: packages ending
                                // in ".audit" use the audit scheme, all others the customer
                                // scheme.
                                if (!prefix.equals(StringsKt.endsWith(packageName, ".audit", false) ? "workshop-audit:///" : "workshop-customer:///")) {
                                    throw new IllegalArgumentException("Failed requirement.");
                                }
                                // loadState yields the stored configuration as JSON or null; with
                                // null, optString is skipped, the comparison with noticeId fails
                                // and the reset below runs as for a new id.
                                final JSONObject storedState = helper.loadState(appContext2);
                                final SharedPreferences sharedPreferences3 = appContext2.getSharedPreferences("bengkelku.service-notices.v1", 0);
                                // A new configuration id resets delivered notices and the cursor.
                                if (!Intrinsics.areEqual(storedState != null ? storedState.optString("id") : null, noticeId)) {
                                    ServiceNoticeHelper.cancelServiceNotifications(appContext2);
                                    sharedPreferences3.edit().remove("cursor").commit();
                                }
                                // A random generation value is added on every save, so two saves
                                // with identical arguments still produce different stored records.
                                final JSONObject put = new JSONObject().put("url", url).put("token", token).put("id", noticeId).put("realm", realm).put("prefix", prefix).put("generation", UUID.randomUUID().toString());
                                final SharedPreferences.Editor editor = sharedPreferences3.edit();
                                final String toString = put.toString();
                                // Encrypt mode lets the cipher create a fresh IV for every save.
                                // The stored value is "IV.ciphertext", each part Base64 without
                                // line breaks.
                                final Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");
                                // The key comes from getOrCreateKey; getIV is read only after
                                // init, because the cipher creates the IV during init in encrypt
                                // mode.
                                instance.init(Cipher.ENCRYPT_MODE, ServiceNoticeHelper.getOrCreateKey());
                                final String encodeToString = Base64.encodeToString(instance.getIV(), Base64.NO_WRAP);
                                final byte[] bytes = toString.getBytes(Charsets.UTF_8);
                                // A failed commit throws, so polling is never scheduled against a
                                // configuration that was not saved.
                                if (!editor.putString("encrypted", encodeToString + "." + Base64.encodeToString(instance.doFinal(bytes), Base64.NO_WRAP)).commit()) {
                                    throw new IllegalStateException("Check failed.");
                                }
                                // The channel is created before scheduling so the first check can
                                // already post notifications.
                                ServiceNoticeHelper.ensureNotificationChannel(appContext2);
                                // Notice polling needs only a connected network. UPDATE replaces
                                // the spec of an existing job with this name instead of keeping
                                // the old one, and scheduleCheck with 0 then asks for a check
                                // right away.
                                final PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder(ServiceNoticeWorker.class, 15L, TimeUnit.MINUTES);
                                final LinkedHashSet set3 = new LinkedHashSet<>();
                                final NetworkType networkType = NetworkType.CONNECTED;
                                final Set triggers = CollectionsKt.toSet(set3);
                                final Constraints constraints = new Constraints(networkType, false, false, false, false, -1L, -1L, triggers);
                                builder.setConstraints(constraints);
                                final PeriodicWorkRequest request = builder.build();
                                WorkManager.getInstance(appContext2).enqueueUniquePeriodicWork("bengkelku-service-notices", ExistingPeriodicWorkPolicy.UPDATE, request);
                                helper.scheduleCheck(appContext2, 0L);
                                // Leaves the switch, so invoke returns null for a successful
                                // configuration.
                                break;
                            }
                        }
                        // Reached when the token or the notice id fails its pattern.
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                }
                // Action 2 hands the realm string directly to the helper; no validation happens in
                // this branch.
                case 2: {
                    final String realm = (String) ((Object[]) object)[0];
                    final ServiceNoticeHelper helper = ServiceNoticeHelper.getInstance();
                    final Context appContext7 = BengkelkuBackgroundModule.getAppContext(this.module);
                    helper.setRealm(appContext7, realm);
                    break;
                }
                // Action 3 copies a PDF from the app cache into Downloads and returns its stored
                // record map, or null when saving failed. Its arguments are the source file URI,
                // the target file name and the expected SHA-256 as 64 lowercase hex characters.
                case 3: {
                    final Object[] objArray3 = (Object[]) object;
                    final String sourceUri = (String) objArray3[0];
                    final String fileName = (String) objArray3[1];
                    final String sha256 = (String) objArray3[2];
                    final Context appContext3 = BengkelkuBackgroundModule.getAppContext(this.module);
                    final Pattern compile5 = Pattern.compile("[a-f0-9]{64}");
                    if (compile5.matcher(sha256).matches()) {
                        // The name may have at most 120 characters, using only letters, digits,
                        // dot, underscore and hyphen, and must end in ".pdf"; "invoice 7.pdf"
                        // fails because of the space.
                        if (fileName.length() <= 120) {
                            if (Pattern.compile("[A-Za-z0-9._-]+\\.pdf").matcher(fileName).matches()) {
                                final Uri parse2 = Uri.parse(sourceUri);
                                // Only file: URIs are accepted; any other scheme goes to
                                // Requirements.fail.
                                if (Intrinsics.areEqual(parse2.getScheme(), "file")) {
                                    final String path3 = parse2.getPath();
                                    if (path3 != null) {
                                        // Canonical paths resolve ".." segments and symbolic links
                                        // before the prefix test, and the appended separator keeps
                                        // a sibling directory whose name merely starts with the
                                        // cache directory's name from passing.
                                        final File canonicalFile2 = new File(path3).getCanonicalFile();
                                        final File canonicalFile3 = appContext3.getCacheDir().getCanonicalFile();
                                        final String path4 = canonicalFile2.getPath();
                                        // The source must be a regular file inside the app's cache directory.
                                        if (StringsKt.startsWith(path4, canonicalFile3.getPath() + File.separator, false) && canonicalFile2.isFile()) {
                                            final long length = canonicalFile2.length();
                                            // Accepts 100 to 10485760 bytes (10 MiB) inclusive;
                                            // 10485761 itself is excluded by the strict
                                            // comparison.
                                            if (100L <= length && length < 10485761L) {
                                                final FileInputStream fileInputStream = new FileInputStream(canonicalFile2);
                                                try {
                                                    // The first five bytes must be the PDF header; a
                                                    // file whose first read returns fewer than five
                                                    // bytes fails as well.
                                                    final byte[] buf = new byte[5];
                                                    if (fileInputStream.read(buf) != 5 || !Arrays.equals(buf, "%PDF-".getBytes(Charsets.UTF_8))) {
                                                        throw new IllegalArgumentException("Failed requirement.");
                                                    }
                                                }
                                                catch (Throwable t) {
                                                    CloseableKt.closeFinally(fileInputStream, t);
                                                    throw t;
                                                }
                                                fileInputStream.close();
                                                // The whole source is hashed and compared with the
                                                // argument before anything is written; PdfStore.find
                                                // then returns an existing record for that hash, so
                                                // saving the same content twice returns the first
                                                // copy without writing again.
                                                if (PdfStore.hash(new FileInputStream(canonicalFile2)).equals(sha256)) {
                                                    Map map = PdfStore.find(appContext3, sha256);
                                                    if (map != null) {
                                                        return map;
                                                    }
                                                    final int sdkInt = Build.VERSION.SDK_INT;
                                                    Uri uri = null;
                                                    File file3 = null;
                                                    try {
                                                        // On API 29 and later a row is inserted into
                                                        // MediaStore Downloads under the Downloads folder
                                                        // with is_pending set to 1, which keeps it hidden
                                                        // from other apps until the flag is cleared below.
                                                        if (sdkInt >= 29) {
                                                            final ContentValues values = new ContentValues();
                                                            values.put("_display_name", fileName);
                                                            values.put("mime_type", "application/pdf");
                                                            values.put("relative_path", Environment.DIRECTORY_DOWNLOADS + "/");
                                                            values.put("is_pending", Integer.valueOf(1));
                                                            uri = appContext3.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                                                            // insert returns null when the provider refuses the
                                                            // row; the throw then leads to the cleanup with
                                                            // nothing to delete.
                                                            if (uri == null) {
                                                                throw new IllegalArgumentException("Required value was null.");
                                                            }
                                                        }
                                                        else {
                                                            // Below API 29 the copy goes to the app-specific
                                                            // external Downloads directory and is exposed
                                                            // through FileProvider with the authority built from
                                                            // the package name. The name gets the first 12 hash
                                                            // characters as prefix, so hash "3f2a9c0b7d1e..."
                                                            // and "report.pdf" give "3f2a9c0b7d1e-report.pdf",
                                                            // keeping same-named files with different content
                                                            // apart.
                                                            final File downloads = appContext3.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                                                            if (downloads == null) {
                                                                throw new IllegalArgumentException("Required value was null.");
                                                            }
                                                            if (!downloads.exists() && !downloads.mkdirs()) {
                                                                throw new IllegalArgumentException("Failed requirement.");
                                                            }
                                                            file3 = new File(downloads, StringsKt.take(sha256, 12) + "-" + fileName);
                                                            uri = FileProvider.getUriForFile(appContext3, appContext3.getPackageName() + ".bengkelku.pdf", file3);
                                                        }
                                                        final FileInputStream fileInputStream3 = new FileInputStream(canonicalFile2);
                                                        try {
                                                            // Mode "w" opens the target for writing; the copy
                                                            // uses a 64 KiB buffer, and both streams are closed
                                                            // on success and on failure.
                                                            final OutputStream openOutputStream = appContext3.getContentResolver().openOutputStream(uri, "w");
                                                            if (openOutputStream == null) {
                                                                throw new IllegalArgumentException("Required value was null.");
                                                            }
                                                            try {
                                                                ByteStreamsKt.copyTo(fileInputStream3, openOutputStream, 65536);
                                                            }
                                                            catch (Throwable t) {
                                                                CloseableKt.closeFinally(openOutputStream, t);
                                                                throw t;
                                                            }
                                                            openOutputStream.close();
                                                        }
                                                        catch (Throwable t) {
                                                            CloseableKt.closeFinally(fileInputStream3, t);
                                                            throw t;
                                                        }
                                                        fileInputStream3.close();
                                                        // Read the stored copy back and verify it against the expected hash.
                                                        final InputStream storedStream = appContext3.getContentResolver().openInputStream(uri);
                                                        if (storedStream == null) {
                                                            throw new IllegalArgumentException("Required value was null.");
                                                        }
                                                        // Hashing the stored copy catches a write that
                                                        // changed or truncated the content; a mismatch
                                                        // throws into the cleanup, which removes the copy.
                                                        if (!PdfStore.hash(storedStream).equals(sha256)) {
                                                            throw new IllegalArgumentException("Failed requirement.");
                                                        }
                                                        // is_pending is cleared only after the hash matched,
                                                        // so a bad copy is never made visible in Downloads.
                                                        if (sdkInt >= 29) {
                                                            final ContentResolver contentResolver = appContext3.getContentResolver();
                                                            final ContentValues values2 = new ContentValues();
                                                            values2.put("is_pending", Integer.valueOf(0));
                                                            contentResolver.update(uri, values2, null, null);
                                                        }
                                                        // Records the URI and file name keyed by hash; a
                                                        // failed commit counts as a failed save.
                                                        final SharedPreferences sharedPreferences4 = appContext3.getSharedPreferences("bengkelku-pdf-downloads", 0);
                                                        if (!sharedPreferences4.edit().putString(sha256 + ":uri", uri.toString()).putString(sha256 + ":name", fileName).commit()) {
                                                            throw new IllegalArgumentException("Failed requirement.");
                                                        }
                                                        // PdfStore.find must now see the entries just
                                                        // written, otherwise the save is treated as failed
                                                        // and rolled back.
                                                        map = PdfStore.find(appContext3, sha256);
                                                        if (map == null) {
                                                            throw new IllegalArgumentException("Required value was null.");
                                                        }
                                                        return map;
                                                    }
                                                    catch (Exception ex) {}
                                                    if (uri != null) {
                                                        try {
                                                            appContext3.getContentResolver().delete(uri, null, null);
                                                        }
                                                        catch (Throwable t2) {}
                                                    }
                                                    if (file3 != null) {
                                                        file3.delete();
                                                    }
                                                    Logger.warn("PDF could not be saved");
                                                    return null;
                                                }
                                                Requirements.fail("Failed requirement.");
                                                return null;
                                            }
                                            Requirements.fail("Failed requirement.");
                                            return null;
                                        }
                                        Requirements.fail("Failed requirement.");
                                        return null;
                                    }
                                    Requirements.fail("Required value was null.");
                                    return null;
                                }
                                Requirements.fail("Failed requirement.");
                                return null;
                            }
                        }
                        Requirements.fail("Failed requirement.");
                    }
                    else {
                        Requirements.fail("Failed requirement.");
                    }
                    return null;
                }
                // Action 4 looks up a stored PDF by hash and action 5 opens it; both delegate to
                // PdfStore without checking the hash in this branch.
                case 4: {
                    final String sha256 = (String) ((Object[]) object)[0];
                    return PdfStore.find(BengkelkuBackgroundModule.getAppContext(this.module), sha256);
                }
                case 5: {
                    final String sha256 = (String) ((Object[]) object)[0];
                    return PdfStore.open(BengkelkuBackgroundModule.getAppContext(this.module), sha256);
                }
                // Action 6 downloads a QA package and is allowed only for the preview and audit
                // packages. Arguments are the download URL, the local package file name, the
                // expected size in bytes as a number and the expected version code.
                case 6: {
                    final Object[] objArray4 = (Object[]) object;
                    final String url2 = (String) objArray4[0];
                    final String apkName = (String) objArray4[1];
                    final double expectedSize = ((Number) objArray4[2]).doubleValue();
                    final int versionCode = ((Number) objArray4[3]).intValue();
                    final Context appContext4 = BengkelkuBackgroundModule.getAppContext(this.module);
                    if (SetsKt.setOf(new String[]{"com.valrotec.customer.preview", "com.valrotec.customer.audit"}).contains(appContext4.getPackageName())) {
                        // The URL must be exactly the QA download path with a three-part numeric
                        // version, such as ".../Workshop-QA-1.4.2.apk"; anything after ".apk"
                        // breaks the full match.
                        final Pattern compile8 = Pattern.compile("https://service\\.workshop\\.example/mobile/qa/download/Workshop-QA-[0-9]+\\.[0-9]+\\.[0-9]+\\.apk");
                        if (compile8.matcher(url2).matches()) {
                            // Rules out NaN and infinities, since NaN fails every comparison. The
                            // cast test then demands a whole number from 1,000,000 to 100,000,000:
                            // 2500000.0 passes as size 2500000, while 2500000.5 fails because the
                            // cast gives 2500000.
                            if (Math.abs(expectedSize) <= Double.MAX_VALUE) {
                                final long size = (long) expectedSize;
                                if (expectedSize == size && 1000000.0 <= expectedSize && expectedSize <= 1.0E8) {
                                    // resolveApk maps the name to a File; its parent directory
                                    // also receives the ".part" file and is the directory cleaned
                                    // up afterwards.
                                    final File file6 = ApkFiles.resolveApk(appContext4, apkName);
                                    // An already downloaded and valid package is reused.
                                    if (file6.exists()) {
                                        try {
                                            ApkFiles.verifyApk(appContext4, file6, apkName, versionCode);
                                            if (file6.length() != size) {
                                                throw new IllegalArgumentException("Failed requirement.");
                                            }
                                            return null;
                                        }
                                        catch (Exception ex3) {
                                            file6.delete();
                                        }
                                    }
                                    // Downloading to "<name>.part" in the same directory keeps the
                                    // final rename within one directory and means an unfinished
                                    // download never sits under the final name.
                                    final File file7 = new File(file6.getParentFile(), apkName.concat(".part"));
                                    final Object openConnection = new URL(url2).openConnection();
                                    final HttpURLConnection httpURLConnection = (HttpURLConnection) openConnection;
                                    // Redirects are not followed, so a 3xx answer fails the 200
                                    // check. Timeouts are 20 seconds to connect and 30 seconds per
                                    // read.
                                    httpURLConnection.setInstanceFollowRedirects(false);
                                    httpURLConnection.setConnectTimeout(20000);
                                    httpURLConnection.setReadTimeout(30000);
                                    // The Accept header requests the Android package MIME type.
                                    httpURLConnection.setRequestProperty("Accept", "application/vnd.android.package-archive");
                                    try {
                                        if (httpURLConnection.getResponseCode() != 200) {
                                            throw new IllegalArgumentException("Failed requirement.");
                                        }
                                        // The declared length must match exactly; a response
                                        // without Content-Length reports -1 and fails.
                                        if (httpURLConnection.getContentLengthLong() != size) {
                                            throw new IllegalArgumentException("Failed requirement.");
                                        }
                                        final InputStream inputStream = httpURLConnection.getInputStream();
                                        try {
                                            final FileOutputStream fileOutputStream = new FileOutputStream(file7);
                                            try {
                                                final byte[] buffer = new byte[65536];
                                                long total = 0L;
                                                // The byte count is checked after each read, so the
                                                // download stops as soon as it passes the declared
                                                // size, and a stream that ends short fails after the
                                                // loop.
                                                while (true) {
                                                    final int read = inputStream.read(buffer);
                                                    if (read < 0) {
                                                        break;
                                                    }
                                                    total += read;
                                                    if (total > size) {
                                                        throw new IllegalArgumentException("Failed requirement.");
                                                    }
                                                    fileOutputStream.write(buffer, 0, read);
                                                }
                                                if (total != size) {
                                                    throw new IllegalArgumentException("Failed requirement.");
                                                }
                                            }
                                            catch (Throwable t) {
                                                CloseableKt.closeFinally(fileOutputStream, t);
                                                throw t;
                                            }
                                            fileOutputStream.close();
                                        }
                                        catch (Throwable t) {
                                            CloseableKt.closeFinally(inputStream, t);
                                            throw t;
                                        }
                                        inputStream.close();
                                        // The package's version must match the version in the download name.
                                        if (!StringsKt.endsWith(url2, "Workshop-QA-" + ApkFiles.verifyApk(appContext4, file7, apkName, versionCode).versionName + ".apk", false)) {
                                            throw new IllegalArgumentException("Failed requirement.");
                                        }
                                        // The rename happens only after all checks, so the final
                                        // name only ever holds a verified package.
                                        if (!file7.renameTo(file6)) {
                                            throw new IllegalArgumentException("Failed requirement.");
                                        }
                                        // Remove other downloaded or partial packages.
                                        final File parentFile = file6.getParentFile();
                                        if (parentFile != null) {
                                            final File[] listFiles = parentFile.listFiles();
                                            if (listFiles != null) {
                                                final ArrayList<File> stale = new ArrayList<>();
                                                for (final File entry : listFiles) {
                                                    if (!Intrinsics.areEqual(entry, file6)) {
                                                        final Set extensions = SetsKt.setOf(new String[]{"apk", "part"});
                                                        final String name = entry.getName();
                                                        String extension = "";
                                                        int dot = name.lastIndexOf('.');
                                                        if (dot != -1) {
                                                            dot++;
                                                            extension = name.substring(dot, name.length());
                                                        }
                                                        if (extensions.contains(extension)) {
                                                            stale.add(entry);
                                                        }
                                                    }
                                                }
                                                for (final File entry : stale) {
                                                    entry.delete();
                                                }
                                            }
                                        }
                                    }
                                    finally {
                                        // Runs on every outcome; after a successful rename the
                                        // ".part" file no longer exists, so its delete simply
                                        // returns false.
                                        httpURLConnection.disconnect();
                                        file7.delete();
                                    }
                                    // Both the download path and the reuse path return null;
                                    // failures surface only as exceptions.
                                    return null;
                                }
                            }
                            Requirements.fail("Failed requirement.");
                        }
                        else {
                            Requirements.fail("Failed requirement.");
                        }
                    }
                    else {
                        Requirements.fail("Failed requirement.");
                    }
                    return null;
                }
                // Action 7 installs the downloaded package, for the preview and audit packages
                // only. The file is verified again first, so a file changed since download never
                // reaches the installer. The caller gets "permission" when the settings screen was
                // opened instead and should call again once the user has granted it.
                case 7: {
                    final Object[] objArray5 = (Object[]) object;
                    final String apkName = (String) objArray5[0];
                    final int versionCode = ((Number) objArray5[1]).intValue();
                    final Context appContext5 = BengkelkuBackgroundModule.getAppContext(this.module);
                    if (SetsKt.setOf(new String[]{"com.valrotec.customer.preview", "com.valrotec.customer.audit"}).contains(appContext5.getPackageName())) {
                        final File apkFile = ApkFiles.resolveApk(appContext5, apkName);
                        ApkFiles.verifyApk(appContext5, apkFile, apkName, versionCode);
                        // On API 26 and later the user must allow this app to request installs;
                        // without that, the settings screen for this package is opened and no
                        // install starts.
                        if (Build.VERSION.SDK_INT >= 26 && !appContext5.getPackageManager().canRequestPackageInstalls()) {
                            // FLAG_ACTIVITY_NEW_TASK is required when starting an
                            // activity from the application context.
                            appContext5.startActivity(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + appContext5.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            return "permission";
                        }
                        // A content URI from FileProvider is used because file URIs may not be
                        // passed to other apps on current API levels; the authority is the package
                        // name with the APK suffix.
                        final Uri apkUri = FileProvider.getUriForFile(appContext5, appContext5.getPackageName() + ".bengkelku.apk", apkFile);
                        // FLAG_GRANT_READ_URI_PERMISSION is added to FLAG_ACTIVITY_NEW_TASK,
                        // so the installer can read the content URI.
                        appContext5.startActivity(new Intent("android.intent.action.VIEW").setDataAndType(apkUri, "application/vnd.android.package-archive").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
                        return "installer";
                    }
                    Requirements.fail("Failed requirement.");
                    return null;
                }
                // Action 8 returns the same state map as action 0 without changing any setting.
                case 8: {
                    final BengkelkuBackgroundModule m3 = this.module;
                    return BengkelkuBackgroundModule.collectState(m3, BengkelkuBackgroundModule.getAppContext(m3));
                }
                // Action 9 leaves the clearing of the notice configuration to the helper.
                case 9: {
                    ServiceNoticeHelper.getInstance().clearState(BengkelkuBackgroundModule.getAppContext(this.module));
                    return null;
                }
                // Action 10 asks for an immediate notice check, with delay 0.
                case 10: {
                    final ServiceNoticeHelper helper = ServiceNoticeHelper.getInstance();
                    final Context appContext9 = BengkelkuBackgroundModule.getAppContext(this.module);
                    helper.scheduleCheck(appContext9, 0L);
                    return null;
                }
                // Action 11 makes sure the channel exists and returns five keys: configured, realm
                // ("" when nothing is stored), enabled, lastCheckAt (0 before the first check) and
                // lastOutcome ("" before the first check).
                case 11: {
                    final ServiceNoticeHelper helper = ServiceNoticeHelper.getInstance();
                    final Context appContext10 = BengkelkuBackgroundModule.getAppContext(this.module);
                    ServiceNoticeHelper.ensureNotificationChannel(appContext10);
                    final Boolean value = helper.loadState(appContext10) != null;
                    final Pair pair = new Pair<>("configured", value);
                    final JSONObject loadState2 = helper.loadState(appContext10);
                    String realm;
                    if (loadState2 == null || (realm = loadState2.optString("realm")) == null) {
                        realm = "";
                    }
                    final Pair pair2 = new Pair<>("realm", realm);
                    final Boolean value2 = ServiceNoticeHelper.notificationsEnabled(appContext10);
                    final Pair pair3 = new Pair<>("enabled", value2);
                    final Long value3 = appContext10.getSharedPreferences("bengkelku.service-notices.v1", 0).getLong("last_check_at", 0L);
                    final Pair pair4 = new Pair<>("lastCheckAt", value3);
                    final String string = appContext10.getSharedPreferences("bengkelku.service-notices.v1", 0).getString("last_outcome", "");
                    final String lastOutcome = string != null ? string : "";
                    return MapsKt.mapOf(pair, pair2, pair3, pair4, new Pair<>("lastOutcome", lastOutcome));
                }
                // Action 12 works only in the audit package and schedules a notice check with 30
                // in place of the 0 used by actions 1 and 10.
                case 12: {
                    final BengkelkuBackgroundModule m4 = this.module;
                    if (Intrinsics.areEqual(BengkelkuBackgroundModule.getAppContext(m4).getPackageName(), "com.valrotec.customer.audit")) {
                        ServiceNoticeHelper.getInstance().scheduleCheck(BengkelkuBackgroundModule.getAppContext(m4), 30L);
                        return null;
                    }
                    Requirements.fail("Failed requirement.");
                    return null;
                }
                // Action 13 works only in the preview package and enqueues one UpdateWorker run
                // after 30 seconds with the same network and battery constraints as the periodic
                // check. KEEP means a run still pending under this name is not replaced.
                case 13: {
                    final Context appContext6 = BengkelkuBackgroundModule.getAppContext(this.module);
                    if (Intrinsics.areEqual(appContext6.getPackageName(), "com.valrotec.customer.preview")) {
                        final OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(UpdateWorker.class);
                        final OneTimeWorkRequest.Builder delayed = builder.setInitialDelay(30L, TimeUnit.SECONDS);
                        final LinkedHashSet set11 = new LinkedHashSet<>();
                        final Set triggers = CollectionsKt.toSet(set11);
                        final NetworkType networkType = NetworkType.CONNECTED;
                        final Constraints constraints = new Constraints(networkType, false, false, true, false, -1L, -1L, triggers);
                        delayed.setConstraints(constraints);
                        final OneTimeWorkRequest request = delayed.build();
                        final WorkManager workManager = WorkManager.getInstance(appContext6);
                        final List requests = CollectionsKt.listOf(request);
                        // Waits up to ten seconds for the one-time check to be enqueued.
                        workManager.enqueueUniqueWork("bengkelku-qa-closed-check", ExistingWorkPolicy.KEEP, requests).getResult().get(10L, TimeUnit.SECONDS);
                        return null;
                    }
                    Requirements.fail("Failed requirement.");
                    return null;
                }
                // Action 14 returns the installed versionCode as a long and the version name,
                // using "" when versionName is null.
                case 14: {
                    final Context appContext11 = BengkelkuBackgroundModule.getAppContext(this.module);
                    final int sdkInt = Build.VERSION.SDK_INT;
                    // GET_SIGNING_CERTIFICATES on API 28 and later,
                    // GET_SIGNATURES before that. Only the version fields are returned.
                    final PackageInfo packageInfo = appContext11.getPackageManager().getPackageInfo(appContext11.getPackageName(), sdkInt >= 28 ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES);
                    // Below API 28 the int versionCode is widened to long, so the map holds the
                    // same type on every API level.
                    final Long value4 = sdkInt >= 28 ? packageInfo.getLongVersionCode() : (long) packageInfo.versionCode;
                    final Pair pair5 = new Pair<>("versionCode", value4);
                    final String versionName2 = packageInfo.versionName;
                    final String version = (versionName2 != null) ? versionName2 : "";
                    return MapsKt.mapOf(pair5, new Pair<>("version", version));
                }
                default: {
                    // Below API 26 there is no per-app install permission, so the result is always
                    // true there; from API 26 it mirrors canRequestPackageInstalls.
                    final boolean canInstall = !(Build.VERSION.SDK_INT >= 26 && !BengkelkuBackgroundModule.getAppContext(this.module).getPackageManager().canRequestPackageInstalls());
                    return canInstall;
                }
            }
            // Reached by the branches that break, actions 1 and 2.
            return null;
        }
        catch (Throwable t) {
            // Checked exceptions such as IOException from file or network work pass through
            // unchanged; sneakyThrow never returns normally, so the throw keyword only satisfies
            // the compiler.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original exception object is thrown as it
        // is, without wrapping.
        throw (T) thrown;
    }
}
