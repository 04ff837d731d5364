package com.melvatra.jdbc;

import java.io.PrintStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Stack;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.ConnectionEventListener;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 * Keeps idle pooled connections on a stack, which reuses the most recently returned first, and
 * tracks checked-out ones in a table keyed by the connection itself, with the credentials it was
 * opened under. Nothing is created until the first getConnection call.
 */
public class NvPoolDataSource extends NvDataSource
        implements NvDataSourceInt, Serializable, Referenceable {
    private ConnectionPoolDataSource m_cpds = null;
    private ConnectionEventListener m_listener = null;
    private Context m_ctx = null;
    private Stack m_cachedPooledConnections = new Stack();
    private Hashtable m_activePooledConnections = new Hashtable();

    protected int m_iInitialPoolSize = DEFAULT_INITIAL_POOL_SIZE;
    protected int m_iMinPoolSize =  DEFAULT_MIN_POOL_SIZE;
    protected int m_iMaxPoolSize = DEFAULT_MAX_POOL_SIZE;
    
    protected static int DEFAULT_INITIAL_POOL_SIZE = 0;
    protected static int DEFAULT_MIN_POOL_SIZE = 0;
    protected static int DEFAULT_MAX_POOL_SIZE = 10;
    
   
    protected boolean m_isPoolStared = false;
    
    public NvPoolDataSource() { 
    	super();  
    	m_listener = new NvConnectionEventListener(this);
    } 
  
    /**
     * Attempts to establish a connection with the data source that this <code>DataSource</code> object represents.
     * @return A connection to the data source
     * @exception SQLException  if a database-access error occurs.
     */ 

    public synchronized Connection getConnection() throws SQLException {
        //Caretaker of all initialisation of the pool
        if(!m_isPoolStared){
            
            // Runs only once, on the first call. It replaces any source given earlier through
            // setConnectionPoolDataSource.
            m_cpds = getConnectionPoolDataSource();
            //Initialise pool
            initPool();
           
            m_isPoolStared = true;
        }
        PooledConnection pc = null;
        // An empty cache means a new pooled connection is opened. The active count is not checked
        // against the maximum here.
        if(m_cachedPooledConnections.empty()){
            pc = m_cpds.getPooledConnection();
        }
        else{
            pc = (PooledConnection)m_cachedPooledConnections.pop();
        }
        // The listener stays attached only while the connection is checked out.
        // freePooledConnection and closePooledConnection detach it again.
        pc.addConnectionEventListener(m_listener);
        m_activePooledConnections.put(pc,getCredentials());

        return pc.getConnection();
    }

    /**
     * Attempts to establish a connection with the data source that this DataSource object represents.
     * @param username - the database user on whose behavior the connection is being made
     * @param password - the user's password
     * @return A connection to the data source
     * @exception SQLException - if a database-access error occurs.
     */ 
    public synchronized Connection getConnection(String username,String password)
        throws SQLException {
        // The credentials are stored on this data source and passed on to the source the pool
        // opens connections from. Idle connections opened under other credentials are closed.
        Object credentials = getCredentials();
        this.setUser(username);
        this.setPassword(password);
        if(m_isPoolStared && !getCredentials().equals(credentials)){
            ((NvDataSourceInt)m_cpds).setUser(getUser());
            ((NvDataSourceInt)m_cpds).setPassword(getPassword());
            while(!m_cachedPooledConnections.empty()){
                killPooledConnection((PooledConnection)m_cachedPooledConnections.pop());
            }
        }
    	return getConnection();
    }

  
    /**
     * Sets the PooledConnectionDataSource that this PoolDataSource object 
     * represents.
     */
    public synchronized void setConnectionPoolDataSource(ConnectionPoolDataSource cpds)throws SQLException{
        m_cpds = cpds;
    }

    /** 
     * Sets the InitialPoolSize that this NvPoolDataSource object 
     * represents.
     *
     */
    public synchronized void setInitialPoolSize(int initialPoolSize)throws SQLException{
        m_iInitialPoolSize = initialPoolSize;
    }

    /**
     * Gets the InitialPoolSize that this NvPoolDataSource object 
     * represents.
     * @return an initial min pool size
     * 
     */
    public synchronized int getInitialPoolSize(){
        return m_iInitialPoolSize;
    }
    /** 
     * Sets the MinPoolSize that this NvPoolDataSource object represents.
     * MinPoolSize value sets a minimum number of Connections in the pool. If the minimum size
     * is greater than the maximum size, the pool is filled only up to the maximum size.
     * @param minPoolSize - the number of minimum Connections in the pool
     */
    public synchronized void setMinPoolSize(int minPoolSize)throws SQLException{
    	m_iMinPoolSize = minPoolSize;
        if(!m_isPoolStared){
            return;
        }
        // Tops the idle cache up to the new minimum, capped at the maximum, and only once the pool
        // is running. For example, min 5, max 3 and 1 cached creates 2. Checked-out connections
        // are not counted.
        int numOfCachedConn = m_cachedPooledConnections.size();
        int minSize=(m_iMinPoolSize>m_iMaxPoolSize) ? m_iMaxPoolSize : m_iMinPoolSize;
        PooledConnection pc = null;
        for(;numOfCachedConn<minSize; numOfCachedConn++){
            pc=m_cpds.getPooledConnection();
            m_cachedPooledConnections.push(pc);
        }
    }

    /**
     * Gets the MinPoolSize that this NvPoolDataSource object 
     * represents.
     * @return a minimum number of Connections in the pool
     */
    public synchronized int getMinPoolSize(){
        return m_iMinPoolSize;
    }

    /** 
     * Sets the MaxPoolSize that this NvPoolDataSource object represents.
     * MaxPoolSize value sets a maximum number of Connections in the pool.
     * @param maxPoolSize - the number of maximum Connections in the pool
     */
    public synchronized void setMaxPoolSize(int maxPoolSize)throws SQLException{
        
        m_iMaxPoolSize = maxPoolSize;
        if(!m_isPoolStared){
            return;
        }
        // Closes idle connections above the new maximum. For example, 8 cached and max 5 pops and
        // closes 3. Checked-out ones are trimmed later, when freed.
        int numOfCachedConn = m_cachedPooledConnections.size();
        PooledConnection pc = null;
        for(int i = m_iMaxPoolSize; i < numOfCachedConn ;i++){
            pc = (PooledConnection)m_cachedPooledConnections.pop();
            pc.close();
            pc = null;
        }
    }
    
    /**
     * Gets the MaxPoolSize that this NvPoolDataSource object 
     * represents.
     * @return a maximum number of Connections in the pool
     */
    public synchronized int getMaxPoolSize(){
    	return m_iMaxPoolSize;
    }

    /**
     * Gets the DEFAULT_INITIAL_POOL_SIZE that this NvPoolDataSource object 
     * represents.
     */
    public static int getDefaultInitialPoolSize(){
        return DEFAULT_INITIAL_POOL_SIZE;
    }
    
    /**
     * Gets the DEFAULT_MIN_POOL_SIZE that this NvPoolDataSource object 
     * represents.
     */
    public static int getDefaultMinPoolSize(){
        return DEFAULT_MIN_POOL_SIZE;
    }
    
    /** 
     * Gets the DEFAULT_MAX_POOL_SIZE that this NvPoolDataSource object 
     * represents.
     */
    public static int getDefaultMaxPoolSize(){
        return DEFAULT_MAX_POOL_SIZE;
    }
    
    public int getActiveSize(){
        return m_activePooledConnections.size();
    }
    
    public int getPoolSize(){
        return m_cachedPooledConnections.size();
    }
    
    public Reference getReference () throws NamingException {

        Reference	reference;

        reference = new Reference (getClass ( ).getName(), "com.melvatra.jdbc.NvDataSourceFactory",null);

        addReferenceProperties(reference);

        // Only pool sizes that differ from the defaults are written to the reference.
        if(getInitialPoolSize()!=getDefaultInitialPoolSize())
            reference.add(new StringRefAddr("initialPoolSize",Integer.toString(getInitialPoolSize())));
        if(getMinPoolSize()!=getDefaultMinPoolSize())
            reference.add(new StringRefAddr("minPoolSize",Integer.toString(getMinPoolSize())));
        if(getMaxPoolSize()!=getDefaultMaxPoolSize())
            reference.add(new StringRefAddr("maxPoolSize",Integer.toString(getMaxPoolSize())));

        return reference;
    }


    /**free Connection */
    public void freePooledConnection(PooledConnection pc)throws SQLException{
        pc.removeConnectionEventListener(m_listener);
        Object credentials = m_activePooledConnections.remove(pc);
        //may be the size of the pool has been reduced since som active connect was accessed, or the
        //credentials changed since it was opened - then we just close out the unused connections
        if(m_cachedPooledConnections.size() < m_iMaxPoolSize && getCredentials().equals(credentials)){
            m_cachedPooledConnections.push(pc);
        }
        else{
            killPooledConnection(pc);
        }
    }
    /**
     * Called when connection has fatal error. 
     */
    public void closePooledConnection(PooledConnection pc)throws SQLException{
    	pc.removeConnectionEventListener(m_listener);
    	m_activePooledConnections.remove(pc);
        killPooledConnection(pc);
    }
    
    // The user and password that connections are opened under now.
    private Object getCredentials(){
        return Arrays.asList(getUser(), getPassword());
    }

    //pc should be removed from the connection Pool
    private void killPooledConnection(PooledConnection pc) throws SQLException{
    	pc.close();
        pc = null;
    }
    
    /**
      * init connection pool
     */
    private void initPool() throws SQLException{
        int numOfCachedConn = m_cachedPooledConnections.size();
        // The start size is the larger of the minimum and initial sizes, capped at the maximum.
        // For example, initial 2, min 4, max 3 gives 3.
        int minSize = (m_iMinPoolSize > m_iInitialPoolSize) ? m_iMinPoolSize : m_iInitialPoolSize;
        if(minSize>m_iMaxPoolSize){
            minSize = m_iMaxPoolSize;
        }
        PooledConnection pc = null;
        for(;numOfCachedConn<minSize; numOfCachedConn++){
            pc=m_cpds.getPooledConnection();
            m_cachedPooledConnections.push(pc);
        }
    }

    private ConnectionPoolDataSource getConnectionPoolDataSource() throws SQLException{
    	ConnectionPoolDataSource cpds = null;
        NvDataSourceInt localCpds=null;
        // A failed lookup is only logged, and the code falls back to a local source built from
        // this object's connect properties.
        if(getDataSourceName() != null){
            try{
                m_ctx = new InitialContext();
                cpds = (ConnectionPoolDataSource)m_ctx.lookup(getDataSourceName());
            }catch(NamingException e){
            	printNamingException(e);
            }
        }
        if(cpds==null){
            NvConnectionPoolDataSource localPool = new NvConnectionPoolDataSource(m_connectProperties);
            localPool.m_serverName = m_serverName;
            localPool.m_portNumber = m_portNumber;
            cpds = localPool;
        }else {
        	
        	// Anything found under the name must also implement NvDataSourceInt, or this cast
        	// throws ClassCastException.
        	localCpds=(NvDataSourceInt)cpds;
        	localCpds.setUser(getUser());
        	localCpds.setPassword(getPassword());
        }
        return cpds;
    }
  
    private static final void printNamingException(NamingException exception)
    {
        PrintStream logStream = DriverManager.getLogStream();
        // Log output goes to the DriverManager log stream when one is set, else to standard
        // output.
        if(logStream==null) logStream=System.out;
        logStream.println ("Message:  " + exception.getMessage());
        logStream.println ("");
    }

}
