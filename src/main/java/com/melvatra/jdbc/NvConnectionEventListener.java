package com.melvatra.jdbc;

import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

/**
 * Registered by NvPoolDataSource on each pooled connection it hands out: a closed handle gives
 * the connection back to the pool, a fatal error drops it.
 */
public class NvConnectionEventListener implements ConnectionEventListener
{
  private NvPoolDataSource m_poolDataSource;

  NvConnectionEventListener(NvPoolDataSource poolDataSource)
  {
    m_poolDataSource = poolDataSource;
  }

  public void connectionClosed(ConnectionEvent event)
  {
    try
    {
      m_poolDataSource.freePooledConnection((PooledConnection) event.getSource());
    }
    catch (SQLException e)
    {
      NvSQLWarning.printSQLException(e);
    }
  }

  public void connectionErrorOccurred(ConnectionEvent event)
  {
    try
    {
      m_poolDataSource.closePooledConnection((PooledConnection) event.getSource());
    }
    catch (SQLException e)
    {
      NvSQLWarning.printSQLException(e);
    }
  }
}
