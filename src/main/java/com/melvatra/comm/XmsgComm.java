/*
 * Runs the client side of a framed request/reply exchange over a pair of streams. Each outgoing
 * message is a magic number, a running sequence number and an object built in dynfSendDef. Each
 * incoming message has a 14-byte header that is checked for the same magic and for consecutive
 * server sequence numbers. xMsgCommInit must run first; a call then goes through xMsgPrepareCall
 * or xMsgPutBegin, the caller's puts, and xMsgPerformCall, which sends and reads replies through
 * xMsgGet into a growable receive buffer. Replies that arrive ahead of the awaited one are parsed
 * as batch results that update the hooked Server, and stream failures set m_connHasLost so the
 * next xMsgPrepareCall reconnects.
 */
package com.melvatra.comm;

import com.melvatra.jdbc.NvConnection;
import com.melvatra.jdbc.NvSQLReconnectException;
import com.melvatra.jdbc.NvSQLWarning;
import com.melvatra.jdbc.Utils;
import com.melvatra.navapi.NavConstants;
import com.melvatra.navapi.SysTdp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

public class XmsgComm
{

	/**
	 * Every incoming header must begin with this value or xMsgGetHeader rejects the message, and
	 * xMsgPutBegin writes it first in each outgoing message.
	 */
	static public final int NV_ISG_CS_MAGIC = 1230194446;

	/**
	 * Header layout as xMsgGetHeader reads it: a 4-byte magic, a 4-byte sequence number, a 4-byte
	 * message length and a 2-byte short holding module and procedure (4+4+4+2 = 14).
	 */
	static public final int XMSG_HEADER_SIZE = 14;

	/**
	 * Each socket read asks for at most this many bytes, and xMsgGet grows the buffer first so
	 * that at least this much room is free.
	 */
	static public final int COMM_RECEIVE_SIZE = 4000;

	/**
	 * Bit flags for m_encFlags: the read bit sends receives through m_XmsgEnc, the write bit does
	 * the same for sends, and 3 sets both.
	 */
	static public final int MSG_ENC_READ = 1;
	static public final int MSG_ENC_WRITE = 2;
	static public final int MSG_ENC_READ_WRITE = 3;

	/**
	 * Outgoing sequence number, seeded in xMsgCommInit and post-incremented by each xMsgPutBegin.
	 */
	private int m_iSeqNum;

	protected DynFile dynfReceiveDef;
	protected DynFile dynfSendDef;
	
	//when set, m_activeDynfile is read instead of dynfReceiveDef
	protected DynFile m_activeDynfile  = null; 
	protected boolean m_isServerResponded = false;

	private InputStream inputStream;
	private OutputStream outStream;

	/**
	 * Bytes received into commBuffer but not yet parsed as headers or bodies; one read can bring
	 * in more than one reply.
	 */
	private int iNbytesToConsume = 0;
	/**
	 * Offset in commBuffer where the next unparsed header or body starts.
	 */
	private int iNextMessageOffset = 0;

	/**
	 * commBufferSize always equals commBufferLength plus commBufferBytesToUse: the helpers below
	 * move counts between filled and free, and growth adds to both total and free.
	 */
	private byte[] commBuffer;
	private int commBufferSize; // actual allocated size
	private int commBufferBytesToUse; // how many are left to use
	private int commBufferLength;

	private int iLastError;
	private String lastErrStr;
	/**
	 * Expected sequence number of the next server header; -1 means none has been seen yet, so the
	 * first header sets it.
	 */
	private int iServerSeqNum = -1;

	/**
	 * Offset returned by dynfPutObjectBegin, kept so that xMsgPutEnd closes the same object.
	 */
	private int m_objectOffset;
    private Server server;
    private XmsgEnc m_XmsgEnc;
    private int m_encFlags = 0;
    private boolean m_isDisconnectedUnderTransaction = false;
    protected boolean m_connHasLost = false;//used to identify that the connection has lost
	protected boolean m_isDynfileInUse = false;//used to identify that the dynfReceiveDef file is in use

	/**
	 * Allocates a larger array and copies only the filled prefix; e.g. size 12000 with 12000
	 * filled and addSize 4000 gives size 16000 with 4000 free.
	 */
	private void extendCommBufferAlloc(int addSize)
	{
		byte[] newBuffer = new byte[commBufferSize + addSize];
		System.arraycopy(commBuffer, 0, newBuffer, 0, commBufferLength);
		commBufferBytesToUse += addSize;
		commBufferSize += addSize;
		commBuffer = newBuffer;
	}
	/**
	 * Moves the bytes a read just appended from the free count to the filled count.
	 */
	private void extendcommBuffer(int consumed)
	{
		commBufferLength += consumed;
		commBufferBytesToUse -= consumed;
	}
	/**
	 * Marks the whole buffer free again without clearing it; callers do this once no unparsed
	 * bytes remain.
	 */
	private void resetcommBuffer()
	{
		commBufferBytesToUse = commBufferSize;
		commBufferLength = 0;
	}
	private void xMsgResetGet()
	{
		resetcommBuffer();
		iNbytesToConsume = 0;
		iNextMessageOffset = 0;
	}
	/**
	 * Parses an SSRV connect batch reply from the active DynFile, or from dynfReceiveDef when none
	 * is set. The reply must hold a non-null RC_OK_ status, then a SSRV_CONNECT_DATA_PACKET_
	 * packet, then serverMode, debugMode and machineId as consecutive 4-byte ints in that order.
	 * When debugMode has RPCDBGMODE_NOTIMEOUT set, the server socket switches to the long timeout
	 * before machineId is read.
	 */
	protected void ssrvConnectResult() throws SQLException
	{
		ApiStatus apiStatus = null;
		if(m_activeDynfile != null)
		{
			apiStatus = m_activeDynfile.dynfGetPacketStatus();
			if(null == apiStatus)
			{
				xMsgThrowEx(commConstants.IRPC_ERR_CLIENT_MESSAGE_CORRUPTED,
					"Bad ssrv connect result");
				return;
			}
		}
		else
		{
			apiStatus = dynfReceiveDef.dynfGetPacketStatus();
			if(null == apiStatus)
			{
				xMsgThrowEx(commConstants.IRPC_ERR_CLIENT_MESSAGE_CORRUPTED,
					"Bad ssrv connect result");
				return;
			}
		}

		// A non-OK status is raised with the server's own return code and message.
		if(apiStatus.retCode != commConstants.RC_OK_)
		{
			xMsgThrowEx(apiStatus.retCode, apiStatus.errString);
			return;
		}

		if(m_activeDynfile != null)
		{
			if(commConstants.SSRV_CONNECT_DATA_PACKET_ != m_activeDynfile.dynfGetPacket())
			{
				xMsgThrowEx(commConstants.IRPC_ERR_CLIENT_MESSAGE_CORRUPTED,
						"Bad ssrv connect result");
				return;
			}

			server.serverMode = m_activeDynfile.dynfGetInt4();
			server.debugMode = m_activeDynfile.dynfGetInt4();
		}
		else
		{
			if(commConstants.SSRV_CONNECT_DATA_PACKET_ != dynfReceiveDef
					.dynfGetPacket())
			{
				xMsgThrowEx(commConstants.IRPC_ERR_CLIENT_MESSAGE_CORRUPTED,
						"Bad ssrv connect result");
				return;
			}

			server.serverMode = dynfReceiveDef.dynfGetInt4();
			server.debugMode = dynfReceiveDef.dynfGetInt4();
		}
		if ((server.debugMode & commConstants.RPCDBGMODE_NOTIMEOUT) != 0)
		{
			Server.socketSetTimeout(server.getServerSocket(),
					commConstants.NO_TIMEOUT_TIME_SEC);
		}
		if(m_activeDynfile != null)
			server.machineId       = m_activeDynfile.dynfGetInt4();
		else
			server.machineId       = dynfReceiveDef.dynfGetInt4();
		
	}

	/**
	 * Stores the server's code page name and its return code, read in that order; always returns
	 * true.
	 */
	private boolean ssrvClientCodepageResult()
	{
		if(m_activeDynfile != null)
		{
			server.serverCodePageName = m_activeDynfile.dynfGetBlob1();
			server.serverCodePageRetCode = m_activeDynfile.dynfGetInt4();
		}
		else
		{
			server.serverCodePageName = dynfReceiveDef.dynfGetBlob1();
			server.serverCodePageRetCode = dynfReceiveDef.dynfGetInt4();
		}
		return true;
	}
	
    public void xMsgHookServer(Server server)
    {
        this.server = server;
    }
 
    /**
     * Dispatches a reply that arrived ahead of the awaited one. Only module 0 with SSRV_CONNECT or
     * SSRV_CLIENT_CODEPAGE is accepted, and anything else is reported as a corrupted message.
     */
    private void xMsgHandleBatchApis(short module, short procNo)
			throws SQLException
	{
		// handle the batch error
		if (module != 0)
		{
			xMsgThrowEx(commConstants.IRPC_ERR_CLIENT_MESSAGE_CORRUPTED,
					"Bad batch result (module)");
			return;
		}

		switch (procNo)
		{
		case NavConstants.SSRV_CONNECT: // ssrv connect
			ssrvConnectResult();
			break;

		case NavConstants.SSRV_CLIENT_CODEPAGE: // client codepage
			ssrvClientCodepageResult();
			break;

		default:
			xMsgThrowEx(commConstants.IRPC_ERR_CLIENT_MESSAGE_CORRUPTED,
					"Bad batch result (procedure)");
			return;
		}
	}
    
		/**
		 * Always throws: errCode and message become the arguments of a REMOTE_CALL_FAILED
		 * SQLException that carries errCode as its error code.
		 */
		private void xMsgThrowEx(int errCode, String message) throws SQLException
		{
		    Object[] args = new Object[2];
		    args[0] = new Integer(errCode);
		    args[1] =  message;
		    throw NvSQLWarning.createSQLException("REMOTE_CALL_FAILED", args, errCode);
		}
    
    /**
     * Parses the header at iNextMessageOffset and then steps past it, so that the offset points at
     * the body; callers must hold at least XMSG_HEADER_SIZE unparsed bytes.
     */
    private void xMsgGetHeader(XMessageHeader header) throws SQLException 
	{
    	if(m_activeDynfile != null)
		{
			m_activeDynfile.dynfSetRead(commBuffer, iNextMessageOffset, XMSG_HEADER_SIZE, commConstants.DYNF_SINGLE_PACKET_);
			header.iMagic = m_activeDynfile.dynfGetInt4();
		}
		else
		{
			dynfReceiveDef.dynfSetRead(commBuffer, iNextMessageOffset, XMSG_HEADER_SIZE, commConstants.DYNF_SINGLE_PACKET_);
			header.iMagic = dynfReceiveDef.dynfGetInt4();
		}
    		
		if(NV_ISG_CS_MAGIC != header.iMagic)
		{
			xMsgThrowEx(commConstants.IRPC_ERR_CLIENT_MESSAGE_CORRUPTED, "Client recieved a corrupted message (magic)");
			return;
		}
				
		if(m_activeDynfile != null)
			header.iSeqNum = m_activeDynfile.dynfGetInt4();
		else
			header.iSeqNum = dynfReceiveDef.dynfGetInt4();
				  
		// With iServerSeqNum at -1, a header numbered 7 is accepted and the expected value becomes
		// 8, so a following header numbered 9 fails.
		if(-1 == iServerSeqNum)
			iServerSeqNum = header.iSeqNum;
		else if(iServerSeqNum != header.iSeqNum)
		{
			xMsgThrowEx(commConstants.IRPC_ERR_CLIENT_MESSAGE_CORRUPTED, "Client recieved a corrupted message (sequence)");
			return;
		}
				
		iServerSeqNum++;
		short s;
		if(m_activeDynfile != null)
		{
			header.iMessageLen = m_activeDynfile.dynfGetInt4();
			s = m_activeDynfile.dynfGetShort();
		}
		else
		{
			header.iMessageLen = dynfReceiveDef.dynfGetInt4();
			s = dynfReceiveDef.dynfGetShort();
		}
		// iMessageLen counts only the body after the header, and xMsgGet compares it with the
		// unparsed byte count.
		if(header.iMessageLen < 0)
		{
			xMsgThrowEx(commConstants.IRPC_ERR_CLIENT_MESSAGE_CORRUPTED, "Client recieved a corrupted message (length)");
			return;
		}
		// Bits above the 10th give the module and the low 10 bits give the procedure; e.g. 0x0C05
		// gives module 3, procedure 5.
		header.iModuleNo = (short)(((s) >> commConstants.IRPC_SSRV_MODULE_SHIFT) & 0xFF);
		header.iProcNo = (short)((s) & commConstants.IRPC_SSRV_PROC_MASK);
				
		iNbytesToConsume -= XMSG_HEADER_SIZE;
		iNextMessageOffset += XMSG_HEADER_SIZE;
    }

    /**
     * Reads until one complete reply for module and procNo is parsed. Bytes left over from an
     * earlier read are parsed first, so a reply that is already buffered needs no socket read.
     * Replies for other procedures are handled as batch results, and the method then calls itself
     * for the next reply.
     */
    private void xMsgGet(short module, short procNo) throws SQLException, IOException
	{
		int iToRead = 0;
		int bytesRead, bytesNeeded = XMSG_HEADER_SIZE;
		XMessageHeader header = new XMessageHeader();
		boolean headerReceived = false;
				
		do	// retry loop
		{				
			bytesRead = 0;
						
			// The header is parsed only once enough bytes are buffered; bytesNeeded then switches
			// from the header size to the rest of the body.
			if(!headerReceived && iNbytesToConsume >= XMSG_HEADER_SIZE)
			{
				xMsgGetHeader(header);
				headerReceived = true;
								
				if(iNbytesToConsume >= header.iMessageLen)
					break;
								
				bytesNeeded  = header.iMessageLen - iNbytesToConsume;
			}
						
			// iToRead is at least COMM_RECEIVE_SIZE, so any growth leaves room for the fixed-size
			// read below; e.g. bytesNeeded 14 with a 12000-byte buffer gives 4000.
			iToRead = Math.max(COMM_RECEIVE_SIZE, Math.min(bytesNeeded, commBufferSize));
						
			if(iToRead > commBufferBytesToUse)
				extendCommBufferAlloc(iToRead);
						
			if((m_encFlags & MSG_ENC_READ) != 0)
			{
				bytesRead = m_XmsgEnc.readEnc(commBuffer, commBufferLength, COMM_RECEIVE_SIZE);
			}
			else
			{
				bytesRead = inputStream.read(commBuffer, commBufferLength, COMM_RECEIVE_SIZE);
			}
			// End of stream is reported as IRPC_ERR_CANT_RECV, which the Perform methods turn into
			// a lost connection.
			if(-1 == bytesRead)
			{
			    throw new SQLException("Failed read from socket", "", commConstants.IRPC_ERR_CANT_RECV);
			}
						
			extendcommBuffer(bytesRead);
			bytesNeeded  -= bytesRead;

			iNbytesToConsume += bytesRead;
		} while(!headerReceived || iNbytesToConsume < header.iMessageLen);

		// Points the reader at the complete body, whose first packet must repeat the procedure
		// from the header.
		if(m_activeDynfile != null)
		{
			m_activeDynfile.dynfSetRead(commBuffer, iNextMessageOffset, header.iMessageLen, 0);
			if(m_activeDynfile.dynfGetPacket() != header.iProcNo)
			{
				// Drops all buffered bytes before failing, so later calls start parsing from an
				// empty buffer.
				xMsgResetGet();
				xMsgThrowEx(commConstants.IRPC_ERR_CLIENT_MESSAGE_CORRUPTED, "Client recieved a corrupted message (procedure)");
			}
		}
		else
		{
			dynfReceiveDef.dynfSetRead(commBuffer, iNextMessageOffset, header.iMessageLen, 0);
			if(dynfReceiveDef.dynfGetPacket() != header.iProcNo)
			{
				xMsgResetGet();
				xMsgThrowEx(commConstants.IRPC_ERR_CLIENT_MESSAGE_CORRUPTED, "Client recieved a corrupted message (procedure)");
			}
		}

		// If bytes of a following reply are already buffered, the offset moves past this body;
		// otherwise the buffer is reset for reuse. A reset only rewinds the counters, so the body
		// can still be read below.
		iNbytesToConsume -= header.iMessageLen;
		if(iNbytesToConsume > 0)
			iNextMessageOffset += header.iMessageLen;
		else
			xMsgResetGet();
				
		// Procedure 1023, the highest value the 10-bit mask allows, marks a server error object:
		// its code and text are kept for xMsgGetLastErr and then thrown.
		if(commConstants.SSRV_ERROR_OBJECT == header.iProcNo)
		{
			if(m_activeDynfile != null)
			{
				iLastError = m_activeDynfile.dynfGetInt4();
				lastErrStr = m_activeDynfile.dynfGetLongString();
			}
			else
			{
				iLastError = dynfReceiveDef.dynfGetInt4();
				lastErrStr = dynfReceiveDef.dynfGetLongString();
			}
			xMsgThrowEx(iLastError, lastErrStr);
			return;
		}

		// not the awaited reply: handle it as a batch result and keep reading
		if((module != header.iModuleNo) || (procNo != header.iProcNo))
		{
			xMsgHandleBatchApis(header.iModuleNo, header.iProcNo);
			xMsgGet(module, procNo);
		}
	}
	
	/**
	 * Clears the parse state and the last error, and sets the sequence to -1 so that the next
	 * server header seeds the expected number.
	 */
	private void resetXmsgParams()
	{
		iNbytesToConsume = 0;
		iNextMessageOffset = 0;
		iLastError = commConstants.IRPC_SUCCESS;
		lastErrStr = null;
		iServerSeqNum = -1;
	}

	/**
	 * Must run before any other call: it creates new send and receive DynFiles and a 12000-byte
	 * receive buffer, and clears the lost-connection flag.
	 */
	public void xMsgCommInit(InputStream inputStream, OutputStream outStream)
	{
			dynfReceiveDef = new DynFile();
			dynfSendDef = new DynFile();
			
			//seed the sequence number from the clock
			m_iSeqNum = (byte) (System.currentTimeMillis() & 0xffL);
			// The seed above is cast to a byte, so it lies in -128..127 (a low clock byte of 0xC8
			// gives -56), and both DynFiles get that same value.
			dynfReceiveDef.setEncryptionKey(m_iSeqNum);
			dynfSendDef.setEncryptionKey(m_iSeqNum);
			commBuffer = new byte[12000];
			commBufferSize = 12000;
			commBufferBytesToUse = 12000;
			commBufferLength = 0;
			this.inputStream = inputStream;
			this.outStream       = outStream;
			m_connHasLost = false;
			resetXmsgParams();
	}
  

	/**
	 * Starts an outgoing message in dynfSendDef; the full procCode goes to the object begin, and
	 * only its low 10 bits go into the packet.
	 */
	public void xMsgPutBegin(short procCode)
	{
		dynfSendDef.dynfPutInt4(NV_ISG_CS_MAGIC);
		dynfSendDef.dynfPutInt4(m_iSeqNum++);
		m_objectOffset =
			dynfSendDef.dynfPutObjectBegin((procCode));
		dynfSendDef.dynfPutPacket((short)((procCode) & commConstants.IRPC_SSRV_PROC_MASK));
	}
	//checks if the connection is lost or not.
	public void xMsgPrepareCall(short procCode) throws SQLException
	{
		// A connection marked lost is reconnected only outside a local or distributed transaction;
		// inside one, the state is recorded for isDisconnectedUnderTransaction and the call fails.
		if(m_connHasLost)
		{
			SysTdp systdp = server.getPrivateSystdp();
			if(systdp.isUnderTransaction() || systdp.isUnderDistTransaction())
			{
				m_isDisconnectedUnderTransaction = true;
				throw new SQLException("Connection is lost and reconnect can't be called under transaction");
			}
			server.reConnectServer(null/*as we don't hold trans*/,false);//it may include exceptions
			m_isDisconnectedUnderTransaction  = false;
			m_connHasLost = false;
		}
		xMsgPutBegin(procCode);
	}
	/**
	 * Closes the object that xMsgPutBegin opened. With send false the message stays in
	 * dynfSendDef, whose buffer is reset only after a write, so it goes out together with the next
	 * sent message.
	 */
	public void xMsgPutEnd(boolean send) throws IOException
	{
		dynfSendDef.dynfPutObjectEnd(m_objectOffset);
		if(!send)
			return;
        
		if((m_encFlags & MSG_ENC_WRITE) != 0)
		{
			m_XmsgEnc.writeEnc(dynfSendDef.writeBuffer, 0, dynfSendDef.curWriteOffset);
		}
		else
		{
			outStream.write(dynfSendDef.writeBuffer, 0, dynfSendDef.curWriteOffset);
		}
		dynfSendDef.resetDynBuf();
	}
	
	/**
	 * With dontWaitForReply the message is only queued; otherwise it is sent, and xMsgGet waits
	 * for the reply whose module and procedure come from procCode.
	 */
	public void xMsgPerformCall(boolean dontWaitForReply, short procCode) throws SQLException
	{
		try
		{
			xMsgPutEnd(!dontWaitForReply);
			// procedure code 2065 gets no reply
			if((dontWaitForReply) || (NavConstants.IDMN_NOTIFY == procCode))
				return;
			xMsgGet( (short)((procCode) >> commConstants.IRPC_SSRV_MODULE_SHIFT), (short)((procCode) & commConstants.IRPC_SSRV_PROC_MASK));
		}
		catch(IOException ioe)
		{
			//Set the connection should be closed infrastructure
            //In order to close this actual pipe, take this connection out from the pooling.
            //A reset read says "Connection reset": the words are matched, and handed on for QSpec, in lower case.
            String msg = String.valueOf(ioe.getMessage()).toLowerCase();
            // A message naming peer, connection or socket marks the link lost and cleans the
            // private connection, so the next xMsgPrepareCall reconnects; every IOException still
            // ends as NvSQLReconnectException.
            if((msg.indexOf("peer") != -1) || 
              (msg.indexOf("connection") != -1) || 
              (msg.indexOf("socket") != -1))
            {
                //connection has gone
            	m_connHasLost = true; //user set the ind. to lost
                if(server.getPrivateSystdp() != null)
                {
                    NvConnection.cleanConnection(server.getPrivateSystdp());
                }
            }
			throw new NvSQLReconnectException(msg);
		}
		catch(SQLException se)
		{
			// Only end of stream from xMsgGet counts as a lost connection; other SQL errors, such
			// as server error objects, pass through unchanged.
			if(se.getErrorCode() != commConstants.IRPC_ERR_CANT_RECV)
				throw se;
			m_connHasLost = true; //user set the ind. to lost
            if(server.getPrivateSystdp() != null)
            {
                NvConnection.cleanConnection(server.getPrivateSystdp());
            }
			xMsgThrowEx(commConstants.RC_COMM_ERR_, "Connection has been lost - failed read from socket");
		}
	}

	/**
	 * Send half of xMsgPerformCall: it queues or sends the message but never reads a reply. After
	 * the same lost-connection check, an IOException becomes a plain SQLException with code 0.
	 */
	public void xMsgPerformSendCall(boolean dontWaitForReply, short procCode) throws SQLException
	{
		try{xMsgPutEnd(!dontWaitForReply);}
		catch(IOException ioe)
		{
			//Set the connection should be closed infrastructure
			//In order to close this actual pipe, take this connection out from the pooling.
			if((ioe.getMessage().indexOf("peer") != -1)||
					(ioe.getMessage().indexOf("connection") != -1) ||
					(ioe.getMessage().indexOf("socket") != -1))
			{
				//connection has gone
				m_connHasLost = true; //user set the ind. to lost
				if(server.getPrivateSystdp() != null)
				{
					NvConnection.cleanConnection(server.getPrivateSystdp());
				}
			}
			throw new SQLException(ioe.getMessage(), "", 0);
		}
		if((dontWaitForReply) || (NavConstants.IDMN_NOTIFY == procCode))
			return;
	}

	/**
	 * Receive half of xMsgPerformCall: it reads the awaited reply for a message that was already
	 * sent, with the same lost-connection handling.
	 */
	public void xMsgPerformReceiveCall(boolean dontWaitForReply, short procCode) throws SQLException
	{
		try{
			// procedure code 2065 gets no reply
			if((dontWaitForReply) || (NavConstants.IDMN_NOTIFY == procCode))
				return;
			xMsgGet( (short)((procCode) >> commConstants.IRPC_SSRV_MODULE_SHIFT), (short)((procCode) & commConstants.IRPC_SSRV_PROC_MASK));
		}
		catch(IOException ioe)
		{
			//Set the connection should be closed infrastructure
			//In order to close this actual pipe, take this connection out from the pooling.
			if((ioe.getMessage().indexOf("peer") != -1)||
					(ioe.getMessage().indexOf("connection") != -1) ||
					(ioe.getMessage().indexOf("socket") != -1))
			{
				//connection has gone
				m_connHasLost = true; //user set the ind. to lost
				if(server.getPrivateSystdp() != null)
				{
					NvConnection.cleanConnection(server.getPrivateSystdp());
				}
			}
			throw new SQLException(ioe.getMessage(), "", 0);
		}
		catch(SQLException se)
		{
			if(se.getErrorCode() != commConstants.IRPC_ERR_CANT_RECV)
				throw se;
			m_connHasLost = true; //user set the ind. to lost
            if(server.getPrivateSystdp() != null)
            {
                NvConnection.cleanConnection(server.getPrivateSystdp());
            }
			xMsgThrowEx(commConstants.RC_COMM_ERR_, "Connection has been lost - failed read from socket"); 
		}	
	}

	public int xMsgGetLastErr()
	{
		return iLastError;
	}
    
    public void errorReport(String stamp)
    {
    	System.out.println(stamp + "failed error is" + iLastError);
    }

    public void xMsgSetEncFlags(int encFlags)
    {
    	this.m_encFlags = encFlags;
    }
    /**
     * Builds the cipher over the current streams, so xMsgCommInit must run first; the key arrives
     * as a hex string and is decoded to bytes. The flags are set last, so a failed key decode
     * leaves the earlier flags in place.
     */
    public void xMsgSetEnc(String EncInstanceName, String key, int encFlags) throws SQLException
    {
    	this.m_XmsgEnc = new XmsgEnc(EncInstanceName, inputStream, outStream);
    	try
		{
	    	byte[] keyBytes = Utils.hexToByte(key);
	    	this.m_XmsgEnc.setKey(keyBytes);
		} catch (UnsupportedEncodingException e)
		{
			throw (NvSQLWarning.createSQLException(e));
		}
    	this.m_encFlags = encFlags;
    }

	/**
	 * True after xMsgPrepareCall refused to reconnect inside a transaction; cleared by a later
	 * successful reconnect or by the setter.
	 */
	public boolean isDisconnectedUnderTransaction()
	{
		return m_isDisconnectedUnderTransaction;
	}

	public void setIsDisconnectedUnderTransaction(boolean b)
	{
		m_isDisconnectedUnderTransaction  = b;
	}
}
