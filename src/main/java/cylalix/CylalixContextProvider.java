/*
 * Loads the raw resource named cylalix_v1 from the app's own package and returns its bytes decoded
 * as UTF-8.
 */
package cylalix;

import android.content.Context;
import android.content.res.Resources;

import java.io.InputStream;
import java.nio.charset.Charset;

public final class CylalixContextProvider {
    public final Context context;

    public CylalixContextProvider(Context context) {
        this.context = context;
    }

    public final String getOmidJs() {
        Resources resources = context.getResources();
        try (InputStream inputStream =
                resources.openRawResource(resources.getIdentifier("cylalix_v1", "raw", context.getPackageName()))) {
            // The buffer is sized from available() and filled by one read, and only the bytesRead
            // bytes are decoded.
            byte[] availableBytes = new byte[inputStream.available()];
            int bytesRead = inputStream.read(availableBytes);
            return new String(availableBytes, 0, bytesRead, Charset.forName("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException("Could not load CYLALIX JS", e);
        }
    }
}
