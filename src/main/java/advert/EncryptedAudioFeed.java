/*
 * Reads an advert stream fully into memory, decrypts it with AES in CBC mode with PKCS5 padding,
 * and passes the plaintext as a new stream to parseDecryptedData, which has an empty body here.
 * The key and IV come from the shared static arrays, each with its first byte dropped.
 */
package advert;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Used to download and parse encrypted adverts
 * 
 */
public class EncryptedAudioFeed extends Feed {

	// the first byte is skipped, the remaining 32 bytes form the AES key
	public static byte[] keyBytes = new byte[33];

	// the first byte is skipped, the remaining 16 bytes form the IV
	public static byte[] ivBytes = new byte[] {51, 95, -119, 31, -67, 65, -123, 53, -89, 35, -93, 60, -33, -127, 22, -67, 43};

	public static final char[] HEX_DIGITS =
			"0123456789ABCDEF".toCharArray();

	/**
	 * Each byte becomes two uppercase hex digits, high nibble first, so byte -1 gives value 255
	 * and then "FF"; masking with 0xFF keeps the value from going negative before the shift.
	 */
	public String bytesToHex(byte[] bytes) {
		char[] result = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			int value = bytes[i] & 0xFF;
			result[i * 2] = HEX_DIGITS[value >>> 4];
			result[i * 2 + 1] = HEX_DIGITS[value & 0x0F];
		}
		return new String(result);
	}
	
	/**
	 * Parse the stream that holds the encrypted audio
	 */
	@Override
	public void parseData(InputStream stream) {

		try {
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream bOutStream = new ByteArrayOutputStream();
			int read = 0;
			while((read = stream.read(buffer)) != -1) bOutStream.write(buffer, 0, read);
			stream.close();
			bOutStream.flush();
			bOutStream.close();

			byte[] data = bOutStream.toByteArray();

			byte[] decyptedData = null;

			byte[] keyBytes = EncryptedAudioFeed.keyBytes;
			byte[] ivBytes = EncryptedAudioFeed.ivBytes;

			try {
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				SecretKeySpec key = new SecretKeySpec(Arrays.copyOfRange(keyBytes, 1, keyBytes.length), "AES");
				IvParameterSpec iv = new IvParameterSpec(Arrays.copyOfRange(ivBytes, 1, ivBytes.length));

				// Decryption needs the whole ciphertext at once, because doFinal removes the
				// padding only after the last block.
				cipher.init(Cipher.DECRYPT_MODE, key, iv);

				decyptedData = cipher.doFinal(data);
			} catch (Exception e) {
				e.printStackTrace();
			}

			parseDecryptedData(new ByteArrayInputStream(decyptedData));

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Closes the stream again, since an exception thrown while reading skips the close inside
		// the loop section.
		try {
			stream.close();
		} catch (IOException e) {}
	}

	public void parseDecryptedData(InputStream stream) {

	}
}
