/*
 * Gives each installation a random UUID string. The UUID is written once to an INSTALLATION file
 * in the app's files directory, read back, and then held in a static field for later calls.
 */
package app.media;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * @brief Generate application unique installation id based on UUID.
 */
public class InstallationId {
    public static String installationId = null;

    /**
     * Reads the whole file into a buffer sized from its length and decodes it with the platform
     * default charset.
     */
    public static String readFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }


    /**
     * Synchronized so that concurrent first calls cannot both create the file. A null context
     * returns null and caches nothing. Any I/O failure is rethrown as a RuntimeException.
     */
    public synchronized static String id(final Context context) {

        if (context == null)
            return null;

        if (installationId == null) {
            final File installation = new File(context.getFilesDir(), "INSTALLATION");
            try {
                if (!installation.exists()) {
                    final FileOutputStream out = new FileOutputStream(installation);
                    final String id = UUID.randomUUID().toString();
                    out.write(id.getBytes());
                    out.close();
                }

                // Reading back even a freshly written file means the cached value always comes
                // from the file's contents.
                installationId = readFile(installation);

            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        return installationId;
    }
}
