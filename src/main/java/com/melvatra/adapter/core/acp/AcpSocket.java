package com.melvatra.adapter.core.acp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/** Socket to the data server, with the flags a JCA owner of the socket reads. */
public class AcpSocket extends Socket
{
	private boolean m_jdbcServerLost = false;
	private boolean m_jdbcConnectionClosed = false;

	public AcpSocket(InetAddress addr, int port) throws IOException
	{
		super(addr, port);
	}

	public void setJdbcServerLost(boolean jdbcServerLost) { m_jdbcServerLost = jdbcServerLost; }
	public boolean isJdbcConnectionClosed() { return m_jdbcConnectionClosed; }
	public void setJdbcConnectionClosed(boolean jdbcConnectionClosed) { m_jdbcConnectionClosed = jdbcConnectionClosed; }
}
