/*
 * Opens a session on the data server, either by logging in through a daemon to get a server
 * location or directly on a given socket, and then runs calls on it. Each call has three steps.
 * begin first releases any streamed getRows and writes the call code and session handle. The
 * caller then writes the arguments. perform or performXA sends the call and checks the reply.
 * Every method that talks to the server holds the Server's monitor for the whole exchange, so
 * calls sharing that Server cannot interleave. The transaction flags record local transactions
 * (beginT, commit, rollback) and XA branch association (xaStart, xaEnd).
 */
package com.melvatra.navapi;

import com.melvatra.adapter.core.acp.AcpSocket;
import com.melvatra.comm.Daemon;
import com.melvatra.comm.DynFile;
import com.melvatra.comm.Server;
import com.melvatra.jdbc.NvConnectionBase;
import com.melvatra.jdbc.NvSQLWarning;
import com.melvatra.jdbc.NvTransactionXid;
import com.melvatra.jdbc.NvXADataSource;
import com.melvatra.jdbc.NvXid;
import com.melvatra.jdbc.TrHandle;
import com.melvatra.jdbc.Utils;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.Vector;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

/* A session on the data server: statements, local transactions and XA branches. */
public class SysTdp {

	/**
	 * The session's handle on the server, written after the call code by every session call;
	 * setRemoteSysHandle can replace it.
	 */
	private int m_remoteSysHandle;
	private Server m_server;
	private NvConnectionBase m_connection;
	private NvXADataSource m_xaDataSource;
	/**
	 * TrHandles that callers add and remove; this class only stores them.
	 */
	private Vector m_transactions = new Vector();
	/**
	 * Set by beginT and xaStart, cleared by commit, rollback and xaEnd, each only after the server
	 * accepts the call.
	 */
	private boolean m_underTrans = false;
	private boolean m_underDistTrans = false;
	/**
	 * True once a statement has executed inside the current transaction; beginT and endT reset it.
	 */
	private boolean m_executeUnderTrans = false;
	private boolean m_isXaOpen = false;

	public SysTdp(int remoteSysHandle, int persId, Server server) {
		m_remoteSysHandle = remoteSysHandle;
		m_server = server;
	}

	/**
	 * Opens a session: through the daemon at host ("host[:port]"), or on the given socket.
	 * encryptionKey is "METHOD:KEYNAME:{hexkey}".
	 */
	public static SysTdp getRemoteSysTdp(String host, String workspace, String connectString, String encryptionKey,
			String firewallProtocol, String user, String password, Object log, AcpSocket socket) throws SQLException {
		// With no key, the method, name and key stay null and keyLen stays 0 for the login.
		String encMethod = null, encKeyName = null, encKey = null;
		int keyLen = 0;
		if (encryptionKey != null) {
			// Example: "M:K:0A1B" gives c1 = 1 and c2 = 3, so the method is "M", the name "K" and
			// the key "0A1B". With no colon, c1 is -1 and the second search also finds none, so
			// the key is rejected, as it is with one colon or an empty key part.
			int c1 = encryptionKey.indexOf(":"), c2 = encryptionKey.indexOf(":", c1 + 1);
			if (c2 == -1 || c2 == encryptionKey.length() - 1)
				throw NvSQLWarning.createSQLException("ILLEGAL_KEY", null, null);
			encMethod = encryptionKey.substring(0, c1);
			encKeyName = encryptionKey.substring(c1 + 1, c2);
			encKey = encryptionKey.substring(c2 + 1);
			try {
				// The key length passed on is the byte count of the decoded hex key, not the
				// length of the hex text.
				keyLen = Utils.hexToByte(encKey).length;
			} catch (UnsupportedEncodingException e) {
				throw NvSQLWarning.createSQLException(e);
			}
		}
		Server server;
		// With a socket there is no daemon login, and no reconnect information is stored on the
		// Server.
		if (socket != null) {
			server = new Server(socket, host, 0);
		} else {
			Daemon daemon = new Daemon(host, null);
			String location;
			// The daemon only logs in and gives the server location; finally closes it even when
			// login fails.
			try {
				daemon.Login(user, password, encMethod, encKeyName, encKey, keyLen);
				location = daemon.getReconnectServerLocation(workspace, "", false);
			} finally {
				daemon.close();
			}
			server = new Server(location, 0);
			// Only the daemon path stores the host, workspace, credentials, key parts and connect
			// string on the Server.
			server.setReconnectInfo(host, workspace, user, password, encMethod, encKeyName, encKey, keyLen, connectString);
			// Any ":port" is dropped, so "gw:2551" gives the address "gw".
			if ("fixedNat".equalsIgnoreCase(firewallProtocol))
				server.setFixedNatAddress((host.indexOf(":") == -1) ? host : host.substring(0, host.indexOf(":")));
		}
		return server.getSysTdp(user, password, connectString, encMethod, encKeyName, encKey, keyLen, 0);
	}

	// Starts a call on this session: ends a streamed getRows, then the call code and the session handle.
	private DynFile begin(short call) throws SQLException {
		return begin(m_server, call, m_remoteSysHandle);
	}

	// Starts a call on server with the given handle (a session's or, from RecDef, a record's).
	static DynFile begin(Server server, short call, int handle) throws SQLException {
		// A new call can't be prepared while a streamed getRows still uses the DynFile, so it is
		// awaited first; that is why begin must come before any argument is written.
		if (server.isDynfileInUse()) { //(getRows in progress) cancel it
			server.waitForGetRowsToTerminate(false, NavConstants.NAV_GETROWS);
		}
		server.xMsgPrepareCall(call);
		DynFile d = server.getSendDynFile();
		d.dynfPutInt4(handle);
		return d;
	}

	private DynFile perform(short call) throws SQLException {
		return perform(m_server, call);
	}

	// Sends the call and checks an old-style reply.
	static DynFile perform(Server server, short call) throws SQLException {
		// Non-XA calls use the old-style reply check; performXA uses the XA status check, which
		// can throw XAException.
		server.xMsgPerformCall(false, call);
		server.checkCallRetOld();
		return server.getReceiveDynFile();
	}

	// Sends an XA call and checks its status reply.
	private DynFile performXA(short call) throws SQLException, XAException {
		m_server.xMsgPerformCall(false, call);
		m_server.checkXACallRet(false);
		return m_server.getReceiveDynFile();
	}

	/**
	 * Field order is format id, gtrid blob, bqual blob, rmid, flags; xaRecover reads xids back in
	 * that same first three-field order.
	 */
	private static void putXid(DynFile dynFile, NvTransactionXid x, int rmid, int flags) {
		dynFile.dynfPutInt4(x.m_formatId);
		dynFile.dynfPutBlob(x.m_gtrid);
		dynFile.dynfPutBlob(x.m_bqual);
		dynFile.dynfPutInt4(rmid);
		dynFile.dynfPutInt4(flags);
	}

	public QSpec createQSpec() throws SQLException {
		synchronized (m_server) {
			begin(NavConstants.NAV_CREATE_QSPEC);
			return new QSpec(perform(NavConstants.NAV_CREATE_QSPEC).dynfGetInt4(), this, m_server);
		}
	}

	// The text is wrapped for pass-through as QSpec.setQuery(text, passThru, procedure) wraps it.
	public QSpec compileSql(String sql, boolean passThru, boolean procedure, int execFlags) throws SQLException {
		synchronized (m_server) {
			// The reply carries the new QSpec's handle and then its SQL type, read in that order.
			DynFile d = begin(NavConstants.NAV_COMPILE_SQL);
			d.dynfPutLongString(QSpec.queryText(sql, passThru, procedure));
			d.dynfPutInt4(execFlags);
			d = perform(NavConstants.NAV_COMPILE_SQL);
			QSpec q = new QSpec(d.dynfGetInt4(), this, m_server);
			q.setSqlType(d.dynfGetInt4());
			return q;
		}
	}

	// Only null is passed as the second argument.
	public void bindTdpAndDestroy(String tdpName, Object unused) throws SQLException {
		synchronized (m_server) {
			begin(NavConstants.NAV_BIND).dynfPutString(tdpName);
			perform(NavConstants.NAV_BIND);
		}
	}

	public int beginT() throws SQLException {
		synchronized (m_server) {
			begin(NavConstants.NAV_BEGINT);
			// The flags change only after the server replies, so a new transaction starts with no
			// execute recorded.
			int h = perform(NavConstants.NAV_BEGINT).dynfGetInt4();
			m_underTrans = true;
			m_executeUnderTrans = false;
			return h;
		}
	}

	public void commit(int hSession) throws SQLException {
		endT(NavConstants.NAV_COMMIT, hSession);
	}

	public void rollback(int hSession) throws SQLException {
		endT(NavConstants.NAV_ROLLBACK, hSession);
	}

	/**
	 * If perform throws, the flags stay as they were and the session still counts as under a
	 * transaction.
	 */
	private void endT(short call, int hSession) throws SQLException {
		synchronized (m_server) {
			begin(call).dynfPutInt4(hSession);
			perform(call);
			m_underTrans = false;
			m_executeUnderTrans = false;
		}
	}

	// Disconnects the session (unless the link is already lost) and closes the socket. The XA data
	// source no longer sends this session's branches here.
	public void destroy() throws SQLException {
		// This runs before the disconnect and outside the server lock, so the branches are dropped
		// even when the disconnect fails.
		if (m_xaDataSource != null)
			m_xaDataSource.forgetSysTdp(this);
		synchronized (m_server) {
			try {
				// On a lost link no disconnect is sent; the finally still closes the Server.
				if (!m_server.getConnHasLost()) {
					begin(NavConstants.NAV_DISCONNECT);
					perform(NavConstants.NAV_DISCONNECT);
				}
			} finally {
				m_server.close();
			}
		}
	}

	public boolean isUnderTransaction() {
		return m_underTrans;
	}

	public boolean isUnderDistTransaction() {
		return m_underDistTrans;
	}

	public void setUnderTransaction(boolean underTrans) {
		m_underTrans = underTrans;
	}

	public void setUnderDistTransaction(boolean underDistTrans) {
		m_underDistTrans = underDistTrans;
	}

	// Called after each successful execute; it counts only inside a transaction.
	public void setExecuteUnderTrans() {
		// Outside a transaction this does nothing.
		if (m_underTrans)
			m_executeUnderTrans = true;
	}

	public void setExecuteUnderTrans(boolean executeUnderTrans) {
		m_executeUnderTrans = executeUnderTrans;
	}

	public boolean wasExecuteUnderTrans() {
		return m_executeUnderTrans;
	}

	public void setConnection(NvConnectionBase connection) {
		m_connection = connection;
	}

	public NvConnectionBase getConnection() {
		return m_connection;
	}

	public Server getServer() {
		return m_server;
	}

	public void setRemoteSysHandle(int h) {
		m_remoteSysHandle = h;
	}

	public Vector getSysTdpTransactions() {
		return m_transactions;
	}

	public void addSysTdpTransactions(TrHandle t) {
		m_transactions.addElement(t);
	}

	public void removeSysTdpTransactions(TrHandle t) {
		m_transactions.removeElement(t);
	}

	public void setXaDataSource(NvXADataSource ds) {
		m_xaDataSource = ds;
	}

	public NvXADataSource getXaDataSource() {
		return m_xaDataSource;
	}

	public boolean getIsXaOpen() {
		return m_isXaOpen;
	}

	public void setIsXaOpen(boolean value) {
		m_isXaOpen = value;
	}

	/**
	 * The reply is only checked for its status; m_isXaOpen is not set here.
	 */
	public void xaOpen(String info, int rmid, int flags) throws SQLException, XAException {
		synchronized (m_server) {
			DynFile d = begin(NavConstants.NAV_XA_OPEN);
			d.dynfPutString(info);
			d.dynfPutInt4(rmid);
			d.dynfPutInt4(flags);
			performXA(NavConstants.NAV_XA_OPEN);
		}
	}

	// While a branch is associated, the session counts as under a (distributed) transaction.
	public void xaStart(NvTransactionXid x, int rmid, int flags) throws SQLException, XAException {
		xaCall(NavConstants.NAV_XA_START, x, rmid, flags);
		// Set only after the server accepts the start, so a failed start leaves both flags
		// unchanged.
		m_underTrans = m_underDistTrans = true;
	}

	public void xaEnd(NvTransactionXid x, int rmid, int flags) throws SQLException, XAException {
		xaCall(NavConstants.NAV_XA_END, x, rmid, flags);
		// This also clears m_underTrans, even if a local transaction set it.
		m_underTrans = m_underDistTrans = false;
	}

	public int xaPrepare(NvTransactionXid x, int rmid, int flags) throws SQLException, XAException {
		// The int after the status is the server's prepare result, returned as it is.
		return xaCall(NavConstants.NAV_XA_PREPARE, x, rmid, flags).dynfGetInt4();
	}

	/**
	 * These methods take (flags, rmid) but pass (rmid, flags) to xaCall, so the wire order matches
	 * the other XA calls.
	 */
	public void xaCommit(NvTransactionXid x, int flags, int rmid) throws SQLException, XAException {
		xaCall(NavConstants.NAV_XA_COMMIT, x, rmid, flags);
	}

	public void xaRollback(NvTransactionXid x, int flags, int rmid) throws SQLException, XAException {
		xaCall(NavConstants.NAV_XA_ROLLBACK, x, rmid, flags);
	}

	public void xaForget(NvTransactionXid x, int rmid, int flags) throws SQLException, XAException {
		xaCall(NavConstants.NAV_XA_FORGET, x, rmid, flags);
	}

	private DynFile xaCall(short call, NvTransactionXid x, int rmid, int flags) throws SQLException, XAException {
		synchronized (m_server) {
			putXid(begin(call), x, rmid, flags);
			return performXA(call);
		}
	}

	// The xids come as format id, gtrid and bqual; NvXid keeps them as lengths and one body.
	public Xid[] xaRecover(int count, int rmid, int flags) throws SQLException, XAException {
		synchronized (m_server) {
			DynFile d = begin(NavConstants.NAV_XA_RECOVER);
			d.dynfPutInt4(count);
			d.dynfPutInt4(rmid);
			d.dynfPutInt4(flags);
			d = performXA(NavConstants.NAV_XA_RECOVER);
			// Example: a 3-byte gtrid and a 2-byte bqual give a 5-byte body, with the gtrid at 0
			// to 2 and the bqual at 3 to 4, which NvXid's getters copy back out.
			Xid[] xids = new Xid[d.dynfGetInt4()];
			for (int i = 0; i < xids.length; i++) {
				int formatId = d.dynfGetInt4();
				byte[] g = d.dynfGetBlob(), b = d.dynfGetBlob();
				byte[] body = new byte[g.length + b.length];
				System.arraycopy(g, 0, body, 0, g.length);
				System.arraycopy(b, 0, body, g.length, b.length);
				xids[i] = new NvXid(formatId, g.length, b.length, body);
			}
			return xids;
		}
	}
}
