package com.melvatra.jdbc;

import com.melvatra.navapi.NavConstants;
import com.melvatra.navapi.ParamDef;
import com.melvatra.navapi.QSpec;
import com.melvatra.navapi.RecDef;
import com.melvatra.navapi.RowCur;
import com.melvatra.navapi.Variant;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/** 
 * Input: immediate constants, or parameters from a prepared statement<BR/>
 * Output: parameters from a ResultSet
 */
public class NvCallableStatementBase extends NvPreparedStatement {

	// private constants

	private static int M_DEFAULT_SCALE = 4;

	// private fields

	private Variant m_LastParam = null;

	/**
	 * Offset added to an out parameter's position in m_OutParams to get its index in the parameter
	 * rowset buffer.
	 */
	private int m_StepInParam = 1; // set to 0 when the query returns a status value

	// out parameters are sorted by qs parameter index
	private int[] m_OutParams; // all out params as an array. contains index of a parameter in rec + 1

	// constructors/initializers/finalizer

	protected NvCallableStatementBase() {
	}

	NvCallableStatementBase( NvConnectionBase connection, String sSql )
			throws SQLException {
		super (connection, sSql);
	}

	/**
	 * Reads m_queryKind and the record definition, so both must be set before this is called.
	 */
	protected void initCallableStatement() throws SQLException {

		cleanupAfterReconnectFailure();
		if (QSpec.returnStatus(m_queryKind)) {
			// out params statement descibes return value as param 1
			m_StepInParam = 0;
		}
		prepareOutParams();
	}

	/**
	 * Re-prepares the SQL first, so the offset and the out parameter map are rebuilt from the new
	 * record definition.
	 */
	protected void reInitCallableStatement() throws SQLException {

		reInitPreparedStatement(m_sSql);
		if (QSpec.returnStatus(m_queryKind)) {
			// out params statement descibes return value as param 1
			m_StepInParam = 0;
		}
		prepareOutParams();
	}

	/**
	 * Accepts only a call whose first rowset is a result set. Later rowsets are skipped until the
	 * parameter rowset, whose values the getters then read.
	 */
	public synchronized ResultSet executeQuery() throws SQLException {

		verifyOpenState();
		if (((NvConnection) m_Connection).getZombiState(this))
			throw new SQLException( "Cannot call executeQuery() method after execute commit/rollback/prepare or end methods" );

		resetResultSet();
		setParams();
        RowCur rowCur = null;
        cleanupAfterReconnectFailure();
        try {
        	// A reconnect during execute is retried exactly once; a second failure propagates to
        	// the caller.
        	rowCur = m_qs.execute(m_execFlags);
        } catch (NvSQLReconnectException e) { //reconnect occurred retry once
        	rowCur = m_qs.execute(m_execFlags);
		}
        // Stream mode applies only when m_resultSetTypeCode is 0 and the connection enables it.
        // The same check is repeated for every rowset fetched below.
        if (rowCur != null && m_resultSetTypeCode == 0 && m_Connection.m_connectProperties.getEnableStreamMode()){ // stream mode
	        rowCur.setStreamMode(true);
		}
        // A call that yields nothing, or only output parameters, has no result set to return.
        if (rowCur == null || rowCur.isParamRowset())
			throw NvSQLWarning.createSQLException ( "NO_ROWSET_QUERY", "S1010" );

		m_CurrentResultSet = NvResultSet.createResultSet(this, rowCur);
                m_CurrentResultSet.setAutoCloseStatement(m_bAutoClose);
		// proceed to param rowset if exists
		do {
			rowCur = m_CurrentResultSet.moreResults();
			if (rowCur != null && m_resultSetTypeCode == 0 && m_Connection.m_connectProperties.getEnableStreamMode()){ // stream mode
					rowCur.setStreamMode(true);
			}
			
		} while ((rowCur != null) && (!rowCur.isParamRowset()));
		// remember and get params, releasing those of an earlier run
		if (m_ParamRowCurs != null)
			m_ParamRowCurs.destroy();
		m_ParamRowCurs = rowCur;
		if (m_ParamRowCurs != null)
			m_ParamRowCurs.getParamRowset();
				
		return m_CurrentResultSet;
	}

	public synchronized int executeUpdate() throws SQLException {

		verifyOpenState();
		if (((NvConnection) m_Connection).getZombiState(this))
			throw new SQLException( "Cannot call executeUpdate() method after execute commit/rollback/prepare or end methods" );
		setParams();
		int updCount = 0;
		RowCur rowCur = null;
		// Only calls (kinds 1 and 2) and kind 4 are executed here; any other kind returns 0 with no
		// parameter rowset.
		if (m_queryKind == SQL_TYPE_CALL_SQS || QSpec.returnStatus(m_queryKind)) {
			// procedure call: only a parameter rowset is accepted
			cleanupAfterReconnectFailure();
			try {
				rowCur = m_qs.execute(m_execFlags);
			} catch (NvSQLReconnectException e) { //reconnect occurred retry once
				rowCur = m_qs.execute(m_execFlags);
			}
			if (rowCur != null && m_resultSetTypeCode == 0 && m_Connection.m_connectProperties.getEnableStreamMode()){ // stream mode
			        rowCur.setStreamMode(true);
			}
		} else if (m_queryKind == SQL_TYPE_BATCH_UPDATE) {
			cleanupAfterReconnectFailure();
			try {
				updCount = m_qs.executeBatch(NavConstants.CURSORCREATION_DONT_COMPILE_AGAIN_ | NavConstants.CURSORCREATION_COMPILE_BATCH_);
			} catch (NvSQLReconnectException e) { //reconnect occurred retry once
				updCount = m_qs.executeBatch(NavConstants.CURSORCREATION_DONT_COMPILE_AGAIN_ | NavConstants.CURSORCREATION_COMPILE_BATCH_);
			}
		}

		// A call that returns a result set instead of parameters cannot report an update count.
		if (rowCur != null && !rowCur.isParamRowset())
			throw NvSQLWarning.createSQLException ( "NO_UPDATE_COUNT_QUERY", "S1010" );
		
		// remember and get params, releasing those of an earlier run
		if (m_ParamRowCurs != null)
			m_ParamRowCurs.destroy();
		m_ParamRowCurs = rowCur;
		if (m_ParamRowCurs != null)
			m_ParamRowCurs.getParamRowset();
			
		// Always 0 for a call, which reports parameters only.
		return updCount;
	}

	public synchronized boolean execute () throws SQLException {

		verifyOpenState();
		if (((NvConnection) m_Connection).getZombiState(this))
			throw new SQLException( "Cannot call execute() method after execute commit/rollback/prepare or end methods" );
		resetResultSet();
		setParams();
		return execute(m_queryKind);
	}

	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	/*
	 * Register the OUT parameter. On NavapiCallable statements parameters are registered
	 * when CallableStatement is prepared.
	 * 
	 * @see java.sql.CallableStatement#registerOutParameter(int,
	 *      int)
	 */
	public synchronized void registerOutParameter (int parameterIndex, int sqlType) throws SQLException {
	}

	public synchronized void registerOutParameter (int parameterIndex, int sqlType, int scale) throws SQLException {
	}

	/**
	 * Refers to the value read by the most recent getter, and throws if no getter has run yet on
	 * this statement.
	 */
	public synchronized boolean wasNull() throws SQLException {
		verifyOpenState();
		if (m_LastParam == null)
			throw NvSQLWarning.createSQLException ( "NO_GETBEFORE_WASNULL", "S1C00" );
		return m_LastParam.isNull();
	}

	/**
	 * Every getter stores the value it read in m_LastParam so that wasNull() can test it.
	 */
	public synchronized String getString(int parameterIndex) throws SQLException {
		verifyOpenState();
		GetOutParam(parameterIndex);
		return m_LastParam.getString();
	}

	public synchronized boolean getBoolean(int parameterIndex) throws SQLException {
		verifyOpenState();
		GetOutParam(parameterIndex);
		return m_LastParam.getBoolean();
	}

	public synchronized byte getByte(int parameterIndex) throws SQLException {
		verifyOpenState();
		GetOutParam(parameterIndex);
		return m_LastParam.getByte();
	}

	public synchronized short getShort (int parameterIndex) throws SQLException {
		verifyOpenState();
		GetOutParam(parameterIndex);
		return m_LastParam.getShort();
	}

	public synchronized int getInt(int parameterIndex) throws SQLException {
		verifyOpenState();
		GetOutParam(parameterIndex);
		return m_LastParam.getInt();
	}

	public synchronized long getLong(int parameterIndex) throws SQLException {
		verifyOpenState();
		GetOutParam(parameterIndex);
		return m_LastParam.getLong();
	}

	public synchronized float getFloat(int parameterIndex) throws SQLException {
		verifyOpenState();
		GetOutParam(parameterIndex);
		return m_LastParam.getFloat();
	}

	public synchronized double getDouble(int parameterIndex) throws SQLException {
		verifyOpenState();
		GetOutParam(parameterIndex);
		return m_LastParam.getDouble();
	}

	/*
	 * Get the value of a parameter at position parameterIndex as a BigDecimal
	 * maintaining scale decimal places.
	 */
	public synchronized BigDecimal getBigDecimal(int parameterIndex, int scale)
			throws SQLException {
		verifyOpenState();
		GetOutParam(parameterIndex);
		return m_LastParam.getBigDecimal(scale);
	}

	public synchronized byte[] getBytes(int parameterIndex) throws SQLException {
		verifyOpenState();
		GetOutParam(parameterIndex);
		return m_LastParam.getBytes();
	}

	public synchronized Date getDate(int parameterIndex) throws SQLException {
		verifyOpenState();
		GetOutParam(parameterIndex);
		return m_LastParam.getDate();
	}

	public synchronized Time getTime(int parameterIndex) throws SQLException {
		verifyOpenState();
		GetOutParam(parameterIndex);
		return m_LastParam.getTime();
	}

	public synchronized Timestamp getTimestamp (int parameterIndex) throws SQLException {
		verifyOpenState();
		GetOutParam(parameterIndex);
		return m_LastParam.getTimestamp();
	}

	public synchronized Object getObject(int parameterIndex) throws SQLException {
		verifyOpenState();
		GetOutParam(parameterIndex);
		return m_LastParam.getObject();
	}

	// private methods

	private void GetOutParam(int parameterIndex) throws SQLException {
		verifyParamIndex(parameterIndex);
		if (m_ParamRowCurs == null) {
			throw NvSQLWarning.createSQLException ( "NO_OUT_PARAM", "S1C00" );
		}

		// we get recnum from stored map of out parameters in a call
		int ord = getOutParamIndex(parameterIndex);
		if (ord < 0)
			throw NvSQLWarning.createSQLException("WRONG_PARAM_INDEX_NO_RANGE", new Object[] { Integer.valueOf(parameterIndex) }, "S1000");
		// Example: parameters 1 IN, 2 OUT and 3 OUT give m_OutParams {2, 3}; parameter 3 sits at
		// position 1, so with an offset of 1 buffer index 2 is read.
		m_LastParam = m_ParamRowCurs.getBufDef().getVariantByIndex(
				ord + m_StepInParam);
	}

	// get position of out parameter number parameterIndex (JDBC index) in qs
	private int getOutParamIndex(int parameterIndex) {

		// Entries are JDBC indexes in declaration order, so an entry's array position is that out
		// parameter's ordinal.
		int cnt = m_OutParams.length;
		for (int i = 0; i < cnt; i++) {
			if (m_OutParams[i] == parameterIndex)
				return i;
		}
		// not found - parameterIndex not registered
		return -1;
	}

	/**
	 * Return values count as out parameters here. getOutParamCount must cover every parameter
	 * matched by the loop, or the array is too short for the fill.
	 */
	private void prepareOutParams() throws SQLException {
		RecDef recDef = getRecDef();
		int pars = recDef.getParamCount();
		m_OutParams = new int[recDef.getOutParamCount()]; // all out params
		// as an array

		int jpos = 0;
		for (int i = 0; i < pars; i++) {
			ParamDef param = recDef.getParam(i);
			if (param.isOut() || param.isReturnVal()) {
				m_OutParams[jpos] = i + 1;
				jpos++;
			}
		}
	}

}
