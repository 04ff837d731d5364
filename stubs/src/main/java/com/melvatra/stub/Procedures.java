/*
 * Stand-in for the data server's nav_proc procedures (the real server can't be had). Each
 * sp_* name that the driver sends becomes an H2 alias here that hands on to H2's own
 * DatabaseMetaData or connection settings.
 */
package com.melvatra.stub;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.h2.tools.SimpleResultSet;

public class Procedures
{
	private static final String[] NAMES = { "setprop", "jdbc_get_type_info", "jdbc_get_tables", "jdbc_get_columns",
		"jdbc_get_primary_keys", "jdbc_get_imported_keys", "jdbc_get_exported_keys", "jdbc_get_cross_reference",
		"jdbc_get_index_info", "jdbc_get_procedures", "jdbc_get_procedure_columns", "jdbc_get_schemas",
		"jdbc_get_catalogs", "jdbc_get_table_types", "jdbc_get_best_row_identifier", "jdbc_get_version_columns",
		"jdbc_get_column_privileges", "jdbc_get_table_privileges" };

	public static void register(Connection h2) throws SQLException
	{
		try (Statement st = h2.createStatement())
		{
			for (String n : NAMES)
			{
				StringBuilder method = new StringBuilder();
				for (String part : n.split("_"))
					method.append(method.length() == 0 ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
				st.execute("CREATE ALIAS IF NOT EXISTS SP_" + n.toUpperCase() + " FOR \"" + Procedures.class.getName() + "." + method + "\"");
			}
		}
	}

	/** sp_setprop(tdp, 'name=value'): the isolation level is the one property the driver sets. */
	public static ResultSet setprop(Connection con, String tdp, String prop) throws SQLException
	{
		String[] kv = prop.split("=", 2);
		if (kv[0].equalsIgnoreCase("isolationLevel"))
		{
			switch (kv[1])
			{
				case "readUncommitted": con.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED); break;
				case "readCommitted": con.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED); break;
				case "repeatableRead": con.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ); break;
				case "serializable": con.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE); break;
				default: throw new SQLException("Unknown isolation level " + kv[1]);
			}
		}
		else
			throw new SQLException("Unknown property " + kv[0]);
		SimpleResultSet rs = new SimpleResultSet();
		rs.addColumn("PROPERTY", java.sql.Types.VARCHAR, 255, 0);
		rs.addColumn("VALUE", java.sql.Types.VARCHAR, 255, 0);
		rs.addRow(kv[0], kv[1]);
		return rs;
	}

	// H2 calls each alias with null arguments at compile time to learn its columns; a null table matches none.
	private static String t(String table)
	{
		return table == null ? "" : table;
	}

	// the driver always asks for every type (0)
	public static ResultSet jdbcGetTypeInfo(Connection con, int dataType) throws SQLException
	{
		return con.getMetaData().getTypeInfo();
	}

	public static ResultSet jdbcGetTables(Connection con, String cat, String schema, String table, String types) throws SQLException
	{
		return con.getMetaData().getTables(cat, schema, table, types == null ? null : types.split(","));
	}

	public static ResultSet jdbcGetColumns(Connection con, String cat, String schema, String table, String column) throws SQLException
	{
		return con.getMetaData().getColumns(cat, schema, table, column);
	}

	public static ResultSet jdbcGetPrimaryKeys(Connection con, String cat, String schema, String table) throws SQLException
	{
		return con.getMetaData().getPrimaryKeys(cat, schema, t(table));
	}

	public static ResultSet jdbcGetImportedKeys(Connection con, String cat, String schema, String table) throws SQLException
	{
		return con.getMetaData().getImportedKeys(cat, schema, t(table));
	}

	public static ResultSet jdbcGetExportedKeys(Connection con, String cat, String schema, String table) throws SQLException
	{
		return con.getMetaData().getExportedKeys(cat, schema, t(table));
	}

	public static ResultSet jdbcGetCrossReference(Connection con, String pc, String ps, String pt, String fc, String fs, String ft) throws SQLException
	{
		return con.getMetaData().getCrossReference(pc, ps, t(pt), fc, fs, t(ft));
	}

	public static ResultSet jdbcGetIndexInfo(Connection con, String cat, String schema, String table, boolean unique, boolean approximate) throws SQLException
	{
		return con.getMetaData().getIndexInfo(cat, schema, t(table), unique, approximate);
	}

	public static ResultSet jdbcGetProcedures(Connection con, String cat, String schema, String proc) throws SQLException
	{
		return con.getMetaData().getProcedures(cat, schema, proc);
	}

	public static ResultSet jdbcGetProcedureColumns(Connection con, String cat, String schema, String proc, String column) throws SQLException
	{
		return con.getMetaData().getProcedureColumns(cat, schema, proc, column);
	}

	public static ResultSet jdbcGetSchemas(Connection con) throws SQLException
	{
		return con.getMetaData().getSchemas();
	}

	public static ResultSet jdbcGetCatalogs(Connection con) throws SQLException
	{
		return con.getMetaData().getCatalogs();
	}

	public static ResultSet jdbcGetTableTypes(Connection con) throws SQLException
	{
		return con.getMetaData().getTableTypes();
	}

	public static ResultSet jdbcGetBestRowIdentifier(Connection con, String cat, String schema, String table, int scope, boolean nullable) throws SQLException
	{
		return con.getMetaData().getBestRowIdentifier(cat, schema, t(table), scope, nullable);
	}

	public static ResultSet jdbcGetVersionColumns(Connection con, String cat, String schema, String table) throws SQLException
	{
		return con.getMetaData().getVersionColumns(cat, schema, table);
	}

	public static ResultSet jdbcGetColumnPrivileges(Connection con, String cat, String schema, String table, String column) throws SQLException
	{
		return con.getMetaData().getColumnPrivileges(cat, schema, t(table), column);
	}

	public static ResultSet jdbcGetTablePrivileges(Connection con, String cat, String schema, String table) throws SQLException
	{
		return con.getMetaData().getTablePrivileges(cat, schema, table);
	}
}
