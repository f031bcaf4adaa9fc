/*
 * Produces stable per-device identifiers (a hashed device id, a MAC string and an IMEI string) and
 * keeps each one in two places: the app preferences and an encrypted file in a hidden directory on
 * external storage. Each public getter tries the preferences, then the file, then a live hardware
 * lookup or a generated value, and then writes the result back to both stores, so a value cleared
 * from one store is restored from the other. File names are the manufacturer name plus a per-value
 * suffix, and the file helpers do nothing when external storage is not mounted.
 */
package com.dalterio.framework.device;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.dalterio.framework.config.AppPrefs;
import com.dalterio.framework.util.IdGenerator;
import com.dalterio.framework.util.CryptoUtil;
import com.dalterio.module.easypermissions.PermissionHelper;
import com.dalterio.open.common.DeviceUtils;
import com.dalterio.open.common.EncryptUtils;
import com.dalterio.open.common.PhoneUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class DeviceIdStore {
    private static DeviceIdStore instance = null;

    /**
     * Directory name placed directly under the external storage root; the leading dot makes it a
     * hidden entry in Unix-style listings.
     */
    private static final String CACHE_DIR_NAME = ".uts";
    /**
     * Appended after the IMEI and MAC before hashing, so the same hardware gives a different id
     * under a different salt.
     */
    private static final String signSalt = "YOUR_DEVICE_ID_SALT";
    /**
     * Shared by readStoredValue and writeStoredValue, so a file is decrypted with the same key it
     * was encrypted with.
     */
    private static final String aesKey = "YOUR_STORAGE_KEY";

    private DeviceIdStore() {
    }

    private static DeviceIdStore createInstance() {
        synchronized (DeviceIdStore.class) {
            if (instance == null) {
                instance = new DeviceIdStore();
            }
        }

        return instance;
    }

    /**
     * The fast path skips the lock once instance is set; createInstance repeats the null check
     * under the class lock, so two first callers still end up with one object.
     */
    public static DeviceIdStore getInstance() {
        if (instance == null) {
            return createInstance();
        } else {
            return instance;
        }
    }

    /**
     * The stored copies keep their original case while the return value is lowercased, so callers
     * get lowercase even if the hash helper emits uppercase hex. Both stores are rewritten on
     * every call, even when the value came from preferences, which recreates a deleted file.
     */
    public String getDeviceId(Context context) {
        String originalDeviceId = AppPrefs.getDeviceId(context);

        // Exceptions from the file read are logged and treated as no stored value, so a bad file
        // falls through to building a new id.
        if (TextUtils.isEmpty(originalDeviceId)) {
            try {
                originalDeviceId = readStoredValue(getManufacturer());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(originalDeviceId)) {
            originalDeviceId = buildDeviceId(context);
        }

        writeStoredValue(getManufacturer(), originalDeviceId);
        AppPrefs.setDeviceId(context, originalDeviceId);

        return originalDeviceId.toLowerCase();
    }

    // MD5 of IMEI (if permitted), MAC address (or a generated fallback) and a salt
    private String buildDeviceId(Context context) {
        String tmpImei = "";

        // The IMEI is read only when the phone-state permission is held. Otherwise the IMEI part
        // of the hash is empty and the id depends on the MAC and the salt alone.
        if (PermissionHelper.hasPhoneStatePermission(context)) {
            tmpImei = PhoneUtils.getIMEI(context);
        }

        // The literal text "null" is treated like an empty result, so it adds nothing to the hash.
        if (TextUtils.isEmpty(tmpImei) || tmpImei.equals("null")) {
            tmpImei = "";
        }

        String tmpMac = DeviceUtils.getMacAddress(context);

        // When the MAC lookup returns the fixed address compared here or the text "null", a
        // generated value takes its place. For example, no IMEI together with that address hashes
        // the generated value followed by the salt.
        if (tmpMac.equals("02:00:00:00:00:00") || tmpMac.equals("null")) {
            tmpMac = IdGenerator.generate();
        }

        // Example: IMEI "123" and MAC "aa:bb" hash the string "123aa:bb" followed by the salt. The
        // MAC separators are kept here, unlike in getMac.
        String tmpDeviceId = tmpImei + tmpMac + signSalt;
        return EncryptUtils.encryptMD5ToString(tmpDeviceId);
    }

    private static final String macSuffix = "_Mac";
    private static final String imeiSuffix = "_Imei";

    /**
     * Follows the same preferences, then file, then lookup chain as getDeviceId, but the file key
     * is the manufacturer plus "_Mac". The hardware read is wrapped so a throwing lookup falls
     * back to a generated value. Unlike buildDeviceId, the fixed address is accepted here.
     */
    public String getMac(Context context) {
        String originalMac = AppPrefs.getMac(context);

        if (TextUtils.isEmpty(originalMac)) {
            try {
                originalMac = readStoredValue(getManufacturer() + macSuffix);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(originalMac)) {
            try {
                originalMac = DeviceUtils.getMacAddress(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(originalMac)) {
            originalMac = IdGenerator.generate();
        }

        // Removes every character that is not a letter, digit or underscore, so
        // "AA:BB:CC:11:22:33" becomes "AABBCC112233". Both stores receive the cleaned value, and
        // cleaning it again on later calls changes nothing.
        String tmpMac = originalMac.replaceAll("[^\\w]", "");
        AppPrefs.setMac(context, tmpMac);
        writeStoredValue(getManufacturer() + macSuffix, tmpMac);
        return tmpMac;
    }

    /**
     * Reads the IMEI without the permission check that buildDeviceId makes. A failing read is
     * caught and replaced by a generated value, and the result is cleaned and saved the same way
     * as in getMac.
     */
    public String getImei(Context context) {
        String originalImei = AppPrefs.getImei(context);

        if (TextUtils.isEmpty(originalImei)) {
            originalImei = readStoredValue(getManufacturer() + imeiSuffix);
        }

        if (TextUtils.isEmpty(originalImei)) {
            try {
                originalImei = PhoneUtils.getIMEI(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (TextUtils.isEmpty(originalImei)) {
            originalImei = IdGenerator.generate();
        }

        String tmpImei = originalImei.replaceAll("[^\\w]", "");
        AppPrefs.setImei(context, tmpImei);
        writeStoredValue(getManufacturer() + imeiSuffix, tmpImei);
        return tmpImei;
    }

    /**
     * Its result forms every storage file name. The "Device" fallback keeps that name non-empty,
     * so a manufacturer "Foo" maps to the files "Foo", "Foo_Mac" and "Foo_Imei".
     */
    private String getManufacturer() {
        String manufacturer = DeviceUtils.getManufacturer();

        if (TextUtils.isEmpty(manufacturer)) {
            manufacturer = "Device";
        }

        return manufacturer;
    }

    // Reads and decrypts a value cached on external storage; null if unavailable or empty
    private String readStoredValue(String key) {
        String readValue = null;

        // Unmounted storage returns null directly. Once storage is mounted, the value starts as
        // "", so a missing or unreadable file ends up as null below instead of being decrypted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            readValue = "";
            BufferedReader br = null;
            // getStorageFile creates the file when it is absent, so a first read finds an empty
            // file and returns null.
            File f = getStorageFile(key);

            try {
                br = new BufferedReader(new FileReader(f));
                String readLine;

                // Lines are joined without separators, so the stored value is read back as one
                // string.
                while ((readLine = br.readLine()) != null) {
                    readValue += readLine;
                }

                br.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception e) {
                    }
                }
            }

            if (readValue.equals("")) {
                readValue = null;
            } else {
                readValue = CryptoUtil.decrypt(readValue, aesKey);
            }
        }

        return readValue;
    }

    /**
     * Overwrites the file (append is false) with the encrypted value. Only IOException is caught,
     * so any other exception thrown while encrypting reaches the caller.
     */
    private void writeStoredValue(String key, String value) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            FileWriter fw;

            try {
                File f = getStorageFile(key);
                fw = new FileWriter(f.getAbsolutePath(), false);
                try {
                    fw.write(CryptoUtil.encrypt(value, aesKey));
                } finally {
                    fw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty name returns File(""), which cannot be opened for reading or writing, so a read
     * ends as null and a write logs an IOException. A failure to create the file takes the same
     * path.
     */
    private File getStorageFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return new File("");
        }

        try {
            String filePath = getStorageDir() + fileName;
            File f = new File(filePath);

            // Creates an empty file so that both reading and writing work on a path that exists.
            if (!f.exists()) {
                f.createNewFile();
            }

            return f;
        } catch (Exception e) {
            e.printStackTrace();
            return new File("");
        }
    }

    /**
     * mkdir creates one level only and relies on getExternalRoot having made the root. The
     * returned path ends with a separator so a file name can be appended directly.
     */
    private String getStorageDir() {
        File rootFile = new File(getExternalRoot() + File.separator + CACHE_DIR_NAME);

        if (!rootFile.exists()) {
            rootFile.mkdir();
        }

        return getExternalRoot() + File.separator + CACHE_DIR_NAME + File.separator;
    }

    private String getExternalRoot() {
        File dirFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator);

        try {
            // The root is created when it is missing; when it already exists as a directory,
            // mkdirs does nothing. The returned absolute path has no trailing separator, because
            // File drops it.
            if (!dirFile.exists() || dirFile.isDirectory()) {
                dirFile.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dirFile.getAbsolutePath();
    }
}
