package com.veltemex.eas.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.veltemex.eas.android.EasApplication;

/**
 * Line cipher for the EasCfg settings files. Each line is encrypted on its own with AES-GCM
 * under a random IV and written as PREFIX + Base64(NO_WRAP) of IV followed by the ciphertext, so
 * it stays one ASCII line. The AES key is made once and kept in a private SharedPreferences file.
 * Logging here uses android.util.Log only, because EasLogger reads EasCfg.
 */
public class Cryptographic {

    private static final String TAG = "Cryptographic";

    private static final String PREFIX = "E1:";
    private static final String PREFS_NAME = "cryptographic";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int KEY_BYTES = 32;
    private static final int IV_BYTES = 12;
    private static final int TAG_BITS = 128;

    private static volatile SecretKey sKey;

    /**
     * Loads the key, or makes and stores it on the first run. Called early in
     * EasApplication.onCreate, before any config is read.
     */
    public static synchronized void initCryptographic(Context ctx) {
        // Loaded once per process. Being synchronized, two early callers cannot each make a
        // different key.
        if (sKey != null) {
            return;
        }
        SharedPreferences prefs = ctx.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The key is kept in its own prefs file, not in EasCfg, because EasCfg's files are what it
        // decrypts.
        String stored = prefs.getString(EasCfg.ENCRYPTED_KEY, EasCfg.DEFAULT_ENCRYPTED_KEY);
        byte[] raw = null;
        if (stored != null && !stored.isEmpty()) {
            try {
                raw = Base64.decode(stored, Base64.NO_WRAP);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "stored key is not readable", e);
            }
        }
        // An absent, unreadable or wrong-length key is replaced. Lines written under the old key
        // then decrypt to "" and are dropped.
        if (raw == null || raw.length != KEY_BYTES) {
            raw = new byte[KEY_BYTES];
            new SecureRandom().nextBytes(raw);
            // commit, not apply: the key must be on disk before any line is written with it.
            prefs.edit().putString(EasCfg.ENCRYPTED_KEY, Base64.encodeToString(raw, Base64.NO_WRAP)).commit();
        }
        // Set last. sKey is volatile, so getKey on other threads sees either null or the finished
        // key.
        sKey = new SecretKeySpec(raw, "AES");
    }

    /**
     * True for a line made by encrypt(); a plain "key=value" line never starts with the prefix.
     */
    public static boolean isEncrypted(String line) {
        return line != null && line.startsWith(PREFIX);
    }

    /**
     * Returns the plain line, or "" when the line cannot be decrypted, so the caller skips it.
     * retries is how many times to wait for the key when initCryptographic has not run yet.
     */
    public static String decrypt(String line, int retries) {
        // A plain line also gives "", so unencrypted lines are not read.
        if (!isEncrypted(line)) {
            return "";
        }
        SecretKey key = getKey(retries);
        if (key == null) {
            return "";
        }
        try {
            byte[] data = Base64.decode(line.substring(PREFIX.length()), Base64.NO_WRAP);
            // The data must be longer than the 12 IV bytes. A short body that passes this still
            // fails the 16-byte tag check in doFinal.
            if (data.length <= IV_BYTES) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, data, 0, IV_BYTES));
            // doFinal checks the GCM tag, so an altered line, or one made under another key,
            // throws and ends as "".
            byte[] plain = cipher.doFinal(data, IV_BYTES, data.length - IV_BYTES);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.w(TAG, "line could not be decrypted: " + e);
            return "";
        }
    }

    /**
     * Encrypts one line; the result is a single ASCII line. An IOException makes EasCfg keep
     * the old file.
     */
    public static String encrypt(String line) throws IOException {
        // Waits up to 5 x 100 ms for the application context before giving up.
        SecretKey key = getKey(5);
        if (key == null) {
            throw new IOException("Cryptographic is not initialised");
        }
        try {
            // A fresh IV for every line, because reusing an IV under the same GCM key exposes the
            // plaintext.
            byte[] iv = new byte[IV_BYTES];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            byte[] enc = cipher.doFinal(line.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_BYTES + enc.length];
            System.arraycopy(iv, 0, out, 0, IV_BYTES);
            System.arraycopy(enc, 0, out, IV_BYTES, enc.length);
            // Example: "a=1" gives 3 bytes + 16 tag + 12 IV = 31 bytes. That is 44 Base64
            // characters, or 47 with the prefix.
            return PREFIX + Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IOException("line could not be encrypted", e);
        }
    }

    private static SecretKey getKey(int retries) {
        // Each pass either waits 100 ms for the application context or loads the key. With retries
        // 0, sKey is returned as it is.
        for (int i = 0; sKey == null && i < retries; i++) {
            if (EasApplication.sContext != null) {
                initCryptographic(EasApplication.sContext);
            } else {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait with no key, and the interrupt flag stays
                    // cleared.
                    return null;
                }
            }
        }
        return sKey;
    }
}
