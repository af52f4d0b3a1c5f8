/*
 * Asks each ImageHeaderParser in list order for an image's orientation or ImageType, and returns
 * the first answer other than -1 or UNKNOWN. Those two values are also returned when no parser
 * knows, the list is empty, or the stream or buffer is null. Stream inputs are marked once and
 * reset after every parser, so each parser reads from the same start. Descriptor inputs get a
 * fresh buffered stream per parser over the rewound descriptor, which is closed and rewound again
 * afterwards.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

public final class a_2 {
  public static int getOrientation(List<ImageHeaderParser> parsers, InputStream is, ArrayPool v) throws IOException {
    int type = -1;
    if (is == null) {
      return type;
    }

    // Parsers are read through mark and reset, so a stream without mark support is wrapped in a
    // RecyclableBufferedInputStream using the ArrayPool v.
    if (!is.markSupported()) {
      is = new RecyclableBufferedInputStream(is, v);
    }
    // The read limit is 5 * 1024 * 1024 = 5,242,880 bytes; a parser that reads past it before
    // reset may leave the mark invalid.
    is.mark(5 * 1024 * 1024);

    int parsersSize = parsers.size();
    for (int i = 0; i < parsersSize; i++) {
      ImageHeaderParser parser = parsers.get(i);
      try {
        type = parser.getOrientation(is, v);
        if (type != -1) {
          return type;
        }
      } finally {
        // Runs in finally, so the stream is rewound even when a parser throws; the exception still
        // leaves the loop and the remaining parsers are not asked.
        is.reset();
      }
    }

    return type;
  }

  public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, InputStream is, ArrayPool v)
      throws IOException {
    if (is == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }

    if (!is.markSupported()) {
      is = new RecyclableBufferedInputStream(is, v);
    }
    is.mark(5 * 1024 * 1024);

    int parsersSize = parsers.size();
    for (int i = 0; i < parsersSize; i++) {
      ImageHeaderParser parser = parsers.get(i);
      try {
        ImageHeaderParser.ImageType type = parser.getType(is);
        if (type != ImageHeaderParser.ImageType.UNKNOWN) {
          return type;
        }
      } finally {
        is.reset();
      }
    }

    return ImageHeaderParser.ImageType.UNKNOWN;
  }

  public static int getOrientation(List<ImageHeaderParser> parsers,
      ParcelFileDescriptorRewinder rewinder, ArrayPool v) throws IOException {
    int parsersSize = parsers.size();
    for (int i = 0; i < parsersSize; i++) {
      ImageHeaderParser parser = parsers.get(i);
      int type = -1;
      RecyclableBufferedInputStream is = null;
      try {
        is = new RecyclableBufferedInputStream(new FileInputStream(
            rewinder.rewindAndGet().getFileDescriptor()), v);
        type = parser.getOrientation(is, v);
      } finally {
        // is stays null if rewinding or opening the descriptor threw, so only a stream that was
        // actually opened gets closed.
        if (is != null) {
          try {
            is.close();
          } catch (IOException e) {
            // Ignored.
          }
        }
        // Rewinding after close leaves the descriptor at its start for the next parser's fresh
        // stream and for the caller.
        rewinder.rewindAndGet();
      }
      if (type != -1) {
        return type;
      }
    }

    return -1;
  }

  public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, ByteBuffer data)
      throws IOException {
    if (data == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }

    int parsersSize = parsers.size();
    for (int i = 0; i < parsersSize; i++) {
      ImageHeaderParser parser = parsers.get(i);
      ImageHeaderParser.ImageType type = parser.getType(data);
      if (type != ImageHeaderParser.ImageType.UNKNOWN) {
        return type;
      }
    }

    return ImageHeaderParser.ImageType.UNKNOWN;
  }

  public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers,
      ParcelFileDescriptorRewinder rewinder, ArrayPool v) throws IOException {
    int parsersSize = parsers.size();
    for (int i = 0; i < parsersSize; i++) {
      ImageHeaderParser parser = parsers.get(i);
      ImageHeaderParser.ImageType type = ImageHeaderParser.ImageType.UNKNOWN;
      RecyclableBufferedInputStream is = null;
      try {
        is = new RecyclableBufferedInputStream(
            new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), v);
        type = parser.getType(is);
      } finally {
        if (is != null) {
          try {
            is.close();
          } catch (IOException e) {
            // Ignored.
          }
        }
        rewinder.rewindAndGet();
      }
      if (type != ImageHeaderParser.ImageType.UNKNOWN) {
        return type;
      }
    }

    return ImageHeaderParser.ImageType.UNKNOWN;
  }
}
