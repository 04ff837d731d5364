/*
 * Declares the bean-style property set, on top of javax.sql.DataSource, that the factory uses to
 * configure a data source through one type. Flags and numbers are read back as strings, such as
 * "true" or "5", so they can be written straight into JNDI string addresses. Each property has a
 * String setter that accepts such text, and several flags and counts also have a primitive setter
 * for typed callers.
 */
package com.melvatra.jdbc;

import javax.sql.DataSource;

/**
 *
 * The NvDataSourceInt is an interface used to initialize the members in the NvDataSource,
 * NvConnectionPoolDataSource, NvXADataSource and NvPoolDataSource.
 */
public interface NvDataSourceInt extends DataSource
{
  public void setDatabaseName( String databaseName);
  public String getDatabaseName();
  public void setDataSourceName( String dataSourceName);
  public String getDataSourceName();
  public void setDescription( String description);
  public String getDescription();
  public void setPassword( String password);
  public String getPassword();
  /**
   * NvDataSource does not store the URL. It derives the server name and port from a
   * jdbc:sub//host:port;options string and falls back to a default port when none is given.
   */
  public void setURL( String url);
  public void setPortNumber( String portNumber);
  public void setPortNumber( int portNumber);
  public String getPortNumber();
  public void setServerName( String serverName);
  public String getServerName();
  public void setUser( String user);
  public String getUser();
  public void setWorkspace( String workspace);
  public String getWorkspace();
  // oneTdpMode
  void setOneTdpMode( String oneTdpMode);
  void setOneTdpMode( boolean oneTdpMode);
  /**
   * Returns "true" or "false" as text rather than a boolean, like the other is methods here.
   */
  String isOneTdpMode();
  // defTdpName
  void setDefTdpName( String defTdpName);
  String getDefTdpName();
  // passThruMode
  void setPassThruMode( String passThruMode);
  void setPassThruMode( boolean passThruMode);
  String isPassThruMode();
  // connectionString
  void setConnectionString( String connectionString);
  String getConnectionString();
  // encryptionKey
  void setEncryptionKey( String encryptionKey);
  String getEncryptionKey();
  // firewallProtocol
  void setFirewallProtocol( String firewallProtocol);
  String getFirewallProtocol();
  // describeResultset
  void setDescribeResultSet( String describeResultSet);
  String getDescribeResultSet();

  // logLevel
  void setLogLevel( String info);
  void setLogLevel( int info);
  String getLogLevel();
  // logFile
  void setLogFile( String info);
  String getLogFile();

  // qualifySchema
  void setQualifySchema( String info);
  void setQualifySchema( boolean info);
  String isQualifySchema();

  // addDefaultSchema
  void setAddDefaultSchema( String info);
  void setAddDefaultSchema( boolean info);
  String isAddDefaultSchema();

  // maxConnections
  void setMaxConnections( String info);
  void setMaxConnections( int info);
  String getMaxConnections();

  // maxStatements
  void setMaxStatements( String info);
  void setMaxStatements( int info);
  String getMaxStatements();

  // Transaction mode optimization
  void setOptimizeEmptyTrans( String optimize);
  void setOptimizeEmptyTrans( boolean optimize);
  String isOptimizeEmptyTrans( );

  // Stream mode
  String getEnableStreamMode();
  /**
   * Only the boolean setter is declared here. NvDataSource also has a String form, which the
   * factory calls on its NvDataSource-typed variable.
   */
  void setEnableStreamMode( boolean enableStreamMode);

}
