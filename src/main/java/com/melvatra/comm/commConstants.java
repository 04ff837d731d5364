/*
 * Holds the integer codes shared by the communication layer. These are negative packet identifiers
 * compared with what DynFile.dynfGetPacket returns, IRPC and RC return codes carried in
 * SQLExceptions, the split of a procedure code into module and procedure, and timeout and buffer
 * settings.
 */
package com.melvatra.comm;

public class commConstants 
{
	/**
	 * Passed to dynfSetRead when XmsgComm parses a 14-byte header on its own; body reads pass 0
	 * instead.
	 */
	static public final int DYNF_SINGLE_PACKET_ = 2;
	/**
	 * Packet identifiers are negative, so they never equal the procedure numbers 0 to 1023 that a
	 * body's first packet is also compared against.
	 */
	static public final int DYNF_END_PACKET_ = -1;
	static public final int CODEPAGE_PACKET_ = -2;
	static public final int RECDEF_OBJECT_PACKET_ = -3;
	static public final int GETROWS_DATA_PACKET_ = -4;
	static public final int STATUS_PACKET_ = -5;
	static public final int BUFDEF_PACKET_ = -6;
	static public final int BUFDEF_METADATA_PACKET_ = -7;
	static public final int MODIFY_ROWS_DATA_PACKET_ = -8;
	static public final int VALDESC_METADATA_PACKET_ = -9;
	static public final int VALDESC_DATA_PACKET_ = -10;
	static public final int VALDESC_ALL_PACKET_ = -11;
	static public final int GET_SCHEMAROWSET_DATA_PACKET_ = -12;
	/**
	 * Expected as the first packet after the status in an SSRV connect batch reply.
	 */
	static public final int SSRV_CONNECT_DATA_PACKET_ = -13;
	static public final int NAVINIT_DATA_PACKET_ = -14;
	static public final int SERVER_LOGIN_DATA_PACKET_ = -15;
	  
	static public final int IRPC_ERR_TIMEDOUT = (-30060601);
	static public final int IRPC_ERR_CONNECTFAILED = (-30060602);
	/**
	 * XmsgComm uses this code for every framing failure: bad magic, sequence, length, procedure or
	 * batch content.
	 */
	static public final int IRPC_ERR_CLIENT_MESSAGE_CORRUPTED = (-30060632);
	static public final int IRPC_ERR_CODEPAGEERROR = (-30060614);
	static public final int IRPC_CODEPAGE_PREFERED = (-30060631);
	static public final int IRPC_ERR_UNKNOWN = (-30060699);
	/**
	 * Raised when a socket read hits end of stream; the call methods turn it into RC_COMM_ERR_ and
	 * mark the connection lost.
	 */
	static public final int IRPC_ERR_CANT_RECV = (-30060625);

	static public final int IRPC_SUCCESS = 0;
	/**
	 * Success value of an ApiStatus return code; it equals IRPC_SUCCESS, the value the last error
	 * is reset to.
	 */
	static public final int RC_OK_ = 0;
	/**
	 * Code of the SQLException thrown once a read finds the connection lost.
	 */
	static public final int RC_COMM_ERR_ = -1601;
	static public final int RC_COMM_BAD_MESSAGE_FORMAT_ = -1606;
	static public final int RET_ERR_EOF = -1209;
	/**
	 * A procedure code keeps the procedure in its low 10 bits and the module above them; e.g.
	 * module 1, procedure 4 is (1 << 10) | 4 = 1028.
	 */
	static public final int IRPC_SSRV_MODULE_SHIFT = 10;
	static public final int IRPC_SSRV_PROC_MASK = 0x3FF;
	/**
	 * Equal to the mask, so it is the largest procedure number, and it marks server error replies.
	 */
	static public final int SSRV_ERROR_OBJECT = 1023;	
	
	static public final int RET_WARN_NO_DATA_FOR_UPDATE_ = 32;
	static public final int RC_UNSUPPORTED_METHOD_ = -21;
	
	static public final int RC_COLUMN_NOT_FOUND_ = -202;
	static public final int RC_DUPLICATE_ALIASES_ = -203;
	static public final int RC_PARSER_STACK_OVF_ = -207;
	static public final int RC_NAME_TOO_LONG_ = -208;
	static public final int RC_ORDER_COLUMN_NOT_FOUND_ = -212;
	static public final int RC_GROUP_COLUMN_NOT_FOUND_ = -213;
	static public final int RC_STREE_TO_SMALL_ = -215;
	static public final int RC_SQL_SYNTAX_ERROR_ = -220;
	static public final int RC_TOOMANY_ORDERBY_OR_GROUPBY_ = -221;
	static public final int RC_MIX_AGGS_COLS_WITHOUT_GROUP_ = -222;
	static public final int RC_INVALID_GROUPBY_ = -223;
	static public final int RC_PARM_IN_WRONG_PART_OF_QUERY_ = -238;
	static public final int RC_TOO_FEW_VALUES_ = -245;
	static public final int RC_TOO_MANY_VALUES_ = -246;
	static public final int RC_TOOMANY_SQS_PARAMS_ = -248;
	static public final int RC_EID_IN_EXPR_ = -260;
	static public final int RC_UNKNOWN_FUNC_ = -263;
	static public final int RC_ILLEGAL_FUNC_SEPARATOR_ = -264;
	static public final int RC_LEX_ERROR_ = -265;
	static public final int RC_TOO_MANY_COLUMNS_IN_QUERY_ = -274;
	static public final int RC_NUMBER_OUT_OF_RANGE_ = -401;
	static public final int RET_ERR_NOFILE = -504;
	static public final int RC_DIVISION_BY_ZERO_ = -1003;
	static public final int RC_PARAMETERS_WERE_NOT_SET_ = -1004;
	static public final int RC_FAILED_ON_CURSOR_STATUS_ = -1005;
	static public final int RC_TABLE_NAME_ALREADY_EXISTS_ = -1043;
	static public final int RC_TDP_NOT_IN_FBIND_ = -1082;
	static public final int RC_TOO_MANY_ARGS_ = -1213;
	static public final int RC_INVALID_DATA_FOR_ARG_ = -1214;
	static public final int RC_ERR_OBJECT_IN_USE_ = -1220;
	static public final int RC_DUPLICATE_KEY_VALUE_ = -1233;
	static public final int RC_UNSUPPOETED_ISO_LEVEL_ = -1239;
	static public final int RC_INTEGRITY_VIOLATION_ = -1240;
	static public final int RC_COMM_WAS_CLEANED_ = -1605;
	static public final int RC_ILLEGAL_FILE_OR_PASSWORD_ = -1651;
	static public final int RC_DB_DRV_NOT_LICENSED_ = -1661;
	static public final int RC_DIST_TRANS_ROLLED_BACK_ = -1801;
	static public final int RC_MEM_ALLOC_ERR_ = -2000;
	
	static public final int RC_ERR_GET_APTRECORD = -2202;
	static public final int RC_ERR_INVALID_SQLPARAMS = -2206;
	

	// timeout client/server mode
	static public final int NO_TIMEOUT_TIME_SEC = 3600;
	// diag mode
	static public final int RPCDBGMODE_NOTIMEOUT	= 1;
	/**
	 * This is not the size XmsgComm starts with: xMsgCommInit allocates 12000 bytes and grows the
	 * buffer from there.
	 */
	static public final int DEFAULT_COMM_BUFFER_SIZE = 200000;
}
