package com.melvatra.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

public class NvPooledConnection implements PooledConnection {

    protected Connection           m_physicalConnection;
    protected Connection           m_connectHandle;
    protected NvConnectProperties  m_connectProperties;
    protected Vector               m_listeners = null;
    protected SQLException         m_sqlException;
    private   Object 			   m_logObject=null;

    protected NvPooledConnection() {
    } 
    
    /**
     * m_listeners is created only here. With the no-argument constructor it stays null, and the
     * event methods check for that.
     */
    NvPooledConnection(NvConnectProperties nvConnectProperties, String serverName, int portNumber) throws SQLException{
        m_physicalConnection = nvConnectProperties.getConnection(null, this, new NvConnection(nvConnectProperties, true),serverName, portNumber);
        m_connectProperties=nvConnectProperties;
        m_listeners = new Vector();
        m_sqlException = null;
    }

    /**
        addEventListener
    */
    public synchronized void addConnectionEventListener(javax.sql.ConnectionEventListener listener) {
        // A listener is registered at most once.
        if(!m_listeners.contains(listener)){
            m_listeners.addElement(listener);
        }
    }
    /**
        close
    */
    public synchronized void close() throws SQLException {
        // The physical connection is closed at most once, after its live handle. Listeners are
        // still told of every close call.
        if(m_physicalConnection != null){
           if(m_connectHandle != null) ((NvConnectionPoolUtils)m_connectHandle).close(this);
           ((NvConnectionPoolUtils)m_physicalConnection).close(this);
          m_physicalConnection = null;
        }
       connectionClosed();
    }

    /**
        getConnection
    */
    public synchronized Connection getConnection() throws SQLException {
        if(m_physicalConnection != null){
		try {
        		// Only one handle is live at a time. A new request closes the previous handle
        		// (rolling back its work) without telling the listeners, before replacing it.
        		if(m_connectHandle != null){
        			((NvConnectionPoolUtils)m_connectHandle).close(this);
        		}
        		m_connectHandle=new NvConnection(this,(NvConnectionPoolUtils)m_physicalConnection,m_physicalConnection);
        		return m_connectHandle;
		} catch(SQLException se){
			// A failure is reported to listeners as a connection error, then rethrown to the
			// caller.
			m_sqlException = se;
			connectionErrorOccurred();
			throw(m_sqlException);
		}        
        }else{
            m_sqlException = new SQLException("Physical Connection doesn't exis");
            connectionErrorOccurred();
           throw(m_sqlException);
        }
    }


    /**
        removeEventListener
    */
    public synchronized void removeConnectionEventListener(javax.sql.ConnectionEventListener listener) {
        m_listeners.removeElement(listener);
    } 
	
	/** Report that connection was closed 
	*/
	public synchronized void connectionClosed() throws SQLException{
		if(m_listeners != null){
			ConnectionEvent event;
			// When a log object is set, it is reported as the event source instead of this object,
			// so it must be a PooledConnection.
			if (m_logObject != null) {
				event = new ConnectionEvent((PooledConnection) this.m_logObject);
			} else {
				event = new ConnectionEvent(this);
			}
			for(int i = 0; i<m_listeners.size();i++){
				((ConnectionEventListener)m_listeners.elementAt(i)).connectionClosed(event);
			}
		}
		// no handle exists if the connection was never handed out
		if(m_connectHandle != null){
			((NvConnection)m_connectHandle).removeConnectionStatements();
		}
	}

	/**	Report that connection with fatal error 
	*/
	final void connectionErrorOccurred(){
		if(m_listeners != null){
			// Error events always use this object as the source, with the stored exception
			// attached.
			ConnectionEvent event = new ConnectionEvent(this,m_sqlException);
			for(int i = 0; i<m_listeners.size();i++){
				((ConnectionEventListener)m_listeners.elementAt(i)).connectionErrorOccurred(event);
			} 
		}
	}

	public synchronized void setConnectProperties(NvConnectProperties connectProperties){
		m_connectProperties = connectProperties;
	}

	public synchronized NvConnectProperties getConnectProperties() {
		return m_connectProperties;
	}
	
	/** Set the log item of interest. We will report this item rather than 'this' when reporting events. */
	public final void setLogObject(Object logObject) {		
		m_logObject = logObject;
	}
        
        public Connection getConnectHandle(){
            return m_connectHandle;
        }

    // Statements are not pooled, so no statement event is ever sent.
    public void addStatementEventListener(StatementEventListener listener) { }
    public void removeStatementEventListener(StatementEventListener listener) { }
}
