package app.serial;

/**
 * Codec for plain Object tags: writes nothing and reads back null, so any value stored through it
 * is lost.
 */
public class ObjectTagCodec extends AppLog.TagSerializer{

	@Override
	public Object readTag(Reader reader) {
		return null;
	}

	@Override
	public void writeTag(Object tagValue, Writer writer) {
		
	}

	@Override
	public Class getClassEncoded() {
		return Object.class;
	}

}
