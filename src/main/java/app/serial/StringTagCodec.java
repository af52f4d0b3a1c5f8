/*
 * Encodes String tags for MinBin: strings under 64 characters whose characters are all below 127
 * go out as a byte array, and all others as a char array; reading accepts either array form.
 */
package app.serial;

import org.nustaq.serialization.minbin.MBIn;
import org.nustaq.serialization.minbin.MBOut;
import org.nustaq.serialization.minbin.MinBin;

public class StringTagCodec extends MinBin.TagSerializer{

	public StringTagCodec(){
		
	}

	@Override
	public Class getClassEncoded() {
		return String.class;
	}

	@Override
	public Object readTag(
			MBIn reader) {
		Object arrayval = reader.readArray();
		if ( arrayval instanceof byte[] )
		{
			byte[] b = (byte[]) arrayval;
			// The constructor with high byte 0 turns each byte into a char with a zero high byte,
			// which matches the below-127 rule used when writing.
			return new String(b, 0, 0, b.length);
		}
		if ( arrayval instanceof char[] )
		{
			char[] c = (char[]) arrayval;
			return new String(c, 0, c.length);
		}
		return null;
	}
	@Override
	public void writeTag(
			Object tagValue,
			MBOut writer){
		
		String s = (String) tagValue;
		boolean canStoreString;
		
		// "hello" (5 chars, all below 127) takes the byte path; a 70-character string, or one
		// containing 'é' (233), takes the char-array path.
		if (s.length() < 64)
			canStoreString  = true;
		else
			canStoreString  = false;

		if (canStoreString) {
			for ( int i=0; i<s.length(); i++ )
				if ( s.charAt(i) >= 127 )
				{
					canStoreString = false;
					break;
				}
		}

		if ( canStoreString )
		{
			byte[] b = s.getBytes();
			// Writes the 17 marker byte, then the packed length, then the raw bytes, in that
			// order.
			writer.writeRaw(new byte[] {17}, 0, 1); // Store as byte array for compact string rep
			writer.writeIntPacked(b.length);
			writer.writeRaw(b,0,b.length);
		}
		else
		{
			char[] c = s.toCharArray();
			writer.writeArray(c,0,c.length);
		}
	}

}
