package com.melvatra.jdbc;

import java.sql.SQLException;

/** The connection to the server was lost during a call; the caller may reconnect and retry. */
public class NvSQLReconnectException extends SQLException
{
	public NvSQLReconnectException(String msg)
	{
		super(msg);
	}
}
