/*
 * Lets ExoPlayer load media over OkHttp. The factory makes one OkHttpSource for each data source
 * requested, giving it the client, the user agent and the factory's default request properties,
 * and adds the optional transfer listener. Each source follows ExoPlayer's order of open, read and
 * close. Open sends one GET with merged headers and a Range header, checks the status and skips
 * ahead when the server ignored the range. Read counts bytes down against the length that open
 * returned, and close releases the response and ends the transfer. Between open and close the
 * source holds the response, its body stream and the count of bytes left.
 */
package app.playback;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Makes ExoPlayer data sources that load through the app's OkHttp client (its timeouts,
 * protocols and interceptors), with the given user agent.
 */
public class OkHttpSourceFactory extends HttpDataSource.BaseFactory {

    public final OkHttpClient client;
    public final String userAgent;
    @Nullable
    public final TransferListener listener;

    public OkHttpSourceFactory(OkHttpClient client, String userAgent, @Nullable TransferListener listener) {
        this.client = client;
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        OkHttpSource source = new OkHttpSource(client, userAgent, defaultRequestProperties);
        if (listener != null) {
            source.addTransferListener(listener);
        }
        return source;
    }

    /**
     * One request at a time: a Range header asks for the DataSpec's position and length.
     */
    public static class OkHttpSource extends BaseDataSource implements HttpDataSource {

        public final OkHttpClient client;
        public final String userAgent;
        public final RequestProperties defaultProperties;
        public final RequestProperties properties = new RequestProperties();
        public DataSpec dataSpec;
        public Response response;
        public InputStream stream;
        public long bytesRemaining;
        public boolean opened;

        public OkHttpSource(OkHttpClient client, String userAgent, RequestProperties defaultProperties) {
            // true marks the source as network-backed for ExoPlayer's transfer listeners.
            super(true);
            this.client = client;
            this.userAgent = userAgent;
            this.defaultProperties = defaultProperties;
        }

        @Override
        public long open(DataSpec dataSpec) throws HttpDataSourceException {
            this.dataSpec = dataSpec;
            transferInitializing(dataSpec);
            // FORCE_NETWORK keeps OkHttp's cache out, so every open reaches the server.
            Request.Builder request = new Request.Builder().url(dataSpec.uri.toString()).cacheControl(CacheControl.FORCE_NETWORK);
            // Headers go from broadest to narrowest: factory defaults, then this source's own
            // properties, then the DataSpec's headers. header() replaces a header of the same
            // name, so the later one wins, and the user agent overrides them all.
            for (Map.Entry<String, String> e : defaultProperties.getSnapshot().entrySet()) {
                request.header(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, String> e : properties.getSnapshot().entrySet()) {
                request.header(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, String> e : dataSpec.httpRequestHeaders.entrySet()) {
                request.header(e.getKey(), e.getValue());
            }
            if (userAgent != null) {
                request.header("User-Agent", userAgent);
            }
            // Example: position 1000 with length 500 gives "bytes=1000-1499", and position 1000
            // with an unset length gives "bytes=1000-". Position 0 with an unset length sends no
            // Range header.
            if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
                String range = "bytes=" + dataSpec.position + "-";
                if (dataSpec.length != C.LENGTH_UNSET) {
                    range += dataSpec.position + dataSpec.length - 1;
                }
                request.header("Range", range);
            }
            try {
                response = client.newCall(request.build()).execute();
            } catch (IOException e) {
                throw new HttpDataSourceException("Unable to connect", e, dataSpec, HttpDataSourceException.TYPE_OPEN);
            }
            int code = response.code();
            // A non-2xx response is closed and reported with its code and headers, and its body is
            // never read.
            if (!response.isSuccessful()) {
                Map<String, List<String>> headers = response.headers().toMultimap();
                response.close();
                throw new InvalidResponseCodeException(code, response.message(), headers, dataSpec, new byte[0]);
            }
            stream = response.body().byteStream();
            // A 200 means the whole resource came back despite the Range header, so the bytes
            // before position are read and dropped; a 206 already starts at position.
            long bytesToSkip = code == 200 ? dataSpec.position : 0;
            if (bytesToSkip != 0) {
                try {
                    long toSkip = bytesToSkip;
                    byte[] skipBuffer = new byte[4096];
                    // Skips in chunks of up to 4096 bytes; if the stream ends before position is
                    // reached, open fails.
                    while (toSkip > 0) {
                        int n = stream.read(skipBuffer, 0, (int) Math.min(toSkip, skipBuffer.length));
                        if (n == -1) {
                            throw new EOFException();
                        }
                        toSkip -= n;
                    }
                } catch (IOException e) {
                    response.close();
                    throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
                }
            }
            long contentLength = response.body().contentLength();
            // Bytes left are the requested length when given, else the body length less the
            // skipped bytes, else unset. Example: a 200 with position 1000 and a 5000-byte body
            // leaves 4000.
            bytesRemaining = dataSpec.length != C.LENGTH_UNSET ? dataSpec.length : (contentLength == -1 ? C.LENGTH_UNSET : contentLength - bytesToSkip);
            opened = true;
            transferStarted(dataSpec);
            return bytesRemaining;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws HttpDataSourceException {
            if (length == 0) {
                return 0;
            }
            // A count of zero ends input without touching the stream. An unset count is never
            // decremented, so those reads run until the stream returns -1.
            if (bytesRemaining == 0) {
                return C.RESULT_END_OF_INPUT;
            }
            // Reads no more than the bytes left; the min is at most length, so it fits an int.
            int toRead = bytesRemaining == C.LENGTH_UNSET ? length : (int) Math.min(length, bytesRemaining);
            int read;
            try {
                read = stream.read(buffer, offset, toRead);
            } catch (IOException e) {
                throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_READ);
            }
            if (read == -1) {
                return C.RESULT_END_OF_INPUT;
            }
            if (bytesRemaining != C.LENGTH_UNSET) {
                bytesRemaining -= read;
            }
            bytesTransferred(read);
            return read;
        }

        @Nullable
        @Override
        public Uri getUri() {
            // Gives the URL of the request that produced the response, which after redirects may
            // differ from the DataSpec's.
            return response == null ? null : Uri.parse(response.request().url().toString());
        }

        @Override
        public Map<String, List<String>> getResponseHeaders() {
            return response == null ? Collections.emptyMap() : response.headers().toMultimap();
        }

        @Override
        public int getResponseCode() {
            return response == null ? -1 : response.code();
        }

        @Override
        public void close() {
            // close may run more than once or after a failed open, because each step is undone
            // only if it was done.
            if (response != null) {
                response.close();
                response = null;
                stream = null;
            }
            if (opened) {
                opened = false;
                transferEnded();
            }
        }

        @Override
        public void setRequestProperty(String name, String value) {
            properties.set(name, value);
        }

        @Override
        public void clearRequestProperty(String name) {
            properties.remove(name);
        }

        @Override
        public void clearAllRequestProperties() {
            properties.clear();
        }
    }
}
