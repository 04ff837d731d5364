package com.melvatra.jdbc;

import com.melvatra.navapi.SysTdp;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * A pooled connection that takes part in distributed transactions. Its XAResource works on the
 * physical connection; the handle given to the application is marked as an XA connection.
 */
public class NvXAConnection extends NvPooledConnection implements XAConnection {

	private NvXADataSource m_xaDataSource;
	// the branch this connection is associated with, from start to end
	private TrHandle m_currentTr = null;

	NvXAConnection(NvXADataSource dataSource, NvConnection physicalConnection) {
		m_xaDataSource = dataSource;
		m_physicalConnection = physicalConnection;
		m_connectProperties = dataSource.m_connectProperties;
		m_listeners = new Vector();
	}

	public synchronized Connection getConnection() throws SQLException {
		Connection handle = super.getConnection();
		((NvConnection) handle).setXAConnection(true);
		return handle;
	}

	public synchronized XAResource getXAResource() throws SQLException {
		try {
			return new NvXAResource(m_physicalConnection, this);
		} catch (XAException e) {
			throw NvSQLWarning.createSQLException("OBJ_CLOSED", new Object[]{"CONNECTION"}, "08003");
		}
	}

	NvXADataSource getXaDataSource() {
		return m_xaDataSource;
	}

	SysTdp getSysTdp() {
		return ((NvConnectionPoolUtils) m_physicalConnection).getSysTdp();
	}

	TrHandle getCurrentTr() {
		return m_currentTr;
	}

	void setCurrentTr(TrHandle trHandle) {
		m_currentTr = trHandle;
	}

	/**
	 * TMNOFLAGS makes a handle for a new xid; TMJOIN and TMRESUME take the existing one. The branch
	 * is then started on this connection's session and becomes its current transaction.
	 */
	void findTrHandle(Xid xid, int flags, NvXAResource res) throws XAException {
		TrHandle trHandle;
		if (flags == XAResource.TMNOFLAGS) {
			trHandle = m_xaDataSource.newXid(xid);
		} else if ((trHandle = m_xaDataSource.lookupXid(xid)) == null) {
			throw new XAException("start called with an unknown xid");
		}
		try {
			res.start_transaction(trHandle, getSysTdp(), flags, xid);
		} catch (XAException e) {
			// a branch that did not start leaves no xid behind
			if (flags == XAResource.TMNOFLAGS)
				m_xaDataSource.forgetXid(xid);
			throw e;
		}
		m_currentTr = trHandle;
	}
}
