/*
 * Encrypts and decrypts buffers in place with the platform's ARCFOUR cipher. setKey builds two
 * ciphers from one key so each direction keeps its own keystream position, and calling it again
 * restarts both. Provider errors become SQLException in setKey and IllegalStateException during
 * update.
 */
package com.melvatra.encrypt;

import java.security.GeneralSecurityException;
import java.sql.SQLException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** RC4 through the JDK's ARCFOUR cipher; one cipher state per direction. */
public class RC4 implements EncryptMethod
{
	private Cipher m_enc;
	private Cipher m_dec;

	public void setKey(byte[] key) throws SQLException
	{
		try
		{
			SecretKeySpec k = new SecretKeySpec(key, "ARCFOUR");
			m_enc = Cipher.getInstance("ARCFOUR");
			m_enc.init(Cipher.ENCRYPT_MODE, k);
			m_dec = Cipher.getInstance("ARCFOUR");
			m_dec.init(Cipher.DECRYPT_MODE, k);
		}
		catch (GeneralSecurityException e)
		{
			throw new SQLException(e.getMessage());
		}
	}

	public void encrypt(byte[] buf, int off, int len)
	{
		update(m_enc, buf, off, len);
	}

	public void decrypt(byte[] buf, int off, int len)
	{
		update(m_dec, buf, off, len);
	}

	private static void update(Cipher cipher, byte[] buf, int off, int len)
	{
		try
		{
			// Output goes to the same array and offset; a stream cipher returns exactly len bytes,
			// so the buffer keeps its size.
			cipher.update(buf, off, len, buf, off);
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
