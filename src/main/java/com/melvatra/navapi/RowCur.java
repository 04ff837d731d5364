/*
 * Wraps one remote row cursor, known by an integer handle on a Server connection. It sends
 * requests through the server's shared send buffer and reads replies from its receive buffer:
 * fetching rows, moving, describing, binding columns, chapter rowsets, stream reads, further
 * results, modifying rows and terminating. Fetched rows arrive as one block kept in a
 * GetRowsHandle, and getNextRow decodes one row per call into the BufDef's variants. A new request
 * goes out only once the block's rows and bytes are used up. In stream mode the next block is
 * requested as soon as a block arrives, and its reply is collected on a later getRows, so most
 * other operations first wait for such a pending reply. Public entry points mostly lock on the
 * Server, since every cursor of a connection shares its buffers.
 */
package com.melvatra.navapi;

import com.melvatra.comm.ApiStatus;
import com.melvatra.comm.DynFile;
import com.melvatra.comm.GetRowsDataInfo;
import com.melvatra.comm.Server;
import com.melvatra.comm.commConstants;
import com.melvatra.jdbc.NvSQLWarning;

import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Types;

public class RowCur {
	/**
	 * Set through setParamRowset, which moreResults calls when the server's warning code equals
	 * ROWCUR_IS_PARAMS_.
	 */
	protected boolean m_blParamsRowset = false;
	/**
	 * When true, the row-count field of each get-rows request carries NO_CACHE_ instead of
	 * GET_MAX_ROWS.
	 */
	private boolean m_bDisableCache = false;
	private Server m_server;
	/**
	 * Server-side cursor handle; it is the first int of every request this class builds.
	 */
	private int m_handleRemote;
	/**
	 * In stream mode, true until the first getRows, which fetches synchronously and then sends the
	 * first request ahead.
	 */
	private boolean m_isFirstGetRows = true;
	/**
	 * Passed to BufDef.createAndReadMetadata when the first reply's metadata is read, so it must
	 * be set before the first fetch.
	 */
	private RecDef m_recDef;
	private boolean m_isStreamMode = false;
	/**
	 * Per-cursor buffer: its server codepage is given to GetRowsHandle's parser, and in stream
	 * mode getRowsReceive reads the reply from it.
	 */
	private DynFile m_dynFile;
	private static final int ROWCUR_IS_PARAMS_ = 0x26;
	/**
	 * Starting cache size; after each reply the handle takes whatever buffer and size
	 * dynfGetInnerPacketData leaves in info.
	 */
	private static final int CACHE_STRAT_SIZE = 0x1000;
	private static final int DEFAULT_N_ROWS = 20;
	private static final int GET_MAX_ROWS = -1;

	private static final int NO_CACHE_ = 1;
	private static final int NVPROP_RCURS_ACTIVE_CHAPTER_ = 0x47;
	private static final int NVPROP_RCURS_CURRENCY_ = 0x4a;
	private static final int TXTBLOB_CHUNK_SIZE_ = 0xfa0;
	/**
	 * Socket timeout saved on the first stream-mode getRows and restored after each streamed
	 * receive, since getRowsSend raises it.
	 */
	private int m_readTimeOut;

	/**
	 * State of the current block: cRows rows left by the server's count, iDataLen undecoded bytes
	 * of cacheBuffer starting at nextRowOffset, and rc, the last reply's status, which is acted on
	 * only once the block is used up.
	 */
	class GetRowsHandle {
		int cRows;
		BufDef bufDef;
		int cValDsc;
		byte[] cacheBuffer;
		int cacheSize;
		int nextRowOffset;
		int iDataLen;
		int rc;
		String errString;
		int fNeedBufdef;
		DynFile tmpDynfDef;
		GetRowsDataInfo info;

		/**
		 * fNeedBufdef starts at 1 so the first request asks for metadata, and the zero counts make
		 * the first fetch go straight to the server.
		 */
		GetRowsHandle() {
			cRows = 0;
			cValDsc = 0;
			nextRowOffset = 0;
			iDataLen = 0;
			rc = 0;
			fNeedBufdef = 1;
		}

		/**
		 * Reads the outer m_dynFile, so it needs a RowCur built with a DynFile; info and the
		 * handle start out sharing one buffer.
		 */
		void GetRowsHandleInit() {
			cacheBuffer = new byte[CACHE_STRAT_SIZE];
			info = new GetRowsDataInfo();
			info.cacheBuffer = cacheBuffer;
			info.cacheSize = CACHE_STRAT_SIZE;
			tmpDynfDef = new DynFile();
			tmpDynfDef.dynfSetCodepage(m_dynFile.dynfGetServerCp());
		};

	};

	/**
	 * Leaves the server and buffers null, so no server call works on such an instance.
	 */
	protected RowCur() {
		m_getRowsHandle = null;
	};

	/**
	 * The GetRowsHandle is created lazily by the first getRows or move.
	 */
	public RowCur(int htuple, Server serverConnection) {
		m_handleRemote = htuple;
		m_server = serverConnection;
		m_dynFile = new DynFile();
	};

	/**
	 * The GetRowsHandle object is shared with other, so fetching through either cursor advances
	 * both; stream, cache and first-fetch flags start at their defaults.
	 */
	public RowCur(RowCur other) {
		m_getRowsHandle = other.m_getRowsHandle;
		m_blParamsRowset = other.m_blParamsRowset;
		m_server = other.m_server;
		m_handleRemote = other.m_handleRemote;
		m_recDef = other.m_recDef;
		m_dynFile = new DynFile();
	};

	private void initilizeGetRowsHandle() {
		m_getRowsHandle = new GetRowsHandle();
		m_getRowsHandle.GetRowsHandleInit();
	};

	/**
	 * Used by move: drops the cached rows and any deferred status so the next getRows fetches at
	 * the new position, while bufDef, fNeedBufdef and the cache buffer are kept and metadata is
	 * not asked for again.
	 */
	private void resetGetRowsHandle() {
		m_getRowsHandle.cRows = 0;
		m_getRowsHandle.iDataLen = 0;
		m_getRowsHandle.rc = 0;
	};

	/**
	 * Decodes one row from cacheBuffer at nextRowOffset, then advances the offset by the bytes
	 * read. Example: three values, each with one status byte and eight data bytes in total, move
	 * the offset from 0 to 11 and cut iDataLen from 100 to 89.
	 */
	private void getNextRow() throws SQLException {
		m_getRowsHandle.cRows--;

		m_getRowsHandle.bufDef.close();
		// With no descriptors only cRows drops; the offsets stay put.
		if (m_getRowsHandle.cValDsc <= 0) {
			return;
		}
		m_getRowsHandle.tmpDynfDef.dynfSetRead(m_getRowsHandle.cacheBuffer,
				m_getRowsHandle.nextRowOffset, m_getRowsHandle.iDataLen,
				commConstants.DYNF_SINGLE_PACKET_);
		// Start point for measuring how many bytes this row used.
		int nDynfOffsetBeforeRow = m_getRowsHandle.tmpDynfDef
				.dynfGetCurrReadOffset();

		for (int indexDsc = 0; indexDsc < m_getRowsHandle.cValDsc; indexDsc++) {
			byte status;
			Variant val;

			// Each value starts with one status byte, in descriptor order, and that byte decides
			// whether data bytes follow.
			status = m_getRowsHandle.tmpDynfDef.dynfGetByte();
			val = m_getRowsHandle.bufDef.getVariantByIndex(indexDsc);
			val.setIndicator(status);

			// clear the repeat/data flag; only data values are read from the row buffer
			if (!val.isNull()) {
				if (val.isRepeat()) {
					val.resetIndicator(Variant.IND_REPEAT_);
				} else if (val.isData()) {
					val.resetIndicator(Variant.IND_DATA_);
					val.readData(m_getRowsHandle.tmpDynfDef);
				}

			}

		}
		int actualLen = m_getRowsHandle.tmpDynfDef
				.dynfGetCurrReadOffset()
				- nDynfOffsetBeforeRow;
		// Keeping these two in step lets the next call start at the next row and lets the callers
		// see when the block is empty.
		m_getRowsHandle.nextRowOffset += actualLen;
		m_getRowsHandle.iDataLen -= actualLen;
	};

	/**
	 * Returns true when a row has been decoded into getBufDef's variants and false at the end of
	 * data; a client row count of 0 is sent.
	 */
	public boolean getRows() throws SQLException {
		synchronized (m_server) {
			return getRows(0);
		}
	}

	/**
	 * Without stream mode every call is a synchronous fetch. In stream mode the first call fetches
	 * synchronously and sends the next request ahead, and later calls collect that reply through
	 * getRowsReceive, which sends the one after.
	 */
	private boolean getRows(int nRowsClient) throws SQLException {
		boolean ans = true;
		// non stream mode
		if (!this.m_isStreamMode) {
			ans = getFirstRows(nRowsClient);
			// stream mode
		} else {
			// first
			if (m_isFirstGetRows) {
				// Saved before getRowsSend raises the timeout, so getRowsReceive can restore it.
				m_readTimeOut = m_server.socketGetTimeout();
				m_isFirstGetRows = false;
				ans = getFirstRows(nRowsClient);
				// No first row means nothing is requested ahead.
				if (!ans) {
					return ans;
				}
				// The first block's remaining rows are served from the cache by getRowsReceive
				// while this reply is pending.
				getRowsSend(nRowsClient);

			} else {
				ans = getRowsReceive(nRowsClient, m_readTimeOut);
			}
		}

		return ans;

	};

	private boolean getFirstRows(int nRowsClient) throws SQLException {
		// 
		// Is there anymore data to get or any more rows to get from the current
		// get rows buffer?
		// 
		// The first time this is called cRows, iDataLen and rc are
		// zero so we go directly to the get more portion of the routine.
		// 
		if (m_getRowsHandle == null) {
			initilizeGetRowsHandle();
		}
		// Only an empty block leads to a server call; otherwise the next cached row is decoded.
		if ((m_getRowsHandle.iDataLen <= 0) && (m_getRowsHandle.cRows <= 0)) {

			// The status of the reply that brought this block is handled only now, so a block that
			// ends with EOF still yields all its rows before false.
			if (m_getRowsHandle.rc != 0) {
				if (m_getRowsHandle.rc == commConstants.RET_ERR_EOF) {
					return false;
				} else {
					throw new SQLException(m_getRowsHandle.errString);
				}
			} else {
				// a streamed reply still pending for another cursor is drained first
				if (m_server.isDynfileInUse()) {
					m_server.waitForGetRowsToTerminate(false, NavConstants.NAV_GETROWS);
				}
				DynFile dynf = m_server.getSendDynFile();
				m_server.xMsgPrepareCall(NavConstants.NAV_GETROWS);

				// Request layout: handle, cache mode, need-metadata flag, client row count.
				dynf.dynfPutInt4(m_handleRemote);
				if (this.m_bDisableCache) {
					dynf.dynfPutInt4(NO_CACHE_);
				} else {
					dynf.dynfPutInt4(GET_MAX_ROWS);
				}
				dynf.dynfPutInt4(m_getRowsHandle.fNeedBufdef);
				dynf.dynfPutInt4(nRowsClient);

				// Raised to 15 * 60 * 1000 = 900000 ms for this one call, then set back.
				int readTimeout = m_server.socketGetTimeout();
				Server.socketSetTimeout(m_server.getServerSocket(), 15 * 60
						* 1000);

				DynFile dynfGetRows = m_server.getReceiveDynFile();

				m_server.xMsgPerformCall(false, NavConstants.NAV_GETROWS);
				Server.socketSetTimeout(m_server.getServerSocket(), readTimeout);

				// SQLWarning extends SQLException, so it must be caught first; its code is kept in
				// rc and reading goes on.
				try {
					m_server.checkCallRet();
				} catch (SQLWarning w) {
					m_getRowsHandle.rc = w.getErrorCode();
				} catch (SQLException e) {
					if (e.getErrorCode() == commConstants.RET_ERR_EOF) {
						return false;
					} else {
						throw e;
					}
				}

				// Metadata comes only in the first reply; later replies carry row data alone.
				if (m_getRowsHandle.fNeedBufdef == 1) {
					m_getRowsHandle.fNeedBufdef = 0;
					m_getRowsHandle.bufDef = BufDef
							.createAndReadMetadata(dynfGetRows, m_recDef, this);
					if (m_getRowsHandle.bufDef == null) {
						return false;
					}

					m_getRowsHandle.cValDsc = m_getRowsHandle.bufDef
							.getNumEntries();
				}

				if (!dynfGetRows.dynfGetInnerPacketData(m_getRowsHandle.info)) {
					return false;
				}

				// The info may hold a different buffer than before, so the handle takes it over
				// and rereads from offset 0.
				m_getRowsHandle.cacheBuffer = m_getRowsHandle.info.cacheBuffer;
				m_getRowsHandle.cacheSize = m_getRowsHandle.info.cacheSize;
				m_getRowsHandle.iDataLen = m_getRowsHandle.info.iDataLen;
				m_getRowsHandle.nextRowOffset = 0;

				ApiStatus status;
				status = dynfGetRows.dynfGetPacketStatus();
				if (status == null) {
					m_getRowsHandle.rc = commConstants.RC_COMM_BAD_MESSAGE_FORMAT_;
					return false;
				}
				// This replaces any warning code stored above; it is acted on only once this block
				// is used up.
				m_getRowsHandle.rc = status.retCode;
				m_getRowsHandle.errString = status.errString;

				m_getRowsHandle.cRows = dynfGetRows.dynfGetInt4();
				// Either count above zero means a row can be decoded now.
				if ((m_getRowsHandle.iDataLen > 0)
						|| (m_getRowsHandle.cRows > 0)) {
					getNextRow();
					return true;
				} else {
					return false;
				}
			}
		} else { // we got data from the cache
			getNextRow();
			return true;
		}
	};

	/**
	 * Stream-mode fetch: serves cached rows, or takes in the reply to the request sent ahead,
	 * decodes its first row and sends the next request.
	 */
	private boolean getRowsReceive(int nRowsClient, int readTimeout)
			throws SQLException {
		// 
		// Is there anymore data to get or any more rows to get from the current
		// get rows buffer?
		// 
		if ((m_getRowsHandle.iDataLen <= 0) && (m_getRowsHandle.cRows <= 0)) {

			if (m_getRowsHandle.rc != 0) {
				// as in getFirstRows, only -1209 ends the data; any other code is thrown
				if (m_getRowsHandle.rc == commConstants.RET_ERR_EOF) {
					return false;
				} else {
					throw new SQLException(m_getRowsHandle.errString);
				}
			} else {
				DynFile dynf = m_dynFile;

				// The reply may already have been read by waitForGetRowsToTerminate, for this or
				// another cursor: it is still on the socket only while m_dynFile is the active one.
				// Once drained, its warning and error codes are taken from m_dynFile and cleared so
				// they are not reported again.
				boolean drained = m_server.getActiveDynfile() != m_dynFile;
				if (!drained) {
					// After reading, the in-use and active marks are cleared so other calls do not
					// wait for this reply.
					m_server.xMsgPerformReceiveCall(false, NavConstants.NAV_GETROWS);
					m_server.setDynfileInUse(false);
					m_server.setActiveDynFile(null);
				}
				// Restores the timeout saved on the first stream-mode getRows, replacing the 15
				// minutes set by getRowsSend.
				Server.socketSetTimeout(m_server.getServerSocket(), readTimeout);

				if (drained) {
					m_server.setServerResponded(false);
					int warning = 0;
					// A drained warning is deferred in rc, as checkCallRet's warnings are on the
					// direct path.
					warning = dynf.getWarningReturnCode();
					if (warning != 0) {
						m_getRowsHandle.rc = warning;
						dynf.setWarningReturnCode(0);//reset warning code
					}
					warning = dynf.getErrorReturnCode();
					if (warning != 0) {
						if (warning == commConstants.RET_ERR_EOF) {
							return false;
						} else {
							dynf.setErrorReturnCode(0);
							Object[] params = {warning, ""};
							// Any error code other than EOF is cleared and then raised as
							// REMOTE_CALL_FAILED with that code.
							throw NvSQLWarning.createSQLException("REMOTE_CALL_FAILED", params, warning);
						}
					}
				} else {
					try {
						// Reads the status from this cursor's own buffer, not the shared receive
						// buffer.
						m_server.checkCallRet(dynf);
					} catch (SQLWarning w) {
						m_getRowsHandle.rc = w.getErrorCode();
					} catch (SQLException e) {
						if (e.getErrorCode() == commConstants.RET_ERR_EOF) {
							return false;
						} else {
							throw e;
						}
					}
				}

				if (m_getRowsHandle.fNeedBufdef == 1) {
					m_getRowsHandle.fNeedBufdef = 0;
					m_getRowsHandle.bufDef = BufDef.createAndReadMetadata(dynf,
							m_recDef, this);
					if (m_getRowsHandle.bufDef == null) {
						return false;
					}

					m_getRowsHandle.cValDsc = m_getRowsHandle.bufDef
							.getNumEntries();
				}

				// From here on the reply is handled as in getFirstRows, reading from dynf.
				if (!dynf.dynfGetInnerPacketData(m_getRowsHandle.info)) {
					return false;
				}

				m_getRowsHandle.cacheBuffer = m_getRowsHandle.info.cacheBuffer;
				m_getRowsHandle.cacheSize = m_getRowsHandle.info.cacheSize;
				m_getRowsHandle.iDataLen = m_getRowsHandle.info.iDataLen;
				m_getRowsHandle.nextRowOffset = 0;

				ApiStatus status;
				status = dynf.dynfGetPacketStatus();
				if (status == null) {
					m_getRowsHandle.rc = commConstants.RC_COMM_BAD_MESSAGE_FORMAT_;
					return false;
				}
				m_getRowsHandle.rc = status.retCode;
				m_getRowsHandle.errString = status.errString;

				m_getRowsHandle.cRows = dynf.dynfGetInt4();
				if ((m_getRowsHandle.iDataLen > 0)
						|| (m_getRowsHandle.cRows > 0)) {
					// An empty block ends the stream without sending; otherwise the next request
					// goes out before this row is returned.
					getNextRow();
				} else {
					return false;
				}

				// the active buffer is left as it is: it may route another cursor's pending reply
				getRowsSend(nRowsClient);
				return true;
			}
		} else {
			getNextRow();
			return true;
		}
	};

	/**
	 * Builds the same request as getFirstRows but sends it without waiting for the reply. The
	 * cursor's buffer is registered as active before sending, and the connection is marked in use
	 * only in stream mode.
	 */
	private void getRowsSend(int nRowsClient) throws SQLException {
		// Another cursor's pending reply is drained first. The pending reply is routed into this
		// cursor's own m_dynFile, not the shared receive buffer, so other calls can use the
		// connection after it is drained.
		if (m_server.isDynfileInUse()) {
			m_server.waitForGetRowsToTerminate(false, NavConstants.NAV_GETROWS);
		}
		m_server.setActiveDynFile(m_dynFile);
		DynFile dynf = m_server.getSendDynFile();
		m_server.xMsgPrepareCall(NavConstants.NAV_GETROWS);

		dynf.dynfPutInt4(m_handleRemote);
		if (this.m_bDisableCache) {
			dynf.dynfPutInt4(NO_CACHE_);
		} else {
			dynf.dynfPutInt4(GET_MAX_ROWS);
		}
		dynf.dynfPutInt4(m_getRowsHandle.fNeedBufdef);
		dynf.dynfPutInt4(nRowsClient);

		// Left at 15 minutes here; getRowsReceive sets the saved timeout back after reading the
		// reply.
		Server.socketSetTimeout(m_server.getServerSocket(), 15 * 60 * 1000);

		m_server.xMsgPerformSendCall(false, NavConstants.NAV_GETROWS);
		if (m_isStreamMode) {
			m_server.setDynfileInUse(true);
		}

	};

	public boolean move(int cbHints, byte[] pbHints, int cNumRowDelta)
			throws SQLException {
		synchronized (m_server) {
			return move(cbHints, pbHints, cNumRowDelta, 0);
		}
	}

	/**
	 * Hint length 1 with the beginning bookmark; the delta counts from there.
	 */
	public boolean moveFirst(int cNumRowDelta) throws SQLException {
		synchronized (m_server) {
			return move(1, NavConstants.NAV_BMK_BEGINNING_, cNumRowDelta, 0);
		}
	}

	public boolean moveLast(int cNumRowDelta) throws SQLException {
		synchronized (m_server) {
			return move(1, NavConstants.NAV_BMK_END_, cNumRowDelta, 0);
		}
	}

	/**
	 * Rows still cached are taken off the delta: with delta 1 and 5 cached rows the server gets
	 * -4.
	 */
	public boolean moveRelative(int cNumRowDelta) throws SQLException {
		synchronized (m_server) {
			int relative = cNumRowDelta;
			if ((m_getRowsHandle != null) && (m_getRowsHandle.cRows > 0)) {
				relative -= m_getRowsHandle.cRows;
			}
			return move(1, NavConstants.NAV_BMK_CURRENT_, relative, 0);
		}
	}

	/**
	 * Drains any pending streamed reply and clears the cached block before moving; returns false
	 * on EOF and true otherwise, warnings included.
	 */
	private boolean move(int cbHints, byte[] pbHints, int cNumRowDelta,
			int eBookmarkType) throws SQLException {
		synchronized (m_server) {
			if (m_server.isDynfileInUse()) {
				m_server.waitForGetRowsToTerminate(false, NavConstants.NAV_GETROWS);
			}
			if (m_getRowsHandle == null) {
				initilizeGetRowsHandle();
			} else {
				resetGetRowsHandle();
			}
			DynFile dynf = m_server.getSendDynFile();
			m_server.xMsgPrepareCall(NavConstants.NAV_MOVE);

			dynf.dynfPutInt4(m_handleRemote);
			dynf.dynfPutBlob(pbHints);
			dynf.dynfPutInt4(cNumRowDelta);
			dynf.dynfPutInt4(eBookmarkType);

			m_server.xMsgPerformCall(false, NavConstants.NAV_MOVE);
			try {
				m_server.checkCallRet();
			} catch (SQLWarning w) {
				// the cursor moved all the same; rc stays clear so the next getRows fetches
			} catch (SQLException e) {
				if (e.getErrorCode() == commConstants.RET_ERR_EOF) {
					return false;
				} else {
					throw e;
				}
			}
		}
		return true;
	}

	/**
	 * Positive values are lowered by one, so 1 becomes 0; zero and negative values come back as
	 * the server sent them.
	 */
	public int getCurrency() throws SQLException {
		synchronized (m_server) {
			Variant val = Variant.createVariant(Types.INTEGER);
			val = m_server.getProperty(NVPROP_RCURS_CURRENCY_, val,
					m_handleRemote);
			if (val.getInt() > 0) {
				return ((val.getInt()) - 1);
			} else {
				return val.getInt();
			}
		}
	}

	/**
	 * Drains, frees the BufDef and sends NAV_TERM for the handle. Every SQLException is swallowed,
	 * so this never throws, and the remote handle is not to be used afterwards.
	 */
	public void destroy() {
		synchronized (m_server) {
			try {
				if (m_server.isDynfileInUse()) {

					m_server.waitForGetRowsToTerminate(false, NavConstants.NAV_GETROWS);
				}
				m_recDef = null;
				if ((m_getRowsHandle != null)
						&& (m_getRowsHandle.bufDef != null)) {
					m_getRowsHandle.bufDef.destroy();
					m_getRowsHandle.bufDef = null;
				}

				DynFile dynf = m_server.getSendDynFile();
				m_server.xMsgPrepareCall(NavConstants.NAV_TERM);

				dynf.dynfPutInt4(m_handleRemote);

				m_server.xMsgPerformCall(false, NavConstants.NAV_TERM);
				m_server.checkCallRetOld();
			} catch (SQLException eClose) {
			}
		}
	}

	/**
	 * Frees local state only: no server message and no lock.
	 */
	public void clean() {
		try {
			m_recDef = null;
			if ((m_getRowsHandle != null) && (m_getRowsHandle.bufDef != null)) {
				m_getRowsHandle.bufDef.destroy();
				m_getRowsHandle.bufDef = null;
			}
		} catch (SQLException eClose) {
		}
	}

	public void setParamRowset() {
		m_blParamsRowset = true;
	};

	public boolean isParamRowset() {
		return m_blParamsRowset;
	};

	/**
	 * describe must run first so that m_recDef is set when the first getRows reads metadata; if no
	 * row comes back, S1010 is raised.
	 */
	public void getParamRowset() throws SQLException {

		setRecDef(describe());
		if (!getRows()) {
			throw (NvSQLWarning.createSQLException("NO_OUT_PARAM_REC", "S1010"));
		}
	}

	/**
	 * Binds every field by ordinal with zero lengths and nVals 0; three fields give ordinals
	 * {0,1,2} and lengths {0,0,0}. m_recDef must already be set.
	 */
	public void setBoundCols() throws SQLException {
		int fieldCount = m_recDef.getFieldCount();
		int[] ordinals = new int[fieldCount];
		int[] colLengths = new int[fieldCount];
		int count = 0;
		for (count = 0; count < fieldCount; ++count) {
			ordinals[count] = count;
			colLengths[count] = 0;
		}
		synchronized (m_server) {
			setBoundCols(ordinals, colLengths, 0);
		}
	}

	/**
	 * Message: handle, ordinal count sent twice, the ordinals, length count, the lengths, nVals; a
	 * null array is sent as count 0.
	 */
	public void setBoundCols(int[] rgiOrdinals, int[] rgnColLengths, int nVals)
			throws SQLException {
		synchronized (m_server) {
			if (m_server.isDynfileInUse()) {
				m_server.waitForGetRowsToTerminate(false, NavConstants.NAV_GETROWS);
			}
			int cOrdinals = 0, cColLengths = 0;
			DynFile dynf = m_server.getSendDynFile();
			m_server.xMsgPrepareCall(NavConstants.NAV_SET_BOUND_COLS);
			dynf.dynfPutInt4(m_handleRemote);

			if (rgiOrdinals != null) {
				cOrdinals = rgiOrdinals.length;
			}

			if (rgnColLengths != null) {
				cColLengths = rgnColLengths.length;
			}

			dynf.dynfPutInt4(cOrdinals);
			dynf.dynfPutInt4(cOrdinals);
			for (int i = 0; i < cOrdinals; i++) {
				dynf.dynfPutInt4(rgiOrdinals[i]);
			}

			dynf.dynfPutInt4(cColLengths);
			for (int i = 0; i < cColLengths; i++) {
				dynf.dynfPutInt4(rgnColLengths[i]);
			}

			dynf.dynfPutInt4(nVals);
			m_server.xMsgPerformCall(false, NavConstants.NAV_SET_BOUND_COLS);
			m_server.checkCallRetOld();
		}
	};

	public void setActiveChapter(Variant oChapter) throws SQLException {
		synchronized (m_server) {
			m_server.setProperty(NVPROP_RCURS_ACTIVE_CHAPTER_, oChapter,
					m_handleRemote);
		}
	};

	/**
	 * The new cursor uses the handle returned by the server, with stream mode off and no record
	 * definition.
	 */
	public RowCur getChapterRowset(int iChapterStart, int nChapterCount)
			throws SQLException {
		synchronized (m_server) {
			if (m_server.isDynfileInUse()) {
				m_server.waitForGetRowsToTerminate(false, NavConstants.NAV_GETROWS);
			}
			int htupResult;
			DynFile dynf = m_server.getSendDynFile();
			m_server.xMsgPrepareCall(NavConstants.NAV_GET_CHAPTER_ROWSET);

			dynf.dynfPutInt4(m_handleRemote);
			dynf.dynfPutInt4(iChapterStart);
			dynf.dynfPutInt4(nChapterCount);
			m_server.xMsgPerformCall(false, NavConstants.NAV_GET_CHAPTER_ROWSET);

			m_server.checkCallRetOld();
			dynf = m_server.getReceiveDynFile();
			htupResult = dynf.dynfGetInt4();
			return (new RowCur(htupResult, m_server));
		}
	};

	/**
	 * A positive cchReadWanted asks once for that many bytes. Zero or negative uses
	 * TXTBLOB_CHUNK_SIZE_, and only a negative count keeps reading while full chunks return, so
	 * two full chunks and a shorter one take three passes. EOF returns what was read so far, or
	 * null on the first pass.
	 */
	public byte[] nvIoStreamRead(int cchReadWanted) throws SQLException {
		synchronized (m_server) {
			if (m_server.isDynfileInUse()) {
				m_server.waitForGetRowsToTerminate(false, NavConstants.NAV_GETROWS);
			}
			byte[] chunk = null, buffer = null;
			int chunkSize = 0, nBytesReturned = 0;
			boolean bDoAll = true;
			int iPass = 0;
			chunkSize = (cchReadWanted > 0) ? cchReadWanted : TXTBLOB_CHUNK_SIZE_;

			do {
				iPass++;

				DynFile dynf = m_server.getSendDynFile();
				m_server.xMsgPrepareCall(NavConstants.NAV_STREAM_READ);

				dynf.dynfPutInt4(m_handleRemote);
				dynf.dynfPutInt4(chunkSize);

				m_server.xMsgPerformCall(false, NavConstants.NAV_STREAM_READ);

				DynFile recvDynfile = m_server.getReceiveDynFile();

				try {
					m_server.checkCallRetOld();
				} catch (SQLWarning w) {
					// Any code stored here is overwritten by the count read from the reply below.
					nBytesReturned = w.getErrorCode();
				} catch (SQLException e) {
					nBytesReturned = e.getErrorCode();
					if (e.getErrorCode() == commConstants.RET_ERR_EOF) {
						return (buffer);
					} else {
						throw e;
					}
				}

				nBytesReturned = recvDynfile.dynfGetInt4();
				chunk = recvDynfile.dynfGetBlob();

				// append the next chunk to the total buffer
				if (iPass > 1) {
					byte[] overall;
					overall = new byte[nBytesReturned + buffer.length];
					System.arraycopy(buffer, 0, overall, 0, buffer.length);
					System.arraycopy(chunk, 0, overall, buffer.length,
							chunk.length);
					buffer = overall;
				} else {
					buffer = chunk;
				}
				// read everything only when asked to (negative count) and a full chunk came back
				bDoAll = !(!(cchReadWanted < 0)
						|| !(nBytesReturned == TXTBLOB_CHUNK_SIZE_));
			} while (bDoAll);

			return buffer;
		}
	};

	/**
	 * Null or failing until a getRows or move has created the handle, and bufDef is set only after
	 * the first reply's metadata.
	 */
	public BufDef getBufDef() throws SQLException {
		return m_getRowsHandle.bufDef;
	}

	/**
	 * Returns a cursor for the next result, or null when the server reports an unsupported method,
	 * EOF or handle -1; a warning equal to ROWCUR_IS_PARAMS_ marks the new cursor as a parameter
	 * rowset.
	 */
	public RowCur moreResults() throws SQLException {
		synchronized (m_server) {
			if (m_server.isDynfileInUse()) {
				m_server.waitForGetRowsToTerminate(false, NavConstants.NAV_GETROWS);
			}
			int htupNext, rcBatchOp = 0;
			RowCur rowCurNext = null;
			int warning = 0;
			DynFile dynf = m_server.getSendDynFile();
			m_server.xMsgPrepareCall(NavConstants.NAV_MORE_RESULTS);

			dynf.dynfPutInt4(m_handleRemote);
			dynf.dynfPutInt4(0);
			m_server.xMsgPerformCall(false, NavConstants.NAV_MORE_RESULTS);
			DynFile recvDynfile = m_server.getReceiveDynFile();

			try {
				m_server.checkCallRetOld();
			} catch (SQLWarning w) {
				warning = w.getErrorCode();
			} catch (SQLException e) {
				if (e.getErrorCode() == commConstants.RC_UNSUPPORTED_METHOD_) {
					return null;
				} else if (e.getErrorCode() == commConstants.RET_ERR_EOF) {
					return null;
				} else {
					throw e;
				}
			}

			htupNext = recvDynfile.dynfGetInt4();
			rcBatchOp = recvDynfile.dynfGetInt4();
			if (htupNext == -1) {
				return null;
			}

			rowCurNext = new RowCur(htupNext, m_server);
			if (warning == ROWCUR_IS_PARAMS_) {
				rowCurNext.setParamRowset();
			}

			return rowCurNext;
		}
	}

	/**
	 * Sends the BufDef's descriptors, the input blob and whether output is wanted; when obp is
	 * given, the reply's data packet is copied into it.
	 */
	public void modifyRows(BufDef bufdef, int cbsInputBuffer, int msizeInBuff,
			byte[] ibp, byte[] obp, int flags) throws SQLException {
		if (m_server.isDynfileInUse()) {
			m_server.waitForGetRowsToTerminate(false, NavConstants.NAV_GETROWS);
		}
		byte blOutputBuff;
		DynFile dynf = m_server.getSendDynFile();
		m_server.xMsgPrepareCall(NavConstants.NAV_MODIFY_ROWS);

		dynf.dynfPutInt4(m_handleRemote);

		bufdef.writeAll(dynf);

		dynf.dynfPutInt4(cbsInputBuffer);
		dynf.dynfPutBlob(ibp);
		// msizeInBuff is sent only when output is wanted.
		blOutputBuff = (obp != null) ? ((byte) 1) : ((byte) 0);
		dynf.dynfPutByte(blOutputBuff);
		if (blOutputBuff != (byte) 0) {
			dynf.dynfPutInt4(msizeInBuff);
		}

		dynf.dynfPutInt4(flags);

		m_server.xMsgPerformCall(false, NavConstants.NAV_MODIFY_ROWS);
		DynFile recvDynfile = m_server.getReceiveDynFile();

		m_server.checkCallRet();
		if (blOutputBuff == 0) {
			return;
		}

		int packetNumber = recvDynfile.dynfGetPacket();
		// Any other packet is raised as REMOTE_CALL_FAILED with a bad-format code.
		if (packetNumber != commConstants.MODIFY_ROWS_DATA_PACKET_) {
			Object[] params = {commConstants.RC_COMM_BAD_MESSAGE_FORMAT_, ""};
			throw NvSQLWarning.createSQLException("REMOTE_CALL_FAILED", params,
					"");
		}

		recvDynfile.dynfGetBlobToBuff(obp);
	}

	public RecDef describe() throws SQLException {
		synchronized (m_server) {
			return describe(0);
		}
	}

	/**
	 * Sends handle, 0 and 1. The reply holds the record description as a blob, parsed by its own
	 * DynFile with the server codepage, followed by a handle that is given to the RecDef along
	 * with the server.
	 */
	private RecDef describe(int flags) throws SQLException {
		byte[] describeVec;
		if (m_server.isDynfileInUse()) {
			m_server.waitForGetRowsToTerminate(false, NavConstants.NAV_GETROWS);
		}
		DynFile dynf = m_server.getSendDynFile();
		m_server.xMsgPrepareCall(NavConstants.NAV_DESCRIBE_ROW_CURSOR);

		dynf.dynfPutInt4(m_handleRemote);
		dynf.dynfPutInt4(0);
		dynf.dynfPutInt4(1);
		m_server.xMsgPerformCall(false, NavConstants.NAV_DESCRIBE_ROW_CURSOR);

		m_server.checkCallRetOld();
		DynFile recvDynfile = m_server.getReceiveDynFile();

		describeVec = recvDynfile.dynfGetBlob();
		DynFile tmpDynfDef = new DynFile();
		tmpDynfDef.dynfSetRead(describeVec, 0, describeVec.length, 0);
		tmpDynfDef.dynfSetCodepage(recvDynfile.dynfGetServerCp());
		RecDef recdef = RecDef.createAndRead(tmpDynfDef);

		int htuple = recvDynfile.dynfGetInt4();
		recdef.setHandle(htuple);
		recdef.setServer(m_server);
		return recdef;
	}

	public void setRecDef(RecDef recDef) {
		this.m_recDef = recDef;
	};

	public void disableCache() {
		this.m_bDisableCache = true;
	};

	public boolean getDisableCache() {
		return m_bDisableCache;
	};

	/**
	 * Takes effect on the next getRows; the first getRows in stream mode still fetches
	 * synchronously before streaming starts.
	 */
	public void setStreamMode(boolean flag) {
		this.m_isStreamMode = flag;
	}

	public boolean getStreamMode() {
		return this.m_isStreamMode;
	}

	/**
	 * Null until the first getRows or move, and shared with copies made by the copy constructor.
	 */
	private GetRowsHandle m_getRowsHandle = null;

} // end class
