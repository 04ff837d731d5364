/*
 * Manages one client connection to a remote server over an AcpSocket. It parses a
 * "host[:port[:rest]]" location, then opens a socket or reuses one that was supplied. It runs the
 * connect, client-codepage and init calls through the inherited prepare/perform messaging and the
 * send and receive DynFiles. Reply status codes become SQLException, SQLWarning or XA exceptions.
 * getSysTdp and reConnectServer both run the same ordered sequence: connectToServer, ssrvConnect,
 * ssrvClientCodepage, navInit. Socket, SysTdp and active-DynFile state are shared between these
 * calls and the row-fetch helpers.
 */
package com.melvatra.comm;

import com.melvatra.Messages;
import com.melvatra.adapter.core.acp.AcpSocket;
import com.melvatra.jdbc.NvSQLWarning;
import com.melvatra.jdbc.NvXAException;
import com.melvatra.jdbc.Utils;
import com.melvatra.navapi.NavConstants;
import com.melvatra.navapi.SysTdp;
import com.melvatra.navapi.Variant;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;
import java.sql.SQLException;
import java.sql.SQLWarning;

import javax.transaction.xa.XAException;

public class Server extends XmsgComm {

    /**
     * Used for a standalone connection: no socket is held yet, so connectToServer later opens one
     * from the location.
     */
    public Server(String location, int callTimeout) {
		serverLocation = new String(location);
		this.callTimeout = callTimeout;

    }
    /**
     * A non-null socket marks the connection as JCA-owned, which makes close only flag the socket
     * and makes reConnectServer refuse to reconnect outside a call.
     */
    public Server(AcpSocket jcaServerSocket, String location, int callTimeout) {
		serverLocation = new String(location);
		this.callTimeout = callTimeout;
        this.m_acpSocket = jcaServerSocket;
        if(this.m_acpSocket != null){
            this.m_isConnectedFromJca = true;
        }
	}

    public DynFile getSendDynFile(){
        return this.dynfSendDef;
    }
	public DynFile getReceiveDynFile(){
        return this.dynfReceiveDef;
    }
    /**
     * The value replaces only the host parsed by connectToServer; the port still comes from the
     * location.
     */
    public void setFixedNatAddress(String fixedLocation){
        this.m_fixNatLocation = fixedLocation;
    }

    public String getLocation(){
		return serverLocation;
	}
    /**
     * These values let reConnectServer log into the daemon again and repeat the login sequence;
     * without a daemon location a reconnect only stores the new socket.
     */
    public void setReconnectInfo(String daemonLoc, String workspace, String user, String password, String encMethod, String encGroup, String encKey, int keyLen,
                                 String connStr){
        this.m_daemonLocation = daemonLoc;
        this.m_workspace = workspace;
        this.m_user = user;
        this.m_credentials = password;
        this.m_encMethod = encMethod;
        this.m_encGroup = encGroup;
        this.m_encKey = encKey;
        this.m_keyLen = keyLen;
        this.m_connectStr = connStr;
    }
    public SysTdp getPrivateSystdp(){
        return this.m_sysTdp;
    }

    public void reConnectServer(AcpSocket jcaServerSocket, boolean onCall) throws SQLException{
        this.m_acpSocket = jcaServerSocket;
        // In JCA mode a reconnect outside a call marks the current socket as lost and fails, so
        // the next call sees the loss.
        if(m_isConnectedFromJca && !onCall){
            // The server was lost or JCA lost the socket, the reconnect is done only on call in JCA mode.
            this.serverSocket.setJdbcServerLost(true);
            throw new SQLException("The server was lost  - socket write error");
        }
        
        // With no daemon configured there is nothing to reconnect through, so the method returns
        // after keeping the socket.
        if(m_daemonLocation == null){
            return;
        }
        // reconnect through the daemon
        Daemon daemon = new Daemon(m_daemonLocation, jcaServerSocket);
        try {
            daemon.Login(m_user, m_credentials, m_encMethod,
                    m_encGroup, m_encKey, m_keyLen);

            // The daemon supplies a new server location, which connectToServer then parses as
            // usual.
            serverLocation = daemon.getReconnectServerLocation(m_workspace, "", false);
        } finally {
            // The daemon connection is closed even when login or the lookup throws.
            daemon.close();
        }

        connectToServer();
        if (m_encMethod == null)
            ssrvConnect(true);
        else {
            xMsgSetEnc(m_encMethod, m_encKey, MSG_ENC_READ);
            ssrvConnect(false);
            xMsgSetEncFlags(MSG_ENC_READ_WRITE);
        }
        ssrvClientCodepage("UTF8");
        // Passing true makes navInit update the remote handle of the existing SysTdp instead of
        // building a new one.
        navInit(m_user, m_credentials,m_connectStr,0,true);
    }

    /**
     * Example: "dbhost:2551" gives host dbhost and port 2551; "dbhost" takes the default port from
     * the message bundle; a non-numeric port throws NumberFormatException, which the catches below
     * do not convert.
     */
    public void connectToServer() throws SQLException {
        try {
			int firstColon, secondColon;
			serverAddr = serverLocation;
			firstColon = serverAddr.indexOf(":");
			if (firstColon == -1) {
				serverAddr = serverLocation;
				serverPort = Integer.valueOf(Messages.getString("BRAND_DEFAULT_PORT_NUMBER")).intValue();
            } else {
				serverAddr = serverLocation.substring(0, firstColon);
				secondColon = serverLocation.indexOf(":", firstColon + 1);
				// The port ends at a second colon ("host:2551:rest") or at the end ("host:2551").
				if (secondColon == -1) secondColon = serverLocation.length();
				serverPort = Integer.parseInt(serverLocation.substring(firstColon + 1, secondColon));
			}
            // A fixed NAT address overrides the host but keeps the parsed port.
            if(m_fixNatLocation != null){
                serverAddr = m_fixNatLocation;
            }
            inetAddr = InetAddress.getByName(serverAddr);
            // A supplied socket is reused as is; otherwise a new one is opened to the resolved
            // address.
            if(m_acpSocket == null){
                serverSocket = new AcpSocket(inetAddr, serverPort);
            } else{
                serverSocket = m_acpSocket;
            }
            // Streams, messaging setup and timeout are done under the socket lock, the same lock
            // close and socketGetTimeout take.
            synchronized (serverSocket) {
                in = serverSocket.getInputStream();
                out = serverSocket.getOutputStream();
                xMsgCommInit(in, out);
                xMsgHookServer(this);
                // Seconds, never below 60: a callTimeout of 30 gives 60, 120 gives 120.
                socketSetTimeout(serverSocket, (callTimeout > 60) ? callTimeout : 60); /* setting the initial socket timeout to 60 second or more */
            }
        } catch  (SocketException sEx) {
			// Socket and I/O failures are both reported with the connect-failed error code.
			throw new SQLException(sEx.getMessage(), "", commConstants.IRPC_ERR_CONNECTFAILED);
        } catch (IOException ie) {
            throw new SQLException(ie.getMessage(), "", commConstants.IRPC_ERR_CONNECTFAILED);
		}
		
	}

	/**
	 * Sends the location followed by JAVAMACHINE; an asynchronous call returns without reading a
	 * reply, a synchronous one reads it through ssrvConnectResult.
	 */
	public void ssrvConnect(boolean doCallAsync) throws SQLException {
        // send the pickle
        xMsgPrepareCall(NavConstants.SSRV_CONNECT);
        dynfSendDef.dynfPutString(serverLocation);
        dynfSendDef.dynfPutInt4(JAVAMACHINE);
        xMsgPerformCall(doCallAsync, NavConstants.SSRV_CONNECT);
        if(doCallAsync){
            return;
        }
		ssrvConnectResult();
	}

	/**
	 * Converts the raw codepage bytes with the platform charset and keeps the name so navInit can
	 * reuse it after the check.
	 */
	private boolean isSupportServerCp() {
		m_serverCodePageStr = new String(serverCodePageName);
		return Utils.supportsEncoding(m_serverCodePageStr);
	}

	/**
	 * Sent asynchronously, so no status is read or checked here.
	 */
	public void ssrvClientCodepage(String jcp) throws SQLException {
		// send the pickle
		xMsgPrepareCall(NavConstants.SSRV_CLIENT_CODEPAGE);
		dynfSendDef.dynfPutString(jcp);
		xMsgPerformCall(true, NavConstants.SSRV_CLIENT_CODEPAGE);
	}

	/**
	 * Opens the socket and runs the full login; the resulting SysTdp is also kept for reconnects
	 * and for getPrivateSystdp.
	 */
	public SysTdp getSysTdp(String user, String credentials,String connStr, String encMethod, String encGroup, String encKey,
                            int  keyLen, int memIsDefined) throws SQLException {

		connectToServer();

        if (encMethod == null) {
			ssrvConnect(true);
        } else {
			// Only reads are decrypted while the connect request goes out and its reply comes back
			// synchronously; both directions are encrypted afterwards.
			xMsgSetEnc(encMethod, encKey, MSG_ENC_READ);
			ssrvConnect(false);
			xMsgSetEncFlags(MSG_ENC_READ_WRITE);
		}
		ssrvClientCodepage("UTF8");
        m_sysTdp = navInit(user, credentials, connStr, memIsDefined,false);
		return m_sysTdp;
	}

    /**
     * Writes the fields in the fixed order the server reads them; a good reply is a NAVINIT data
     * packet carrying the remote system handle and then a persistent id.
     */
    private SysTdp navInit(String user, String credentials, String con_str, int memIsDefined, boolean reConnect) throws SQLException {
        // send the pickle for either connect -or- reconnect.
        xMsgPrepareCall(NavConstants.NAV_INIT);
        dynfSendDef.dynfPutInt4(300000);
        dynfSendDef.dynfPutBlob(null);
        dynfSendDef.dynfPutString(user);
        dynfSendDef.dynfPutEncryptedLongString(credentials, null, null,0);

        // personal details
        dynfSendDef.dynfPutInt4(1);
        // connection details:
        dynfSendDef.dynfPutLongString(con_str);
        dynfSendDef.dynfPutInt4(200000);
        // no secondary nat socket
        dynfSendDef.dynfPutEncryptedLongString(null,null,null,0);

        xMsgPerformCall(false, NavConstants.NAV_INIT);
        // A codepage error is retried only when this JVM supports the server's codepage: the
        // client codepage and both DynFiles switch to it before navInit runs again; any other
        // error is rethrown.
        try{
            checkCallRet();
        }catch(SQLException e){
            int errNum = e.getErrorCode();
            if( errNum != commConstants.IRPC_ERR_CODEPAGEERROR){
                throw e;
            }
            if(!isSupportServerCp()) {
                throw e;
            }
            ssrvClientCodepage(m_serverCodePageStr); // set server codepage
            dynfSendDef.dynfSetCodepage(m_serverCodePageStr);
            dynfReceiveDef.dynfSetCodepage(m_serverCodePageStr);
            // retry
            return navInit(user, credentials, con_str, memIsDefined,reConnect);
    
        }

        // A reply of any other packet type closes the connection and fails with a
        // bad-message-format code.
        if (dynfReceiveDef.dynfGetPacket() != commConstants.NAVINIT_DATA_PACKET_) {
            close();
			Object[] messageArguments = new Object[2];
			messageArguments[0] = new Integer(commConstants.RC_COMM_BAD_MESSAGE_FORMAT_);
			messageArguments[1] = "";
			throw NvSQLWarning.createSQLException("REMOTE_CALL_FAILED", messageArguments, "");
        }
        int remote_sysHandle = dynfReceiveDef.dynfGetInt4();
        int persId = dynfReceiveDef.dynfGetInt4();
        // On reconnect the persistent id read above is not used; only the remote handle changes.
        if(reConnect){
            m_sysTdp.setRemoteSysHandle(remote_sysHandle);
            return m_sysTdp;
        }
        return new SysTdp(remote_sysHandle, persId, this);
    }

	/**
	 * A JCA-owned socket stays open and is only flagged closed; m_sysTdp is cleared in both modes.
	 */
	public void close() throws SQLException{
        synchronized (serverSocket) {
            try {
                if(!m_isConnectedFromJca){
                    this.serverSocket.close();
                }else{
                    this.serverSocket.setJdbcConnectionClosed(true);
                }
                 m_sysTdp = null;
            } catch (IOException e) {
                throw new SQLException(e.getMessage(), "", 0);
            }
        }
    }

	/**
	 * Reads the status from the active DynFile if one is set, else from the receive DynFile; a
	 * missing status means a malformed reply.
	 */
	public void checkCallRet() throws SQLException, SQLWarning {
        ApiStatus apiRet;

        if(m_activeDynfile != null){
            if((apiRet = m_activeDynfile.dynfGetPacketStatus()) == null){
                Object[] messageArguments = new Object[2];
                messageArguments[0] = new Integer(commConstants.RC_COMM_BAD_MESSAGE_FORMAT_);
                messageArguments[1] = "";
                throw NvSQLWarning.createSQLException("REMOTE_CALL_FAILED", messageArguments, "");
            }
        }else{
            if((apiRet = dynfReceiveDef.dynfGetPacketStatus()) == null){
                Object[] messageArguments = new Object[2];
                messageArguments[0] = new Integer(commConstants.RC_COMM_BAD_MESSAGE_FORMAT_);
                messageArguments[1] = "";
                throw NvSQLWarning.createSQLException("REMOTE_CALL_FAILED", messageArguments, "");
            }
        }
		// check for call success - 0 means success.
		if (apiRet.retCode == 0){
			return;
		}
        int ret;
		// When the text holds a character with code 2, only the part from index 16 up to that
		// character is kept.
		if ((ret = apiRet.errString.indexOf((char)2)) != -1){
			apiRet.errString = apiRet.errString.substring(16, ret);
        }
		// Codepage and end-of-file errors keep their raw code in a plain SQLException, which
		// navInit and waitForGetRowsToTerminate test for.
		if (apiRet.retCode == commConstants.IRPC_ERR_CODEPAGEERROR) {
			throw new SQLException(apiRet.errString, "", apiRet.retCode);
        }
        if (apiRet.retCode == commConstants.RET_ERR_EOF) {
            throw new SQLException(apiRet.errString, "", apiRet.retCode);
		}
		if (apiRet.retCode < 0) {
			Object[] messageArguments = new Object[2];
			messageArguments[0] = new Integer(apiRet.retCode);
			messageArguments[1] = apiRet.errString;

			throw NvSQLWarning.createSQLException("REMOTE_CALL_FAILED", messageArguments, apiRet.retCode);
		}
		// Positive codes are thrown as SQLWarning, so callers that treat them as success must
		// catch SQLWarning before SQLException.
		throw new SQLWarning(apiRet.errString, "", apiRet.retCode);
	}

	/**
	 * Same mapping as checkCallRet(), but the status is always taken from the given DynFile.
	 */
	public void checkCallRet(DynFile dynf) throws SQLException, SQLWarning {
        ApiStatus apiRet;

        if((apiRet = dynf.dynfGetPacketStatus()) == null){
            Object[] messageArguments = new Object[2];
            messageArguments[0] = new Integer(commConstants.RC_COMM_BAD_MESSAGE_FORMAT_);
            messageArguments[1] = "";
            throw NvSQLWarning.createSQLException("REMOTE_CALL_FAILED", messageArguments, "");
        }
		// check for call success - 0 means success.
		if (apiRet.retCode == 0){
			return;
		}
        int ret;
		if ((ret = apiRet.errString.indexOf((char)2)) != -1){
			apiRet.errString = apiRet.errString.substring(16, ret);
        }
		if (apiRet.retCode == commConstants.IRPC_ERR_CODEPAGEERROR) {
			throw new SQLException(apiRet.errString, "", apiRet.retCode);
        }
        if (apiRet.retCode == commConstants.RET_ERR_EOF) {
            throw new SQLException(apiRet.errString, "", apiRet.retCode);
		}
		if (apiRet.retCode < 0) {
			Object[] messageArguments = new Object[2];
			messageArguments[0] = new Integer(apiRet.retCode);
			messageArguments[1] = apiRet.errString;

			throw NvSQLWarning.createSQLException("REMOTE_CALL_FAILED", messageArguments, apiRet.retCode);
		}
		throw new SQLWarning(apiRet.errString, "", apiRet.retCode);
    }
    /**
     * XA variant reading only the receive DynFile: positive codes count as success when the flag
     * is true; otherwise they, and all negative codes other than codepage or EOF, become an XA
     * REMOTE_CALL_FAILED.
     */
    public void checkXACallRet(boolean tmownserIsNotNull) throws SQLException,XAException, SQLWarning {
        ApiStatus apiRet;
        if((apiRet = dynfReceiveDef.dynfGetPacketStatus()) == null){
            Object[] messageArguments = new Object[2];
            messageArguments[0] = new Integer(commConstants.RC_COMM_BAD_MESSAGE_FORMAT_);
            messageArguments[1] = "";
            throw NvSQLWarning.createXAException("REMOTE_CALL_FAILED", messageArguments, "");
        }
        // check for call success - 0 means success.
        if (apiRet.retCode == 0)
            return;
        int ret;
        if ((ret = apiRet.errString.indexOf((char)2)) != -1)
            apiRet.errString = apiRet.errString.substring(16, ret);
        if (apiRet.retCode == commConstants.IRPC_ERR_CODEPAGEERROR) {
            throw new NvXAException(apiRet.errString, apiRet.retCode);
        }
        if (apiRet.retCode == commConstants.RET_ERR_EOF) {
            throw new NvXAException(apiRet.errString, apiRet.retCode);
        }
        if (tmownserIsNotNull && apiRet.retCode > 0)
            return;
        Object[] messageArguments = new Object[2];
        messageArguments[0] = new Integer(apiRet.retCode);
        messageArguments[1] = apiRet.errString;
        throw NvSQLWarning.createXAException("REMOTE_CALL_FAILED", messageArguments, apiRet.retCode);
    }
    /**
     * Reads the return code and the error text straight from the receive DynFile, both before
     * testing for success, so the reply is consumed either way.
     */
    public void checkCallRetOld() throws SQLException, SQLWarning {
		// read return code from server.
		final int retCode = dynfReceiveDef.dynfGetInt4();
        int ret;
		String errorString = dynfReceiveDef.dynfGetLongString();
		if (retCode == 0) {
			return;
        }
		// If the marker lies before index 16 the substring throws, and the error is reported only
		// as a generic message.
		if ((ret = errorString.indexOf((char)2)) != -1)
			try {
				errorString = errorString.substring(16, ret);
			} catch (Exception ex) {
				throw new SQLException("Error in getting error string");
			}
		if (retCode == commConstants.RET_ERR_EOF) {
			throw new SQLException(errorString, "", commConstants.RET_ERR_EOF);
		}
		// An unsupported method is given SQLState IM001 so callers can tell it apart from other
		// failures.
		if (retCode == commConstants.RC_UNSUPPORTED_METHOD_) {
			throw new SQLException(errorString, "IM001", commConstants.RC_UNSUPPORTED_METHOD_);
		}
		if (retCode < 0) {
			Object[] messageArguments = new Object[2];
			messageArguments[0] = new Integer(retCode);
			messageArguments[1] = errorString;

			throw NvSQLWarning.createSQLException("REMOTE_CALL_FAILED", messageArguments, retCode);
		}
		throw new SQLWarning(errorString, "", retCode);
	}

    /**
     * Converts seconds to the milliseconds setSoTimeout expects.
     */
    static public void socketSetTimeout(AcpSocket serverSocket, int timeout) throws SQLException {
		try {
			serverSocket.setSoTimeout(timeout * 1000);
		} catch (SocketException sEx) {
			throw new SQLException(sEx.getMessage(), "", 0);
		}
	}

	/**
	 * Integer division truncates: 1500 ms is reported as 1 second.
	 */
	public int socketGetTimeout() throws SQLException {
        synchronized (serverSocket) {
            try {
                return serverSocket.getSoTimeout() / 1000;
            } catch (SocketException sEx) {
                throw new SQLException(sEx.getMessage(), "", 0);
            }
        }
    }

    public AcpSocket getServerSocket(){
        return serverSocket;
    }

    /**
     * Sends member handle, property id and the full variant, then waits for and checks the reply.
     */
    public void setProperty(int propId, Variant propValue, int memberHandle) throws SQLException{

        xMsgPrepareCall(NavConstants.NAV_SET_PROPERTY);
        dynfSendDef.dynfPutInt4(memberHandle);
        dynfSendDef.dynfPutInt4(propId);
        propValue.writeAll(dynfSendDef);
        /* send the request for all variant types */
        xMsgPerformCall(false,NavConstants.NAV_SET_PROPERTY);
		checkCallRet();
    }
    /**
     * Only the variant's metadata is sent; the value comes back as a new Variant read after the
     * status check.
     */
    public Variant getProperty(int propId,Variant propValue,int memberHandle) throws SQLException {
        xMsgPrepareCall(NavConstants.NAV_GET_PROPERTY);
        dynfSendDef.dynfPutInt4(memberHandle);
        dynfSendDef.dynfPutInt4(propId);
        propValue.writeMetadata(dynfSendDef);
        xMsgPerformCall(false,NavConstants.NAV_GET_PROPERTY);
		checkCallRet();
        return Variant.createAndReadAll(dynfReceiveDef);
    }
    /**
     * Marks the DynFiles as busy with an outstanding request; waitForGetRowsToTerminate clears it.
     */
    public void setDynfileInUse(boolean jdbcRequestInProgress){
    	this.m_isDynfileInUse = jdbcRequestInProgress;
    }
    public boolean isDynfileInUse(){
    	return this.m_isDynfileInUse;
    }
    public DynFile getActiveDynfile(){
    	return this.m_activeDynfile;
    }

    /**
     * Receives the pending reply for callID and checks it against m_activeDynfile, so the active
     * DynFile must be set before this is called.
     */
    public void waitForGetRowsToTerminate(boolean readAllRows,short callID) throws SQLException{
        xMsgPerformReceiveCall(readAllRows,callID);
		try {
			checkCallRet(m_activeDynfile);
		} catch (SQLWarning ex) {
            // Warnings are recorded on the DynFile and not rethrown.
            m_activeDynfile.setWarningReturnCode(ex.getErrorCode());
		} catch (SQLException ex) {
            m_activeDynfile.setErrorReturnCode(ex.getErrorCode());
            // End-of-file is the normal end of rows and is only recorded; other errors propagate
            // after the state reset below.
            if(ex.getErrorCode() != commConstants.RET_ERR_EOF )
                    throw ex;
		} finally {
			// the reply is read, so the connection is free again even when it carried an error
			m_isDynfileInUse = false;
			m_isServerResponded = true;
			m_activeDynfile = null;
		}
    }
    public void setServerResponded(boolean responded){
        this.m_isServerResponded = responded;
    }
    public boolean isServerResponded(){
        return m_isServerResponded;
    }
    public void setActiveDynFile(DynFile activeDynFile){
        this.m_activeDynfile = activeDynFile;
    }

    public boolean getConnHasLost(){
        return this.m_connHasLost;
    }



	// Server addr, server port
	private String serverLocation;
	private String serverAddr;
    /**
     * Set by connectToServer and used as the lock for socket setup, close and socketGetTimeout.
     */
    private AcpSocket serverSocket;
	private int serverPort;
    private int callTimeout;
	private InetAddress inetAddr;
	private InputStream in;
	private OutputStream out;
    private String m_fixNatLocation = null;
    private boolean m_isJcaReconnected = false;
    private String m_daemonLocation;
    private String m_workspace;
    private String m_user;
    private String m_credentials;
    private String m_encMethod;
    private String m_encGroup;
    private String m_encKey;
    private int m_keyLen;
    /**
     * Set by getSysTdp and updated by navInit on reconnect; cleared by close.
     */
    private SysTdp m_sysTdp = null;
    private String m_connectStr = null;
    /**
     * True only when a socket was supplied to the constructor.
     */
    private boolean m_isConnectedFromJca = false;
    /**
     * When set, connectToServer reuses this socket instead of opening a new one.
     */
    private AcpSocket m_acpSocket = null;

	// Ssrv info
	public byte[] serverCodePageName;
	public int serverCodePageRetCode;
	private String m_serverCodePageStr;
	public int serverMode;
	public int debugMode;
	public int machineId;

    /**
     * Sent by ssrvConnect right after the server location.
     */
    public static final int JAVAMACHINE = 0x07;
}
