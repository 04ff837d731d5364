package com.melvatra.jdbc;

import com.melvatra.navapi.SysTdp;

import java.sql.SQLException;
import java.util.Hashtable;

import javax.sql.XAConnection;
import javax.sql.XADataSource;
import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

/**
 * A data source for distributed transactions. It keeps the map from xid to TrHandle that every
 * NvXAConnection it creates shares, so a branch can be ended, prepared and committed through any
 * of them.
 */
public class NvXADataSource extends NvDataSource implements XADataSource
{
	private transient Hashtable m_xidMap = new Hashtable();

	/**
	 * The physical connection is opened as getConnection() opens one, except that its session is
	 * made by createRemoteSysTdp (NvConnection.open(NvXADataSource, String)).
	 */
	public synchronized XAConnection getXAConnection() throws SQLException
	{
		NvConnection connection = new NvConnection(this) {
			synchronized void open(String connectString) throws SQLException {
				open(NvXADataSource.this, connectString);
			}
		};
		m_connectProperties.getConnection(null, this, connection, m_serverName, m_portNumber);
		return new NvXAConnection(this, connection);
	}

	/**
	 * As getConnection(user, password), the user and password are stored on the data source.
	 */
	public synchronized XAConnection getXAConnection(String user, String password) throws SQLException
	{
		setUser(user);
		setPassword(password);
		return getXAConnection();
	}

	SysTdp createRemoteSysTdp(String ip, String workspace, String connectString, String encKey, String firewallProtocol,
			String user, String password, String defaultTdp, Object log) throws SQLException
	{
		SysTdp sysTdp = SysTdp.getRemoteSysTdp(ip, workspace, connectString, encKey, firewallProtocol, user, password, log, null);
		sysTdp.setXaDataSource(this);
		// as NvConnectionBase.open, a default tdp other than SYS is bound
		if (defaultTdp != null && !defaultTdp.equalsIgnoreCase("SYS"))
			sysTdp.bindTdpAndDestroy(defaultTdp, null);
		return sysTdp;
	}

	// Xids from the transaction manager need not implement equals, so the map key is their content.
	private static String xidKey(Xid xid)
	{
		return xid.getFormatId() + ":" + Utils.getHexadecimal(xid.getGlobalTransactionId()) + ":" + Utils.getHexadecimal(xid.getBranchQualifier());
	}

	TrHandle lookupXid(Xid xid)
	{
		return (TrHandle) m_xidMap.get(xidKey(xid));
	}

	void forgetXid(Xid xid)
	{
		m_xidMap.remove(xidKey(xid));
	}

	// The branches of a closed session are dropped, so a later call for their xids goes to the
	// calling connection's own session.
	public void forgetSysTdp(SysTdp sysTdp)
	{
		m_xidMap.values().removeIf(trHandle -> ((TrHandle) trHandle).trSysTdp == sysTdp);
	}

	void resetXidMap()
	{
		m_xidMap.clear();
	}

	// A new handle for an xid not yet known.
	TrHandle newXid(Xid xid) throws XAException
	{
		TrHandle trHandle = new TrHandle();
		if (m_xidMap.putIfAbsent(xidKey(xid), trHandle) != null)
			throw new XAException("start called with an xid already in use");
		return trHandle;
	}
}
