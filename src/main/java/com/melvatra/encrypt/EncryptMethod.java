package com.melvatra.encrypt;

import java.sql.SQLException;

/**
 * A stream cipher of the message channel, made by Encryptor.newEncryptMethod. Sending and
 * receiving each keep their own state, so two instances with the same key talk to each other.
 */
public interface EncryptMethod
{
	void setKey(byte[] key) throws SQLException;

	// both work in place
	void encrypt(byte[] buf, int off, int len);

	void decrypt(byte[] buf, int off, int len);
}
