/*
 * Collects the numeric codes used when talking to the server. These are request codes that QSpec
 * passes to server.xMsgPrepareCall and xMsgPerformCall to name an operation, bit masks for cursor
 * creation and distributed transactions, and enumerated recovery outcomes. They also include
 * special bookmark values and row action codes. Only constants are declared, so each value matters
 * solely as the number placed in a request or compared against a reply; changing one changes what
 * is sent.
 */
package com.melvatra.navapi;

public class NavConstants {

	public final static int NV_CLIENT_VER = 300000;
	public final static int NAVIGATOR_VERSION = 300000;

	public final static int NV_SERVER_BASED_SECURITY = 0x00000001;

	// NAVSERV interface  
	public final static short IDMN_LOGIN = 2067;
	/**
	 * These login and status codes form their own block in the 2051 to 2075 range, apart from the
	 * navigator codes that start at 1025.
	 */
	public final static short IDMN_GET_STATUS = 2060;
	public final static short IDMN_GET_APP_INFO = 2073;
	public final static short IDMN_GET_SERVER = 2051;
	public final static short IDMN_LOGIN_SERVER = 2075;
	public final static short IDMN_NOTIFY = 2065;

	// SSRV interface  
	public final static short SSRV_CONNECT           =	1;
	public final static short SSRV_CLIENT_CODEPAGE	 =7;

	// NAVAPI 
	public final static short NAV_INIT = 1025;
	/**
	 * Navigator codes rise by one from NAV_INIT at 1025. QSpec sends NAV_TERM to release a query
	 * spec handle, and it passes NAV_GETROWS when waiting for a row fetch still in progress to
	 * end.
	 */
	public final static short NAV_TERM = 1026;
	public final static short NAV_BIND = 1027;
	public final static short NAV_OPEN_TABLE = 1028;
	public final static short NAV_SET_BOUND_COLS = 1029;
	public final static short NAV_GETROWS = 1030;
	
	/**
	 * QSpec sends NAV_SET_QUERY_TEXT for setQuery and NAV_EXECUTE for both execute and
	 * executeBatch. Those two differ only in the call-type word they send and in how they read the
	 * reply.
	 */
	public final static short NAV_CREATE_QSPEC = 1031;
	public final static short NAV_SET_QUERY_TEXT = 1032;
	public final static short NAV_EXECUTE = 1033;
	public final static short NAV_QSPEC_DESCRIBE = 1034;
	/**
	 * QSpec.describe sends this request and parses the serialized record definition it returns.
	 */
	public final static short NAV_GET_PROPERTY = 1035;

	public final static short NAV_SET_INDEX = 1036;
	public final static short NAV_SET_KEY_RANGE = 1037;
	public final static short NAV_SET_PARAMS = 1038;

	public final static short NAV_MOVE = 1039;
	public final static short NAV_MODIFY_ROWS = 1040;
	public final static short NAV_BEGINT = 1041;
	public final static short NAV_COMMIT = 1042;
	public final static short NAV_ROLLBACK = 1043;

	public final static short NAV_LOAD_QSPEC = 1044;
	public final static short NAV_QSPEC_SAV = 1045;
	public final static short NAV_REQUERY = 1046;
	public final static short NAV_SEEK = 1047;
	public final static short NAV_DESCRIBE_CHAPTER = 1048;

	public final static short NAV_CREATE_TABLE = 1049;
	public final static short NAV_CREATE_INDEX = 1050;
	public final static short NAV_ADD_COLUMN = 1051;
	public final static short NAV_ERASE_OBJECT = 1052;

	public final static short NAV_SET_PROPERTY = 1053;
	public final static short NAV_CLONE = 1054;
	public final static short NAV_DISCONNECT = 1055;
	public final static short NAV_GET_CONTENTS = 1056;
	public final static short NAV_INIT_NEW = 1057;
	public final static short NAV_STREAM_READ = 1058;
	public final static short NAV_STREAM_WRITE = 1059;
	public final static short NAV_STREAM_SEEK = 1060;

	public final static short NAV_SET_FILTER = 1061;
	public final static short NAV_SET_FILTER_PARAMS = 1062;
	public final static short NAV_PREPARECOMMIT = 1063;
	public final static short NAV_GET_CHAPTER_ROWSET = 1064;

	/**
	 * Sent by QSpec.prepare, and the first int of the reply is kept as the statement's SQL type.
	 */
	public final static short NAV_QSPEC_PREPARE    = 1065;

	// Distributed transactions
	public final static short NAV_START_DISTT = 1066;
	public final static short NAV_RECOVERT = 1067;	
	// Get multiple properties by descriptor
	public final static short NAV_GET_PROPERTY_ARRAY = 1068;
	public final static short NAV_GET_SCHEMA_ROWSET = 1069;
	public final static short NAV_TRANS_GET_STATUS = 1070;
	public final static short NAV_MORE_RESULTS = 1071;

	public final static short NAV_DESCRIBE_TABLE = 1072;
	public final static short NAV_DESCRIBE_QSPEC = 1073;
	public final static short NAV_DESCRIBE_ROW_CURSOR = 1074;
	public final static short NAV_RECDEF_CREATE_INDEX = 1075;

	public final static short NAV_XA_COMMIT = 1079;
	public final static short NAV_XA_PREPARE = 1080;
	public final static short NAV_XA_END = 1081;
	public final static short NAV_XA_FORGET = 1082;
	public final static short NAV_XA_ROLLBACK = 1083;
	public final static short NAV_XA_RECOVER = 1084;
	public final static short NAV_XA_START = 1085;
	public final static short NAV_XA_OPEN = 1086;
	public final static short NAV_XA_CLOSE = 1087;
	public final static short NAV_COMPILE_SQL = 1088;
	/**
	 * QSpec.executeWithParams writes the whole parameter buffer into this same request rather than
	 * sending it separately.
	 */
	public final static short NAV_EXECUTE_PARAMS_SQL = 1089;

	// Cursor creation options 

	public final static int CURSORCREATION_CURSORSCROLL_ = 0x00000002;
	/**
	 * Cursor creation options are single bits that can be combined with OR; COMPILE_BATCH_ at 0x20
	 * has the same value as QSpec.COMPILE_BATCH, which executeBatch sends by default.
	 */
	public final static int CURSORCREATION_UPDATABLE_ = 0x00000008;
	public final static int CURSORCREATION_COMPILE_BATCH_ = 0x00000020;
	public final static int CURSORCREATION_DONT_COMPILE_AGAIN_ = 0x00200000;

	// DISTT

	public final static int NV_TRANSACT_DIST_FROM_NAVAPI = 0x00000004;
	/**
	 * Distributed transaction masks are single bits; for example 0x4 | 0x00800000 gives 0x00800004
	 * with both set.
	 */
	public final static int NV_TRANSACT_DIST_ORIGIN_HERE = 0x00800000;


	/**
	 * Recovery outcomes are plain values 1 to 5, not bits, so they are compared with == rather
	 * than masked.
	 */
	public final static int NV_TRANSACT_RECOVER_COMMIT = 1;
	public final static int NV_TRANSACT_RECOVER_ROLLBACK = 2;
	public final static int NV_TRANSACT_RECOVER_HEURISTIC = 3;
	public final static int NV_TRANSACT_RECOVER_FORGET = 4;
	public final static int NV_TRANSACT_RECOVER_FORGET_C_CONFIRM = 5;

	// Bookmark
	public final static byte[] NAV_BMK_CURRENT_ = {(byte) 0x01};
	public final static byte[] NAV_BMK_BEGINNING_ = {(byte) 0x02};
	public final static byte[] NAV_BMK_END_ = {(byte) 0x03};

	/**
	 * SPECIAL_BMK_SIZE matches the one-byte length of the three special bookmark arrays above,
	 * while BMK_SIZE is a separate value of 4.
	 */
	public final static int SPECIAL_BMK_SIZE = 1;
	public final static int BMK_SIZE = 4;

	// GetRows 

	public final static int ROW_IGNORE_ = 0;

	/**
	 * Row action codes are consecutive values after ROW_IGNORE_ at 0, not bit flags, so only one
	 * applies at a time.
	 */
	public final static int ROW_UPDATE_ = 1;
	public final static int ROW_DELETE_ = 2;
	public final static int ROW_ADD_ = 3;
	public final static int ROW_LOCK_ = 4;
	public final static int ROW_UNLOCK_ = 5;
}
