package com.renvolia.framework.player.extractor.flv;

import com.google.android.exoplayer2.extractor.TrackOutput;

import com.google.android.exoplayer2.ParserException;

import com.google.android.exoplayer2.util.ParsableByteArray;

/**
 * Parses and extracts samples from an FLV tag payload.
 */
public abstract class TagPayloadReader {

  /**
   * Thrown when a tag uses a codec this reader cannot parse.
   */
  public static final class UnsupportedFormatException extends ParserException {

    public UnsupportedFormatException(String message) {
      super(message);
    }

  }

  /**
   * Track output that receives the format and sample data parsed from each tag.
   */
  public final TrackOutput output;

  public TagPayloadReader(TrackOutput output) {
    this.output = output;
  }

  /**
   * The payload is parsed only when parseHeader accepts the tag. The header bytes are consumed
   * from data either way.
   */
  public final void consume(ParsableByteArray data, long timeUs) throws ParserException {
    if (parseHeader(data)) {
      parsePayload(data, timeUs);
    }
  }

  /**
   * Parses tag header.
   *
   * @param data Buffer where tag header is stored.
   * @return True if the header was consumed and the tag should continue to be parsed. False if the
   *     tag should be ignored.
   * @throws ParserException If an error occurred parsing the tag header.
   */
  public abstract boolean parseHeader(ParsableByteArray data) throws ParserException;

  /**
   * Parses tag payload.
   *
   * @param data Buffer where tag payload is stored.
   * @param timeUs Time position of the frame.
   * @throws ParserException If an error occurred parsing the tag payload.
   */
  public abstract void parsePayload(ParsableByteArray data, long timeUs) throws ParserException;

}
