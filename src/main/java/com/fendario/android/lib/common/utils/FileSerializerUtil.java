package com.fendario.android.lib.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps one Java-serialized object per file.
 */
public class FileSerializerUtil {

    /**
     * Reads the object stored in file; null when the file is absent or cannot be read.
     */
    public static Object get(File file) {
        if (!file.exists()) {
            return null;
        }
        try {
            // Any failure here, a corrupt stream or a stored class that no longer matches, ends in
            // the catch-all below as null.
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                return in.readObject();
            } finally {
                // Closed in finally even when readObject throws.
                in.close();
            }
        } catch (Exception e) {
            TALog.e(e);
            return null;
        }
    }

    /**
     * Writes object to file, replacing what was there. A failure is logged.
     */
    public static void store(File file, Object object) {
        try {
            // Opening truncates the existing file, so a failed write leaves it unreadable and
            // later get calls return null.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            try {
                out.writeObject(object);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            TALog.e(e);
        }
    }
}
