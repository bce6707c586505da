/*
 * Places downloaded package archives in a fixed folder under the app's files and checks an archive
 * before it is installed. resolveApk only builds the path, creating the folder when needed.
 * verifyApk reads the archive's package info and compares its package name, version code and
 * signing certificates with the installed app, calling Requirements.fail on any mismatch.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Packages that actions 6 and 7 download and install, kept in the "apk" folder of the app's files
 * that the "<package>.bengkelku.apk" FileProvider shares.
 */
public final class ApkFiles {

    public static File resolveApk(Context context, String apkName) {
        final File folder = new File(context.getFilesDir(), "apk");
        // The result of mkdirs is ignored, and it does nothing when the folder already exists; the
        // file itself is not created here.
        folder.mkdirs();
        return new File(folder, apkName);
    }

    // The archive must be this app's package with the given version code, signed by exactly the
    // certificates of the installed app. Returns the archive's PackageInfo.
    public static PackageInfo verifyApk(Context context, File file, String apkName, int versionCode) throws PackageManager.NameNotFoundException {
        final PackageManager packageManager = context.getPackageManager();
        // GET_SIGNING_CERTIFICATES and SigningInfo arrived in API 28, and older releases fill only
        // the signatures array, so the flag and signers branch on the same level.
        final int flags = Build.VERSION.SDK_INT >= 28 ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES;
        final PackageInfo archive = packageManager.getPackageArchiveInfo(file.getPath(), flags);
        if (archive == null || !context.getPackageName().equals(archive.packageName)) {
            Requirements.fail("Failed requirement.");
        }
        // The int versionCode is widened to long and compared with the full long version code on
        // API 28 and later.
        final long archiveVersion = Build.VERSION.SDK_INT >= 28 ? archive.getLongVersionCode() : archive.versionCode;
        final Signature[] signers = signers(archive);
        final Signature[] installed = signers(packageManager.getPackageInfo(context.getPackageName(), flags));
        // The comparison uses sets, which ignores order and duplicates: certificates listed in a
        // different order still match, but one extra or missing certificate does not.
        if (archiveVersion != versionCode || signers == null || signers.length == 0 || installed == null
                || !new HashSet<>(Arrays.asList(signers)).equals(new HashSet<>(Arrays.asList(installed)))) {
            Requirements.fail("Failed requirement.");
        }
        return archive;
    }

    private static Signature[] signers(PackageInfo info) {
        if (Build.VERSION.SDK_INT >= 28) {
            return info.signingInfo != null ? info.signingInfo.getApkContentsSigners() : null;
        }
        return info.signatures;
    }
}
