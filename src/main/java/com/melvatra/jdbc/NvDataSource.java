package com.melvatra.jdbc;

import com.melvatra.Messages;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;

/**
 * A JavaBean-style JDBC data source that can also be bound in JNDI. Most settings live in
 * m_connectProperties, while server name and port are kept here and passed in when a connection is
 * opened. Setters guarded by isEmptyString ignore "" and keep the previous value, but pass a null
 * on.
 */
public class NvDataSource implements NvDataSourceInt, Serializable, Referenceable
{
  /**
   * The data source name.
   */
  protected String            m_dataSourceName     = null;
  /**
   * The description property contains the description of the datasource.
   */
  protected String            m_description        = null;
  /**
   * The port number passed to the connection.
   */
  protected int               m_portNumber         = 0;
  /**
   * The server name passed to the connection.
   */
  protected String            m_serverName         = null;
  /**
   * The ConnectProperties object contains the connection properties of the data source object.
   */
  protected NvConnectProperties  m_connectProperties  = null;
  /**
   * The enableStreamMode flag.
   */
  protected boolean           m_enableStreamMode   = false;

  public NvDataSource()
  {
    // Each instance gets its own properties object, so data sources never share settings through
    // it.
    m_connectProperties = new NvConnectProperties();
  }


  public synchronized Connection getConnection() throws SQLException
  {
    // Initialize internal connection object.
    NvConnection connection = new NvConnection(this );

    // Each call builds a fresh NvConnection tied to this data source and hands it to the
    // properties object together with the current server name and port.
    return m_connectProperties.getConnection(null, this, connection, m_serverName, m_portNumber);
  }


  /**
   * The user and password are stored on the data source, not used for this call only, so a later
   * getConnection() with no arguments reuses them. An empty user or password is ignored and the
   * earlier value stays.
   */
  public synchronized Connection getConnection(String user, String password) throws SQLException
  {
      setUser(user);
      setPassword(password);
      return getConnection();
  }


  public synchronized PrintWriter getLogWriter() throws SQLException
  {
    return m_connectProperties.getLogWriter();
  }


  public synchronized void setLogWriter(PrintWriter out) throws SQLException
  {
    m_connectProperties.setLogWriter(out);
  }


  public synchronized void setLoginTimeout(int seconds) throws SQLException
  {
      // The login timeout is ignored.
  }


  /**
   * Always 0, since setLoginTimeout keeps nothing.
   */
  public synchronized int getLoginTimeout() throws SQLException
  {
      return 0;
  }


  /**
   * public void setDatabaseName(String databaseName) sets the database name.
   * @param   databaseName is the database name.
   */
  public synchronized void setDatabaseName(String databaseName)
  {
      if( !isEmptyString( databaseName))
        m_connectProperties.setDatabaseName( databaseName);
  }


  /**
   * public String getDatabaseName() returns the database name.
   * @return   a database name.
   */
  public synchronized String getDatabaseName()
  {
    return m_connectProperties.getDatabaseName();
  }


  /**
   * public void setDataSourceName(String dataSourceName) sets the datasource name.
   *
   * @param   dataSourceName  is the name of a data source.
   */
  public synchronized void setDataSourceName(String dataSourceName)
  {
      if( !isEmptyString( dataSourceName))
          m_dataSourceName = dataSourceName;
  }


  /**
   * public String getDataSourceName() returns the data source name.
   * @return   a data source name.
   */
  public synchronized String getDataSourceName()
  {
    return m_dataSourceName;
  }


  /**
   * public void setDescription(String description) sets the data source description.
   */
  public synchronized void setDescription(String description)
  {
      if( !isEmptyString( description))
          m_description = description;
  }


  /**
   * public String getDescription() returns the data source description.
   */
  public synchronized String getDescription()
  {
    return m_description;
  }


  /**
   * public void setPassword(String password) sets the password used to connect to the data source.
   */
  public synchronized void setPassword(String password)
  {
      if( !isEmptyString( password))
        m_connectProperties.setPassword( password);
  }


  /**
   * public String getPassword() returns  password used to connect to the data source.
   */
  public synchronized String getPassword()
  {
    return m_connectProperties.getPassword();
  }


  /**
   * public void setURL(String url) sets the server name and port number from the URL.
   * @param   url is the URL string for the database. The URL string has the format jdbc:[subprotocol]//[host name]:[port number].
   */
  public synchronized void setURL(String url)
  {
    int hostStart = url.indexOf("//");

    if (hostStart == -1)
      hostStart = 0;
    else
      hostStart += 2;

    // Extract the host name from the url.
    String hostName = url.substring(hostStart);
    int portStart = hostName.indexOf(":");
    // A ":" after the first ";" is part of the options, not a port.
    if (hostName.indexOf(";") != -1 && hostName.indexOf(";") < portStart)
      portStart = -1;

    if (portStart == -1) // Host name is specified without a port number.
	{
      int delimiter = hostName.indexOf(";");

      if (delimiter == -1)
        m_serverName = hostName;
      else
        m_serverName = hostName.substring(0, delimiter);

      // Use the default port number.
      m_portNumber = Integer.valueOf(Messages.getString("BRAND_DEFAULT_PORT_NUMBER"));
	}
    else // Host name is specified with a port number.
	{
      m_serverName = hostName.substring(0, portStart);
      // The ";" search covers the whole host text, so options after the port are cut off the port
      // value.
      int delimiter = hostName.indexOf(";");
      String value;

      if (delimiter == -1)
        value = hostName.substring(portStart + 1);
      else
        value = hostName.substring(portStart + 1, delimiter);

      // The server name is already assigned at this point. If the text after ":" is empty or not
      // numeric, the exception leaves the new server name paired with the old port.
      m_portNumber = Integer.parseInt(value);
	}
  }


  /**
   * public void setPortNumber(String portNumber) sets the server port used to connect to the data source.
   *
   * @param   portNumber is the number of the Server port through which to communicate with the database.
   */
  public synchronized void setPortNumber(String portNumber)
  {
    // Throws NumberFormatException on null or non-numeric text. No range check is made, so 0 or a
    // negative value is stored as given.
    m_portNumber = Integer.parseInt( portNumber);
  }


  /**
   * public void setPortNumber(int portNumber) sets the server port used to connect to the data source.
   *
   * @param   portNumber is the number of the Server port through which to communicate with the database.
   */
  public synchronized void setPortNumber(int portNumber)
  {
    m_portNumber = portNumber;
  }


  /**
   *  public String getPortNumber() returns the port number used to connect to the data source.
   */
  public synchronized String getPortNumber()
  {
    // Returned as text. "0" is treated as "no port" when the JNDI reference is written.
    return Integer.toString( m_portNumber);
  }


  /**
   * public void setServerName(String serverName) sets the host name of connection to the data source.
   * @param serverName is the name of the server.
   */
  public synchronized void setServerName(String serverName)
  {
      if( !isEmptyString( serverName))
          m_serverName = serverName;
  }


  /**
   * public String getServerName() returns the server name.
   * @return   host name of the server.
   */
  public synchronized String getServerName()
  {
    return m_serverName;
  }


  /**
   * public void setUser(String user) sets the username used to connect to the data source.
   *
   * @param   user is the user name used to connect to the database.
   */
  public synchronized void setUser(String user)
  {
      if( !isEmptyString( user))
        m_connectProperties.setUser( user);
  }

  /**
   * public String getUser() returns username used to connect to the data source.
   */
  public synchronized String getUser()
  {
    return m_connectProperties.getUser();
  }


  /**
   * public void setWorkspace(String workspace) sets the workspace used to connect to the data source.
   * @param   workspace is the workspace name of the database.
   */
  public synchronized void setWorkspace(String workspace)
  {
      if( !isEmptyString( workspace))
        m_connectProperties.setWorkspace( workspace);
  }


  /**
   * public String getWorkspace() returns workspace used to connect to the data source.
   */
  public synchronized String getWorkspace()
  {
    return m_connectProperties.getWorkspace();
  }


  /**
   * public void setOneTdpMode( String oneTdpMode) sets the oneTdpMode property value.
   * @param   oneTdpMode whether OneTDP mode is used.
   */
  public synchronized void setOneTdpMode( String oneTdpMode)
  {
    // new Boolean(String) is true only for "true" in any letter case; null or any other text gives
    // false. The other String flag setters follow the same rule.
    m_connectProperties.setOneTdpMode( new Boolean( oneTdpMode));
  }


  /**
   * public void setOneTdpMode( boolean oneTdpMode) sets the oneTdpMode property value.
   * @param   oneTdpMode whether OneTDP mode is used.
   */
  public synchronized void setOneTdpMode( boolean oneTdpMode)
  {
    m_connectProperties.setOneTdpMode( oneTdpMode);
  }


  /**
   * public String isOneTdpMode() gets the oneTdpMode property value.
   * @return "true" if OneTDP mode is used
   */
  public synchronized String isOneTdpMode()
  {
    // Flags are reported as the strings "true" or "false", and addReferenceProperties compares
    // against these exact strings.
    return new Boolean( m_connectProperties.isOneTdpMode()).toString();
  }


 /**
  * public void setDefTdpName( String defTdpName) sets the default TDP name property value.
  * @param   defTdpName is the default TDP name.
  */
 public synchronized void setDefTdpName(String defTdpName)
 {
   if( !isEmptyString( defTdpName))
        m_connectProperties.setDefTdpName( defTdpName);
 }


 /**
  * public String getDefTdpName() returns the default TDP name property value.
  */
 public synchronized String getDefTdpName()
 {
   return m_connectProperties.getDefTdpName();
 }


  /**
   * public void setPassThruMode( String passThruMode) sets the passThruMode property value.
   * @param   passThruMode whether Pass-Thru mode is used.
   */
  public synchronized void setPassThruMode(String passThruMode)
  {
    m_connectProperties.setPassThruMode( new Boolean( passThruMode));
  }


  /**
   * public void setPassThruMode( boolean passThruMode) sets the passThruMode property value.
   * @param   passThruMode whether Pass-Thru mode is used.
   */
  public synchronized void setPassThruMode(boolean passThruMode)
  {
    m_connectProperties.setPassThruMode( passThruMode);
  }


  /**
   * public String isPassThruMode() gets passThruMode (true or false) value.
   * @return a flag reflecting whether Pass-Thru is used
   */
  public synchronized String isPassThruMode()
  {
   return new Boolean( m_connectProperties.isPassThruMode()).toString();
  }


  /**
   * public void setConnectionString( String connectionString) sets the connection string.
   * @param   connectionString is an optional property.
   */
  public synchronized void setConnectionString( String connectionString)
  {
      if( !isEmptyString( connectionString))
        m_connectProperties.setConnectionString( connectionString);
  }


  /**
   * public String getConnectionString() returns the connection string.
   */
  public synchronized String getConnectionString()
  {
    return m_connectProperties.getConnectionString();
  }


  /**
   * public void setEncryptionKey( String encryptionKey) sets the encryption key.
   * @param   encryptionKey is the encryption key.
   */
  public synchronized void setEncryptionKey( String encryptionKey)
  {
    if( !isEmptyString( encryptionKey))
        m_connectProperties.setEncryptionKey( encryptionKey);
  }


  /**
   * public String getEncryptionKey() returns the encryption key.
   */
  public synchronized String getEncryptionKey()
  {
    return m_connectProperties.getEncryptionKey();
  }


  /**
   * public void setFirewallProtocol( String firewallProtocol) sets the type of firewall
   * used if any.
   * @param   firewallProtocol  is  the kind of firewall in use if any.
   */
  public synchronized void setFirewallProtocol( String firewallProtocol)
  {
    if( !isEmptyString( firewallProtocol))
        m_connectProperties.setFirewallProtocol( firewallProtocol);
  }


  /**
   * public String getFirewallProtocol() returns the type of firewall.
   */
  public synchronized String getFirewallProtocol()
  {
    return m_connectProperties.getFirewallProtocol();
  }


  public synchronized void setDescribeResultSet( String describeResultSet)
  {
    m_connectProperties.setDescribeResultSet( new Boolean( describeResultSet));
  }


  /**
   * public String getDescribeResultSet() returns the describeResultSet flag.
   */
  public synchronized String getDescribeResultSet()
  {
    return new Boolean( m_connectProperties.getDescribeResultSet()).toString();
  }

  public synchronized void setLogLevel( String logLevel)
  {
  	// Throws NumberFormatException for null or non-numeric text. The other String-to-int setters
  	// behave the same way.
  	m_connectProperties.setLogLevel( Integer.parseInt( logLevel));
  }


  /**
   * public void setLogLevel( int logLevel) sets the log level to be used on the driver.
   */
  public synchronized void setLogLevel( int logLevel)
  {
    m_connectProperties.setLogLevel( logLevel);
  }


  /**
   * public String getLogLevel() returns the driver log level.
   */
  public synchronized String getLogLevel()
  {
    return Integer.toString( m_connectProperties.getLogLevel());
  }


  /**
   * public void setLogFile( String logFile) sets the path and name of the log file.
   */
  public synchronized void setLogFile( String logFile)
  {
    if( !isEmptyString( logFile))
        m_connectProperties.setLogFile( logFile);
  }


  /**
   * public String  getLogFile() returns path and name of the log file.
   */
  public synchronized String getLogFile()
  {
    return m_connectProperties.getLogFile();
  }

  public synchronized void setQualifySchema( String qualifySchema)
  {
    m_connectProperties.setQualifySchema( new Boolean( qualifySchema));
  }


  /**
   * public void setQualifySchema( boolean qualifySchema) sets the qualifySchema flag.
   */
  public synchronized void setQualifySchema( boolean qualifySchema)
  {
    m_connectProperties.setQualifySchema( qualifySchema);
  }


  /**
   * public String isQualifySchema() returns the qualifySchema flag.
   */
  public synchronized String isQualifySchema()
  {
    return new Boolean( m_connectProperties.isQualifySchema()).toString();
  }


 public synchronized void setAddDefaultSchema( String addDefaultSchema)
  {
    m_connectProperties.setAddDefaultSchema( new Boolean( addDefaultSchema));
  }


  /**
   * public void setAddDefaultSchema( boolean addDefaultSchema) sets the addDefaultSchema flag.
   */
  public synchronized void setAddDefaultSchema( boolean addDefaultSchema)
  {
    m_connectProperties.setAddDefaultSchema( addDefaultSchema);
  }


  /**
   * public String isAddDefaultSchema() returns the addDefaultSchema flag.
   */
  public synchronized String isAddDefaultSchema()
  {
    return new Boolean( m_connectProperties.isAddDefaultSchema()).toString();
  }


  public synchronized void setMaxConnections( String maxConnections)
  {
    m_connectProperties.setMaxConnections( Integer.parseInt( maxConnections));
  }


  /**
   * public void setMaxConnections( int maxConnections) sets the maximum concurrent connections.
   */
  public synchronized void setMaxConnections( int maxConnections)
  {
    m_connectProperties.setMaxConnections( maxConnections);
  }


  /**
   * public String getMaxConnections() returns the maximum concurrent connections.
   */
  public synchronized String getMaxConnections()
  {
    return Integer.toString( m_connectProperties.getMaxConnections());
  }


  public synchronized void setMaxStatements( String maxStatements)
  {
    m_connectProperties.setMaxStatements( Integer.parseInt( maxStatements));
  }


  /**
   * public void setMaxStatements( int maxStatements) sets the maximum statements per connection.
   */
  public synchronized void setMaxStatements( int maxStatements)
  {
    m_connectProperties.setMaxStatements( maxStatements);
  }


  /**
   * public String getMaxStatements() returns the maximum statements per connection.
   */
  public synchronized String getMaxStatements()
  {
    return Integer.toString( m_connectProperties.getMaxStatements());
  }


  public synchronized void setOptimizeEmptyTrans( String optimizeEmptyTrans)
  {
    m_connectProperties.setOptimizeEmptyTrans( new Boolean( optimizeEmptyTrans));
  }


  /**
   * boolean optimizeEmptyTrans - transaction mode optimization.
   */
  public synchronized void setOptimizeEmptyTrans( boolean optimizeEmptyTrans)
  {
    m_connectProperties.setOptimizeEmptyTrans( optimizeEmptyTrans);
  }


  /**
   * isOptimizeEmptyTrans - returns the transaction mode optimization state.
   */
  public synchronized String isOptimizeEmptyTrans( )
  {
    return new Boolean( m_connectProperties.isOptimizeEmptyTrans()).toString();
  }


  /**
   * Returns whether the stream mode for LOB data is enabled.
   */
  public synchronized String getEnableStreamMode()
  {
    return new Boolean(m_connectProperties.getEnableStreamMode()).toString();
  }


  /**
   * Enables/disables the stream mode for LOB data.
   */
  public synchronized void setEnableStreamMode( boolean enableStreamMode)
  {
    m_connectProperties.setEnableStreamMode( enableStreamMode);
  }


  public synchronized void setEnableStreamMode( String enableStreamMode)
  {
    m_connectProperties.setEnableStreamMode( new Boolean( enableStreamMode).booleanValue());
  }


  /**
   * The factory name must match NvDataSourceFactory's class. Using getClass().getName() lets the
   * factory rebuild the same subclass.
   */
  public Reference getReference() throws NamingException
  {
    Reference ref = new Reference( getClass().getName(), "com.melvatra.jdbc.NvDataSourceFactory", null);
    addReferenceProperties( ref);
    return ref;
  }

  
  /**
   * Writes only values that differ from an unset state: strings when non-null, numbers when not
   * "0", and each flag only in the single state tested below. A property left out is restored by
   * the factory as whatever a new instance starts with. Address names must match the keys
   * NvDataSourceFactory reads, letter case included, such as "FirewallProtocol" and
   * "DescribeResultSet".
   */
  protected void addReferenceProperties( Reference ref)
  {
    if( getDatabaseName() != null)
      ref.add(new StringRefAddr( "databaseName", getDatabaseName()));
    if( getDataSourceName() != null)
      ref.add(new StringRefAddr( "dataSourceName", getDataSourceName()));
    if( getDescription() != null)
      ref.add(new StringRefAddr( "description", getDescription()));
    if( getPassword() != null)
      ref.add(new StringRefAddr( "password", getPassword()));
    // A port of 0 is left out, so the rebuilt data source keeps its initial port.
    if( !getPortNumber().equals( "0"))
      ref.add(new StringRefAddr( "portNumber", getPortNumber()));
    if( getServerName() != null)
      ref.add(new StringRefAddr( "serverName", getServerName()));
    if( getUser() != null)
      ref.add(new StringRefAddr( "user", getUser()));
    if( getWorkspace() != null)
      ref.add(new StringRefAddr( "workspace", getWorkspace()));
    // oneTdpMode
    if( isOneTdpMode().equals( "false"))
      ref.add(new StringRefAddr( "oneTdpMode", isOneTdpMode()));
    // defTdpName
    if( getDefTdpName() != null)
      ref.add(new StringRefAddr( "defTdpName", getDefTdpName()));
    // passThruMode
    if( isPassThruMode().equals( "true"))
      ref.add(new StringRefAddr( "passThruMode", isPassThruMode()));
    // connectionString
    if( getConnectionString() != null)
      ref.add(new StringRefAddr( "connectionString", getConnectionString()));
    // encryptionKey
    if( getEncryptionKey() != null)
      ref.add(new StringRefAddr( "encryptionKey", getEncryptionKey()));
    // firewallProtocol
    if( getFirewallProtocol() != null)
      ref.add(new StringRefAddr( "FirewallProtocol", getFirewallProtocol()));
    // describeResultset
    if( getDescribeResultSet().equals( "false"))
      ref.add(new StringRefAddr( "DescribeResultSet", getDescribeResultSet()));
    // logLevel
    if( !getLogLevel().equals( "0"))
      ref.add(new StringRefAddr( "logLevel", getLogLevel()));
    // logFile
    if( getLogFile() != null)
      ref.add(new StringRefAddr( "logFile", getLogFile()));
    // qualifySchema
    if( isQualifySchema().equals( "true"))
      ref.add(new StringRefAddr( "qualifySchema", isQualifySchema()));
    // addDefaultSchema
    if( isAddDefaultSchema().equals( "false"))
      ref.add(new StringRefAddr( "addDefaultSchema", isAddDefaultSchema()));
    // maxConnections
    if( !getMaxConnections().equals( "0"))
      ref.add(new StringRefAddr( "maxConnections", getMaxConnections()));
    // maxStatements
    if( !getMaxStatements().equals( "0"))
      ref.add(new StringRefAddr( "maxStatements", getMaxStatements()));
    // optimizeEmptyTrans
    if( isOptimizeEmptyTrans().equals( "true"))
        ref.add(new StringRefAddr( "optimizeEmptyTrans", isOptimizeEmptyTrans()));
    // enableStreamMode
    if( getEnableStreamMode().equals( "true"))
      ref.add(new StringRefAddr( "enableStreamMode", getEnableStreamMode()));
  }
  

  // True only for a non-null string of length zero.
  private boolean isEmptyString( String str)
  {
    return (str != null && str.length() == 0);
  }

  // JDBC 3.0/4.x methods: a form that exists here already is used, the rest are not supported.
  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    if (iface.isInstance(this))
      return iface.cast(this);
    throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"unwrap()"}, "S1C00");
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    return iface.isInstance(this);
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException(ErrorMessage.getErrorMessage("NOT_SUPPORTED", new Object[]{"getParentLogger()"}), "S1C00");
  }
}
