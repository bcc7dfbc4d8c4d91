package br.com.ralratro.mobitsplaza.crypt;

import android.content.Context;
import android.util.Base64;

import br.com.ralratro.mobitsplaza.R;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Util para criptografar em RSA os parâmetros enviados à Mobilicidade. The text is split into
 * blocks that fit PKCS#1 v1.5 padding (245 bytes for a 2048-bit key); each block is encrypted on
 * its own and the encrypted blocks are joined and sent as one Base64 string.
 */
public class CipherRSA {

	private static final String ALGORITMO = "RSA";
	private static final String TRANSFORMACAO = "RSA/ECB/PKCS1Padding";
	/**
	 * Bytes taken by PKCS#1 v1.5 padding in every block.
	 */
	private static final int TAMANHO_PADDING = 11;
	private static final int TAMANHO_BLOCO_PADRAO = 245;

	/**
	 * Encrypts the UTF-8 bytes of data and returns standard Base64 without line breaks. Throws
	 * when the key cannot be used; callers report that as an encryption error.
	 */
	public static String encryptData(String data, PublicKey key) throws GeneralSecurityException {
		if (data == null) {
			throw new GeneralSecurityException("Sem dados para criptografar");
		}
		if (key == null) {
			throw new GeneralSecurityException("Chave publica ausente");
		}

		byte[] bytes = data.getBytes(Charset.forName("UTF-8"));
		int tamanhoBloco = getTamanhoBloco(key);

		Cipher cipher = Cipher.getInstance(TRANSFORMACAO);
		cipher.init(Cipher.ENCRYPT_MODE, key);

		ByteArrayOutputStream criptografado = new ByteArrayOutputStream();
		int inicio = 0;
		// An empty text still gives one encrypted block.
		do {
			int tamanho = Math.min(tamanhoBloco, bytes.length - inicio);
			byte[] bloco = cipher.doFinal(bytes, inicio, tamanho);
			criptografado.write(bloco, 0, bloco.length);
			inicio += tamanho;
		} while (inicio < bytes.length);

		return Base64.encodeToString(criptografado.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Reads the Mobilicidade public key, X.509 DER in Base64, from the mobilicidade_chave_publica
	 * string. Throws when the resource does not hold a valid RSA key.
	 */
	public static PublicKey getPublicKey(Context context) throws GeneralSecurityException {
		String chaveBase64 = context.getString(R.string.mobilicidade_chave_publica);

		byte[] der;
		try {
			der = Base64.decode(chaveBase64, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new GeneralSecurityException("Chave publica invalida", e);
		}

		KeyFactory keyFactory = KeyFactory.getInstance(ALGORITMO);
		return keyFactory.generatePublic(new X509EncodedKeySpec(der));
	}

	private static int getTamanhoBloco(PublicKey key) {
		if (key instanceof RSAPublicKey) {
			int bytesModulo = (((RSAPublicKey) key).getModulus().bitLength() + 7) / 8;
			return bytesModulo - TAMANHO_PADDING;
		}
		return TAMANHO_BLOCO_PADRAO;
	}
}
