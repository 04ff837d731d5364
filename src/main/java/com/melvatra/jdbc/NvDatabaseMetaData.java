/*
 * Answers JDBC capability questions for a connection, layered on NvDatabaseMetaDataBase, which
 * supplies the connection and the open-state check. Result set support is decided per type:
 * scroll-sensitive is refused, visibility of changes is reported only for scroll-insensitive sets,
 * and no change is ever reported as detected. Type and concurrency pairs are judged through a code
 * from NvResultSetUtil. UDT metadata is an always-empty query result with the standard column
 * names, and getConnection is refused.
 */
package com.melvatra.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NvDatabaseMetaData extends NvDatabaseMetaDataBase implements DatabaseMetaData
{
	NvResultSetUtil	m_ResultSetUtil;

	protected NvDatabaseMetaData()
	{
	}

    NvDatabaseMetaData(NvConnectionBase conn) throws SQLException {
    	super(conn);
    }

    //////////////////////////////////////////////////////////////
    //Capabilities
    //////////////////////////////////////////////////////////////
    public synchronized boolean supportsResultSetType(
            int type) throws SQLException {
    	// Every type other than TYPE_SCROLL_SENSITIVE is reported as supported, including values
    	// that are not ResultSet constants.
    	if (type == ResultSet.TYPE_SCROLL_SENSITIVE)				//1005
    		return false;
    	else
    		return true;
    }
    public synchronized boolean supportsResultSetConcurrency(
            int type, int concurrency) throws SQLException {
    	
    	m_ResultSetUtil = new NvResultSetUtil();
    	
    	// The code depends on the connection as well as on the type and concurrency pair. Only
    	// codes 4 and 5 are refused, so any other code, even an unexpected one, counts as
    	// supported.
    	int typeCode = NvResultSetUtil.getResultSetTypeCode(m_Connection, type, concurrency);
    	
    	// Type codes 4 and 5 are not supported.
    	if ( (typeCode == 4) ||
    			(typeCode == 5))
    		return false;
    	else
    		return true;
    }
    public synchronized boolean ownUpdatesAreVisible(
            int type) throws SQLException {
    	// Scroll-insensitive sets report true here and in the five methods below, while
    	// forward-only and scroll-sensitive sets report false.
    	if (type == ResultSet.TYPE_SCROLL_INSENSITIVE)  //1004
    		return true;
    	else
    		return false;
    }
    public synchronized boolean ownDeletesAreVisible(
            int type) throws SQLException {
    	if (type == ResultSet.TYPE_SCROLL_INSENSITIVE)
    		return true;
    	else
    		return false;
    }
    public synchronized boolean ownInsertsAreVisible(
            int type) throws SQLException {
    	if (type == ResultSet.TYPE_SCROLL_INSENSITIVE)
    		return true;
    	else
    		return false;
    }
    public synchronized boolean othersUpdatesAreVisible(
            int type) throws SQLException {
    	if (type == ResultSet.TYPE_SCROLL_INSENSITIVE)
    		return true;
    	else
    		return false;
    }
    public synchronized boolean othersDeletesAreVisible(
            int type) throws SQLException {
    	if (type == ResultSet.TYPE_SCROLL_INSENSITIVE)
    		return true;
    	else
    		return false;
    }
    public synchronized boolean othersInsertsAreVisible(
            int type) throws SQLException {
    	if (type == ResultSet.TYPE_SCROLL_INSENSITIVE)
    		return true;
    	else
    		return false;
    }
    public synchronized boolean updatesAreDetected(
            int type) throws SQLException {
    	return false;
    }
    public synchronized boolean deletesAreDetected(
            int type) throws SQLException {
    	return false;
    }
    public synchronized boolean insertsAreDetected(
            int type) throws SQLException {
    	return false;
    }

  public synchronized boolean supportsBatchUpdates() throws SQLException
  {
    // verifyOpenStatus runs first, so any exception it raises is thrown instead of the true
    // answer.
    verifyOpenStatus();
    return true;
  }



	public synchronized ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException
	{
        verifyOpenStatus();

        // Returns an empty result set with the UDT columns.
        StringBuffer buf = new StringBuffer( "select ");
        buf.append( "LITERAL_PREFIX AS TYPE_CAT, LITERAL_SUFFIX AS TYPE_SCHEM, TYPE_NAME, ");
        buf.append( "LOCAL_TYPE_NAME AS CLASS_NAME, DATA_TYPE, CREATE_PARAMS AS REMARKS ");
        buf.append( "from nav_proc:sp_jdbc_get_type_info(");
        buf.append( 0);
        // The always-false condition returns no rows. The select still gives the result set the
        // UDT column names through its aliases. The 0 is passed to the type-info procedure as its
        // argument.
        buf.append( ") WHERE 1 = 0");

        return m_Connection.createAutoCloseStatement().executeQuery( buf.toString());
	}


	public synchronized  Connection getConnection() throws SQLException{
	    // Always throws a NOT_SUPPORTED SQLException with SQLState S1C00 instead of returning the
	    // connection.
	    throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[] {"getConnection()"}, "S1C00");
    }

}
