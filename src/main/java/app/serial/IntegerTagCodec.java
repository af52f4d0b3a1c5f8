/*
 * A MinBin tag serializer that reads a tag as an int and writes any Number as its int value,
 * passing 3 as the type argument.
 */
package app.serial;

import org.nustaq.serialization.minbin.MBIn;
import org.nustaq.serialization.minbin.MBOut;
import org.nustaq.serialization.minbin.MinBin;

public class IntegerTagCodec extends MinBin.TagSerializer{

	@Override
	public Object readTag(MBIn reader) {
		return (int) reader.readInt();
	}

	@Override
	public void writeTag(Object tagValue, MBOut writer) {
		
		writer.writeInt((byte)3, ((Number)tagValue).intValue());
	}

	@Override
	public Class getClassEncoded() {

		return null;
	}

}
