/*
 * Runs the driver against one stub server that requires an encryption key and one that does not,
 * both accepting user u with password p. One test queries and updates under the key, then repeats
 * a query over a RecordingSocket that copies the blocks the client writes. It then checks that the
 * connect call is readable in those bytes while the SQL text is not. Other tests show that a key
 * the server lacks, or one whose bytes differ, makes the connect fail, and that malformed key
 * strings are refused with J021.
 */
package com.melvatra.jdbc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.melvatra.adapter.core.acp.AcpSocket;
import com.melvatra.stub.StubServer;

/** Connections with encryptionKey "METHOD:KEYNAME:{hexkey}". */
class EncryptionTest
{
	/**
	 * The same string configures the server and the client; the other tests vary only its name or
	 * its first key byte.
	 */
	private static final String KEY = "RC4:k1:{00112233445566778899AABBCCDDEEFF}";
	private static StubServer s_enc, s_plain;

	@BeforeAll
	static void start() throws Exception
	{
		s_enc = new StubServer("--port", "0", "--user", "u:p", "--encryption", KEY).start();
		s_plain = new StubServer("--port", "0", "--user", "u:p").start();
	}

	@AfterAll
	static void stop() throws Exception
	{
		s_enc.stop();
		s_plain.stop();
	}

	private static String url(StubServer s, String key)
	{
		return "jdbc:melvatra://127.0.0.1:" + s.getPort() + ";user=u;password=p;workspace=Navigator;encryptionKey=" + key;
	}

	/** A socket that keeps a copy of what the client writes. */
	static class RecordingSocket extends AcpSocket
	{
		/**
		 * Every stream that getOutputStream hands out writes into this one buffer, so bytes from
		 * all of them end up together.
		 */
		final ByteArrayOutputStream m_sent = new ByteArrayOutputStream();

		RecordingSocket(int port) throws IOException
		{
			super(InetAddress.getLoopbackAddress(), port);
		}

		@Override
		public OutputStream getOutputStream() throws IOException
		{
			// Only the array write is overridden: the single-byte write of FilterOutputStream goes
			// straight to out and is not recorded. The override also replaces FilterOutputStream's
			// default, which forwards one byte at a time.
			return new FilterOutputStream(super.getOutputStream())
			{
				@Override
				public void write(byte[] b, int off, int len) throws IOException
				{
					m_sent.write(b, off, len);
					out.write(b, off, len);
				}
			};
		}
	}

	@Test
	void queriesAndUpdatesEncrypted() throws Exception
	{
		try (Connection c = DriverManager.getConnection(url(s_enc, KEY)); Statement st = c.createStatement())
		{
			st.execute("CREATE TABLE ENC_T(ID INT, NAME VARCHAR(20))");
			assertEquals(1, st.executeUpdate("INSERT INTO ENC_T VALUES(1, 'secret')"));
			ResultSet rs = st.executeQuery("SELECT NAME FROM ENC_T WHERE ID = 1");
			assertTrue(rs.next());
			assertEquals("secret", rs.getString(1));
		}
		RecordingSocket s = new RecordingSocket(s_enc.getPort());
		// The same query goes over the recording socket through the NvConnection constructor that
		// takes a socket, so the client's bytes can be inspected afterwards.
		try (Connection c = new NvConnection(s, url(s_enc, KEY)); Statement st = c.createStatement())
		{
			ResultSet rs = st.executeQuery("SELECT NAME FROM ENC_T WHERE ID = 1");
			assertTrue(rs.next());
			assertEquals("secret", rs.getString(1));
		}
		s.close();
		// ISO-8859-1 maps each byte to one char, so contains can search the raw bytes without
		// decoding errors.
		String sent = new String(s.m_sent.toByteArray(), StandardCharsets.ISO_8859_1);
		assertTrue(sent.contains("127.0.0.1:" + s_enc.getPort()), "the connect call goes plain");
		assertFalse(sent.contains("ENC_T"), "the SQL text is encrypted");
	}

	@Test
	void refusedWithoutMatchingKey() throws Exception
	{
		// the daemon refuses a key it does not have; a wrong key under the right name garbles the replies
		for (String u : new String[] { url(s_plain, KEY), url(s_enc, "RC4:k2:{00112233445566778899AABBCCDDEEFF}") })
			assertEquals(-1651, assertThrows(SQLException.class, () -> DriverManager.getConnection(u)).getErrorCode());
		// The right name k1 with a different first byte; only that some SQLException arises is
		// checked here, not its code.
		assertThrows(SQLException.class, () -> DriverManager.getConnection(url(s_enc, "RC4:k1:{FF112233445566778899AABBCCDDEEFF}")));
	}

	@Test
	void malformedKeyRefused()
	{
		// Each string breaks the METHOD:KEYNAME:{hexkey} form in its own way: a wrong separator,
		// no key part, an empty key, and non-hex digits in braces. The string itself is the
		// failure message.
		for (String k : new String[] { "RC4-k1", "RC4:k1", "RC4:k1:", "RC4:k1:{00GG}" })
			assertTrue(assertThrows(SQLException.class, () -> DriverManager.getConnection(url(s_enc, k))).getMessage().startsWith("[J021]"), k);
	}
}
