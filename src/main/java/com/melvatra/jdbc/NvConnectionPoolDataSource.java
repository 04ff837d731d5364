package com.melvatra.jdbc;

import java.sql.SQLException;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 * Hands out physical connections as NvPooledConnection objects, from the data source's connect
 * properties, server name and port. Log writer, login timeout and the JNDI Reference (named after
 * this class) come from NvDataSource.
 */
public class NvConnectionPoolDataSource extends NvDataSource implements ConnectionPoolDataSource
{
  public NvConnectionPoolDataSource()
  {
    super();
  }

  // Shares the given properties, so the caller's later settings apply here too.
  public NvConnectionPoolDataSource(NvConnectProperties connectProperties)
  {
    m_connectProperties = connectProperties;
  }

  public synchronized PooledConnection getPooledConnection() throws SQLException
  {
    return new NvPooledConnection(m_connectProperties, m_serverName, m_portNumber);
  }

  // As NvDataSource.getConnection(user, password), the credentials stay on the data source.
  public synchronized PooledConnection getPooledConnection(String user, String password) throws SQLException
  {
    setUser(user);
    setPassword(password);
    return getPooledConnection();
  }
}
