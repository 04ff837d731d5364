package com.melvatra.jdbc;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/** Contains all standard connection properties + common setters/getters  
 */
 
public class NvConnectPropertiesBase {

	/**
	 * All bits set, so isLogAny is true for any nonzero level, including one such as 4 that
	 * selects neither JDBC nor NAVAPI logging.
	 */
	protected static final int LOGANY = 0xFFFFFFFF;
	/**
	 * Bit flags: level 3 enables both JDBC and NAVAPI logging.
	 */
	protected static final int LOGJDBC = 1;
	protected static final int LOGNAVAPI = 2;

	/** Configuration option - use VDB mode.
	*/
	protected boolean m_bOneTdp = true;

	/** Configuration option - use PASS THRU only.
	*/
	protected boolean m_bPassThru = false;
	
	/** Configuration option - whether to get result set meta data.
	*/
	protected boolean m_bDescribeResultSet = true;
	
	/** Configuration option - default TDP name.
	*/
	protected String m_sDefTdp = null;

	protected String m_sDatabaseName = null;

	protected String m_sConnection = null;

	protected String m_sEncryptionKey = null;
	
	protected String m_sFirewallProtocol = null;

	protected String m_sUser = null;
	protected String m_sPassword = null;
	protected String m_sIp = null;
	protected String m_sWorkspace = null;

	protected int m_iLog = 0;

	protected String m_sLogFile = null;

	protected transient PrintWriter m_logWriter = null;

	protected Object m_log = null;

	protected boolean m_bQualifySchema = false;

	protected boolean m_bAddDefaultSchema = true;

	protected int m_iMaxConnections = 0;
	protected int m_iMaxStatements = 0;
	
	protected boolean m_bOptimizeEmptyTrans = false;
	
	protected boolean m_bEnableStreamMode = false;

	public NvConnectPropertiesBase() {

	}
 	
	/**
	  * Set current database name - will override defTdp and oneTdp dettings
	  * @param name 
	 */
	final void setDatabaseName( String name ) {
		m_sDatabaseName = name;
	}
	/**
	 * Retrieve current database name
	 * @return connection database name 
	*/
	public String getDatabaseName() {
		return m_sDatabaseName;
	}
	
	/**
	  * Set password for authentication to the host
	  * @param password Password 
	 */
	final void setPassword( String password ) {
		m_sPassword = password;
	}
	
	/**
	 * Retrieve password for authentication to the host
	 * @return password  
	*/
	public String getPassword() {
		return m_sPassword;
	}

	/**
	 * Set user for authentication to the host
	 * @param name Username  
	*/
	final void setUser( String name ) {
		m_sUser = name;
	}

	/**
	 * Retrieve user for authentication to the host
	 * @return username  
	*/
	public String getUser() {
		return m_sUser;
	}

	final void setWorkspace( String name ) {
		m_sWorkspace = name;
	}

	/**
	 * Retrieve workspace name
	 * @return workspace  
	*/
	public String getWorkspace() {
		return m_sWorkspace;
	}

	/**
	 * Sets host name and optinal port number
	 * @param name host name [:port]  
	*/
	final void setIp( String name ) {
		m_sIp = name;
	}

	/**
	 * Retrieve host name and optinal port number
	 * @return host  
	*/
	public String getIp() {
		return m_sIp;
	}

	/**
	 * Connect in VDB mode setter
	 * @param b True - connect in VDB mode  
	*/
	final void setOneTdpMode( boolean b ) {
		m_bOneTdp = b;
	}

	/**
	 * Returns VDB mode
	 * @return boolean  
	*/
	public boolean isOneTdpMode() {
		return m_bOneTdp;
	}

	/**
	 * Sets default TDP name
	 * @param name TDP name  
	*/
	final void setDefTdpName( String name ) {
		m_sDefTdp = name;
	}

	/**
	 * Gets default TDP name
	 * @return Default TDP name  
	*/
	public String getDefTdpName() {
		return m_sDefTdp;
	}

	/**
	 * Sets whether we should connect in PASS THRU mode only
	 * @param b True - connect in PASS THRU mode  
	*/
	final void setPassThruMode( boolean b ) {
		m_bPassThru = b;
	}

	/**
	 * Gets PASS THRU mode
	 * @return boolean  
	*/
	public boolean isPassThruMode() {
		return m_bPassThru;
	}

	/**
	 * Sets connection string to the host
	 * @param connectionString Connection string  
	*/
	final void setConnectionString( String connectionString ) {
		m_sConnection = connectionString;
	}

	/**
	 * Gets connection string to the host
	 * @return Connection string  
	*/
	public String getConnectionString() {
		return m_sConnection;
	}
	
	/**
	  * Sets the encryption key name
	  * @param name Encryption key name  
	 */
	final void setEncryptionKey( String name ) {
		m_sEncryptionKey = name;
	}
/**
	 * Retrieves the encryption key name
	 * @return Encryption key name   
	 */
	final String getEncryptionKey () {
		return m_sEncryptionKey;
	}
	/**
	  * Sets the firewall protocol
	  * @param name Firewall protocol  
	 */
	final void setFirewallProtocol( String name ) {
		m_sFirewallProtocol = name;
	}

	/**
	 * Retrieves the firewall protocol
	 * @return Firewall protocol   
	 */
	final String getFirewallProtocol () {
		return m_sFirewallProtocol;
	}
	
	/**
	  * Sets whether result set meta data is described
	  * @param b True - describe result sets  
	 */
	final void setDescribeResultSet( boolean b ) {
		m_bDescribeResultSet = b;
	}
	final boolean getDescribeResultSet() {
		return m_bDescribeResultSet;
	}
	
	/**
	 * A null or non-numeric value leaves the current level unchanged.
	 */
	final void setLogLevel( String sLevel ) {
		if ( sLevel != null ) {
			try {
				m_iLog = Integer.parseInt( sLevel );
			}
			catch( NumberFormatException e ) {}
		}
	}

	final void setLogLevel( int iLevel ) {
		m_iLog = iLevel;
	}

	public int getLogLevel() {
		return m_iLog;
	}

	final void setLogFile( String name ) {
		m_sLogFile = name;
	}

	public String getLogFile() {
		return m_sLogFile;
	}

	final void setLogWriter( PrintWriter writer ) {
		m_logWriter = writer;
	}

	public PrintWriter getLogWriter() {
		return m_logWriter;
	}

	final void setQualifySchema( boolean b ) {
		m_bQualifySchema = b;
	}

	public boolean isQualifySchema() {
		return m_bQualifySchema;
	}

	final void setAddDefaultSchema( boolean b ) {
		m_bAddDefaultSchema = b;
	}

	public boolean isAddDefaultSchema() {
		return m_bAddDefaultSchema;
	}

	/**
	 * sets max simultaneous connections
	 *  
	 * @param n max connections  
	*/
	
	final void setMaxConnections( int n ) {
		m_iMaxConnections = n;
	}

	/**
	 * returns limit of open connections
	 * @return max connections
	*/
	public int getMaxConnections() {
		return m_iMaxConnections;
	}
	
	/**
	 * sets max simultaneous statements for a connection
	 * 
	 * @param n max statements  
	*/
	final void setMaxStatements( int n ) {
		m_iMaxStatements = n;
	}

	/**
	 * returns max simultaneous statements for a connection
	 * 
	 * @return max statements
	*/
	
	public int getMaxStatements() {
		return m_iMaxStatements;
	}

	final void setOptimizeEmptyTrans( boolean b ) {
		m_bOptimizeEmptyTrans = b;
	}
	
	public boolean isOptimizeEmptyTrans() {
		return m_bOptimizeEmptyTrans;
	}

	/**
	  *  @param b Whether stream mode is enabled
	 */
	final void setEnableStreamMode( boolean b ) {
		m_bEnableStreamMode = b;
	}
	final void setEnableStreamMode( String s ) {
		// Only "true", in any letter case, turns stream mode on; null or any other text turns it
		// off.
		m_bEnableStreamMode = new Boolean( s ).booleanValue();
	}
	public boolean getEnableStreamMode() {
		return m_bEnableStreamMode;
	}
	
	/**
	 * A database name takes precedence over the default TDP name. OneTdpMode=0 is added only when
	 * VDB mode is off, and null parts are dropped by the helper below.
	 */
	final String buildConnectionString() {
		String[] aProp = new String[3];
		aProp[0] = m_sConnection;
		if ( m_sDatabaseName == null ) {
			aProp[1] = NvDriverCoreBase.buildKeyValue( "DefTdpName", m_sDefTdp );
		}
		else {
			aProp[1] = NvDriverCoreBase.buildKeyValue( "DATABASE", m_sDatabaseName );
		}
		if ( !m_bOneTdp ) {
			aProp[2] = NvDriverCoreBase.buildKeyValue( "OneTdpMode", "0" );
		}
		else {
			aProp[2] = null;
		}

		return buildConnectionString( aProp );
	}

	/**
	 * A database name forces VDB mode on and pass-thru off, and becomes the default TDP. Without
	 * one, turning VDB mode off only sticks when neither a default TDP nor pass-thru is set;
	 * pass-thru alone gets the default TDP "SYS". buildConnectionString reads m_bOneTdp, so
	 * running this first can drop OneTdpMode=0 from its output.
	 */
	final void setTdpProperties() {
		if ( m_sDatabaseName != null ) {
			m_sDefTdp = m_sDatabaseName;
                	m_bOneTdp = true;
                	m_bPassThru = false;
		}
		else {
			if ( !m_bOneTdp && ( m_sDefTdp != null || m_bPassThru ) ) {
				if ( m_sDefTdp == null ) {
					m_sDefTdp = "SYS";
				}
				m_bOneTdp = true;
			}
		}
	}

	/**
	 * The port is appended only with a host and only when nonzero: ("h", 8080) gives "h:8080",
	 * ("h", 0) gives "h", and a null host gives null.
	 */
	final void setIpProperty( String host, int iPort ) {
		StringBuffer sb = new StringBuffer( "" );
		if ( host != null ) {
			sb.append( host );
			if ( iPort != 0 ) {
				sb.append( ":" );
				sb.append( Integer.toString( iPort ) );
			}
		}
		if ( sb.length() == 0 )
			m_sIp = null;
		else
			m_sIp = sb.toString();

	}

	/**
	 * The host is mandatory. Missing credentials become empty strings, so later reads of user and
	 * password are never null.
	 */
	final void checkIpPart() throws SQLException {
		if ( m_sIp == null ) {
			throw NvSQLWarning.createSQLException( "NO_IP", "S1010" );
		}

		if ( m_sUser == null ) {
			m_sUser = "";
		}

		if ( m_sPassword == null ) {
			m_sPassword = "";
		}
	}

	/**
	 * Joins the non-null parts with ";" and ends with one more, so {"a", null, "b"} gives "a;b;".
	 * Returns null when every part is null.
	 */
	private static String buildConnectionString( String[] aProp ) {
		StringBuffer sb = new StringBuffer( "" );
		int iLength = aProp.length;
		for ( int i = 0; i < iLength; i++ ) {
			String p = aProp[i];
			if ( p != null ) {
				if ( sb.length() > 0 ) {
					sb.append( ";" );
				}
				sb.append( p );
			}
		}

		if ( sb.length() == 0 ) {
			return null;
		}

		sb.append( ";" );

		return sb.toString();
	}

	/**
	 * Fails when the host is missing or a requested log package is absent.
	 */
	final void prepareConnection() throws SQLException {

		// check host and default missing user/password
		checkIpPart();

		// check logging packages
		checkForLogPackages( m_iLog );

	}

	/**
	 * A log file takes priority over a log writer. The factory is loaded by name, so the log
	 * package is needed only when some log bit is set. Any failure surfaces as CANT_INST_CLASS
	 * with the cause's message.
	 */
	final void createLog() throws SQLException {
		if ( !isLogAny( m_iLog ) ) {
			// a log writer alone enables JDBC logging
			if ( m_sLogFile == null && m_logWriter != null )
				m_iLog = LOGJDBC;
		}
		// create log if necessary
		if ( isLogAny( m_iLog ) ) {
			try {
				Class c = Class
						.forName( "com.melvatra.log.LogFactoryBaseImpl" );
				LogFactoryBase fact = ( LogFactoryBase ) c
						.newInstance();
				if ( m_sLogFile != null )
					m_log = fact.createLog( m_sLogFile );
				else
					m_log = fact.createLog( m_logWriter );
			}
			catch ( Exception e ) {
				Object[] args = { e.getMessage() };
				throw NvSQLWarning
						.createSQLException( "CANT_INST_CLASS", args, null );
			}
		}
	}
	public Object getLog() throws SQLException {
		return m_log;
	}
	
	/**
	 * The NAVAPI log is attached before open() so it is in place for the open itself. The returned
	 * handle is the logging wrapper whenever a log exists.
	 */
	public Connection openConnection( NvConnection connection
			, String sConnection ) throws SQLException {

		if ( isLogNavapi( m_iLog ) ) {
			connection.setLogNavapi( m_log );
		}
		try {
			connection.open( sConnection );
		}
		catch(SQLException e) {
			throw e;
		}

		setConnectProperties( connection );

		// set default TDP properties
		try {
			// Warnings from setting the default TDP are ignored, while other errors abort the
			// open. The NvSQLWarning catch has to stay ahead of the SQLException one.
			connection.setDefaultTdpProperties( m_sDefTdp );
		}
		catch (NvSQLWarning wrn) {
		}
		catch(SQLException e) {
			throw e;
		}

		Connection conn = connection;

		// create log connection handle
		if ( m_log != null ) {
			conn = createLogConnection( connection );
		}
		return conn;
	}

	public Connection createLogConnection( Connection connection ) throws SQLException {
		Connection conn;

		try {
			Class c = Class.forName( "com.melvatra.log.LogFactoryBaseImpl" );
			LogFactoryBase fact = ( LogFactoryBase ) c
					.newInstance();
			conn = fact.createConnection( connection, m_log );
		}
		catch ( Exception e ) {
			Object[] args = { e.getMessage() };
			throw NvSQLWarning.createSQLException( "CANT_INST_CLASS", args,
					null );
		}
		
		return conn;
	}


	final void logConnection( Object caller, Connection conn, String sConnection,
			Properties prop ) throws SQLException {
  
		if ( m_log != null ) {
			try {
				Class c = Class
						.forName( "com.melvatra.log.LogFactoryBaseImpl" );
				LogFactoryBase fact = ( LogFactoryBase ) c
						.newInstance();
				fact.logConnection( caller, m_log, conn, "connect", 
						sConnection, prop );
			}
			catch ( Exception e ) {
				Object[] args = { e.getMessage() };
				throw NvSQLWarning.createSQLException( "CANT_INST_CLASS", args,
						null );
			}
		}
	}

	/*
	 * Set connection properties from this properties to the connection internal
	 * fields
	 */
	final void setConnectProperties( NvConnection connection ) {
		if( m_sDatabaseName != null ) {
			connection.setVdbMode();
		}

		// The default TDP is passed on even when null, while the current TDP falls back to "SYS".
		connection.setDefaultTdp( m_sDefTdp );

		if( m_sDefTdp != null ) {
			connection.setCurrentTdp( m_sDefTdp );
		}
		else {
			connection.setCurrentTdp( "SYS" );
		}

		connection.setQualifySchema( m_bQualifySchema );
	}

	/**
	 * Checks only that the classes can be found, so a missing package is reported before any log
	 * is created.
	 */
	private void checkForLogPackages( int iCode  ) throws SQLException {
		// is logger exists
		if ( isLogAny( iCode ) ) {
			try { Class.forName( "com.melvatra.log.LogFactoryBaseImpl" ); }
			catch ( ClassNotFoundException e ) {
				throw NvSQLWarning.createSQLException( "LOG_CLASS_NOTF"
						, null );
			}
		}

		if ( isLogNavapi( iCode ) ) {
			try { Class.forName( "com.melvatra.navapi.spy.SpyFactory" ); }
			catch ( ClassNotFoundException e ) {
				throw NvSQLWarning.createSQLException( "NAVAPISPY_CLASS_NOTF"
						, null );
			}
		}
	}

	private static boolean isLogAny( int iCode ) {
		if ( ( iCode & LOGANY ) != 0 ) {
			return true;
		}

		return false;
	}

	static boolean isLogJdbc( int iCode ) {
		if ( ( iCode & LOGJDBC ) != 0 ) {
			return true;
		}

		return false;
	}

	public static boolean isLogNavapi( int iCode ) {
		if ( ( iCode & LOGNAVAPI ) != 0 ) {
			return true;
		}

		return false;
	}

}
