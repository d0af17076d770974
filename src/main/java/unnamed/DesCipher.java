package unnamed;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Single-block DES (ECB, no padding).
 */
public final class DesCipher {

	public DesCipher() {
	}

	/**
	 * @param key at least 8 bytes, the first 8 are the DES key
	 * @param block8 one 8-byte block
	 * @param mode 1 encrypt, 0 decrypt
	 */
	public static byte[] process(byte[] key, byte[] block8, int mode) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
		cipher.init(mode == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
				new SecretKeySpec(key, 0, 8, "DES"));
		return cipher.doFinal(block8, 0, 8);
	}
}
