package app.playback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Observable;

/**
 * A local HTTP proxy for Shoutcast/Icecast streams. The player asks for
 * http://127.0.0.1:&lt;port&gt;/&lt;stream url&gt;; the proxy fetches the stream with
 * "Icy-MetaData: 1", passes the audio on without the interleaved metadata blocks, and tells its
 * observers each new metadata text (for example "StreamTitle='Artist - Title';").
 */
public class StreamProxy extends Observable implements Runnable {

    public ServerSocket socket;
    public Thread thread;
    /**
     * volatile because stop runs on a different thread from the accept and copy loops.
     */
    public volatile boolean running;
    public String userAgent;
    public String lastMetadata;

    public void init() {
        try {
            // Port 0 picks a free port. Binding to loopback admits only connections from this
            // device.
            socket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            // accept waits at most 5 s, so the loop rechecks running at least that often.
            socket.setSoTimeout(5000);
        } catch (IOException e) {
            // On failure getPort returns -1 and start throws.
            socket = null;
        }
    }

    public int getPort() {
        return socket == null ? -1 : socket.getLocalPort();
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void start() {
        if (socket == null) {
            throw new IllegalStateException("Cannot start proxy; it has not been initialised.");
        }
        // Set before the thread starts so the accept loop does not exit at once.
        running = true;
        thread = new Thread(this, "StreamProxy");
        thread.start();
    }

    public void stop() {
        // Cleared before the socket closes, so the exception from a blocked accept ends the loop.
        running = false;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public void run() {
        while (running) {
            try {
                final Socket client = socket.accept();
                // One thread per client, so a long stream does not block further accepts.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }, "StreamProxyClient").start();
            } catch (IOException e) {
                // accept timed out or the socket closed; the loop checks running
            }
        }
    }

    public void serve(Socket client) {
        HttpURLConnection connection = null;
        try {
            String target = readRequestTarget(client.getInputStream());
            if (target == null) {
                return;
            }
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setRequestProperty("Icy-MetaData", "1");
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            InputStream in = connection.getInputStream();
            // 0 when the header is missing or not a number; then copy passes bytes straight
            // through.
            int metaInt = connection.getHeaderFieldInt("icy-metaint", 0);
            String type = connection.getContentType();
            OutputStream out = client.getOutputStream();
            // HTTP/1.0 without Content-Length: the player reads until the socket closes.
            // audio/mpeg is used when the server sends no type.
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + (type == null ? "audio/mpeg" : type) + "\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            copy(in, out, metaInt);
        } catch (IOException e) {
            // the player or the stream went away
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Reads the request head and returns the stream url that follows the leading slash.
     */
    public static String readRequestTarget(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        String first = null;
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                // trim also drops the \r of a CRLF line end.
                String l = line.toString().trim();
                if (first == null) {
                    first = l;
                }
                if (l.isEmpty()) {
                    break;
                }
                line.setLength(0);
            } else {
                line.append((char) c);
            }
        }
        if (first == null) {
            return null;
        }
        String[] parts = first.split(" ");
        // Needs a method and a path longer than "/"; "GET / HTTP/1.1" gives null.
        if (parts.length < 2 || parts[1].length() < 2) {
            return null;
        }
        // Only the leading slash is dropped; the rest is used as the stream url.
        return parts[1].substring(1);
    }

    /**
     * Copies audio to the player. With a metadata interval, every metaInt audio bytes are
     * followed by one length byte (in units of 16 bytes) and that many bytes of metadata text.
     */
    public void copy(InputStream in, OutputStream out, int metaInt) throws IOException {
        byte[] buffer = new byte[8192];
        int untilMeta = metaInt;
        while (running) {
            // Never reads past the next block, so metadata bytes never reach the player. With
            // metaInt 16000, 16000 audio bytes precede each block.
            int want = metaInt > 0 ? Math.min(buffer.length, untilMeta) : buffer.length;
            int n = in.read(buffer, 0, want);
            if (n == -1) {
                break;
            }
            out.write(buffer, 0, n);
            if (metaInt > 0) {
                untilMeta -= n;
                if (untilMeta == 0) {
                    readMetadata(in);
                    untilMeta = metaInt;
                }
            }
        }
        out.flush();
    }

    public void readMetadata(InputStream in) throws IOException {
        int length = in.read();
        // 0 means no text this time; -1 is skipped too, and copy's next read then ends the loop.
        if (length <= 0) {
            return;
        }
        // Length byte 2 means 32 bytes; the most is 255 * 16 = 4080.
        byte[] meta = new byte[length * 16];
        int read = 0;
        // Loops because one read can return fewer bytes than asked.
        while (read < meta.length) {
            int n = in.read(meta, read, meta.length - read);
            if (n == -1) {
                throw new IOException("stream ended inside metadata");
            }
            read += n;
        }
        // trim strips NUL padding at the ends; the cut below drops anything after an inner NUL.
        String text = new String(meta, StandardCharsets.UTF_8).trim();
        int end = text.indexOf('\0');
        if (end >= 0) {
            text = text.substring(0, end);
        }
        // Only new, non-empty text reaches observers; without setChanged, notifyObservers does
        // nothing.
        if (!text.isEmpty() && !text.equals(lastMetadata)) {
            lastMetadata = text;
            setChanged();
            notifyObservers(text);
        }
    }
}
