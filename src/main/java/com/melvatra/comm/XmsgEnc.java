/*
 * Wraps a message channel's streams so that bytes read are decrypted in place after they arrive
 * and bytes written are encrypted before they leave. The cipher comes from Encryptor by instance
 * name. setKey hands it its key, and with RC4 no read or write works before that call.
 */
package com.melvatra.comm;

import com.melvatra.encrypt.EncryptMethod;
import com.melvatra.encrypt.Encryptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Arrays;

/** Encrypted reads and writes of a message channel, through the named EncryptMethod. */
public class XmsgEnc
{
	private EncryptMethod m_method;
	private InputStream m_in;
	private OutputStream m_out;

	public XmsgEnc(String encInstanceName, InputStream in, OutputStream out) throws SQLException
	{
		m_method = Encryptor.newEncryptMethod(encInstanceName, null, null);
		m_in = in;
		m_out = out;
	}

	public void setKey(byte[] key) throws SQLException
	{
		m_method.setKey(key);
	}

	public int readEnc(byte[] buf, int off, int len) throws IOException
	{
		int n = m_in.read(buf, off, len);
		// Only the n bytes actually read are decrypted, and end of stream (-1) decrypts nothing,
		// so the cipher stays in step with the bytes received.
		if (n > 0)
			m_method.decrypt(buf, off, n);
		return n;
	}

	// the caller's buffer is left as it was
	public void writeEnc(byte[] buf, int off, int len) throws IOException
	{
		byte[] b = Arrays.copyOfRange(buf, off, off + len);
		m_method.encrypt(b, 0, len);
		m_out.write(b);
	}
}
