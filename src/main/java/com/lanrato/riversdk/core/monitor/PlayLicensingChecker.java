/*
 * Runs the Play licensing check for this app and reports its outcome once as a tracked event.
 * checkAccess first resolves the store's licensing service, then binds to it. On connection it
 * sends a one-way binder call carrying a fresh nonce, the package name and a ResultListener
 * binder. The answer arrives later in ResultListener.onTransact, which runs verify and then calls
 * finish to unbind and report. Failures before a connection exists go straight to report, since
 * nothing is bound.
 */
package com.lanrato.riversdk.core.monitor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.constants.EventName;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

/**
 * The Google Play licence check of this install, reported as the event "play_licensing". It asks
 * the Play Store's licensing service (checkLicense with a fresh nonce) and counts the install as
 * licensed only when the answer is LICENSED (or LICENSED_OLD_KEY) and its signed data verifies
 * (SHA1withRSA) against the app's licence key (string resource LICENSE_PUBLIC_KEY) with this nonce
 * and package. Everything else counts as not licensed: no licensing service, no key, a bad
 * signature, an error code.
 */
public class PlayLicensingChecker {

    private static final String TAG = "PlayLicensingChecker";
    private static final String SERVICE = "com.android.vending.licensing.ILicensingService";
    private static final String LISTENER = "com.android.vending.licensing.ILicenseResultListener";
    private static final String STORE_PACKAGE = "com.android.vending";
    /**
     * The response codes that count as licensed; any other code is reported as not licensed
     * without checking the signature.
     */
    private static final int LICENSED = 0;
    private static final int LICENSED_OLD_KEY = 2;

    private static volatile PlayLicensingChecker instance;

    private final Context context;

    private PlayLicensingChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context is kept, as its application context; later calls return that
     * instance whatever context they pass.
     */
    public static PlayLicensingChecker getInstance(Context context) {
        if (instance == null) {
            synchronized (PlayLicensingChecker.class) {
                if (instance == null) {
                    instance = new PlayLicensingChecker(context);
                }
            }
        }
        return instance;
    }

    public void checkAccess() {
        // A new nonce for each check is echoed back inside the signed data, so verify can tie an
        // answer to this very request.
        final long nonce = new SecureRandom().nextLong();
        Intent intent = new Intent(SERVICE).setPackage(STORE_PACKAGE);
        // Without the Play Store's licensing service there is nothing to bind, so report is called
        // directly.
        if (context.getPackageManager().resolveService(intent, 0) == null) {
            report(false, "no licensing service");
            return;
        }
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Parcel data = Parcel.obtain();
                try {
                    // The parcel follows the interface's argument order: descriptor token, nonce,
                    // package name, then the listener binder the service calls back on.
                    data.writeInterfaceToken(SERVICE);
                    data.writeLong(nonce);
                    data.writeString(context.getPackageName());
                    data.writeStrongBinder(new ResultListener(nonce, this));
                    // FLAG_ONEWAY returns without waiting and with no reply parcel (null here), so
                    // the result comes only through the ResultListener.
                    service.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
                } catch (RemoteException e) {
                    finish(this, false, "licensing service failed: " + e);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only logs; nothing is reported or unbound here.
                LogHelper.w(TAG, "licensing service disconnected");
            }
        };
        try {
            // A false return or a SecurityException means no connection exists, so report is
            // called without finish's unbind.
            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                report(false, "licensing service not bound");
            }
        } catch (SecurityException e) {
            report(false, "licensing service refused: " + e.getMessage());
        }
    }

    /**
     * Unbinds before reporting, so the connection is released as soon as an answer or a failure is
     * known.
     */
    private void finish(ServiceConnection connection, boolean ok, String reason) {
        try {
            context.unbindService(connection);
        } catch (IllegalArgumentException ignored) {
            // already unbound
        }
        report(ok, reason);
    }

    private void report(boolean ok, String reason) {
        LogHelper.i(TAG, "licence " + (ok ? "ok" : "not licensed") + ": " + reason);
        Map<String, Object> params = new HashMap<>();
        params.put("status", ok ? "licensed" : "not_licensed");
        params.put("reason", reason);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", EventName.PLAY_LICENSING, params);
    }

    /** Verifies "code|nonce|package|versionCode|userId|timestamp[:extras]" signed with the licence key. */
    boolean verify(int responseCode, long nonce, String signedData, String signature) {
        // Any failure to read or parse the key or the signature below counts as not verified, not
        // as an error thrown to the caller.
        String key = ResourceUtils.getString(context, "LICENSE_PUBLIC_KEY");
        if (TextUtils.isEmpty(key) || signedData == null || signature == null) {
            return false;
        }
        try {
            PublicKey publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            sig.update(signedData.getBytes("UTF-8"));
            if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                return false;
            }
        } catch (Exception e) {
            LogHelper.w(TAG, "licence signature unreadable: " + e);
            return false;
        }
        int colon = signedData.indexOf(':');
        // Extras after the first ':' are cut off before splitting on '|'. split takes a regex, so
        // the bar must be escaped.
        String[] fields = (colon < 0 ? signedData : signedData.substring(0, colon)).split("\\|");
        // Example: nonce -42 with answer 0 for package com.example.game needs data starting
        // "0|-42|com.example.game|" and at least six fields. The nonce compares as decimal text,
        // minus sign included.
        return fields.length >= 6 && String.valueOf(responseCode).equals(fields[0])
                && String.valueOf(nonce).equals(fields[1]) && context.getPackageName().equals(fields[2]);
    }

    /** The service's answer: verifyLicense(int responseCode, String signedData, String signature). */
    private final class ResultListener extends Binder {
        private final long nonce;
        private final ServiceConnection connection;

        ResultListener(long nonce, ServiceConnection connection) {
            this.nonce = nonce;
            this.connection = connection;
            // Sets the descriptor this binder reports; the owner is null because there is no local
            // interface object.
            attachInterface(null, LISTENER);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only the first transaction code, verifyLicense, is handled here; other codes, such
            // as the framework's interface query, go to Binder's default handling.
            if (code != IBinder.FIRST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller wrote a different interface token, so such
            // calls are refused before any field is read.
            data.enforceInterface(LISTENER);
            int responseCode = data.readInt();
            String signedData = data.readString();
            String signature = data.readString();
            // The && skips verify for codes that are not licensed, so an error answer is reported
            // without needing the licence key.
            boolean ok = (responseCode == LICENSED || responseCode == LICENSED_OLD_KEY)
                    && verify(responseCode, nonce, signedData, signature);
            finish(connection, ok, "answer " + responseCode + (ok ? "" : ", not verified"));
            return true;
        }
    }
}
