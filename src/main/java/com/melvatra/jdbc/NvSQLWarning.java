package com.melvatra.jdbc;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLWarning;

import javax.transaction.xa.XAException;

/**
 * Driver warning, and the factories of the driver's exceptions. Texts come from ErrorMessage;
 * unless a code is given, the vendor code is the [Jnnn] number of the text.
 */
public class NvSQLWarning extends SQLWarning
{
	private InputStream m_stream;

	public NvSQLWarning(String reason, String sqlState, int vendorCode)
	{
		super(reason, sqlState, vendorCode);
	}

	// the stream a method returns despite the warning (USING_DEFAULT_ENC)
	public InputStream getInputStream()
	{
		return m_stream;
	}

	private static SQLException create(String key, String text, String sqlState)
	{
		return new SQLException(text, sqlState, ErrorMessage.getVendorCode(text, key));
	}

	public static SQLException createSQLException(String key, String sqlState)
	{
		return create(key, ErrorMessage.getErrorMessage(key), sqlState);
	}

	public static SQLException createSQLException(String key, Object[] args, String sqlState)
	{
		return create(key, ErrorMessage.getErrorMessage(key, args), sqlState);
	}

	public static SQLException createSQLException(String key, Object[] args, int vendorCode)
	{
		return new SQLException(ErrorMessage.getErrorMessage(key, args), null, vendorCode);
	}

	public static SQLException createSQLException(UnsupportedEncodingException e)
	{
		return createSQLException("ENCODING_NOT_SUPPORTED", new Object[] { e.getMessage() }, "S1000");
	}

	public static XAException createXAException(String key, Object[] args, String sqlState)
	{
		String text = ErrorMessage.getErrorMessage(key, args);
		return new NvXAException(text, ErrorMessage.getVendorCode(text, key));
	}

	public static XAException createXAException(String key, Object[] args, int vendorCode)
	{
		return new NvXAException(ErrorMessage.getErrorMessage(key, args), vendorCode);
	}

	public static NvSQLWarning createNvSQLWarning(String key, Object[] args, String sqlState, InputStream stream)
	{
		String text = ErrorMessage.getErrorMessage(key, args);
		NvSQLWarning w = new NvSQLWarning(text, sqlState, ErrorMessage.getVendorCode(text, key));
		w.m_stream = stream;
		return w;
	}

	// prints the exception chain to the DriverManager log writer, if one is set
	public static void printSQLException(SQLException e)
	{
		PrintWriter pw = DriverManager.getLogWriter();
		if (pw == null)
			return;
		for (SQLException x = e; x != null; x = x.getNextException())
			pw.println("SQLException: SQLState(" + x.getSQLState() + ") vendor code(" + x.getErrorCode() + ") " + x.getMessage());
		pw.flush();
	}
}
