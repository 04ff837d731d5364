package com.melvatra.jdbc;

import com.melvatra.navapi.BufDef;

import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Batch rows are kept as separate parameter buffers, one per addBatch call, and replayed one by
 * one by executeBatch.
 */
public class NvPreparedStatement extends NvPreparedStatementBase
        implements java.sql.PreparedStatement 
{
     //metadata of the statement's result set
	private NvResultSetMetaData m_MetaData;
    /**used by batch update */
    protected java.util.ArrayList m_BatchParBufDef;
    
    protected NvPreparedStatement() { }
    /**
     *   construct PreparedStatement
     */
    NvPreparedStatement(NvConnectionBase con,String sql) throws SQLException
    {
        super(con,sql);
        initPreparedStatement(sql);
    }
    
    /**
     *   construct PreparedStatement
     */
    NvPreparedStatement(NvConnection conn,String sql, int resultSetType,int resultSetConcurrency) throws SQLException
    {
        super(conn,sql);
        setResultSetTypeCode(resultSetType,resultSetConcurrency);
        decideExecutionFlags();
        initPreparedStatement(sql);
    }

    /**
     * Add a set of parameters to this Parameter batch list.
     * The m_SetParBufDef is set to a new  BufDef
     */
    public synchronized void addBatch()
                                throws SQLException
    {
        verifyOpenState();
        if(((NvConnection)m_Connection).getZombiState(this))
            throw new SQLException("Cannot call addBatch() method after execute commit/rollback/prepare or end methods");

        if(m_BatchParBufDef == null){
            m_BatchParBufDef = new java.util.ArrayList();
        }

        // The filled buffer is queued as is, and a fresh one sized to the parameter count takes
        // its place. Later setXxx calls therefore cannot change queued rows.
        m_BatchParBufDef.add(m_SetParBufDef);
        m_SetParBufDef = new BufDef(getRecDef().getParamCount(),true);
    }
   
    public synchronized void setCharacterStream(int parameterIndex,
                                    java.io.Reader reader,
                                    int length) throws SQLException{
        // Each unsupported setter throws with SQLState S1C00, passing the method name as the
        // message argument.
        throw NvSQLWarning.createSQLException("NOT_SUPPORTED",new Object []{"setCharacterStream()"},"S1C00");
    }
    /**
     * Sets the designated parameter to the given REF(<structured-type>) value.
     */

    public synchronized void setRef(int parameterIndex,Ref x) throws SQLException
    {
        throw NvSQLWarning.createSQLException("NOT_SUPPORTED",new Object []{"setRef()"},"S1C00");
    }
    /**
     * Sets the designated parameter to the given Blob object.
     */
    public synchronized void setBlob(int parameterIndex, Blob x) throws SQLException
    {
        throw NvSQLWarning.createSQLException("NOT_SUPPORTED",new Object []{"setBlob()"},"S1C00");
    }
    /**
     * Sets the designated parameter to the given Clob object.
     */
    public synchronized void setClob(int parameterIndex, Clob x) throws SQLException  
    {
        throw NvSQLWarning.createSQLException("NOT_SUPPORTED",new Object []{"setClob()"},"S1C00");
    }
    /**
     * Sets an Array parameter.
     */
    public synchronized void setArray(int parameterIndex,Array x) throws SQLException 
    {
        throw NvSQLWarning.createSQLException("NOT_SUPPORTED",new Object []{"setArray()"},"S1C00");
    }
    
    public synchronized ResultSetMetaData getMetaData()throws SQLException{

        verifyOpenState();

        clearWarnings();
        // A new metadata object is built on every call. Only the latest one is held for close().
        m_MetaData = new NvResultSetMetaData(m_qs);

        return m_MetaData;
    }
    
    /**
     * Sets the designated parameter to the given java.sql.Date value,
     * using the given Calendar object.
     */
    public synchronized void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException  
    {
        throw NvSQLWarning.createSQLException("NOT_SUPPORTED",new Object []{"setDate()"},"S1C00");
    }
    /**
     * Sets the designated parameter to the given java.sql.Time value,
     * using the given Calendar object.
     */
    public synchronized void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException  
    {
        throw NvSQLWarning.createSQLException("NOT_SUPPORTED",new Object []{"setTime()"},"S1C00");
    }
    /**
     * Sets the designated parameter to the given java.sql.Timestamp value,
     * using the given Calendar object.
     */
    public synchronized void setTimestamp(int parameterIndex, Timestamp x,Calendar cal)
                            throws SQLException 
    {
        throw NvSQLWarning.createSQLException("NOT_SUPPORTED",new Object []{"setTimestamp()"},"S1C00");
    }
    /**
     * Sets the designated parameter to SQL NULL.
     * This version of setNull should be used for user defined types and REF type parameters.  
     */
    public synchronized void setNull(int parameterIndex, int sqlType,String typeName)
                            throws SQLException
    {
        throw NvSQLWarning.createSQLException("NOT_SUPPORTED",new Object []{"setNull()"},"S1C00");
    }
    /**
     * Clear this Parameter batch list.
     */
    public synchronized void clearBatch()
                        throws SQLException
    {
        verifyOpenState();
        if(((NvConnection)m_Connection).getZombiState(this))
            throw new SQLException("Cannot call clearBatch() method after execute commit/rollback/prepare or end methods");
        
        // This drops all queued rows and also clears the parameters of the row being built.
        m_BatchParBufDef = null;
        m_SetParBufDef.resetParamBufDef();
    }
  
    /**
     * Call to run the list of updates.
     */
    public synchronized int[] executeBatch()
                         throws SQLException , BatchUpdateException 
    {
        verifyOpenState();
        
        if(((NvConnection)m_Connection).getZombiState(this))
            throw new SQLException("Cannot call executeBatch() method after execute commit/rollback/prepare or end methods");
        
        int batchPos = 0;
        // With no batch, an empty array is returned and nothing is executed.
        int   numOfTasks  = (m_BatchParBufDef == null) ? 0 : m_BatchParBufDef.size();
        int[] ret = new int[numOfTasks];

        try{
            while (batchPos < numOfTasks) {
                    // Each queued buffer becomes the current parameters before executeUpdate.
                    // After the loop, the current buffer is the last row run.
                    m_SetParBufDef = (BufDef)m_BatchParBufDef.get(batchPos);
                    ret[batchPos]=executeUpdate();
                    ++batchPos;
            }
        }catch(SQLException e){
            // Only the counts of rows that succeeded are reported. For example, if the third of 5
            // rows fails, the array has 2 entries.
            int[] failedArrayRet = new int[batchPos];
            for (int i=0; i<batchPos;i++){
                failedArrayRet[i] = ret[i];
            }
            throw new BatchUpdateException(e.getMessage(), e.getSQLState(), e.getErrorCode(), failedArrayRet);
        }finally{
            // the batch is empty again once executeBatch returns
            m_BatchParBufDef = null;
        }

        return ret;
       
    }

    protected synchronized boolean isConnectionClosed() throws SQLException{
        // A missing connection counts as closed.
        if(!(m_Connection != null &&!m_Connection.isClosed())){
            return true;
        }
        return false;
    }
    
    public synchronized void close() throws SQLException 
    {
        this.clearWarnings();
        if (m_Connection != null)
            ((NvConnection)m_Connection).removeStatement(this);
        // The statement is removed from its connection, if any is left, even when already closed.
        // Metadata is closed only while the connection is still open.
        if(m_bOpen){
            if(!isConnectionClosed() && m_MetaData != null){
            	m_MetaData.close();
            }
            super.close();
        }
    }
                           
    // JDBC 3.0/4.x methods: a form that exists here already is used, the rest are not supported.
    private static SQLException notSupported(String name)
    {
        return NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[] { name }, "S1C00");
    }

    public void setURL(int parameterIndex, URL x) throws SQLException
    {
        throw notSupported("setURL()");
    }

    public ParameterMetaData getParameterMetaData() throws SQLException
    {
        throw notSupported("getParameterMetaData()");
    }

    public void setRowId(int parameterIndex, RowId x) throws SQLException
    {
        throw notSupported("setRowId()");
    }

    public void setNString(int parameterIndex, String value) throws SQLException
    {
        setString(parameterIndex, value);
    }

    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException
    {
        throw notSupported("setNCharacterStream()");
    }

    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException
    {
        throw notSupported("setNCharacterStream()");
    }

    public void setNClob(int parameterIndex, NClob value) throws SQLException
    {
        throw notSupported("setNClob()");
    }

    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException
    {
        throw notSupported("setNClob()");
    }

    public void setNClob(int parameterIndex, Reader reader) throws SQLException
    {
        throw notSupported("setNClob()");
    }

    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException
    {
        throw notSupported("setClob()");
    }

    public void setClob(int parameterIndex, Reader reader) throws SQLException
    {
        throw notSupported("setClob()");
    }

    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException
    {
        throw notSupported("setBlob()");
    }

    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException
    {
        throw notSupported("setBlob()");
    }

    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException
    {
        throw notSupported("setSQLXML()");
    }

    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException
    {
        setAsciiStream(parameterIndex, x, (int) length);
    }

    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException
    {
        throw notSupported("setAsciiStream()");
    }

    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException
    {
        setBinaryStream(parameterIndex, x, (int) length);
    }

    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException
    {
        throw notSupported("setBinaryStream()");
    }

    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException
    {
        setCharacterStream(parameterIndex, reader, (int) length);
    }

    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException
    {
        throw notSupported("setCharacterStream()");
    }
} // public class NvPreparedStatement
