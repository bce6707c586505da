/*
 * Finds and reopens saved PDFs by content digest. hash computes the key, and find needs both the
 * uri and the name stored under it and then proves that the URI still opens. open launches a
 * viewer only for an entry that find returns.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * PDFs that action 3 saved, recorded in "bengkelku-pdf-downloads" under "<sha256>:uri" and
 * "<sha256>:name".
 */
public final class PdfStore {

    // Lower-case hex SHA-256 of the whole stream, which is closed afterwards.
    public static String hash(InputStream stream) throws IOException, NoSuchAlgorithmException {
        final MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (InputStream in = stream) {
            // Reading in 64 KiB chunks keeps large files out of memory as a whole.
            final byte[] buf = new byte[65536];
            int read;
            while ((read = in.read(buf)) != -1) {
                digest.update(buf, 0, read);
            }
        }
        final StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // A negative byte formats as its unsigned value, for example -1 as ff, so every byte
            // gives two digits and the result is 64 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    // Null when nothing is recorded under the digest or the recorded URI no longer opens.
    public static Map<String, String> find(Context context, String sha256) {
        // Mode 0 is MODE_PRIVATE.
        final SharedPreferences prefs = context.getSharedPreferences("bengkelku-pdf-downloads", 0);
        final String uri = prefs.getString(sha256 + ":uri", null);
        final String name = prefs.getString(sha256 + ":name", null);
        if (uri == null || name == null) {
            return null;
        }
        try {
            // Opening and at once closing the stream only checks that the document exists; a gone
            // document throws FileNotFoundException, which is an IOException.
            final InputStream stream = context.getContentResolver().openInputStream(Uri.parse(uri));
            if (stream == null) {
                return null;
            }
            stream.close();
        }
        catch (IOException e) {
            return null;
        }
        // LinkedHashMap keeps the keys in the order uri, name, sha256.
        final Map<String, String> map = new LinkedHashMap<>();
        map.put("uri", uri);
        map.put("name", name);
        map.put("sha256", sha256);
        return map;
    }

    // Shows the PDF recorded under the digest in a viewer, with read access to its URI.
    public static boolean open(Context context, String sha256) {
        final Map<String, String> map = find(context, sha256);
        if (map == null) {
            // Requirements.fail is called for an unknown digest, and false is returned if that
            // call returns.
            Requirements.fail("Failed requirement.");
            return false;
        }
        // NEW_TASK is needed because the context need not be an Activity, and the read grant lets
        // the viewer open a content URI it doesn't own.
        context.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(map.get("uri")), "application/pdf")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }
}
