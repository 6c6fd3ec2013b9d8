package br.com.welvovan.app.utils.classes;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps one serialised object per key in a private file of the app ("user", "notifications").
 */
public class InternalStorage {

    public static void writeObject(Context context, String key, Object object) throws IOException {
        // MODE_PRIVATE replaces any earlier file for the key. The stream closes even when writing
        // fails.
        try (ObjectOutputStream output = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE))) {
            output.writeObject(object);
        }
    }

    /**
     * Returns null when nothing was ever written for the key.
     */
    public static Object readObject(Context context, String key) throws IOException, ClassNotFoundException {
        // Only a missing file gives null. A damaged file, or one written by an older version of
        // the class, throws instead.
        if (!context.getFileStreamPath(key).exists()) {
            return null;
        }
        try (ObjectInputStream input = new ObjectInputStream(context.openFileInput(key))) {
            // The caller casts the result to the type it wrote.
            return input.readObject();
        }
    }
}
