/*
 * Provides a JDBC Connection on top of a SysTdp session, opened from a URL, a data source, a
 * property set, a server socket, or as a reusable handle over a pooled connection. Each statement
 * factory here checks the open state, then adds the new statement to the inherited
 * m_vConnectionStatememts vector. That vector is what close, the zombie-state methods,
 * removeConnectionStatements and cleanConnection walk. close rolls back an open manual non-XA
 * transaction, then either disconnects or, for a pooled handle, keeps the session and clears
 * dropped-transaction flags. Most JDBC 3.0/4.x additions throw a NOT_SUPPORTED SQLException.
 */
package com.melvatra.jdbc;

import com.melvatra.comm.Server;
import com.melvatra.comm.XmsgComm;
import com.melvatra.navapi.SysTdp;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Executor;

public class NvConnection extends NvConnectionBase implements Connection, NvConnectionPoolUtils
{
    /**
     * Set true only by the pooled-handle constructor; close uses it to keep the shared session
     * alive instead of disconnecting, and to mark the rollback as executed under transaction.
     */
    private boolean m_bConnectHandle;	//when open from connectionPoolDataSource true.
    /**
     * Changed only through setXAConnection; when true, close skips the rollback of an uncommitted
     * manual transaction.
     */
    private boolean m_bXAConnection;    	//true if the connection open from a xadataSource
    /**
     * Starts false; within this class only setIsXaOpen changes it.
     */
    public  boolean m_isXaOpen;
    /**
     * Set only by the pooled-handle constructor; close(pc) clears it first, so closing from the
     * pool side does not call back into the pool.
     */
    private NvPooledConnection m_pooledConnection;


    /**
     * Leaves every field at its Java default; nothing is opened or initialised.
     */
    protected NvConnection()
    {
    }
	//connection by connection string
	NvConnection(NvDriverCoreBase driver, String url)
	{
        super(driver, url);
        m_bConnectHandle = false;
        m_isXaOpen = false;
	}

	//connection from the data source properties
	NvConnection(NvDataSource dataSource)
	{
        // The data source's property object is assigned by reference, not copied, and init(true)
        // runs only after the driver and properties are in place.
        m_Driver = new NvDriver(true);
		m_connectProperties = dataSource.m_connectProperties;
		m_bConnectHandle = false;
		m_isXaOpen = false;
		init(true);
	}

	NvConnection(NvConnectProperties cp, boolean isNavigator)
	{
        m_Driver = new NvDriver(true);
		m_connectProperties = cp;
		m_bConnectHandle = false;
		m_isXaOpen = false;
		init(isNavigator);
	}


    //emulate JDBC connection base on server socket
    public NvConnection(com.melvatra.adapter.core.acp.AcpSocket acpSocket, String connectString) throws SQLException
    {
        // The socket is stored before init and connect run; the properties are read back from the
        // driver only after connect, the same step setConnectionProperties performs.
        m_socket = acpSocket;
        init(true);
        m_Driver = new NvDriver(true);
        m_Driver.connect(this,connectString,null);
        m_connectProperties = m_Driver.m_connectProperties;
    }

	//create a reused Connection on top of a pooled connection
	NvConnection(NvPooledConnection pc,NvConnectionPoolUtils utils,Connection conn)
	   throws SQLException
	{
        // Builds a handle over an already open session: the SysTdp comes from utils, and
        // auto-commit, read-only and isolation are copied from conn, so the handle starts in the
        // same state as the physical connection.
        m_Driver = new NvDriver(true);
		m_pooledConnection = pc;
		m_connectProperties = pc.getConnectProperties();
		m_SysTdp = utils.getSysTdp();
		m_bConnectHandle = true;
        m_bOpen = true;
		m_hSession = 0;
		m_AutoCommit = conn.getAutoCommit();
		m_ReadOnly   = conn.isReadOnly();
		m_bCaseSensitive = true;
		m_bPhysicalStatus= true;
		m_IsolationLevel = conn.getTransactionIsolation();
		setIsolationOption(); // as an opened connection has it, so setTransactionIsolation works
		m_isXaOpen = false;

	}


/*******************************************************
 * Statement
 */

	public synchronized Statement createStatement(int resultSetType, int resultSetConcurrency)
		throws SQLException
	{
        // Registering the statement lets close, zombie marking and cleanConnection reach it later.
        verifyOpenState();
		NvStatement stmt = new NvStatement(this,resultSetType,resultSetConcurrency);
		m_vConnectionStatememts.add(stmt);
		return stmt;
	}

	//create a statement
	public synchronized PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
		throws SQLException
	{
        verifyOpenState();
		NvPreparedStatement pstmt = new NvPreparedStatement(this, sql, resultSetType, resultSetConcurrency);
		m_vConnectionStatememts.add(pstmt);
		return pstmt;
	}

    public synchronized CallableStatement prepareCall(String sql,int resultSetType, int resultSetConcurrency)
		throws SQLException
	{
        verifyOpenState();
		NvCallableStatement cStmt = new NvCallableStatement(this, sql, resultSetType, resultSetConcurrency);
		m_vConnectionStatememts.add(cStmt);
		return cStmt;
	}

	public synchronized Map getTypeMap()
		throws SQLException
	{
		// Returns a new empty map on each call; since setTypeMap always throws, no custom mapping
		// is ever kept.
		return new java.util.HashMap();
	}

    public synchronized void setTypeMap(Map map)
        throws SQLException
    {
		throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{ "setTypeMap()" }, "S1C00");
    }

    /**
     * Example: a pooled handle, not XA, auto-commit off, no dropped transaction: auto-commit is
     * forced on, the rollback runs, m_bOpen goes false, no disconnect, the pool is notified,
     * physical status goes false. A second close finds m_bOpen false and only clears warnings.
     */
    public synchronized void close()
		throws SQLException
	{
        // Runs even when the connection is already closed.
        clearWarnings();
		if (m_bOpen)
		{
			XmsgComm server = m_SysTdp.getServer();
			// Read before the rollback decision; when the server dropped the transaction on
			// disconnect, no rollback is sent and the handle branch below clears the leftover
			// flags.
			boolean bDisconnectedTrDropped = server.isDisconnectedUnderTransaction();
			if (!m_bXAConnection && !getAutoCommit() && !bDisconnectedTrDropped) //close the connection without commit\rollback
			{
				// A handle's session serves the next handle: its transaction ends, empty or not, and
				// the rollback begins no new one.
				m_AutoCommit = true;
				if (m_bConnectHandle) m_SysTdp.setExecuteUnderTrans();
				rollback();
			}
			m_bOpen = false;
			// Only a connection that owns its session disconnects; a handle leaves it open for the
			// pool.
			if (!m_bConnectHandle)
			{
				disconnect();
			}
			else if (bDisconnectedTrDropped) //terminate the disconnected transaction leftovers
			{
                server.setIsDisconnectedUnderTransaction(false);
                m_SysTdp.setUnderTransaction(false);
			}

            //notify the pooledConnection
            if (m_pooledConnection != null && m_bPhysicalStatus)
            {
                // Fires at most once per open period, because physical status is set false right
                // after, and close(pc) has already nulled the reference.
                m_pooledConnection.connectionClosed();
            }

			setPhysicalStatus(false);
		}
	}

	public synchronized void close(NvPooledConnection pc)
		throws SQLException
	{
		m_pooledConnection = null;
		close();
	}

	/**
	 * Gates the pool notification in close.
	 */
	public synchronized void setPhysicalStatus(boolean status)
	{
		m_bPhysicalStatus = status;
		
	}

	public synchronized void setXAConnection(boolean bXAConnection)
	{
		m_bXAConnection = bXAConnection;
		
	}

	public synchronized SysTdp getSysTdp()
	{
		return m_SysTdp;
	}

    public synchronized Statement createAutoCloseStatement()
		throws SQLException
	{
        verifyOpenState();
		// Created with default result-set type and concurrency, flagged to close automatically,
		// and registered like the other statements.
		NvStatement stmt = new NvStatement(this);
		stmt.setAutoClose(true);
		m_vConnectionStatememts.add(stmt);
		return stmt;
	}

    
/******************************************************************
 * XA implementeation *
 *****************************************************************/
	public void setIsXaOpen(boolean value)
	{
		m_isXaOpen = value;
	}

    /**
     * Matches by reference (==), not equals; returns false when stmt was never registered with
     * this connection.
     */
    public boolean getZombiState(Statement stmt)
    {
            
        boolean rc = false;
        int size = m_vConnectionStatememts.size();
        
        for (int cnt=0; cnt< size;cnt++)
        {
	        if (stmt == m_vConnectionStatememts.get(cnt))
	        {
	          rc = ((NvStatement)stmt).getZombiState();	//found the statement in the vector and return the zombi state
	          break;
	        }
	    }	
	  	return rc;

    }
    
    /**
     * Marks every registered statement, casting each to NvStatement.
     */
    public void setZombiState()
    {
        int cnt;
        int  size = m_vConnectionStatememts.size();
       
        for (cnt=0; cnt < size;cnt++)
        {
	        ((NvStatement) m_vConnectionStatememts.get(cnt)).setZombiState();
	         
        }
    }
    
    synchronized void open(NvXADataSource dataSource, String connectString ) throws SQLException
    {		        
	    	// Every connect setting is read up front; only the describe-result-set flag is stored
	    	// on the connection.
	    	String ip = m_connectProperties.getIp();
	        String user = m_connectProperties.getUser();
	        String password = m_connectProperties.getPassword();
	        String workspace = m_connectProperties.getWorkspace();
	        String sEncKey = m_connectProperties.getEncryptionKey();
	        String firewallProtocol = m_connectProperties.getFirewallProtocol();
	        String defaultTdp = m_connectProperties.getDefTdpName();
	        m_bDescribeResultSet = m_connectProperties.getDescribeResultSet();
	        
	        //in case of JCA connection
	        if (dataSource == null) {
	        	// The JCA path connects over m_socket and binds the default TDP as a separate
	        	// step; the XA path passes defaultTdp into the data source's factory instead.
	        	m_SysTdp = SysTdp.getRemoteSysTdp(ip, workspace, connectString, sEncKey, firewallProtocol,
	                user, password, m_log, m_socket);
	            // The back-link lets cleanConnection recover this connection from the SysTdp
	            // alone.
	            m_SysTdp.setConnection(this);
	            m_bOpen = true;
	            if ( defaultTdp != null ) {
		        	m_SysTdp.bindTdpAndDestroy(defaultTdp, null);
		        }
	        } 
	        //in case of XA connection
	        else {	        
		        m_SysTdp = dataSource.createRemoteSysTdp(ip, workspace, connectString, sEncKey, firewallProtocol,
		            user, password, defaultTdp, m_log);
		        m_SysTdp.setConnection(this);
		        m_bOpen = true;
	        }
	        
	        return;
    }
    
    public boolean getm_bXAConnection(){
    	return m_bXAConnection;
    }

    /**
     * Always takes the head and re-reads the size each pass, so it ends only once removeStatement
     * has taken each statement out of the vector; the statement is unregistered before it is
     * closed.
     */
    public void removeConnectionStatements() throws SQLException {
	    int  statSize = m_vConnectionStatememts.size();
	    Statement currentStmt;
    	
    	while (statSize > 0) {
	    	currentStmt = (Statement) m_vConnectionStatememts.firstElement();
	    	removeStatement(currentStmt);
	    	currentStmt.close();	    	
	    	statSize = m_vConnectionStatememts.size();
		}
    }
	/**
	 * Every registered statement is cast to NvStatement. The more specific type checks come first,
	 * so each object runs only the first matching re-init branch. On a lost link every statement
	 * drops its handle first, as inside a transaction the first re-init is refused; once the link
	 * is back, only the statements without a handle are re-inited.
	 */
	public static void cleanConnection(SysTdp sysTdp) throws SQLException {
	        // The SysTdp must already carry a connection, set during open, and it must be an
	        // NvConnection.
	        NvConnection myConnection = (NvConnection) sysTdp.getConnection();
	        Vector vStatement = myConnection.getConnectionStatememts();
	        int size = vStatement.size();
	        int cnt = 0;
	        boolean isStmt =false;
	        // Read once, so both the handle-dropping pass and the transaction reset below use the
	        // same answer.
	        boolean lost = sysTdp.getServer().getConnHasLost();
	        for (cnt=0; lost && cnt <size; cnt++)
	            ((NvStatement)vStatement.get(cnt)).clean(true);
	 		for (cnt=0; cnt <size; cnt++){
	 			Object o = vStatement.get(cnt);
	 			if (((NvStatement)o).m_qs != null)
	 				continue;
	            // Any element that got past the cast at the previous step is an NvStatement, so
	            // isStmt turns true on the first element re-inited and clean always receives true.
	            if (o instanceof NvStatement)
	            {
	                isStmt = true;
	            }
                ((NvStatement)o).clean(isStmt);
                if (o instanceof NvCallableStatement)
                {
                    ((NvCallableStatement) o).reInitCallableStatement();
                    ((NvCallableStatement) o).setParams();
                }
                else if (o instanceof NvPreparedStatement)
                {
                    ((NvPreparedStatement) o).reInitPreparedStatement(((NvPreparedStatement) o).getSql());
                    ((NvPreparedStatement) o).setParams();
                }
                else if (o instanceof NvStatement)
                {
                    ((NvStatement) o).reInitStatement();
                }

	 		}
	 		// The distributed flag is captured before the flags are cleared, since clearing it
	 		// loses whether XA handles need detaching.
	 		if (lost && sysTdp.isUnderTransaction()){
	 			boolean wasUnderDistTransaction = sysTdp.isUnderDistTransaction();
	 			sysTdp.setUnderTransaction(false);
                sysTdp.setUnderDistTransaction(false);
                sysTdp.setExecuteUnderTrans(false);
	 			if (wasUnderDistTransaction)
	 			{	TrHandle curTrHandle;
	 				Vector sysTdpCurTr;
	 				sysTdpCurTr = sysTdp.getSysTdpTransactions();
		 			size = sysTdpCurTr.size();
	 				// The count is the size before the loop and each pass removes the head; with
	 				// handles A and B, pass one detaches A, pass two finds B first. Each handle
	 				// gets state 0 and loses its SysTdp link before removal.
	 				for (cnt=0; cnt <size; cnt++){
	 					curTrHandle = (TrHandle) sysTdpCurTr.firstElement();
	 					
	 					if (curTrHandle != null){
	 						curTrHandle.setState(0);
	 						curTrHandle.trSysTdp = null;
	 						sysTdp.removeSysTdpTransactions(curTrHandle);
	 					}
	 				}
	 				//reset the map so insert actions will relink the xid to new transactions 
	 				sysTdp.getXaDataSource().resetXidMap();
	 			}
	 		}
	}
    public void setConnectionProperties(){
		// Same copy the socket constructor makes after connect; it has to be called after the
		// driver has connected to pick up its properties.
		m_connectProperties = m_Driver.m_connectProperties;
	}
    
    public void setJcaReconnected(boolean isJcaReconnected)
	{
		// Stores into the inherited flag; nothing in this class reads it except getJcaReconnected.
		m_isJcaReconnected = isJcaReconnected;
		
	}
    public boolean getJcaReconnected()
    {
        return m_isJcaReconnected;
    }

    public Server getServer()
	{
		return m_SysTdp.getServer();
	}

	// JDBC 3.0/4.x methods: a form that exists here already is used, the rest are not supported.
	private static SQLException notSupported(String name)
	{
		return NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[] { name }, "S1C00");
	}

	public void setHoldability(int holdability)
		throws SQLException
	{
		// Holdability and savepoints are not supported: the getter, the setter and all four
		// savepoint methods throw.
		throw notSupported("setHoldability()");
	}

	public int getHoldability()
		throws SQLException
	{
		throw notSupported("getHoldability()");
	}

	public Savepoint setSavepoint()
		throws SQLException
	{
		throw notSupported("setSavepoint()");
	}

	public Savepoint setSavepoint(String name)
		throws SQLException
	{
		throw notSupported("setSavepoint()");
	}

	public void rollback(Savepoint savepoint)
		throws SQLException
	{
		throw notSupported("rollback()");
	}

	public void releaseSavepoint(Savepoint savepoint)
		throws SQLException
	{
		throw notSupported("releaseSavepoint()");
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
		throws SQLException
	{
		// The holdability argument is dropped; the result is whatever the two-argument form gives.
		return createStatement(resultSetType, resultSetConcurrency);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
		throws SQLException
	{
		return prepareStatement(sql, resultSetType, resultSetConcurrency);
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
		throws SQLException
	{
		// Only NO_GENERATED_KEYS is accepted; it then behaves as the one-argument
		// prepareStatement.
		if (autoGeneratedKeys != Statement.NO_GENERATED_KEYS)
			throw notSupported("prepareStatement()");
		return prepareStatement(sql);
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
		throws SQLException
	{
		// Requests for generated keys by column index or name are refused whatever the arrays
		// hold.
		throw notSupported("prepareStatement()");
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames)
		throws SQLException
	{
		throw notSupported("prepareStatement()");
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
		throws SQLException
	{
		// Holdability is ignored here as in createStatement.
		return prepareCall(sql, resultSetType, resultSetConcurrency);
	}

	public Clob createClob()
		throws SQLException
	{
		// None of the LOB, XML, array or struct factory methods are supported.
		throw notSupported("createClob()");
	}

	public Blob createBlob()
		throws SQLException
	{
		throw notSupported("createBlob()");
	}

	public NClob createNClob()
		throws SQLException
	{
		throw notSupported("createNClob()");
	}

	public SQLXML createSQLXML()
		throws SQLException
	{
		throw notSupported("createSQLXML()");
	}

	public boolean isValid(int timeout)
		throws SQLException
	{
		// Callers get an exception, not true or false, whatever the timeout.
		throw notSupported("isValid()");
	}

	public void setClientInfo(String name, String value)
		throws SQLClientInfoException
	{
		// The Connection interface declares only SQLClientInfoException for this method, so the
		// message is built directly instead of through notSupported; the failed-properties map is
		// passed as null.
		throw new SQLClientInfoException(ErrorMessage.getErrorMessage("NOT_SUPPORTED", new Object[]{"setClientInfo()"}), "S1C00", null);
	}

	public void setClientInfo(Properties properties)
		throws SQLClientInfoException
	{
		throw new SQLClientInfoException(ErrorMessage.getErrorMessage("NOT_SUPPORTED", new Object[]{"setClientInfo()"}), "S1C00", null);
	}

	public String getClientInfo(String name)
		throws SQLException
	{
		// Both client-info getters throw, matching the setters.
		throw notSupported("getClientInfo()");
	}

	public Properties getClientInfo()
		throws SQLException
	{
		throw notSupported("getClientInfo()");
	}

	public Array createArrayOf(String typeName, Object[] elements)
		throws SQLException
	{
		throw notSupported("createArrayOf()");
	}

	public Struct createStruct(String typeName, Object[] attributes)
		throws SQLException
	{
		throw notSupported("createStruct()");
	}

	public <T> T unwrap(Class<T> iface)
		throws SQLException
	{
		// Succeeds for any interface or class this object is an instance of, such as Connection or
		// NvConnectionPoolUtils; isWrapperFor runs the same test, so the two agree.
		if (iface.isInstance(this))
			return iface.cast(this);
		throw notSupported("unwrap()");
	}

	public boolean isWrapperFor(Class<?> iface)
		throws SQLException
	{
		return iface.isInstance(this);
	}

	public void setSchema(String schema)
		throws SQLException
	{
		// Schema get and set are refused, as are abort and both network-timeout methods.
		throw notSupported("setSchema()");
	}

	public String getSchema()
		throws SQLException
	{
		throw notSupported("getSchema()");
	}

	public void abort(Executor executor)
		throws SQLException
	{
		throw notSupported("abort()");
	}

	public void setNetworkTimeout(Executor executor, int milliseconds)
		throws SQLException
	{
		throw notSupported("setNetworkTimeout()");
	}

	public int getNetworkTimeout()
		throws SQLException
	{
		throw notSupported("getNetworkTimeout()");
	}
}
