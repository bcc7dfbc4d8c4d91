/*
 * Encrypts a string with AES, using the raw bytes of a key string as the key, and returns the
 * ciphertext as uppercase hex; encryptData does the cipher work and hands the bytes to bytesToHex.
 */
package br.com.ralratro.mobitsplaza.crypt;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Util para criptografar em AES.
 */
public class AESCrypt {

	final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();
	
	public static String encryptData(String key, String data) {
		  try {
				SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
				Cipher cipher = null;
			    cipher = Cipher.getInstance("AES");
			    cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
			    byte[] encrypted = cipher.doFinal(data.getBytes());
			    return bytesToHex(encrypted);
		 } catch (Exception e) {
			e.printStackTrace();  
		 }
		  return null;
	}
	
	private static String bytesToHex(byte[] bytes) {
	    char[] hexChars = new char[bytes.length * 2];
	    for ( int j = 0; j < bytes.length; j++ ) {
	        // Masking with 0xFF turns a signed byte such as -1 into 255, so it encodes as "FF"
	        // instead of indexing out of range.
	        int v = bytes[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}
		

}
