/*
 * A MinBin tag serializer registered for Object that writes no payload and reads every tag back as
 * null.
 */
package app.serial;

import org.nustaq.serialization.minbin.MBIn;
import org.nustaq.serialization.minbin.MBOut;
import org.nustaq.serialization.minbin.MinBin;

public class ObjectTagCodec extends MinBin.TagSerializer{

	@Override
	public Object readTag(MBIn reader) {
		return null;
	}

	@Override
	public void writeTag(Object tagValue, MBOut writer) {
		
	}

	@Override
	public Class getClassEncoded() {
		return Object.class;
	}

}
