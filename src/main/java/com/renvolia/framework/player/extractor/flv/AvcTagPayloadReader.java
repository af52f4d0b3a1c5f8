package com.renvolia.framework.player.extractor.flv;

import androidx.appcompat.widget.c_2;

import com.google.android.exoplayer2.extractor.TrackOutput;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;

import com.google.android.exoplayer2.util.NalUnitUtil;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.video.AvcConfig;

/**
 * Parses AVC video tags from an FLV stream and extracts H.264 data.
 */
public final class AvcTagPayloadReader extends TagPayloadReader {

  public final ParsableByteArray nalStartCode;
  public final ParsableByteArray nalLengthBuffer;

  /**
   * Byte count of each NAL length prefix, taken from the decoder configuration record. It is at
   * most 4, because it is read into a 4-byte buffer.
   */
  public int nalUnitLengthFieldLength;
  public boolean sequenceHeaderParsed;
  public int frameType;

  public AvcTagPayloadReader(TrackOutput output) {
    super(output);

    nalStartCode = new ParsableByteArray(NalUnitUtil.NAL_START_CODE);
    nalLengthBuffer = new ParsableByteArray(4);
  }

  @Override
  public boolean parseHeader(ParsableByteArray data) throws UnsupportedFormatException {
    int header = data.readUnsignedByte();
    // The high nibble is the frame type (1 is a key frame, 5 is info/command) and the low nibble
    // is the codec id, where 7 is AVC. For example, 0x17 is an AVC key frame.
    int frameType = (header >> 4) & 0x0F;
    int videoCodecId = header & 0x0F;

    if (videoCodecId != 7) {
      throw new UnsupportedFormatException(c_2.e("Video format not supported: ", videoCodecId));
    } else {
      this.frameType = frameType;
      return frameType != 5; // Video info/command frames.
    }
  }

  @Override
  public void parsePayload(ParsableByteArray data, long timeUs) throws ParserException {
    int packetType = data.readUnsignedByte();
    // Composition time offset in milliseconds, added as microseconds. For example, 40 ms adds
    // 40000 us.
    int compositionTime = data.readUnsignedInt24();

    timeUs += compositionTime * 1000L;

    // Only the first sequence header sets the track format. Later ones are skipped.
    if (packetType == 0 && !sequenceHeaderParsed) {
      // Copies the rest of the tag, which holds the decoder configuration record.
      ParsableByteArray decoderConfigurationRecord = new ParsableByteArray(new byte[data.bytesLeft()]);
      data.readBytes(decoderConfigurationRecord.getData(), 0, data.bytesLeft());
      AvcConfig config = AvcConfig.parse(decoderConfigurationRecord);
      nalUnitLengthFieldLength = config.nalUnitLengthFieldLength;

      Format format = Format.createVideoSampleFormat(null, "video/avc", null,
          Format.NO_VALUE, Format.NO_VALUE, config.width, config.height, Format.NO_VALUE,
          config.initializationData, Format.NO_VALUE, config.pixelWidthAspectRatio, null);

      output.format(format);

      sequenceHeaderParsed = true;
    } else if (packetType == 1 && sequenceHeaderParsed) {
      // Zero the top three bytes of the array that we'll use to parse nal unit lengths, in case
      // they're only 1 or 2 bytes long.
      byte[] nalLengthData = nalLengthBuffer.getData();
      nalLengthData[0] = 0;
      nalLengthData[1] = 0;
      nalLengthData[2] = 0;
      // Length bytes are written at this offset so they fill the low end of the big-endian 4-byte
      // buffer. For example, the 2-byte field 01 2C becomes 00 00 01 2C, which reads as 300.
      int nalUnitLengthFieldLengthDiff = 4 - nalUnitLengthFieldLength;
      // NAL units are length delimited, but the decoder requires start code delimited units.
      // Loop until we've received all of the units in the sample.
      int bytesWritten = 0;
      while (data.bytesLeft() > 0) {
        // Read the NAL length so that we know where we find the next one.
        data.readBytes(nalLengthBuffer.getData(), nalUnitLengthFieldLengthDiff,
            nalUnitLengthFieldLength);
        nalLengthBuffer.setPosition(0);
        int nalUnitLength = nalLengthBuffer.readUnsignedIntToInt();

        // Write a start code for the current NAL unit.
        nalStartCode.setPosition(0);
        output.sampleData(nalStartCode, 4);

        // Write the NAL unit itself.
        output.sampleData(data, nalUnitLength);

        // Each unit adds 4 start-code bytes plus its length, so a 300-byte unit adds 304 to the
        // sample size.
        bytesWritten += 4 + nalUnitLength;
      }

      // Flag 1 marks a key frame.
      output.sampleMetadata(timeUs, frameType == 1 ? 1 : 0, bytesWritten, 0,
          null);
    }
  }

}
