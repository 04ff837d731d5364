/*
 * Drives one server-side query spec, identified by handleQspec, through set-text, prepare,
 * parameter, execute, describe and release requests over the shared Server connection. Each
 * request method locks the Server and waits out any row fetch still using the connection. It then
 * writes an operation code, the handle and its arguments into the send DynFile, performs the call,
 * checks the status and reads the reply from the receive DynFile. Executions yield a RowCur or a
 * row count and call setExecuteUnderTrans on the SysTdp. prepare stores the SQL type the server
 * reports, which returnRowset and returnStatus classify.
 */
package com.melvatra.navapi;

import com.melvatra.comm.DynFile;
import com.melvatra.comm.Server;
import com.melvatra.jdbc.NvSQLReconnectException;
import com.melvatra.jdbc.NvSQLWarning;

import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Types;

/* The class implements the Navapi workspace level object base operations 
 * Creation with old, prepared, compile batch, get SQLType, etc.
 */
public class QSpec {

	/**
	 * SQL type values as returned by prepare.
	 */
	public static final int UNKNOWN_QUERY = 0;
	public static final int CALL_QUERY = 1;
	public static final int CALL_RET_PARAM_QUERY = 2;
	public static final int SELECT_QUERY = 3;

	public static final int NVPROP_QSPEC_MAXROWS_ = 5;
	/**
	 * Call-type word that executeBatch sends by default; it is the same bit as
	 * NavConstants.CURSORCREATION_COMPILE_BATCH_.
	 */
	public static final int COMPILE_BATCH = 0x00000020;

	/**
	 * Codes compared against the error code of the SQLWarning from an execute;
	 * OUTPUT_PARAM_ROWCURS has the same value 38 as ROWCUR_IS_PARAMS_.
	 */
	public static final int OUTPUT_PARAM_ROWCURS = 38;
	public static final int OUTPUT_PARAM_ROWCURS_REUSE = 39;

	/**
	 * Every request sends this handle as the first int after the operation code.
	 */
	private int handleQspec;
	private SysTdp sysTdp;
	private Server server;
	
	private RecDef m_recDef;
	private int sqlType;
	private static final int ROWCUR_IS_PARAMS_ = 38;

	protected QSpec(){
		m_recDef = null;		
	}

	public QSpec(int handleQspec, SysTdp sysTdp, Server server) {
		this.handleQspec = handleQspec;
		this.sysTdp = sysTdp;
		this.server = server;
	}

	/**
	 * The copy refers to the same server-side handle, so destroy on either one terminates it for
	 * both; m_recDef is not copied.
	 */
	public QSpec(QSpec q) {
		this.handleQspec = q.handleQspec;
		this.sysTdp = q.sysTdp;
		this.server = q.server;
		this.sqlType = q.sqlType;
	}

	/**
	 * Sends NAV_TERM for the handle. Any SQLException from the wait, the call or the status check
	 * is caught and dropped, so destroy does not report such failures.
	 */
	public void destroy() throws SQLException {
		synchronized (server) {
			try {
				
				// The send buffer is shared, so a row fetch still holding it has to end before a
				// new request is written.
				if(server.isDynfileInUse()){ //(getRows in progress) cancel it            
					server.waitForGetRowsToTerminate(false, NavConstants.NAV_GETROWS);
				}
			
				DynFile sendDynfile = server.getSendDynFile();
				
				server.xMsgPrepareCall(NavConstants.NAV_TERM);
				sendDynfile.dynfPutInt4(handleQspec);				
				try{
					server.xMsgPerformCall(false, NavConstants.NAV_TERM);
				}catch (NvSQLReconnectException e) {
					// Only a reconnect exception whose message mentions peer, connection or socket
					// is rethrown as a new exception saying the qspec is gone. Any other reconnect
					// exception is swallowed, and the status check runs next.
					if(e.getMessage().indexOf("peer") != -1 ||  e.getMessage().indexOf("connection") != -1 || e.getMessage().indexOf("socket") != -1)
						throw new NvSQLReconnectException("Qspec is not valid anymore since the server was reconnected") ;					
				}
				server.checkCallRetOld();				
			} catch (SQLException e) {
				// errors while destroying the qspec are ignored
			}
		}
	}

	public int prepare() throws SQLException {
		return prepare(0);
	}

	/**
	 * execTimeSQLCallType is sent after the handle; the no-argument form sends 0.
	 */
	public int prepare(int execTimeSQLCallType) throws SQLException {
		synchronized (server) {
		    if(server.isDynfileInUse()){ //(getRows in progress) cancel it            
				server.waitForGetRowsToTerminate(false, NavConstants.NAV_GETROWS);
			}			
		
			DynFile sendDynfile = server.getSendDynFile();
			
			server.xMsgPrepareCall(NavConstants.NAV_QSPEC_PREPARE);
			sendDynfile.dynfPutInt4(handleQspec);
			sendDynfile.dynfPutInt4(execTimeSQLCallType);			
			try{
				server.xMsgPerformCall(false, NavConstants.NAV_QSPEC_PREPARE);
			}catch (NvSQLReconnectException e) {
				if(e.getMessage().indexOf("peer") != -1 ||  e.getMessage().indexOf("connection") != -1 || e.getMessage().indexOf("socket") != -1)
					throw new NvSQLReconnectException("Qspec is not valid anymore since the server was reconnected") ;					
			}
			
			server.checkCallRetOld();			
			DynFile recvDynfile = server.getReceiveDynFile();			
			// The first int of the reply is the SQL type, kept in sqlType for getSqlType and also
			// returned.
			sqlType = recvDynfile.dynfGetInt4();
		}
		return sqlType;
	}

	public RowCur execute() throws SQLException {
		return execute(0);
	}

	public RowCur execute(int execTimeSQLCallType) throws SQLException {
		synchronized (server) {
			if(server.isDynfileInUse()){ //(getRows in progress) cancel it            
				server.waitForGetRowsToTerminate(false, NavConstants.NAV_GETROWS);
			}
						
			int return_inout_cursorCreation=0;

			DynFile sendDynfile = server.getSendDynFile();
			
			server.xMsgPrepareCall(NavConstants.NAV_EXECUTE);
			sendDynfile.dynfPutInt4(handleQspec);
			sendDynfile.dynfPutInt4(execTimeSQLCallType);	
			
			try{
				server.xMsgPerformCall(false, NavConstants.NAV_EXECUTE);
			}catch (NvSQLReconnectException e) {
				if(e.getMessage().indexOf("peer") != -1 ||  e.getMessage().indexOf("connection") != -1 || e.getMessage().indexOf("socket") != -1)
					throw new NvSQLReconnectException("Qspec is not valid anymore since the server was reconnected") ;					
			}
			
			// A status that arrives as an SQLWarning does not stop execution; its error code is
			// kept as the cursor creation code.
			try {
				server.checkCallRetOld();
			}catch (SQLWarning e) {
				return_inout_cursorCreation = e.getErrorCode();
			}				


			DynFile recvDynfile = server.getReceiveDynFile();			
			// The reply holds the row cursor handle and then the row count, and both are consumed
			// in that order.
			int handleRowCur = recvDynfile.dynfGetInt4();
			recvDynfile.dynfGetInt4();	// rowCount (not used)
			
			// A handle of -1 is reported as an SQLException with SQLSTATE S1010, and
			// setExecuteUnderTrans is then skipped.
			if (handleRowCur == -1)              
				throw NvSQLWarning.createSQLException("NO_ROWSET_QUERY", "S1010");
			
			// make RowCur object and return			
			RowCur rowCur = new RowCur(handleRowCur, server);
			
			// A creation code of 38 or 39 marks the cursor as a parameter rowset. For example, a
			// warning with code 39 leads to setParamRowset, while no warning leaves the code at 0
			// and the cursor unmarked.
			if (return_inout_cursorCreation == ROWCUR_IS_PARAMS_ || 
					return_inout_cursorCreation == OUTPUT_PARAM_ROWCURS_REUSE)
			{              
				rowCur.setParamRowset();
			}

			// Reached only after a valid cursor handle was received.
			sysTdp.setExecuteUnderTrans();
			
			return rowCur;
		}
	}

	public int executeBatch() throws SQLException {
		return executeBatch(COMPILE_BATCH);
	}

	/**
	 * Uses the same NAV_EXECUTE request as execute, but skips the handle in the reply and returns
	 * the row count instead of building a cursor.
	 */
	public int executeBatch(int execTimeSQLCallType) throws SQLException {
		synchronized (server) {
		    if(server.isDynfileInUse()){ //(getRows in progress) cancel it            
				server.waitForGetRowsToTerminate(false, NavConstants.NAV_GETROWS);
			}
					
			DynFile sendDynfile=	server.getSendDynFile();
		
			server.xMsgPrepareCall(NavConstants.NAV_EXECUTE);
			sendDynfile.dynfPutInt4(handleQspec);
			sendDynfile.dynfPutInt4(execTimeSQLCallType);
			try{
				server.xMsgPerformCall(false, NavConstants.NAV_EXECUTE);
			}catch (NvSQLReconnectException e) {
				if(e.getMessage().indexOf("peer") != -1 ||  e.getMessage().indexOf("connection") != -1 || e.getMessage().indexOf("socket") != -1)
					throw new NvSQLReconnectException("Qspec is not valid anymore since the server was reconnected") ;					
			}
			
			try 
			{
				server.checkCallRetOld();	
			} 
			catch (SQLWarning e) { /* Do nothing with the SQLWarning, the status will be read in the  receiveDynfile*/ }			
						
			DynFile recvDynfile = server.getReceiveDynFile();			
			recvDynfile.dynfGetInt4();	// rowcursor handle (not used)
			int row_count = recvDynfile.dynfGetInt4();
						
			// A reply of -1 makes executeBatch return 0.
			if (row_count == -1) row_count = 0;
			sysTdp.setExecuteUnderTrans();
			
			return row_count;
		}
	}

	public void setQuery(String queryText, boolean setText,
			boolean openingProcedure) throws SQLException {
		setQuery(queryText(queryText, setText, openingProcedure));
	}

	/** The text setQuery sends; SysTdp.compileSql sends the same. */
	public static String queryText(String queryText, boolean setText,
			boolean openingProcedure) {
		String temp;
		// With queryText "x": setText false returns "x", openingProcedure true gives "text={{x}}",
		// and otherwise the result is "select * from text={{x}}()".
		if (!setText) {
			temp = queryText;
		} else {
			if (openingProcedure)
				temp = "text={{" + queryText + "}}";
			else
				temp = "select * from text={{" + queryText + "}}()";
		}
		return temp;
	}

	public void setQuery(String queryText) throws SQLException {
		synchronized (server) {
			if(server.isDynfileInUse()){ //(getRows in progress) cancel it            
				server.waitForGetRowsToTerminate(false, NavConstants.NAV_GETROWS);
			}
					
			DynFile sendDynfile = server.getSendDynFile();
			server.xMsgPrepareCall(NavConstants.NAV_SET_QUERY_TEXT);
		
			sendDynfile.dynfPutInt4(handleQspec);
			// The text goes as a long string after the handle.
			sendDynfile.dynfPutLongString(queryText);
			try{
				server.xMsgPerformCall(false, NavConstants.NAV_SET_QUERY_TEXT);
			}catch (NvSQLReconnectException e) {
				if(e.getMessage().indexOf("peer") != -1 ||  e.getMessage().indexOf("connection") != -1 || e.getMessage().indexOf("socket") != -1)
					throw new NvSQLReconnectException("Qspec is not valid anymore since the server was reconnected") ;					
			}			
			server.checkCallRetOld();
		}
	}

	/* Used when the parameters are set, executes the query with parameters and returns a RowCur object.
	 * 
	 */
	public RowCur executeWithParams(int execTimeSQLCallType, int sendPageSize, BufDef paramBufDef)
	throws SQLException {
		synchronized (server) {
			if(server.isDynfileInUse()){ //(getRows in progress) cancel it            
				server.waitForGetRowsToTerminate(false, NavConstants.NAV_GETROWS);
			}	
			
			int return_inout_cursorCreation=0;
			
			DynFile sendDynfile = server.getSendDynFile();
			
			// The request is written in this order: handle, the whole parameter buffer, the send
			// page size, then the call type.
			server.xMsgPrepareCall(NavConstants.NAV_EXECUTE_PARAMS_SQL);
			
			sendDynfile.dynfPutInt4(handleQspec);
			
			paramBufDef.writeAll(sendDynfile);
			
			sendDynfile.dynfPutInt4(sendPageSize);
			sendDynfile.dynfPutInt4(execTimeSQLCallType);
			try{
				server.xMsgPerformCall(false, NavConstants.NAV_EXECUTE_PARAMS_SQL);
			}catch (NvSQLReconnectException e) {
				if(e.getMessage().indexOf("peer") != -1 ||  e.getMessage().indexOf("connection") != -1 || e.getMessage().indexOf("socket") != -1)
					throw new NvSQLReconnectException("Qspec is not valid anymore since the server was reconnected") ;					
			}

			try {
				// Unlike execute, this uses checkCallRet rather than checkCallRetOld, though an
				// SQLWarning still supplies the cursor creation code.
				server.checkCallRet();
			} catch (SQLWarning e) { return_inout_cursorCreation = e.getErrorCode(); }
			
			DynFile recvDynfile = server.getReceiveDynFile();			
			int handleRowCur = recvDynfile.dynfGetInt4();
			recvDynfile.dynfGetInt4();	// rowCount (not used)                        
			
			if (handleRowCur == -1)
				throw NvSQLWarning.createSQLException("NO_ROWSET_QUERY", "S1010");
			
			// make RowCur object and return			
			RowCur rowCur = new RowCur(handleRowCur, server);
			if (return_inout_cursorCreation == ROWCUR_IS_PARAMS_ ||
				return_inout_cursorCreation == OUTPUT_PARAM_ROWCURS_REUSE)
				rowCur.setParamRowset();

			sysTdp.setExecuteUnderTrans();
			
			return rowCur;
		}
	}

	/* Sets the query parameters
	 * 
	 */
	public void setParams(BufDef paramBufDef) throws SQLException {
		synchronized (server) {
			if(server.isDynfileInUse()){ //(getRows in progress) cancel it            
				server.waitForGetRowsToTerminate(false, NavConstants.NAV_GETROWS);
			}
			
			DynFile sendDynfile = server.getSendDynFile();
			server.xMsgPrepareCall(NavConstants.NAV_SET_PARAMS);
		
			sendDynfile.dynfPutInt4(handleQspec);		
			paramBufDef.writeAll(sendDynfile);				
			// A trailing 0 int follows the parameter buffer.
			sendDynfile.dynfPutInt4(0);
			try{
				server.xMsgPerformCall(false, NavConstants.NAV_SET_PARAMS);
			}catch (NvSQLReconnectException e) {
				if(e.getMessage().indexOf("peer") != -1 ||  e.getMessage().indexOf("connection") != -1 || e.getMessage().indexOf("socket") != -1)
					throw new NvSQLReconnectException("Qspec is not valid anymore since the server was reconnected") ;					
			}			
			// Uses checkCallRet, and nothing is read from the reply.
			server.checkCallRet();
		}
	}

	public void setRecdef(RecDef recdef){
    	m_recDef = recdef;
	}

	public RecDef getRecdef(){
    	return m_recDef;
	}

	public void setSqlType(int sqlType){
    	this.sqlType = sqlType;
	}

	public int getSqlType(){
    	return sqlType;
	}

	// Compose a RecDef describing the output returned from an
    // NvSQL statement or the output params of a NvSQL procedure.
	public RecDef describe() throws SQLException {
		synchronized (server) {
			if(server.isDynfileInUse()){ //(getRows in progress) cancel it            
				server.waitForGetRowsToTerminate(false, NavConstants.NAV_GETROWS);
			}
			
			DynFile sendDynfile=	server.getSendDynFile();
			server.xMsgPrepareCall(NavConstants.NAV_QSPEC_DESCRIBE);
		
			sendDynfile.dynfPutInt4(handleQspec);
			// A 0 int follows the handle in the describe request.
			sendDynfile.dynfPutInt4(0);
			try{
				server.xMsgPerformCall(false, NavConstants.NAV_QSPEC_DESCRIBE);
			}catch (NvSQLReconnectException e) {
				if(e.getMessage().indexOf("peer") != -1 ||  e.getMessage().indexOf("connection") != -1 || e.getMessage().indexOf("socket") != -1)
					throw new NvSQLReconnectException("Qspec is not valid anymore since the server was reconnected") ;					
			}

			server.checkCallRetOld();	       			
			
			DynFile recvDynfile = server.getReceiveDynFile();			
			// The record definition arrives as one blob and is parsed from a separate DynFile, so
			// the main receive stream only advances past the blob.
			byte[] outpdfpkt = recvDynfile.dynfGetBlob();
			
			DynFile br = new DynFile(); // temp DynFile for recdef reading only
			br.dynfSetRead(outpdfpkt, 0, outpdfpkt.length, 0); 
			// The temporary reader is given the server codepage of the receive stream so strings
			// inside the blob decode the same way.
			br.dynfSetCodepage(recvDynfile.dynfGetServerCp());

			RecDef outs = RecDef.createAndRead(br);
	
			// The record handle follows the blob in the reply, so the blob must be read first.
			int recHandle = recvDynfile.dynfGetInt4();
		
			// The returned RecDef carries the server-side record handle and this Server
			// connection.
			outs.setHandle(recHandle);
			outs.setServer(server);
					
			return outs;
		}
	}

	// MAX_ROWS property of NVPROP_QSPEC_MAXROWS_
	public void setMaxRows(int max_rows) throws SQLException {
		synchronized (server) {
			// Max rows is property 5 of this qspec, exchanged as an INTEGER Variant through
			// server.setProperty with the qspec handle.
			Variant v = Variant.createVariant(Types.INTEGER);
			v.setInt(max_rows);
			server.setProperty(NVPROP_QSPEC_MAXROWS_, v, handleQspec);
		}
	}

	// MAX_ROWS property of NVPROP_QSPEC_MAXROWS_
	public int getMaxRows() throws SQLException {
		
		synchronized (server) {
			Variant v = Variant.createVariant(Types.INTEGER);
			// The Variant passed in supplies the expected type, and the value is taken from the
			// Variant returned.
			v = server.getProperty(NVPROP_QSPEC_MAXROWS_, v, handleQspec);
			return v.getInt();
		}
	}

	public static boolean returnRowset(int sqlType)
	{
		// Types 1, 2 and 3 yield true, while UNKNOWN_QUERY (0) or any other value yields false.
		return (sqlType == CALL_QUERY ||
				sqlType == CALL_RET_PARAM_QUERY ||
				sqlType == SELECT_QUERY);

	}

	public static boolean returnStatus(int sqlType)
	{
		// Only value 2 gives true; for example CALL_QUERY (1) gives false even though returnRowset
		// is true for it.
		return sqlType == CALL_RET_PARAM_QUERY;
	}
}
