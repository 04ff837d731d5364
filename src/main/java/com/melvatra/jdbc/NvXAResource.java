package com.melvatra.jdbc;

import com.melvatra.navapi.SysTdp;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

public class NvXAResource implements javax.transaction.xa.XAResource {
	
	// resource manager id
	public static final int JDBC_RMID = 2;
	//startRecoveryScan flags
	public static final int XA_TMENDRSCAN = 0x00800000;
	
	/**
	 * These values equal the javax.transaction.xa.XAResource TM* constants, so caller flags
	 * compare directly with them.
	 */
	public static final int XA_TMFAIL = 0x20000000;
	public static final int XA_TMJOIN = 0x00200000;
	public static final int XA_TMNOFLAGS = 0x00000000;
	public static final int XA_TMONEPHASE = 0x40000000;
	public static final int XA_TMRESUME = 0x08000000;
	public static final int XA_TMSTARTRSCAN = 0x01000000;
	public static final int XA_TMSUCCESS = 0x04000000;
	public static final int XA_TMSUSPEND = 0x02000000;
	
	private Connection m_physicalConnection;	

	// Nonstatic fields
	private NvXAConnection m_xaConnection;
	
	private static final int JDBC_MAXCOUNT = 20;
	
	/**
	 * Fields are set before the check. A null physical connection fails with OBJ_CLOSED.
	 */
	public NvXAResource(Connection physicalConnection, NvXAConnection xaConnection) throws javax.transaction.xa.XAException {
		m_xaConnection = xaConnection;
		m_physicalConnection = physicalConnection;
		verifyOpenStatus();
	}
	/**
	 * commit
	 * @param xid
	 * @param onePhase
	 * @exception javax.transaction.xa.XAException
	*/
	public synchronized void commit(Xid xid, boolean onePhase)
								throws javax.transaction.xa.XAException {
		TrHandle trHandle = m_xaConnection.getXaDataSource().lookupXid(xid);
		Object lockObject;
		
		// The branch is ended first, so the SysTdp sees xaEnd before xaCommit. This also clears
		// the connection's current transaction.
		if ((m_xaConnection.getCurrentTr() != null) && (trHandle == m_xaConnection.getCurrentTr())) {
			//this transaction is still the current transaction
			end(xid, XA_TMSUCCESS);
		}
		SysTdp sysTdp;
		// An xid unknown to the data source, e.g. one found by recover, has no handle. It is sent
		// to the connection's own SysTdp and no state is tracked.
		if (trHandle == null) {
			lockObject = sysTdp = m_xaConnection.getSysTdp();
		}
		else {
			lockObject = sysTdp = trHandle.trSysTdp;
		}
		verifyXaOpen(sysTdp);

		synchronized(lockObject) {
			if (trHandle != null) {
				//committing
				trHandle.setState(5);
			}
			try {
				NvTransactionXid xidObj = new NvTransactionXid(xid.getFormatId(), xid.getGlobalTransactionId(), xid.getBranchQualifier()); 
				sysTdp.xaCommit(xidObj, onePhase ? XA_TMONEPHASE : XA_TMNOFLAGS, JDBC_RMID);

				if (	(trHandle == m_xaConnection.getCurrentTr()) &&
					(m_xaConnection.getConnectHandle() != null) ) {
					//this is the current transaction.The connection is now a zombi
					((NvConnection)m_xaConnection.getConnectHandle()).setZombiState();
				}
			}
			catch(java.sql.SQLException e)
			{			
				// The SQL error code becomes the XA error code unchanged.
				throw (new javax.transaction.xa.XAException(e.getErrorCode()));
			}
			finally {
				// This runs in finally, so the xid mapping is dropped even when xaCommit fails. A
				// later call with that xid then takes the null-handle path.
				if (trHandle != null) {
					m_xaConnection.getXaDataSource().forgetXid(xid);
				}
			}
			// Reached only on success. The handle goes back to idle (0) and is detached, so it can
			// be started again.
			if (trHandle != null) {
				//idle
				trHandle.setState(0);
				trHandle.trSysTdp = null;
				sysTdp.removeSysTdpTransactions(trHandle);
			}
		}
	}

	/**
	 * end
	 * @param xid
	 * @param flags
	 * @exception javax.transaction.xa.XAException
	*/
	public synchronized void end(Xid xid, int flags) throws javax.transaction.xa.XAException {
		TrHandle trHandle;

		trHandle = m_xaConnection.getXaDataSource().lookupXid(xid);
		if (m_xaConnection.getCurrentTr() == null) {
			//no current transaction
			throw (new javax.transaction.xa.XAException("end called with no transaction associated"));
		}
		
		if (trHandle != m_xaConnection.getCurrentTr()) {
			//called with wrong xid
			throw (new javax.transaction.xa.XAException("end called with wrong xid"));
		}
		// trHandle is non-null here, because it equals the non-null current transaction.
		SysTdp sysTdp = trHandle.trSysTdp;
		
		verifyXaOpen(sysTdp);

		try	{
			NvTransactionXid xidObj = new NvTransactionXid(xid.getFormatId(), xid.getGlobalTransactionId(), xid.getBranchQualifier()); 
			// Flags other than exactly TMFAIL or TMSUSPEND, including TMSUCCESS and unknown
			// values, are sent as TMSUCCESS.
			int sysFlags = XA_TMSUCCESS;
			if (flags == XA_TMFAIL) {
				sysFlags = XA_TMFAIL;
			} 
			else {
				if (flags == XA_TMSUSPEND) {
					sysFlags = XA_TMSUSPEND;
				}
			}
			
			sysTdp.xaEnd(xidObj, JDBC_RMID, sysFlags);

			if ((trHandle == m_xaConnection.getCurrentTr())		&&
				(m_xaConnection.getConnectHandle() != null) ) {
			//this is the current transaction.The connection is now a zombi
			((NvConnection)m_xaConnection.getConnectHandle()).setZombiState();
			}
		}
		catch(java.sql.SQLException e)	{		
			throw (new javax.transaction.xa.XAException(e.getErrorCode()));
		}
		// Cleared only when xaEnd succeeded. On failure the connection stays associated.
		m_xaConnection.setCurrentTr(null);
	}


	/**
	 * forget
	 * @param xid
	 * @exception javax.transaction.xa.XAException
	*/
	public synchronized void forget(Xid xid) throws javax.transaction.xa.XAException {
		TrHandle trHandle = m_xaConnection.getXaDataSource().lookupXid(xid);

		Object lockObject;
		SysTdp sysTdp;
		if (trHandle == null) {
			lockObject = sysTdp = m_xaConnection.getSysTdp();
		}
		else {
			lockObject = sysTdp = trHandle.trSysTdp;
		}
		verifyXaOpen(sysTdp);

		try {
			NvTransactionXid xidObj = new NvTransactionXid(xid.getFormatId(), xid.getGlobalTransactionId(), xid.getBranchQualifier()); 
			// The mapping is dropped only after xaForget succeeds. On failure it stays.
			sysTdp.xaForget(xidObj, JDBC_RMID, XA_TMNOFLAGS);

		}
		catch(java.sql.SQLException e) {
			throw (new javax.transaction.xa.XAException(e.getErrorCode()));
		}

		if (trHandle != null) {
			m_xaConnection.getXaDataSource().forgetXid(xid);
		}
	}

	/**
	 * getTransactionTimeout
	 * @exception javax.transaction.xa.XAException
	 * @return int - the current transaction timeout value for this XAResource
	*/
	public synchronized int getTransactionTimeout() throws javax.transaction.xa.XAException {
		return 0;
	}

	/**
	 * isSameRM
	 * @param xaResourceObj
	 * @exception javax.transaction.xa.XAException
	 * @return boolean
	*/
	public synchronized boolean isSameRM(javax.transaction.xa.XAResource xaResourceObj)
								throws javax.transaction.xa.XAException {	
		// True only for this very instance, so branches on two resource objects are always treated
		// as separate resource managers.
		if (xaResourceObj instanceof NvXAResource) {
			if (xaResourceObj == this){
				return true;
			}
		}
	
		return false;
	}

	/**
	 * prepare
	 * @param xid
	 * @exception javax.transaction.xa.XAException
	 * @return int
	*/
	public synchronized int prepare(Xid xid) throws javax.transaction.xa.XAException	{		
		TrHandle trHandle = m_xaConnection.getXaDataSource().lookupXid(xid);

		// Unlike commit and rollback, prepare needs an xid known to the data source.
		if (trHandle == null) {
			//no transaction handle for this xid
			throw (new javax.transaction.xa.XAException("Prepare called with a null transaction handle"));
		}

		if ((m_xaConnection.getCurrentTr() != null) && (trHandle == m_xaConnection.getCurrentTr())) {
			//this transaction is still the current transaction
			end(xid, XA_TMSUCCESS);
		}

		SysTdp sysTdp = trHandle.trSysTdp;
		verifyXaOpen(sysTdp);
		int result=0;

		// If xaPrepare throws, the handle goes back to state 2, so the branch can still be rolled back.
		synchronized(sysTdp)	{
			//only a started transaction can be prepared
			if (trHandle.getState() != 2 ) {
				//called with wrong tr state 
				throw (new javax.transaction.xa.XAException("Prepare called with wrong transaction handle state"));
			}
			//preparing
			trHandle.setState(3);

			try {
				NvTransactionXid xidObj = new NvTransactionXid(xid.getFormatId(), xid.getGlobalTransactionId(), xid.getBranchQualifier()); 
				result = sysTdp.xaPrepare(xidObj, JDBC_RMID, XA_TMNOFLAGS);

				if 	(	(trHandle == m_xaConnection.getCurrentTr()) &&
					(m_xaConnection.getConnectHandle() != null) )		{
					//this is the current transaction.The connection is now a zombi
					((NvConnection)m_xaConnection.getConnectHandle()).setZombiState();
				}
			}
			catch(java.sql.SQLException e) {
				trHandle.setState(2);
				throw (new javax.transaction.xa.XAException(e.getErrorCode()));
			}
			catch(javax.transaction.xa.XAException e) {
				trHandle.setState(2);
				throw e;
			}
			//prepared
			trHandle.setState(4);
		}
		// The SysTdp's vote is returned unchanged to the transaction manager.
		return result;	
	}

	/**
	 * recover
	 * @param flag
	 * @exception javax.transaction.xa.XAException
	*/
	public synchronized javax.transaction.xa.Xid[] recover(int flag) throws javax.transaction.xa.XAException {
		Xid[] xids = null;
		try	{
			SysTdp sysTdp = m_xaConnection.getSysTdp();
			verifyXaOpen(sysTdp);

			int sysFlag = 0;
			// TMSTARTRSCAN and TMENDRSCAN are passed on, alone or both together (0x01800000).
			if ((flag & XA_TMSTARTRSCAN) != 0)
				sysFlag |= XA_TMSTARTRSCAN;
			if ((flag & XA_TMENDRSCAN) != 0)
				sysFlag |= XA_TMENDRSCAN;
			
			// JDBC_MAXCOUNT (20) is passed as the count limit for this call.
			xids = sysTdp.xaRecover(JDBC_MAXCOUNT, JDBC_RMID, sysFlag);
		}
		catch (java.sql.SQLException e)	{
			throw (new javax.transaction.xa.XAException(e.getErrorCode()));
		}
		return xids;
	}

	/**
	 * rollback
	 * @param xid
	 * @exception javax.transaction.xa.XAException
	*/
	public synchronized void rollback(Xid xid) throws javax.transaction.xa.XAException {
		TrHandle trHandle = m_xaConnection.getXaDataSource().lookupXid(xid);

		if ((m_xaConnection.getCurrentTr() != null) && (trHandle == m_xaConnection.getCurrentTr())) {
			//this transaction is still the current transaction
			end(xid, XA_TMSUCCESS);
		}
		SysTdp sysTdp;
		Object lockObject;
		if (trHandle == null) {
			sysTdp = m_xaConnection.getSysTdp();
			lockObject = sysTdp;
		} else {
			sysTdp = trHandle.trSysTdp;
			lockObject = sysTdp;
		}
		verifyXaOpen(sysTdp);

		// With a null handle no state check is done, and the rollback goes straight to the
		// connection's SysTdp.
		synchronized(lockObject) {
			//only started (2) or prepared (4) transactions can be rolled back
			if ( (trHandle != null) &&
					 (trHandle.getState() != 2) &&
					 (trHandle.getState() != 4) ) {
				//called with wrong tr state 
				throw (new javax.transaction.xa.XAException("rollback called with non started or prepared transaction"));
			}
			if (trHandle != null) {
				//rolling back
				trHandle.setState(6);
			}
			try {
				NvTransactionXid xidObj = new NvTransactionXid(xid.getFormatId(), xid.getGlobalTransactionId(), xid.getBranchQualifier()); 
				sysTdp.xaRollback(xidObj, XA_TMNOFLAGS, JDBC_RMID);

				if (	(trHandle == m_xaConnection.getCurrentTr()) &&
						(m_xaConnection.getConnectHandle() != null) )	{
					//this is the current transaction.The connection is now a zombi
					((NvConnection)m_xaConnection.getConnectHandle()).setZombiState();
				}
			}catch(java.sql.SQLException e) {
				throw (new javax.transaction.xa.XAException(e.getErrorCode()));
			}
			finally {
				if (trHandle != null) {
					m_xaConnection.getXaDataSource().forgetXid(xid);
				}
			}
			if (trHandle != null) {
				//idle
				trHandle.setState(0);
				trHandle.trSysTdp = null;
				sysTdp.removeSysTdpTransactions(trHandle);

			}
		}
	}

	/**
	 * setTransactionTimeout
	 * @param timeout
	 * @return boolean
	*/
	public synchronized boolean setTransactionTimeout(int timeout) throws javax.transaction.xa.XAException {
		// Only 0, meaning no timeout, is accepted. Any other value is not set, and false is
		// returned.
		if (timeout != 0)
			return false;
		return true;
	}

	/**
	 * start
	 * @param xid
	 * @param flags
	 * @exception javax.transaction.xa.XAException
	*/
	public synchronized void start(Xid xid, int flags) throws javax.transaction.xa.XAException {
		// A connection holds one association at a time, so end must come before another start.
		if (m_xaConnection.getCurrentTr() != null) {
			//already associate with a transaction
			throw (new javax.transaction.xa.XAException("start called with transaction associated"));
		}
		try	{
			m_xaConnection.findTrHandle(xid, flags, this);
		}
		catch(javax.transaction.xa.XAException e) {
			// The message and the errorCode carry over.
			throw (new NvXAException(e.getMessage(), e.errorCode));
		}
		return;
	}


	/**
	 * verifyXaOpen
	 * @param sysTdpObj
	 * @exception javax.transaction.xa.XAException
	*/
	public synchronized void verifyXaOpen(SysTdp sysTdpObj) throws javax.transaction.xa.XAException
	{
		//Check if a sysTdp already is initialized
		try	{
			// The open flag is set only after xaOpen succeeds, so a failed open is retried on the
			// next call.
			if (!sysTdpObj.getIsXaOpen()) {
				sysTdpObj.xaOpen("", JDBC_RMID, XA_TMNOFLAGS);
				sysTdpObj.setIsXaOpen(true);
			}
		}catch(java.sql.SQLException e)	{		
			throw (new javax.transaction.xa.XAException(e.getErrorCode()));
		}
		return;
	}

	
	/**
	 * The message text comes from ErrorMessage. The errorCode is left at 0.
	 */
	public static javax.transaction.xa.XAException createXAException(String msgKey, Object[] args) { 
		String jdbcMsg = ErrorMessage.getErrorMessage(msgKey, args);
		return new javax.transaction.xa.XAException(jdbcMsg); 
	}

	private ResultSet getDistTransactions() throws SQLException
	{

		StringBuffer strBuffer = null;
		strBuffer = new StringBuffer("select ");

		strBuffer.append("TRANS_L1, TRANS_L2, TRANS_L3, TRANS_BODY ");
		strBuffer.append(" from nav_admin:TransactionLogging");
		strBuffer.append(" where status = 2");

		// The physical connection must be an NvConnectionPoolUtils, or this cast throws
		// ClassCastException.
		Statement sqlCmd = ((NvConnectionPoolUtils)(m_physicalConnection)).createAutoCloseStatement();

		return sqlCmd.executeQuery(strBuffer.toString());
	}

	/**
	 * Any SQL error becomes XAER_RMFAIL, and the rows read so far are dropped. An empty result
	 * gives a zero-length array, never null.
	 */
	private Xid[] getXids(ResultSet resRset) throws XAException {
		Xid[] xidType;
		Vector vect = new Vector();
		int aArrayIndex = 0;
		try {
			while (resRset.next()) {
				int l1 = resRset.getInt("TRANS_L1");
				int l2 = resRset.getInt("TRANS_L2");
				int l3 = resRset.getInt("TRANS_L3");
				byte[] body = resRset.getBytes("TRANS_BODY");
				NvXid xid = new NvXid(l1, l2, l3, body);
				vect.addElement(xid);
			}
		} catch (java.sql.SQLException e)	{
			throw (new javax.transaction.xa.XAException(XAException.XAER_RMFAIL));
		}
		xidType = new Xid[vect.size()]; 
		if (xidType.length == 0)
			return xidType;
		for (Enumeration e = vect.elements(); e.hasMoreElements();) {
			xidType[aArrayIndex++] = (Xid)e.nextElement();
		}
		return xidType;
	}


	private void verifyOpenStatus () throws XAException 
	{
		if (m_physicalConnection == null){
			throw createXAException("OBJ_CLOSED",
						new Object[] {("CONNECTION")});
		}
	}


	private SysTdp getSysTdp(){
			return ((NvConnectionPoolUtils)m_physicalConnection).getSysTdp();
	}


	public void start_transaction(TrHandle trHandle, SysTdp sysTdp, int flags, Xid xid) throws XAException 
	{

		verifyXaOpen(sysTdp);
		if (trHandle == null) {
			//called with null transaction handle
			throw (new javax.transaction.xa.XAException("Start transaction with a null transaction handle"));
		}

		if (sysTdp == null) {
			//called with null handle
			throw (new javax.transaction.xa.XAException("Start transaction with a null sysTdp handle"));
		}
		


		// The state check and the move to 1 happen under the SysTdp lock, so a concurrent commit,
		// prepare or rollback on the same SysTdp cannot slip in between. Idle (0) or started (2)
		// handles may start; with TMRESUME any state is accepted. If xaStart throws, the handle
		// stays at 1.
		synchronized(sysTdp) {
			//only an idle (0) or started (2) handle may be started, unless resuming
			if ( (trHandle.getState() != 0) &&
					 (trHandle.getState() != 2) && 
					flags != javax.transaction.xa.XAResource.TMRESUME) {
				//Start with an open transaction
				throw (new javax.transaction.xa.XAException("Start transaction with an open transaction"));
			}
			//starting
			trHandle.setState(1);
		
			try {
				NvTransactionXid xidObj = new NvTransactionXid(xid.getFormatId(), xid.getGlobalTransactionId(), xid.getBranchQualifier()); 

				int sysFlags = XA_TMNOFLAGS;
				if (flags == XA_TMJOIN) {
					sysFlags=XA_TMJOIN;
				}
				else{
				if (flags == XA_TMRESUME) {
						sysFlags=XA_TMRESUME;
					}
				}
				
				sysTdp.xaStart(xidObj, JDBC_RMID, sysFlags);
			} catch (java.sql.SQLException e)	{
				throw (new javax.transaction.xa.XAException(e.getErrorCode()));
			}

			// The handle is bound to its SysTdp only after xaStart succeeds. Commit and rollback
			// later lock on this same SysTdp and unbind it.
			trHandle.trSysTdp = sysTdp;
			//started
			trHandle.setState(2);	

			sysTdp.addSysTdpTransactions(trHandle);
		}
	}
}
