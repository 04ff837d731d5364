package com.melvatra.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Result set type codes: the row index in allResultSetTypes. 0 forward-only read-only, 2
 * scrollable (cursor flag 2), 3 scrollable updatable (flag 8); 4 and 5 (scroll-sensitive) are
 * not supported.
 */
public class NvResultSetUtil {
	public static final int[][] allResultSetTypes = {
		{ ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY },
		{ ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE },
		{ ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY },
		{ ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE },
		{ ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY },
		{ ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE } };

	public static int getResultSetTypeCode(NvConnectionBase conn, int type, int concurrency) throws SQLException {
		for (int i = 0; i < allResultSetTypes.length; i++) {
			if (allResultSetTypes[i][0] == type && allResultSetTypes[i][1] == concurrency)
				return i;
		}
		throw NvSQLWarning.createSQLException("INVALID_ARG",
				new Object[] { "result set type " + type + ", concurrency " + concurrency }, "S1009");
	}
}
