/*
 * Keeps settings as key-value pairs in memory, backed by an "<id>.cfg" file in the app-private
 * "settings" directory: one shared common instance and one per-user instance. The constructor
 * starts a background thread that loads the file into the map while holding the instance lock.
 * Every read and most writes first block in awaitLoadFile until that load sets mLoaded and calls
 * notifyAll. Writes change only the map. apply() or forceApply() persist it by writing each entry
 * as one line, passed through Cryptographic.encrypt, to a temp file that is then renamed over the
 * .cfg file.
 */
package com.veltemex.eas.android.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.veltemex.eas.android.EasApplication;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * This class provides easy interfaces of writing and reading settings.
 * The common EAS config is kept in its own file, separated from the per-user
 * config files. writeXXX() returns the EasCfg object to support chained writes.
 */
public class EasCfg {

    private static final String TAG = "EasCfg";

    /**
     * Config id of the common (non-user) settings file.
     */
    private static final String EAS_CFG_ID = "eas_common";

    /**
     * Created lazily by getEasCfg and kept for the life of the process.
     */
    private static EasCfg sEasCfg = null;
    /**
     * Replaced on every initUserCfg call; getUserCfg returns null, after logging an error, until
     * the first call.
     */
    private static EasCfg sEasUserCfg = null;

    private static final String DIR_NAME = "settings";
    private static final String EQUAL = "=";

    /**
     * Names both the "<id>.cfg" file and the prefix of its temp files.
     */
    private String mCfgId;
    /**
     * Null until the first load finishes, then holds String or Set values. As a TreeMap it
     * iterates in key order, so the file is written sorted by key.
     */
    private Map<String, Object> mMap;
    /**
     * Last temp file created by getTempFile; writeToFile renames it to the .cfg file.
     */
    private File mTempFile;

    /**
     * Guarded by this instance's monitor; it is false from construction until loadFromDisk
     * completes.
     */
    private boolean mLoaded;

    /**
     * Constant false, so every line read is checked for encryption and every line written is
     * encrypted.
     */
    private static final boolean PLAIN_FOR_DEBUG = false;

    private static String sUserName = null;

    /**
     * Synchronized on the class, so concurrent first callers still get one shared instance.
     */
    public synchronized static EasCfg getEasCfg() {
        if (null == sEasCfg) {
            sEasCfg = new EasCfg(EAS_CFG_ID);
        }
        return sEasCfg;
    }

    /**
     * Each call builds a new instance with its own background load; unapplied changes made through
     * the previous user instance are not carried over.
     */
    public synchronized static EasCfg initUserCfg(String userName) {
        sEasUserCfg = new EasCfg(userName);
        return sEasUserCfg;
    }

    public synchronized static EasCfg getUserCfg() {
        if (null == sEasUserCfg) {
            EasLogger.e(TAG, "Missing the initialisation of user cfg");
        }
        return sEasUserCfg;
    }

    /**
     * Returns before the load completes; callers are held back later by awaitLoadFile, not here.
     */
    private EasCfg(String cfgId) {
        mCfgId = cfgId;
        mMap = null;
        // recover Properties from config file after init this instance
        startLoadFromDisk();
    }

    private void startLoadFromDisk() {
        // Cleared under the lock before the thread starts, so no reader can see a stale true.
        synchronized (this) {
            mLoaded = false;
        }
        new Thread(new Runnable() {
            public void run() {
                // The loader holds the monitor for the whole load; readers wait in awaitLoadFile,
                // which releases the monitor, and are woken by the notifyAll at the end of
                // loadFromDisk.
                synchronized (EasCfg.this) {
                    loadFromDisk();
                }
            }
        }).start();
    }

    private File getDir() {
        // Context.getDir creates the directory if needed; EasApplication.sContext must already be
        // set.
        return EasApplication.sContext.getDir(DIR_NAME, Context.MODE_PRIVATE);
    }

    private File getTempFile() throws IOException {
        // Deletes every leftover temp file of this config before a new one is created, so at most
        // one remains after each write.
        File[] list = getDir().listFiles();
        if (list != null) {
            for (final File f : list) {
                // Example: for id "eas_common", "eas_common4821.tmp" matches; at least one
                // character must sit between the id and ".tmp".
                if (f.getName().matches("^" + mCfgId + ".+\\.tmp$")) {
                    f.delete();
                }
            }
        }
        // A null suffix makes createTempFile use ".tmp", which is what the pattern above matches.
        mTempFile = File.createTempFile(mCfgId, null, getDir());
        return mTempFile;
    }

    /**
     * From file to {@link #mMap};
     */
    private void loadFromDisk() {
        // A second call does nothing once the map has been loaded.
        if (mLoaded) {
            return;
        }
        // try five times for reading file and fulfill mMap
        for (int i = 0; i < 5; i++) {
            // Up to five attempts. A file that parses to an empty map is re-read, and a missing or
            // unreadable file is simply checked again; the loop stops at the first non-empty
            // result.
            File f = new File(getDir(), mCfgId + ".cfg");
            if (f.exists()) {
                if (f.canRead()) {
                    BufferedReader br = null;
                    try {
                        br = new BufferedReader(new FileReader(f));
                        mMap = generateMap(br);
                        if (mMap == null || mMap.isEmpty()) {
                            continue;
                        }
                        break;
                    } catch (FileNotFoundException e) {
                        Log.w(TAG, "get config file", e);
                    } finally {
                        if (br != null) {
                            try {
                                br.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    Log.w(TAG, "Config file " + f + " can not be read");
                }
            }
        }
        // Reached with null only when no attempt produced a map, e.g. no file yet; readers then
        // get an empty TreeMap rather than null.
        if (mMap == null) {
            mMap = new TreeMap<String, Object>();
        }
        mLoaded = true;
        // Called while the loader thread holds the monitor, as notifyAll requires; it wakes every
        // thread blocked in awaitLoadFile.
        notifyAll();
    }

    private Map<String, Object> generateMap(BufferedReader br) {
        // -1 means undecided, 1 means encrypted, 0 means plain. Only the first line decides, so
        // the whole file is treated one way.
        int usePlain = -1;

        Map<String, Object> map = new TreeMap<String,  Object>();
        try {
            String str = null;
            while ((str = br.readLine()) != null) {
                // check item is plain or not, one time per file

                if (!PLAIN_FOR_DEBUG) {
                    if (-1 == usePlain) {
                        usePlain = Cryptographic.isEncrypted(str) ? 1 : 0;
                    }
                    // if is encrypted, call to decrypt
                    if (1 == usePlain) {

                        str = Cryptographic.decrypt(str, 5);
                    }
                }
                // Blank lines, including those that decrypt to empty text, are skipped.
                if (TextUtils.isEmpty(str)) {
                    continue;
                }
                // split the line into key and value
                int index = str.indexOf(EQUAL);
                // Lines with no '=' are dropped silently.
                if (index == -1) {
                    continue;
                }
                // The split is at the first '=', so "a=b=c" gives key "a" and value "b=c"; values
                // may contain '='.
                String key = str.substring(0, index);
                String val = str.substring(index + 1);
                // first occurrence of the key is stored as a plain value
                if (!map.containsKey(key)) {
                    map.put(key,  val);

                    continue;
                }

                // Contain it, val is added in a Set structure.
                Object either = map.get(key);
                // Third and later values for a key are added to the set already built.
                if (either instanceof Set<?>) {
                    @SuppressWarnings("unchecked")
                    final Set<String> set = (Set<String>) either;
                    set.add(val);
                    map.put(key, set);
                    continue;
                }

                // Just two-member elements
                final Set<String> set = new TreeSet<String>();
                set.add((String) either);
                set.add(val);
                map.put(key, set);
            }
        } catch (IOException e) {
            // On a read error, the lines parsed so far are still returned.
            e.printStackTrace();
        }
        return map;
    }

    public synchronized String readString(String key, String defVal) {
        awaitLoadFile();
        final String val = (String) mMap.get(key);
        // The default applies only when the key is absent.
        return val != null ? val : defVal;
    }

    public synchronized int readInt(String key, int defVal) {
        awaitLoadFile();
        final String val = (String) mMap.get(key);
        if (val != null) {
            // Values are stored as text, so an int written as 7 is stored as "7" and parsed back
            // here; the default applies only to absent keys.
            return Integer.parseInt(val);
        }
        return defVal;
    }

    public synchronized long readLong(String key, long defVal) {
        awaitLoadFile();
        final String val = (String) mMap.get(key);
        if (val != null) {
            return Long.parseLong(val);
        }
        return defVal;
    }

    public synchronized float readFloat(String key, float defVal) {
        awaitLoadFile();
        final String val = (String) mMap.get(key);
        if (val != null) {
            return Float.parseFloat(val);
        }
        return defVal;
    }

    public synchronized boolean readBoolean(String key, boolean defVal) {
        awaitLoadFile();
        final String val = (String) mMap.get(key);
        if (val != null) {
            // Boolean.parseBoolean gives true only for "true" in any letter case; any other stored
            // text reads as false.
            return Boolean.parseBoolean(val);
        }
        return defVal;
    }

    public synchronized Set<String> readStringSet(String key, Set<String> defVal) {
        awaitLoadFile();
        final Object val = mMap.get(key);
        // A key written once, or a one-element set after reload, is stored as a plain string, so
        // it is wrapped in a new one-element set here.
        if (val instanceof String) { //String-value
            final Set<String> set = new TreeSet<String>();
            set.add((String) val);
            return set;
        }
        // The stored set itself is returned, so changing it changes the in-memory config.
        final Set<String> set = (Set<String>) mMap.get(key);
        return set != null ? set : defVal;
    }

    public EasCfg writeString(String key, String value) {

        // Each typed write funnels into writeParams, which stores String.valueOf(value) so the
        // matching read method can parse it.
        return writeParams(key, value);
    }

    public EasCfg writeInt(String key, int value) {

        return writeParams(key, value);
    }

    public EasCfg writeLong(String key, long value) {

        return writeParams(key, value);
    }

    public EasCfg writeFloat(String key, float value) {

        return writeParams(key, value);
    }

    public EasCfg writeBoolean(String key, boolean value) {

        return writeParams(key, value);
    }

    public synchronized EasCfg writeStringSet(String key, Set<String> value) {
        awaitLoadFile();
        // The given set object is stored itself. writeToFile writes one "key=element" line per
        // element, and generateMap merges those lines back into a set on reload.
        mMap.put(key, value);
        return this;
    }

    public synchronized  <K, V> EasCfg writeHashMap(String key, Map<K, V> value) {
        // The map is stored as one JSON string; a serialisation failure is printed and leaves the
        // config unchanged.
        try {
            Gson gson = new Gson();
            String json = gson.toJson(value);
            mMap.put(key, json);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * Expects a JSON object. Values are converted one by one to type, and keys stay as strings.
     * Returns null if the key is absent. This method waits for the load to finish.
     */
    public synchronized <V> HashMap<String, V> readHashMap(String key, Class<V> type) {
        // Waits for the load before the map is read.
        awaitLoadFile();
        String json = (String)mMap.get(key);
        if (json == null) {
            return null;
        }
        HashMap<String, V> map = new HashMap<>();
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        // Each value is converted on its own with Gson: {"3":"1234"} with String.class gives a map
        // from "3" to "1234".
        JsonObject object = parser.parse(json).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            V v = gson.fromJson(entry.getValue(), type);
            map.put(entry.getKey(), v);
        }
        return map;
    }

    private synchronized EasCfg writeParams(String key, Object val) {
        awaitLoadFile();
        // Replaces any earlier value for the key, including a set.
        mMap.put(key, String.valueOf(val));
        return this;
    }

    public synchronized EasCfg remove(String key) {
        awaitLoadFile();
        // Like every write, this stays in memory until apply or forceApply.
        mMap.remove(key);
        return this;
    }

    public synchronized EasCfg clear() {
        awaitLoadFile();
        mMap.clear();
        return this;
    }

    /**
     * apply editing operations, first clear old file and write properties files
     * in.
     */
    public void apply() {
        synchronized (this) {
            // Waiting first means an unfinished load cannot be overwritten by a partial map.
            awaitLoadFile();
            writeToFile();
        }
    }

    /**
     * force to write config file even if config of file not been read yet
     */
    public synchronized void forceApply() {
        // Skips the wait on mLoaded. Because the loader holds this same monitor for its whole run,
        // the write still happens either before the loader starts or after it has finished.
        writeToFile();
    }

    private void writeOneLine(final FileOutputStream fos, final FileDescriptor fd, String line) throws IOException {
        if (!PLAIN_FOR_DEBUG) {
            // Each line is encrypted on its own, which matches generateMap decrypting line by
            // line.
            line = Cryptographic.encrypt(line);
        }

        // write to temp file
        fos.write(line.getBytes());
        fos.write("\n".getBytes());
        fos.flush();
        // Flushing and syncing after every line pushes each line to storage before the next is
        // written.
        fd.sync();
    }

    private void writeToFile() {
        try {
            // Creating the temp file first deletes any earlier temp files of this config.
            String fileName = getTempFile().getAbsolutePath();
            FileOutputStream fos = new FileOutputStream(fileName);
            FileDescriptor fd = fos.getFD();

            // A set expands to one line per element: key "k" with {x, y} becomes "k=x" and "k=y".
            for (final Map.Entry<String, Object> entry : mMap.entrySet()) {
                final String key = entry.getKey();
                final Object val = entry.getValue();
                if (val instanceof Set<?>) {
                    @SuppressWarnings("unchecked")
                    final Set<String> set = (Set<String>) val;
                    for (final String str : set) {

                        writeOneLine(fos, fd, key + EQUAL + str);
                    }
                    continue;
                }
                writeOneLine(fos, fd, key + EQUAL + val);
            }
            fos.flush();
            fd.sync();
            fos.close();
        } catch (FileNotFoundException e) {
            // On any write error this returns before the rename, so the existing .cfg file is left
            // untouched.
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (mTempFile != null) { // after writing to file successfully
            // The .cfg file is replaced only after the whole temp file has been written, synced
            // and closed.
            mTempFile.renameTo(new File(getDir(), mCfgId + ".cfg"));
        }
    }

    /**
     * Must be called while holding this instance's monitor, as every caller here does. wait()
     * releases the monitor so the loader can run; an interrupt is printed and the wait resumes.
     */
    private void awaitLoadFile() {
        while (!mLoaded) {
            try {
                wait();
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
    }

    /* Marker file in the settings directory telling whether provisioning was done. */
    private static final String DUMB_FILE_NAME = "provisioned.txt";
    /**
     * Only the file's presence matters; it is created empty if missing.
     */
    public void createDumbFile() {
        File f = new File(getDir(), DUMB_FILE_NAME);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean removeDumbFile() {
        File f = new File(getDir(), DUMB_FILE_NAME);
        // Returns true when the file is already absent, otherwise the result of delete.
        return f.exists() ? f.delete() : true;
    }

    public boolean isDumbFileExist() {
        File f = new File(getDir(), DUMB_FILE_NAME);
        return f.exists();
    }

    /**
     * Key names below are the text before '=' in the file; each DEFAULT_ constant is the value
     * passed to the matching read call.
     */
    public static final String KEY1 = "unknown";

    public static final String ENCRYPTED_KEY = "encrypted_key";
    public static final String DEFAULT_ENCRYPTED_KEY = "";

    public static final String MOBILE = "mobile";
    public static final String DEFAULT_MOBILE = "";

    public static final String TERMINAL_ID = "terminal_id";
    public static final String DEFAULT_TERMINAL_ID = "";

    public static final String USER_ID = "user_id";
    public static final String AVATAR_SERVER = "avatar_server";

    public static final String NETWORK_TYPE = "network_type";
    public static final int DEFAULT_NETWORK_TYPE = 1;

    public static final String NOTIFICATION_TYPE = "notification_type";
    public static final int DEFAULT_NOTIFICATION_TYPE = 7;

    public static final String AUTO_LOGIN = "auto_login";
    public static final boolean DEFAULT_AUTO_LOGIN = true;

    public static final String HAS_NEW_PANEL = "has_new_panel";
    public static final boolean DEFAULT_HAS_NEW_PANEL = false;

    public static final String HAS_CLOSED_SLEEP_ARM_TOOLTIP = "has_closed_sleep_arm_tooltip";
    public static final boolean DEFAULT_HAS_CLOSED_SLEEP_ARM_TOOLTIP = false;

    public static final String FIRST_TIME_USE = "first_time_use";
    public static final boolean DEFAULT_FIRST_TIME_USE = true;

    public static final String LOGINED = "logined";
    public static final boolean DEFAULT_LOGINED = false;

    public static final String USER_NAME = "user_name";
    public static final String DEFAULT_USER_NAME = "";

    public static final String NICK_NAME = "nick_name";
    public static final String DEFAULT_NICK_NAME = "";
    /**
     * Keys may contain spaces, because a line is split only at its first '='.
     */
    public static final String ACCESS_TOKEN = "access token";
    public static final String DEFAULT_ACCESS_TOKEN = "";
    public static final String REFRESH_TOKEN = "refresh token";
    public static final String DEFAULT_REFRESH_TOKEN = "";

    public static final String AUTH_TYPE = "auth_type";
    public static final int DEFAULT_AUTH_TYPE = 2;

    public static final String USER_ROLE = "user_role";
    public static final int DEFAULT_USER_ROLE = 0;

    public static final String USER_QUANTITY = "user_quantity";
    public static final int DEFAULT_USER_QUANTITY = 0;

    public static final String HOME_SYSTEM = "home_system";

    public static final String USER_NOTIFICATION_SETTINGS = "user_notification_settings";

    public static final String HOME_SYSTEM_ID = "home_system_id";

    public static final String SHARE_TIMESTAMP = "share_timestamp";
    public static final long DEFAULT_SHARE_TIMESTAMP = -1;


    // Panel sub storage

    public static final String PANEL_LIST = "panel_list";
    public static final String DEFAULT_PANEL_LIST = "";

    public static final String ACTIVE_PANEL_ID = "active_panel";
    public static final int DEFAULT_ACTIVE_PANEL_ID = -1;

    public static final String AVATAR = "avatar";
    public static final String DEFAULT_AVATAR = "";

    public static final String PANEL_CREDENTIAL = "panel_credential";
    public static final String DEFAULT_PANEL_CREDENTIAL = "";

    public static final String PANEL_MAC_ADDRESS = "panel_mac_address";
    public static final String DEFAULT_PANEL_MAC_ADDRESS = "";

    public static final String PANEL_IP_ADDRESS = "panel_lan_ip";
    public static final String DEFAULT_PANEL_IP_ADDRESS = "";

    /**
     * This key holds a JSON object written with writeHashMap and read with readHashMap.
     */
    public static final String PANEL_PIN = "panel_pin";
    public static final String DEFAULT_PANEL_PIN = "1234";

    public static final String LOG_UPLOAD_TIME = "logUploadTime";
    public static final long DEFAULT_LOG_UPLOAD_TIME = 0;

    public static final String SEND_DIAGNOSTIC = "send_diagnostic";
    public static final boolean DEFAULT_DIAGNOSTIC = false;

    public static final String WIPE_OLD_MEDIA = "wipe_old_media";
    public static final long DEFAULT_WIPE_OLD_MEDIA = Long.MAX_VALUE;

    public static final String BUILD_TYPE_MODIFY = "build_type_modify";
    public static final String DEFAULT_BUILD_TYPE_MODIFY = "";

    public void dumpEasCfg() {
    }

}
