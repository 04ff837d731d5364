/*
 * Lists what a pooled connection calls on its underlying connection: close it, set its physical
 * status, reach its SysTdp, flag XA use and create auto-close statements.
 */
package com.melvatra.jdbc;

import com.melvatra.navapi.SysTdp;

import java.sql.SQLException;
import java.sql.Statement;

public interface NvConnectionPoolUtils
{

  void close(NvPooledConnection pConnection) throws SQLException ;
  
  void setPhysicalStatus(boolean value);

  SysTdp getSysTdp();
  
  void setXAConnection(boolean isXaConnection); 
  
  Statement createAutoCloseStatement() throws SQLException;

}
