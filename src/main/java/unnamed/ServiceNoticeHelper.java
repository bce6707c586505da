/*
 * Combines several unrelated roles in one class. The int kind given at construction picks the
 * behavior of convert and getReturnType, and the static constants and the lazily created kind-0
 * instance are the objects callers share. The notice part keeps its state as an AES/GCM encrypted
 * JSON object in shared preferences, which loadState decrypts with a key from the Android key
 * store. isCurrentGeneration compares a notice's generation with that state, and saveCursor and
 * showNotification act only on a match. scheduleCheck enqueues a network-bound worker, and
 * clearState wipes the preferences, both work names and the tagged notifications.
 */
package unnamed;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.service.notification.StatusBarNotification;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.Logger;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.valrotec.background.ServiceNoticeWorker;
import com.valrotec.customer.preview.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceNoticeHelper implements ValueMapper, ConverterFactory, WindowBoundsCalculator, ForegroundStyle,
        InstanceCreator, LinkErrorRecovery, OpenHelperFactory, TypeEqualityChecker, ResourceEncoder,
        ReturnTypeProvider, ScaleProvider, DeclaredTypeProvider {

    /**
     * Filled lazily by getInstance with a kind-0 object, separate from the numbered constants
     * below.
     */
    public static ServiceNoticeHelper instance;

    /**
     * The constants differ only in kind. Kinds 4 and 5 convert Uri and Enum values in convert, and
     * the others pass values through unchanged.
     */
    public static final ServiceNoticeHelper FIRST = new ServiceNoticeHelper(1);

    public static final ServiceNoticeHelper SECOND = new ServiceNoticeHelper(2);

    public static final ServiceNoticeHelper THIRD = new ServiceNoticeHelper(3);

    public static final ServiceNoticeHelper URI_CONVERTER = new ServiceNoticeHelper(4);

    public static final ServiceNoticeHelper ENUM_CONVERTER = new ServiceNoticeHelper(5);

    public static final ServiceNoticeHelper SIXTH = new ServiceNoticeHelper(6);

    public static final ServiceNoticeHelper SEVENTH = new ServiceNoticeHelper(7);

    public static final ServiceNoticeHelper EIGHTH = new ServiceNoticeHelper(8);

    public static final ServiceNoticeHelper NINTH = new ServiceNoticeHelper(9);

    public static final CapabilityKey PACKAGE_VIEW_DESCRIPTOR_FACTORY = new CapabilityKey("PackageViewDescriptorFactory");

    public static final ServiceNoticeHelper TENTH = new ServiceNoticeHelper(10);

    public static final ServiceNoticeHelper ELEVENTH = new ServiceNoticeHelper(11);

    public static final ServiceNoticeHelper TWELFTH = new ServiceNoticeHelper(12);

    // Service ids in this form have their own visit screen.
    private static final Pattern BOOK_ID = Pattern.compile("[a-f0-9-]{36}");

    /**
     * Only convert and getReturnType read this value to pick a branch; every other method ignores
     * it.
     */
    public final int kind;

    public ServiceNoticeHelper(int kind) {
        super();
        this.kind = kind;
    }

    /**
     * Always throws. Argument index 1 is reported as parameter b and any other index as a,
     * matching the two parameters of sameType.
     */
    public static void reportNull(int argumentIndex) {
        Object[] formatArgs = new Object[3];
        String parameterName;
        if (argumentIndex != 1) {
            parameterName = "a";
        } else {
            parameterName = "b";
        }
        formatArgs[0] = parameterName;
        formatArgs[1] = "kotlin/reflect/jvm/internal/impl/resolve/OverridingUtil$1";
        formatArgs[2] = "equals";
        String message = String.format("Argument for @NotNull parameter \'%s\' of %s.%s must not be null", formatArgs);
        throw new IllegalArgumentException(message);
    }

    /**
     * Overwrites every element in place; an empty array is left as it is.
     */
    public static final void zeroArray(double[] values) {
        int length = values.length;
        int index = 0;
        while (index < length) {
            values[index] = 0.0;
            index++;
        }
    }

    /**
     * Collects the matching notifications first and then cancels each one by its tag and id.
     */
    public static void cancelServiceNotifications(Context context) {
        Object service = context.getSystemService("notification");
        final NotificationManager manager = (NotificationManager) service;
        StatusBarNotification[] active = manager.getActiveNotifications();
        ArrayList matching = new ArrayList();
        int count = active.length;
        int index;
        for (index = 0; index < count; ++index) {
            StatusBarNotification it = active[index];
            String tag = it.getTag();
            if (tag != null) {
                // The prefix check is case-sensitive, and notifications without a tag are never
                // cancelled.
                if (!StringsKt.startsWith(tag, "bengkelku-service:", false)) {
                    continue;
                }
                matching.add(it);
                continue;
            }
        }
        Iterator iterator = matching.iterator();
        while (iterator.hasNext()) {
            StatusBarNotification n = (StatusBarNotification) iterator.next();
            manager.cancel(n.getTag(), n.getId());
        }
    }

    /**
     * Does nothing below API 26 or when the current channel already exists, so an existing channel
     * is never overwritten.
     */
    public static void ensureNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        Object service = context.getSystemService("notification");
        NotificationManager manager = (NotificationManager) service;
        if (NotificationChannels.current(manager) != null) {
            return;
        }
        // The older channel, if there is one, supplies the settings the new channel starts from.
        NotificationChannel system = NotificationChannels.previous(manager);
        // Keep an importance the user lowered on the older channel, else use high.
        int importance = system != null && system.getImportance() < NotificationManager.IMPORTANCE_DEFAULT ? system.getImportance() : NotificationManager.IMPORTANCE_HIGH;
        NotificationChannels.prepare();
        NotificationChannel channel = NotificationChannels.create(importance);
        NotificationChannels.applyDefaults(channel);
        // Sound and vibration are copied from the older channel. Without one, the default
        // notification sound is used and vibration is turned on.
        Uri sound = system != null ? system.getSound() : Settings.System.DEFAULT_NOTIFICATION_URI;
        channel.setSound(sound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        boolean vibrate = system != null ? system.shouldVibrate() : true;
        channel.enableVibration(vibrate);
        NotificationChannels.applyExtras(channel);
        manager.createNotificationChannel(channel);
    }

    // The payload is "iv.ciphertext", both Base64.
    public static String decrypt(String encryptedPayload) throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // Splitting a payload with two dots gives three parts, so any payload without exactly one
        // dot goes to Requirements.fail instead of the cipher.
        List parts = StringsKt.split(encryptedPayload, new String[]{"."}, false, 0);
        String decrypted = null;
        if (parts.size() == 2) {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Part 0 is used as the GCM IV with a 128-bit tag. doFinal checks the tag and throws
            // when the key or the ciphertext does not match.
            cipher.init(Cipher.DECRYPT_MODE, ServiceNoticeHelper.getOrCreateKey(), new GCMParameterSpec(128, Base64.decode((String) parts.get(0), Base64.NO_WRAP)));
            decrypted = new String(cipher.doFinal(Base64.decode((String) parts.get(1), Base64.NO_WRAP)), Charsets.UTF_8);
        } else {
            Requirements.fail("Failed requirement.");
        }
        return decrypted;
    }

    /**
     * Returns true only when posting is allowed. From API 33 the runtime permission must be
     * granted, notifications must be enabled for the app, and from API 26 the current channel must
     * not have importance none.
     */
    public static boolean notificationsEnabled(Context context) {
        boolean enabled = false;
        if ((Build.VERSION.SDK_INT < 33 || ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) && NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            Object service = context.getSystemService("notification");
            NotificationManager manager = (NotificationManager) service;
            if (Build.VERSION.SDK_INT < 26) {
                return true;
            }
            NotificationChannel channel = NotificationChannels.current(manager);
            // A missing channel counts as enabled.
            if (channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE) {
                enabled = true;
            }
        }
        return enabled;
    }

    /**
     * Synchronized on the class, so concurrent first calls still create a single kind-0 instance.
     */
    public static synchronized ServiceNoticeHelper getInstance() {
        if (ServiceNoticeHelper.instance == null) {
            ServiceNoticeHelper.instance = new ServiceNoticeHelper(0);
        }
        return ServiceNoticeHelper.instance;
    }

    // A disabled view never takes touches itself, only its children may.
    public static HitTestMode resolveHitTestMode(View view) {
        PointerEventsMode pointerEvents;
        // Views that do not carry their own setting are treated as AUTO.
        if (view instanceof PointerEventsView) {
            pointerEvents = ((PointerEventsView) view).getPointerEvents();
        } else {
            pointerEvents = PointerEventsMode.AUTO;
        }
        // Example: a disabled view set to AUTO becomes BOX_NONE, so its children can still be hit,
        // and BOX_ONLY becomes NONE. Any other setting goes on to the switch unchanged.
        if (!view.isEnabled()) {
            if (pointerEvents == PointerEventsMode.AUTO) {
                return HitTestMode.BOX_NONE;
            }
            if (pointerEvents == PointerEventsMode.BOX_ONLY) {
                return HitTestMode.NONE;
            }
        }
        // The mapping goes by ordinal, so reordering the PointerEventsMode constants changes the
        // result.
        switch (pointerEvents.ordinal()) {
            case 0:
                return HitTestMode.NONE;
            case 1:
                return HitTestMode.BOX_NONE;
            case 2:
                return HitTestMode.BOX_ONLY;
            case 3:
                return HitTestMode.AUTO;
            default:
                NoBranchError.raise();
                return null;
        }
    }

    /**
     * The key lives in the Android key store under a fixed alias and is reused once created.
     * Changing the alias, key size, block mode or padding makes payloads already stored
     * undecryptable by decrypt.
     */
    public static SecretKey getOrCreateKey() throws IOException, InvalidAlgorithmParameterException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
            CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        SecretKey existing = null;
        // The key store must be loaded before entries can be read; null means no load parameters.
        keyStore.load(null);
        Key stored = keyStore.getKey("bengkelku-service-notice-credential-v1", null);
        // An entry under the alias that is not a SecretKey is treated as absent, and a new key is
        // generated under the same alias.
        if (stored instanceof SecretKey) {
            existing = (SecretKey) stored;
        }
        if (existing != null) {
            return existing;
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        // The key is limited to encrypting and decrypting with GCM and no padding, which matches
        // the cipher that decrypt requests.
        generator.init(new KeyGenParameterSpec.Builder("bengkelku-service-notice-credential-v1", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes("GCM")
                .setEncryptionPaddings("NoPadding")
                .setKeySize(256)
                .build());
        return generator.generateKey();
    }

    /**
     * apply writes asynchronously, so the timestamp and outcome may not be on disk yet when this
     * returns.
     */
    public static void recordCheck(Context context, String outcome) {
        context.getSharedPreferences("bengkelku.service-notices.v1", 0)
                .edit()
                .putLong("last_check_at", System.currentTimeMillis())
                .putString("last_outcome", outcome)
                .apply();
    }

    /**
     * Example: with no readable stored state, storedGeneration is null, and null never equals the
     * non-null string that optString returns, so the result is false. A notice is current only
     * when both generation strings are equal.
     */
    public synchronized boolean isCurrentGeneration(Context context, JSONObject result) {
        JSONObject state = this.loadState(context);
        String storedGeneration = state != null ? state.optString("generation") : null;
        String generation = result.optString("generation");
        if (Intrinsics.areEqual(storedGeneration, generation)) {
            return true;
        }
        return false;
    }

    @Override
    public Object convert(Object value) {
        switch (this.kind) {
            case 4: {
                if (value != null) {
                    return ((Uri) value).toString();
                }
                return null;
            }
            case 5: {
                if (value != null) {
                    return EnumConverters.convert(((Enum) value));
                }
                return null;
            }
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12: {
                return value;
            }
            default: {
                return value;
            }
        }
    }

    @Override
    public float defaultValue() {
        return Float.NaN;
    }

    @Override
    public long getColor() {
        return ColorValues.unspecified;
    }

    @Override
    public WindowMetricsInfo computeBounds(Activity activity, DensityProvider density) {
        Rect bounds = BoundsCalculators.get().computeCurrentBounds(activity);
        BoundsBox box = new BoundsBox(bounds);
        float scale = density.density(activity);
        return new WindowMetricsInfo(box, scale);
    }

    @Override
    public Object create() {
        return new ArrayList();
    }

    @Override
    public boolean recoverFromMissingLibraries(UnsatisfiedLinkError error, LibrarySource[] dsos) {
        if (!(error instanceof MissingLibraryError)) {
            return false;
        }
        Log.e("SoLoader", "Checking /data/data missing libraries.");
        boolean recovered = false;
        for (LibrarySource dso : dsos) {
            if (dso instanceof UnpackingSource && !(dso instanceof PackagedSource)) {
                UnpackingSource source = (UnpackingSource) dso;
                try {
                    for (UnpackedLibrary library : source.listLibraries()) {
                        File file = new File(source.directory, library.name);
                        if (!file.exists()) {
                            Log.e("SoLoader", "Missing " + library.name + " from " + source.describe() + ", will force prepare.");
                            // The first missing file forces prepare(2) on that source and stops
                            // its scan; the outer loop then goes on to the next source.
                            source.prepare(2);
                            recovered = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Any exception ends recovery at once with false, even if an earlier source
                    // was already prepared again.
                    Log.e("SoLoader", "Encountered an exception while recovering from /data/data failure ", e);
                    return false;
                }
            }
        }
        // true means at least one source was prepared again.
        if (recovered) {
            Log.e("SoLoader", "Successfully recovered from /data/data disk failure.");
            return true;
        }
        Log.e("SoLoader", "No libraries missing from unpacking so paths while recovering /data/data failure");
        return false;
    }

    @Override
    public DatabaseOpenHelper createInstance(OpenHelperConfig params) {
        return new PlatformOpenHelper(params.context, params.name, params.callback,
                params.noBackupDirectory, params.allowDataLoss);
    }

    /**
     * Both arguments must be non-null, otherwise reportNull throws and names the null
     * parameter.
     */
    @Override
    public boolean sameType(TypeDescriptor a, TypeDescriptor b) {
        if (a == null) {
            ServiceNoticeHelper.reportNull(0);
        }
        if (b == null) {
            ServiceNoticeHelper.reportNull(1);
        }
        return a.equals(b);
    }

    @Override
    public ValueType getReturnType() {
        switch (this.kind) {
            case 4: {
                return ValueType.STRING;
            }
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12: {
                return ValueType.UNKNOWN;
            }
            default: {
                return ValueType.UNKNOWN;
            }
        }
    }

    @Override
    public DeclaredType getType() {
        throw new IllegalStateException("This method should not be called");
    }

    /**
     * Ignores its argument and always returns 1.
     */
    public float scale(float value) {
        return 1f;
    }

    /**
     * Does nothing when there is no readable stored state.
     */
    public void scheduleCheck(Context context, long delaySeconds) {
        if (this.loadState(context) == null) {
            return;
        }
        // The worker runs once, after delaySeconds, and only with a connected network.
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(ServiceNoticeWorker.class)
                .setInitialDelay(delaySeconds, TimeUnit.SECONDS);
        LinkedHashSet triggers = new LinkedHashSet<>();
        Set contentTriggers = CollectionsKt.toSet(triggers);
        NetworkType networkKind = NetworkType.CONNECTED;
        Constraints constraints = new Constraints(networkKind, false, false, false, false,
                -1L, -1L, contentTriggers);
        builder.setConstraints(constraints);
        OneTimeWorkRequest request = builder.build();
        WorkManager scheduler = WorkManager.getInstance(context);
        List requests = CollectionsKt.listOf(request);
        // REPLACE means that a new call discards a request still pending under the same unique
        // name.
        scheduler.enqueueUniqueWork("bengkelku-service-notices-now", ExistingWorkPolicy.REPLACE, requests);
    }

    @Override
    public boolean writeToFile(Object obj, File file, EncodeOptions options) {
        ByteBuffer byteBuffer = (ByteBuffer) obj;
        try {
            BufferFiles.write(byteBuffer, file);
            return true;
        } catch (IOException e) {
            if (Log.isLoggable("ByteBufferEncoder", Log.DEBUG)) {
                Log.d("ByteBufferEncoder", "Failed to write data", e);
            }
            return false;
        }
    }

    public synchronized void clearState(Context context) {
        // commit clears the stored state synchronously. After that, the work under both unique
        // names is cancelled and the tagged notifications are removed.
        context.getSharedPreferences("bengkelku.service-notices.v1", 0).edit().clear().commit();
        WorkManager.getInstance(context).cancelUniqueWork("bengkelku-service-notices");
        WorkManager.getInstance(context).cancelUniqueWork("bengkelku-service-notices-now");
        cancelServiceNotifications(context);
    }

    public synchronized void setRealm(Context context, String realm) {
        // realm must be STAFF or CUSTOMER; any other value throws before any state is read.
        if (!realm.equals("STAFF") && !realm.equals("CUSTOMER")) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        JSONObject state = this.loadState(context);
        String storedRealm = state != null ? state.optString("realm") : null;
        if (Intrinsics.areEqual(storedRealm, realm)) {
            this.clearState(context);
        }
    }

    /**
     * Any failure here, such as a missing key, a malformed payload or invalid JSON, yields null.
     * Callers therefore cannot tell unreadable state from no state.
     */
    public synchronized JSONObject loadState(Context context) {
        try {
            String encrypted = context.getSharedPreferences("bengkelku.service-notices.v1", 0).getString("encrypted", null);
            return encrypted != null ? new JSONObject(ServiceNoticeHelper.decrypt(encrypted)) : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * The class must subclass ListenableWorker and declare a (Context, WorkerParameters)
     * constructor. Failures are logged, then rethrown unchanged.
     */
    public ListenableWorker instantiateWorker(Context context, String workerClassName,
                                              WorkerParameters workerParameters) throws ClassNotFoundException, IllegalAccessException,
            InstantiationException, NoSuchMethodException, InvocationTargetException {
        Class workerClass;
        try {
            // asSubclass fails for a class that is not a ListenableWorker, and that failure is
            // logged and rethrown like a missing class.
            workerClass = Class.forName(workerClassName).asSubclass(ListenableWorker.class);
        } catch (Throwable e) {
            Logger.get().error(Logger.tagWithPrefix("WorkerFactory"), "Invalid class: " + workerClassName, e);
            throw e;
        }
        ListenableWorker worker;
        try {
            Object created =
                    workerClass.getDeclaredConstructor(Context.class, WorkerParameters.class).newInstance(context, workerParameters);
            worker = (ListenableWorker) created;
        } catch (Throwable e) {
            Logger.get().error(Logger.tagWithPrefix("WorkerFactory"), "Could not instantiate " + workerClassName, e);
            throw e;
        }
        // A worker that reports it has already been used is rejected, because every request needs
        // a fresh instance.
        if (worker.isUsed()) {
            String message = "WorkerFactory (" + this.getClass().getName() +
                    ") returned an instance of a ListenableWorker (" + workerClassName +
                    ") which has already been invoked. createWorker() must always return a new instance of a ListenableWorker.";
            throw new IllegalStateException(message);
        } else {
            return worker;
        }
    }

    /**
     * The cursor is stored only for a notice from the current generation, and commit writes it
     * before the method returns.
     */
    public synchronized void saveCursor(Context context, JSONObject notice, String cursor) {
        if (!this.isCurrentGeneration(context, notice)) {
            return;
        }
        context.getSharedPreferences("bengkelku.service-notices.v1", 0)
                .edit()
                .putString("cursor", cursor)
                .commit();
    }

    /**
     * Nothing is shown for a notice from another generation or when the package has no launch
     * intent.
     */
    public synchronized void showNotification(Context context, JSONObject notice, JSONObject notification) throws JSONException {
        String path;
        if (!this.isCurrentGeneration(context, notice)) {
            return;
        }
        // Example: in the STAFF realm the link always goes to the staff path with the encoded id.
        // Otherwise a 36-character id made of hex digits and hyphens goes to the visit path, and
        // any other id goes to the notices list.
        String serviceId = notification.optString("home_service_id", "");
        String realm = notice.optString("realm");
        boolean staff = Intrinsics.areEqual(realm, "STAFF");
        if (staff) {
            path = "staff?notice=" + Uri.encode(serviceId);
        } else {
            if (ServiceNoticeHelper.BOOK_ID.matcher(serviceId).matches()) {
                path = "kunjung?id=" + Uri.encode(serviceId);
            } else {
                path = "notices";
            }
        }
        PackageManager packageManager = context.getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null) {
            return;
        }
        launchIntent.setAction("android.intent.action.VIEW");
        // The link is the notice's prefix followed by the chosen path; getString throws
        // JSONException when the notice has no prefix.
        launchIntent.setData(Uri.parse(notice.getString("prefix") + path));
        // Together these flags bring an existing instance of the activity to the front instead of
        // stacking a new one on top.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // One notification per visit; notices without a visit id use their own id.
        if (!ServiceNoticeHelper.BOOK_ID.matcher(serviceId).matches()) {
            serviceId = notification.getString("id");
        }
        // The hash of the chosen id is both the request code and the notification id. Repeats for
        // the same visit within one notice therefore update one PendingIntent and replace one
        // notification under the same tag.
        int requestCode = serviceId.hashCode();
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationBuilder builder = new NotificationBuilder(context, "bengkelku-service-notices-v2");
        builder.setSmallIcon(R.drawable.bengkelku_brand_small);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.bengkelku_brand));
        builder.setColor(Color.RED);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
        // Title and text fall back to fixed defaults when they are absent, but the expanded text
        // uses only the message and has no fallback.
        builder.setContentTitle(NotificationBuilder.limitCharSequence(notification.optString("title", "Servio")));
        builder.setContentText(NotificationBuilder.limitCharSequence(notification.optString("message", "Pemberitahuan servis baru")));
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(NotificationBuilder.limitCharSequence(notification.optString("message")));
        builder.setStyle(style);
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        builder.setOnlyAlertOnce(false);
        // Private visibility hides the content on a secure lock screen.
        builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        builder.setGroup("bengkelku-service");
        Notification built = builder.build();
        // The tag prefix must match the filter in cancelServiceNotifications, or clearState
        // will leave this notification showing.
        NotificationManagerCompat.from(context).notify("bengkelku-service:" + notice.getString("id"), requestCode, built);
    }
}
