package com.melvatra.comm;

import com.melvatra.Messages;
import com.melvatra.adapter.core.acp.AcpSocket;
import com.melvatra.jdbc.NvSQLWarning;
import com.melvatra.navapi.NavConstants;

import java.io.IOException;
import java.net.InetAddress;
import java.sql.SQLException;

/* The daemon session: logs in and hands out the location of a server for a workspace. */
public class Daemon extends XmsgComm {

	private AcpSocket m_socket;
	// a socket handed in belongs to the caller and is not closed here
	private boolean m_ownSocket;

	public Daemon(String location, AcpSocket s) throws SQLException {
		try {
			if (s == null) {
				int colon = location.indexOf(":");
				String host = (colon == -1) ? location : location.substring(0, colon);
				int port = Integer.parseInt((colon == -1) ? Messages.getString("BRAND_DEFAULT_PORT_NUMBER") : location.substring(colon + 1));
				s = new AcpSocket(InetAddress.getByName(host), port);
				m_ownSocket = true;
				Server.socketSetTimeout(s, 60);
			}
			m_socket = s;
			xMsgCommInit(s.getInputStream(), s.getOutputStream());
		} catch (IOException e) {
			throw new SQLException(e.getMessage(), "", commConstants.IRPC_ERR_CONNECTFAILED);
		}
		// XmsgComm asks its server for the session when a call fails; this one has none
		xMsgHookServer(new Server(location, 0));
	}

	public void Login(String user, String password, String encMethod, String encGroup, String encKey, int keyLen) throws SQLException {
		xMsgPrepareCall(NavConstants.IDMN_LOGIN);
		dynfSendDef.dynfPutString(user);
		dynfSendDef.dynfPutEncryptedLongString(password, null, null, 0);
		dynfSendDef.dynfPutString(encMethod);
		// the key group names the key; the key itself stays off the wire
		dynfSendDef.dynfPutString(encGroup);
		dynfSendDef.dynfPutInt4(keyLen);
		xMsgPerformCall(false, NavConstants.IDMN_LOGIN);
		checkStatus();
	}

	public String getReconnectServerLocation(String workspace, String s, boolean b) throws SQLException {
		xMsgPrepareCall(NavConstants.IDMN_GET_SERVER);
		dynfSendDef.dynfPutString(workspace);
		dynfSendDef.dynfPutString(s);
		dynfSendDef.dynfPutInt4(b ? 1 : 0);
		xMsgPerformCall(false, NavConstants.IDMN_GET_SERVER);
		checkStatus();
		return dynfReceiveDef.dynfGetLongString();
	}

	public void close() throws SQLException {
		try {
			if (m_ownSocket)
				m_socket.close();
		} catch (IOException e) {
			throw new SQLException(e.getMessage(), "", 0);
		}
	}

	// a refusal (negative code) becomes an SQLException with the daemon's code and text
	private void checkStatus() throws SQLException {
		ApiStatus st = dynfReceiveDef.dynfGetPacketStatus();
		int rc = (st == null) ? commConstants.RC_COMM_BAD_MESSAGE_FORMAT_ : st.retCode;
		if (rc < 0)
			throw NvSQLWarning.createSQLException("REMOTE_CALL_FAILED", new Object[]{Integer.valueOf(rc), (st == null) ? "" : st.errString}, rc);
	}
}
