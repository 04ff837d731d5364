/*
 * Stand-in for the data server and its daemon (the real ones can't be had), written from the
 * driver's callers. One program on one loopback port speaking the driver's message format; the
 * first message on a socket decides: 1 (connect) starts a server session (StubSession), anything
 * else a daemon session (login 2067, get server 2051). The SQL work is done on an in-memory H2
 * database shared by the sessions of one StubServer.
 */
package com.melvatra.stub;

import com.melvatra.comm.DynFile;
import com.melvatra.comm.XmsgComm;
import com.melvatra.comm.XmsgEnc;
import com.melvatra.comm.commConstants;
import com.melvatra.jdbc.Utils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.XAConnection;
import javax.transaction.xa.Xid;

import org.h2.jdbcx.JdbcDataSource;

public class StubServer
{
	private static final AtomicInteger DB_COUNT = new AtomicInteger();

	private final Map<String, String> m_users = new HashMap<>();
	private final List<String> m_workspaces = new ArrayList<>();
	String m_encMethod;
	private String m_encKeyName, m_encHexKey;
	byte[] m_encKey;
	private String m_advertiseHost = "127.0.0.1";
	private int m_port;
	private ServerSocket m_listener;
	private Thread m_acceptThread;
	private final Set<Socket> m_sockets = ConcurrentHashMap.newKeySet();
	private final Set<Socket> m_sessions = ConcurrentHashMap.newKeySet();
	private final AtomicInteger m_sessionCount = new AtomicInteger();
	final JdbcDataSource m_dataSource = new JdbcDataSource();
	private Connection m_admin;
	final Map<Xid, XAConnection> m_prepared = new ConcurrentHashMap<>(); // prepared branches, by the H2 connection that holds each
	final Set<XAConnection> m_orphans = ConcurrentHashMap.newKeySet(); // of those, the ones whose session has gone

	/** Options as for main: --port N, --user NAME:PASSWORD, --workspace NAME, --encryption METHOD:KEYNAME:{hexkey}, --advertise-host HOST. */
	public StubServer(String... args)
	{
		for (int i = 0; i + 1 < args.length; i += 2)
		{
			String v = args[i + 1];
			switch (args[i])
			{
				case "--port": m_port = Integer.parseInt(v); break;
				case "--user": m_users.put(v.substring(0, v.indexOf(':')), v.substring(v.indexOf(':') + 1)); break;
				case "--workspace": m_workspaces.add(v); break;
				case "--encryption":
					String[] p = v.split(":", 3);
					m_encMethod = p[0];
					m_encKeyName = p[1];
					m_encHexKey = p[2];
					break;
				case "--advertise-host": m_advertiseHost = v; break;
				default: throw new IllegalArgumentException("unknown option " + args[i]);
			}
		}
	}

	public static void main(String[] args) throws Exception
	{
		StubServer s = new StubServer(args).start();
		System.out.println("listening on " + s.getPort());
		s.m_acceptThread.join();
	}

	public StubServer start() throws Exception
	{
		if (m_encHexKey != null)
			m_encKey = Utils.hexToByte(m_encHexKey);
		m_dataSource.setURL("jdbc:h2:mem:stub" + DB_COUNT.incrementAndGet() + ";DB_CLOSE_DELAY=-1");
		m_dataSource.setUser("sa");
		m_admin = m_dataSource.getConnection();
		Procedures.register(m_admin);
		m_listener = new ServerSocket(m_port, 50, InetAddress.getLoopbackAddress());
		m_port = m_listener.getLocalPort();
		m_acceptThread = new Thread(this::acceptLoop, "stub-" + m_port);
		m_acceptThread.setDaemon(true);
		m_acceptThread.start();
		return this;
	}

	public int getPort()
	{
		return m_port;
	}

	public void stop() throws Exception
	{
		m_listener.close();
		for (Socket s : m_sockets)
			s.close();
		m_admin.createStatement().execute("SHUTDOWN");
		m_admin.close();
	}

	/** The number of server sessions (not the daemon's) accepted so far. */
	public int getSessionCount()
	{
		return m_sessionCount.get();
	}

	/** Closes the sockets of the current server sessions (not the daemon's), as a lost link would. */
	public void dropClients() throws IOException
	{
		for (Socket s : m_sessions)
		{
			s.setSoLinger(true, 0);
			s.close();
		}
	}

	private void acceptLoop()
	{
		while (!m_listener.isClosed())
		{
			try
			{
				Socket s = m_listener.accept();
				s.setTcpNoDelay(true);
				m_sockets.add(s);
				Thread t = new Thread(() -> serve(s), "stub-session");
				t.setDaemon(true);
				t.start();
			}
			catch (IOException e)
			{
				// the listener was closed
			}
		}
	}

	private void serve(Socket s)
	{
		try (s)
		{
			Link link = new Link(s);
			DynFile d = link.read();
			if (link.m_code == 1)
			{
				m_sessions.add(s);
				m_sessionCount.incrementAndGet();
				new StubSession(this, link).serve(d);
			}
			else
				daemon(link, d);
		}
		catch (Exception e)
		{
			// the client went away, or sent what this stand-in can't read (a wrong key)
		}
		finally
		{
			m_sockets.remove(s);
			m_sessions.remove(s);
		}
	}

	private void daemon(Link link, DynFile request) throws Exception
	{
		for (;; request = link.read())
		{
			int code = link.m_code;
			DynFile r = link.begin(code);
			if (code == 2067)
			{
				String user = request.dynfGetString(), pwd = link.decrypt(request);
				String method = request.dynfGetString(), keyName = request.dynfGetString();
				if (!checkUser(user, pwd))
					status(r, -1651, "Invalid user name or password");
				else if (m_encMethod == null ? method != null && !method.isEmpty()
						: !m_encMethod.equalsIgnoreCase(method) || !m_encKeyName.equalsIgnoreCase(keyName) || request.dynfGetInt4() != m_encKey.length)
					status(r, -1651, "The encryption method or key does not match the daemon's");
				else
					status(r, 0, "");
			}
			else if (code == 2051)
			{
				String ws = request.dynfGetString();
				if (!m_workspaces.isEmpty() && m_workspaces.stream().noneMatch(w -> w.equalsIgnoreCase(ws)))
					status(r, -504, "Workspace " + ws + " is not defined");
				else
				{
					status(r, 0, "");
					r.dynfPutLongString(m_advertiseHost + ":" + m_port + ":" + ws);
				}
			}
			else
				status(r, -21, "Daemon call " + code + " is not supported");
			link.send(r);
		}
	}

	boolean checkUser(String user, String password)
	{
		return m_users.isEmpty() || (m_users.containsKey(user) && Objects.equals(m_users.get(user), password));
	}

	/** Status packet: -5, then the old-style int4 code and long string. */
	static void status(DynFile r, int code, String text)
	{
		r.dynfPutPacket((short) commConstants.STATUS_PACKET_);
		codeAndText(r, code, text);
	}

	/** int4 code, long string (cut to keep within a long string). */
	static void codeAndText(DynFile r, int code, String text)
	{
		r.dynfPutInt4(code);
		r.dynfPutLongString(text.length() > 4000 ? text.substring(0, 4000) : text);
	}

	/** One socket: reads requests and writes replies, encrypted once a session has switched. */
	static final class Link
	{
		private final InputStream m_in;
		private final OutputStream m_out;
		private XmsgEnc m_enc;
		int m_code;
		private int m_key, m_seq = 1, m_objOffset;
		private boolean m_first = true;

		Link(Socket s) throws IOException
		{
			m_in = s.getInputStream();
			m_out = s.getOutputStream();
		}

		void encrypt(String method, byte[] key) throws Exception
		{
			m_enc = new XmsgEnc(method, m_in, m_out);
			m_enc.setKey(key);
		}

		/** The next request; its code is in m_code, the proc short is already read. */
		DynFile read() throws Exception
		{
			ByteBuffer h = ByteBuffer.wrap(readFully(XmsgComm.XMSG_HEADER_SIZE)).order(ByteOrder.LITTLE_ENDIAN);
			if (h.getInt() != XmsgComm.NV_ISG_CS_MAGIC)
				throw new IOException("not a message");
			int seq = h.getInt(), len = h.getInt();
			m_code = h.getShort() & 0xFFFF;
			if (m_first) // the client hides passwords with its first sequence number
				m_key = seq;
			m_first = false;
			DynFile d = new DynFile();
			d.dynfSetRead(readFully(len), 0, len, 0);
			d.dynfGetPacket();
			return d;
		}

		private byte[] readFully(int n) throws IOException
		{
			byte[] b = new byte[n];
			for (int off = 0; off < n;)
			{
				int k = (m_enc != null) ? m_enc.readEnc(b, off, n - off) : m_in.read(b, off, n - off);
				if (k < 0)
					throw new EOFException();
				off += k;
			}
			return b;
		}

		/** A reply to code; the sequence number is set when it is sent. */
		DynFile begin(int code)
		{
			DynFile w = new DynFile();
			w.dynfPutInt4(XmsgComm.NV_ISG_CS_MAGIC);
			w.dynfPutInt4(0);
			m_objOffset = w.dynfPutObjectBegin((short) code);
			w.dynfPutPacket((short) (code & 0x3FF));
			return w;
		}

		void send(DynFile w) throws Exception
		{
			w.dynfPutObjectEnd(m_objOffset);
			ByteBuffer.wrap(w.writeBuffer, 4, 4).order(ByteOrder.LITTLE_ENDIAN).putInt(m_seq++);
			if (m_enc != null)
				m_enc.writeEnc(w.writeBuffer, 0, w.curWriteOffset);
			else
				m_out.write(w.writeBuffer, 0, w.curWriteOffset);
			m_out.flush();
		}

		/** Undoes dynfPutEncryptedLongString: byte i was XOR-ed with (key + i). */
		String decrypt(DynFile request)
		{
			int n = request.dynfGetShort() & 0xFFFF;
			if (n == 0xFFFF)
				return null;
			byte[] b = request.dynfGetBytes(n);
			for (int i = 0; i < b.length; i++)
				b[i] ^= (byte) (m_key + i);
			return new String(b, StandardCharsets.UTF_8);
		}
	}
}
