package reader;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Reads lines of text from an {@code InputStream}. A line ends with {@code LF} (0x0a) or
 * {@code CRLF} (0x0d0a). Once the stream is exhausted, a call to {@link #readLine()} throws
 * {@link EOFException}.
 */
public class LineReader implements Closeable {

    public final InputStream in;
    public byte[] buf;
    public int pos;
    public int end;
    public final Charset charset;

    /**
     * Constructs a new {@code LineReader} with an internal buffer size of {@code 8192} bytes.
     *
     * @param in
     *            the {@code InputStream} to read data from.
     * @param charset
     *            the charset used to decode bytes.
     * @throws NullPointerException
     *             if {@code charset == null}.
     * @throws IllegalArgumentException
     *             if the charset is not the supported one.
     */
    public LineReader(InputStream in, Charset charset) {
        if (charset == null) {
            throw new NullPointerException();
        }

        // Only the single supported charset is accepted, and any other is rejected even if it
        // could decode the bytes.
        if (!charset.equals(Charsets.SUPPORTED_CHARSET)) {
            throw new IllegalArgumentException("Unsupported encoding");
        }

        this.in = in;
        this.charset = charset;

        // Both pos and end start at 0, so the first readLine always fills the buffer.
        buf = new byte[8192];
    }

    /**
     * Closes this reader. The buffer is released and the underlying {@code InputStream}
     * is closed.
     *
     * @throws IOException
     *             if an error occurs while closing this reader.
     */
    @Override
    public void close() throws IOException {
        // Locking the stream, the same monitor readLine holds, keeps close from clearing the
        // buffer during a read. A second close does nothing.
        synchronized (in) {
            if (buf != null) {
                buf = null;
                in.close();
            }
        }
    }

    /**
     * Reads lines of bytes from the underlying stream which are decoded into String
     * objects using the named charset.
     * <p>
     * A line is considered to end on either {@code LF} (0x0a) or {@code CR}
     * followed immediately by {@code LF}.
     * </p>
     * <p>
     * Once the entire stream is exhausted, the next attempt to read a line causes
     * an {@link EOFException}.
     * </p>
     *
     * @return the next line of text from this reader.
     * @throws IOException
     *             if this reader is closed or some other I/O error occurs.
     */
    public String readLine() throws IOException {
        synchronized (in) {
            // Before attempting to read a line, make sure the reader is not already
            // closed.
            if (buf == null) {
                throw new IOException("LineReader is closed");
            }

            /*
             * This method becomes greedy only when it needs to accumulate
             * characters from different blocks - for the single block case, only the
             * necessary characters to decode a String are read.
             */

            if (pos >= end) {
                // At end of stream this throws EOFException.
                fillBuffer();
            }

            // Look for a line feed in the buffered bytes
            for (int i = pos; i != end; ++i) {
                // Only LF ends a line. A CR on its own stays in the text.
                if (buf[i] == '\n') {
                    String res;
                    if (i != pos) {
                        // A CR directly before the LF is dropped, so both "ab\n" and "ab\r\n" give
                        // "ab".
                        final int newPosition = i > 0 && buf[i - 1] == '\r' ? i - 1 : i;
                        // Account for CR-LF
                        res = new String(buf, pos, newPosition - pos, charset.name());
                    } else {
                        res = "";
                    }
                    // Moving past the LF makes the next call start on the following line.
                    pos = i + 1;
                    return res; // return everything without the newline/carriage return
                }
            }

            /*
             * If we get this far, it means no line delimiter was found - we must accumulate
             * data from the different blocks and return it as a single object.
             */
            ByteArrayOutputStream out = new ByteArrayOutputStream(end - pos + 80) {
                @Override
                public String toString() {
                    // A CR of a CRLF split across two blocks is stripped here. For example, one
                    // block ending "ab\r" and the next starting "\n" give "ab".
                    int length = count > 0 && buf[count - 1] == '\r' ? count - 1 : count;
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        // Should not be possible
                        throw new AssertionError(e);
                    }
                }
            };
            while (true) {
                // The rest of the current block is copied out before fillBuffer overwrites it from
                // index 0.
                out.write(buf, pos, end - pos);
                // Mark unfilled
                end = -1;
                fillBuffer();
                // Write all possible characters
                for (int i = pos; i != end; ++i) {
                    if (buf[i] == '\n') {
                        // An LF at the very start of the new block adds no bytes, and what was
                        // already collected is the whole line.
                        if (i != pos) {
                            out.write(buf, pos, i - pos);
                        }
                        pos = i + 1;
                        return out.toString(); // return everything without the newline/carriage return
                    }
                }
            }
        }
    }

    /**
     * Reads the next block of bytes into the buffer and resets the markers.
     *
     * @throws EOFException at the end of the stream.
     */
    public final void fillBuffer() throws IOException {
        // The buffer is always refilled from index 0, so callers must have consumed or copied the
        // bytes from pos to end first.
        int numRead = in.read(buf, 0, buf.length);
        if (numRead == -1) {
            throw new EOFException();
        }
        pos = 0;
        end = numRead;
    }
}
