/*
 * Answers the JDBC metadata questions for one connection in three ways: fixed capability values
 * passed through ifOpen, values read from the connection through conn(), and catalog result sets
 * that query builds as a prepared select from a server procedure. ifOpen and conn() both run
 * verifyOpenStatus first, so those answers fail once close has cleared m_Connection or once the
 * connection reports itself closed. The driver version numbers, unwrap, isWrapperFor and the
 * unsupported calls skip that check, and the unsupported calls always throw with SQLState S1C00.
 */
package com.melvatra.jdbc;

import com.melvatra.navapi.NavConstants;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The DatabaseMetaData answers of a connection. Catalog result sets come from the server's
 * nav_proc:sp_jdbc_* procedures; every answer fails with OBJ_CLOSED once the connection is closed.
 */
public class NvDatabaseMetaDataBase
{
	/**
	 * Null means detached: it is set only by the package constructor and cleared by close.
	 */
	protected NvConnectionBase m_Connection;

	/**
	 * Leaves m_Connection null, so every checked answer fails with OBJ_CLOSED unless a subclass
	 * assigns the field.
	 */
	protected NvDatabaseMetaDataBase()
	{
	}

	NvDatabaseMetaDataBase(NvConnectionBase conn)
	{
		m_Connection = conn;
	}

	// Separates a data source (catalog) from the name it qualifies, as in "nav_proc:sp_jdbc_get_tables".
	public static String getQualifierSeparator()
	{
		return ":";
	}

	protected void verifyOpenStatus() throws SQLException
	{
		// A detached object fails here with 08003 without touching the connection; an attached one
		// defers to the connection's own open check.
		if (m_Connection == null)
			throw NvSQLWarning.createSQLException("OBJ_CLOSED", new Object[] {"CONNECTION"}, "08003");
		m_Connection.verifyOpenState();
	}

	// Called by the connection when it disconnects.
	void close(NvConnectionBase conn)
	{
		// Only drops the reference: the argument is not used and the connection itself is not
		// closed here.
		m_Connection = null;
	}

	private <T> T ifOpen(T x) throws SQLException
	{
		// The caller evaluates x before this check runs, so only constant expressions are passed;
		// primitives are boxed and unboxed, e.g. ifOpen(3) gives Integer 3, returned as int 3.
		verifyOpenStatus();
		return x;
	}

	private NvConnectionBase conn() throws SQLException
	{
		// Callers can use the result without a null check, since a null field has already thrown.
		verifyOpenStatus();
		return m_Connection;
	}

	// select * from nav_proc:<proc>(?, ...) with the arguments as parameters; the statement closes with its result set.
	private ResultSet query(String proc, Object... args) throws SQLException
	{
		// For example, getTables("C", null, "T%", {"TABLE","VIEW"}) builds "select * from
		// nav_proc:sp_jdbc_get_tables(?, ?, ?, ?)" and binds "C", NULL, "T%" and "TABLE,VIEW".
		StringBuilder sql = new StringBuilder("select * from nav_proc:").append(proc).append('(');
		for (int i = 0; i < args.length; i++)
			sql.append(i == 0 ? "?" : ", ?");
		PreparedStatement ps = conn().prepareAutoCloseStatement(sql.append(')').toString());
		for (int i = 0; i < args.length; i++)
		{
			Object a = args[i];
			// A null argument reaches the procedure as SQL NULL; Integer and Boolean come from int
			// and boolean parameters autoboxed by the varargs call; anything else is bound as a
			// String.
			if (a == null) ps.setNull(i + 1, Types.VARCHAR);
			else if (a instanceof Integer) ps.setInt(i + 1, (Integer) a);
			else if (a instanceof Boolean) ps.setBoolean(i + 1, (Boolean) a);
			else ps.setString(i + 1, (String) a);
		}
		return ps.executeQuery();
	}

	//////////////////////////////////////////////////////////////
	// Product and driver
	//////////////////////////////////////////////////////////////
	public String getURL() throws SQLException
	{
		return conn().getURL();
	}

	public String getUserName() throws SQLException
	{
		// The user name as stored in the connection's connect properties, not asked of the server.
		return conn().m_connectProperties.getUser();
	}

	public boolean isReadOnly() throws SQLException
	{
		return conn().isReadOnly();
	}

	public String getDatabaseProductName() throws SQLException
	{
		// A constant, yet it still fails on a closed connection.
		return ifOpen("Melvatra Data Server");
	}

	public String getDatabaseProductVersion() throws SQLException
	{
		// Built from the two methods below, each of which does its own open check.
		return getDatabaseMajorVersion() + "." + getDatabaseMinorVersion();
	}

	public int getDatabaseMajorVersion() throws SQLException
	{
		// For example, a version value of 712345 gives a major version of 712345 / 100000 = 7.
		return ifOpen(NavConstants.NAVIGATOR_VERSION / 100000);
	}

	public int getDatabaseMinorVersion() throws SQLException
	{
		// With 712345: 712345 % 100000 = 12345, and 12345 / 1000 = 12, so the product version
		// reads "7.12".
		return ifOpen(NavConstants.NAVIGATOR_VERSION % 100000 / 1000);
	}

	public String getDriverName() throws SQLException
	{
		return ifOpen("Melvatra JDBC Driver");
	}

	public String getDriverVersion() throws SQLException
	{
		// The string is built before the check, and the two calls it uses have no check of their
		// own.
		return ifOpen(getDriverMajorVersion() + "." + getDriverMinorVersion());
	}

	public int getDriverMajorVersion()
	{
		// A new NvDriver on each call, with no open check, so this still answers after close.
		return new NvDriver(true).getMajorVersion();
	}

	public int getDriverMinorVersion()
	{
		return new NvDriver(true).getMinorVersion();
	}

	public int getJDBCMajorVersion() throws SQLException
	{
		return ifOpen(3);
	}

	public int getJDBCMinorVersion() throws SQLException
	{
		return ifOpen(0);
	}

	public int getSQLStateType() throws SQLException
	{
		// Tells callers that SQLStates follow the X/Open convention.
		return ifOpen(DatabaseMetaData.sqlStateXOpen);
	}

	public boolean usesLocalFiles() throws SQLException
	{
		return ifOpen(false);
	}

	public boolean usesLocalFilePerTable() throws SQLException
	{
		return ifOpen(false);
	}

	//////////////////////////////////////////////////////////////
	// SQL and names
	//////////////////////////////////////////////////////////////
	public boolean allProceduresAreCallable() throws SQLException
	{
		return ifOpen(false);
	}

	public boolean allTablesAreSelectable() throws SQLException
	{
		return ifOpen(false);
	}

	public boolean nullsAreSortedHigh() throws SQLException
	{
		return ifOpen(false);
	}

	public boolean nullsAreSortedLow() throws SQLException
	{
		// Nulls sort below every value, so they come first ascending and last descending; the
		// other three null-ordering answers are false.
		return ifOpen(true);
	}

	public boolean nullsAreSortedAtStart() throws SQLException
	{
		return ifOpen(false);
	}

	public boolean nullsAreSortedAtEnd() throws SQLException
	{
		return ifOpen(false);
	}

	public boolean supportsMixedCaseIdentifiers() throws SQLException
	{
		return ifOpen(false);
	}

	public boolean storesUpperCaseIdentifiers() throws SQLException
	{
		// Unquoted names are stored upper case while quoted names keep their case, so catalog
		// calls for a table created unquoted as cities should pass CITIES.
		return ifOpen(true);
	}

	public boolean storesLowerCaseIdentifiers() throws SQLException
	{
		return ifOpen(false);
	}

	public boolean storesMixedCaseIdentifiers() throws SQLException
	{
		return ifOpen(false);
	}

	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException
	{
		return ifOpen(true);
	}

	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException
	{
		return ifOpen(false);
	}

	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException
	{
		return ifOpen(false);
	}

	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException
	{
		return ifOpen(false);
	}

	public String getIdentifierQuoteString() throws SQLException
	{
		// The quote that makes a name case-sensitive, as supportsMixedCaseQuotedIdentifiers
		// reports.
		return ifOpen("\"");
	}

	public String getSQLKeywords() throws SQLException
	{
		// These five lists are reported empty.
		return ifOpen("");
	}

	public String getNumericFunctions() throws SQLException
	{
		return ifOpen("");
	}

	public String getStringFunctions() throws SQLException
	{
		return ifOpen("");
	}

	public String getSystemFunctions() throws SQLException
	{
		return ifOpen("");
	}

	public String getTimeDateFunctions() throws SQLException
	{
		return ifOpen("");
	}

	public String getSearchStringEscape() throws SQLException
	{
		// Escapes wildcards in catalog patterns, e.g. "MY\_TABLE" matches only a literal
		// underscore.
		return ifOpen("\\");
	}

	public String getExtraNameCharacters() throws SQLException
	{
		return ifOpen("");
	}

	public boolean supportsAlterTableWithAddColumn() throws SQLException
	{
		return ifOpen(true);
	}

	public boolean supportsAlterTableWithDropColumn() throws SQLException
	{
		return ifOpen(true);
	}

	public boolean supportsColumnAliasing() throws SQLException
	{
		return ifOpen(true);
	}

	public boolean nullPlusNonNullIsNull() throws SQLException
	{
		return ifOpen(true);
	}

	public boolean supportsConvert() throws SQLException
	{
		return ifOpen(false);
	}

	public boolean supportsConvert(int fromType, int toType) throws SQLException
	{
		// Both overloads report no CONVERT for any type pair, and this one ignores its arguments.
		return ifOpen(false);
	}

	public boolean supportsTableCorrelationNames() throws SQLException
	{
		return ifOpen(true);
	}

	public boolean supportsDifferentTableCorrelationNames() throws SQLException
	{
		return ifOpen(false);
	}

	public boolean supportsExpressionsInOrderBy() throws SQLException
	{
		return ifOpen(true);
	}

	public boolean supportsOrderByUnrelated() throws SQLException
	{
		return ifOpen(true);
	}

	public boolean supportsGroupBy() throws SQLException
	{
		return ifOpen(true);
	}

	public boolean supportsGroupByUnrelated() throws SQLException
	{
		return ifOpen(true);
	}

	public boolean supportsGroupByBeyondSelect() throws SQLException
	{
		return ifOpen(true);
	}

	public boolean supportsLikeEscapeClause() throws SQLException
	{
		return ifOpen(true);
	}

	public boolean supportsMultipleResultSets() throws SQLException
	{
		return ifOpen(true);
	}

	public boolean supportsMultipleOpenResults() throws SQLException
	{
		// Several results per statement are allowed, but moving to the next result closes the
		// current one.
		return ifOpen(false);
	}

	public boolean supportsMultipleTransactions() throws SQLException
	{
		return ifOpen(true);
	}

	public boolean supportsNonNullableColumns() throws SQLException
	{
		return ifOpen(true);
	}

	public boolean supportsMinimumSQLGrammar() throws SQLException
	{
		// Only the minimum grammar and ANSI92 entry level are claimed; the higher levels answer
		// false.
		return ifOpen(true);
	}

	public boolean supportsCoreSQLGrammar() throws SQLException
	{
		return ifOpen(false);
	}

	public boolean supportsExtendedSQLGrammar() throws SQLException
	{
		return ifOpen(false);
	}

	public boolean supportsANSI92EntryLevelSQL() throws SQLException
	{
		return ifOpen(true);
	}

	public boolean supportsANSI92IntermediateSQL() throws SQLException
	{
		return ifOpen(false);
	}

	public boolean supportsANSI92FullSQL() throws SQLException
	{
		return ifOpen(false);
	}

	public boolean supportsIntegrityEnhancementFacility() throws SQLException
	{
		return ifOpen(false);
	}

	public boolean supportsOuterJoins() throws SQLException
	{
		return ifOpen(true);
	}

	public boolean supportsFullOuterJoins() throws SQLException
	{
		// Limited outer joins only, so full outer joins answer false.
		return ifOpen(false);
	}

	public boolean supportsLimitedOuterJoins() throws SQLException
	{
		return ifOpen(true);
	}

	public String getSchemaTerm() throws SQLException
	{
		return ifOpen("schema");
	}

	public String getProcedureTerm() throws SQLException
	{
		return ifOpen("procedure");
	}

	public String getCatalogTerm() throws SQLException
	{
		return ifOpen("catalog");
	}

	public boolean isCatalogAtStart() throws SQLException
	{
		// The catalog comes first, as in "nav_proc:sp_jdbc_get_tables" used by query.
		return ifOpen(true);
	}

	public String getCatalogSeparator() throws SQLException
	{
		// The same separator as getQualifierSeparator, but here behind the open check.
		return ifOpen(getQualifierSeparator());
	}

	public boolean supportsSchemasInDataManipulation() throws SQLException
	{
		// Schema and catalog qualifiers are accepted in every statement kind these ten methods
		// name.
		return ifOpen(true);
	}

	public boolean supportsSchemasInProcedureCalls() throws SQLException
	{
		return ifOpen(true);
	}

	public boolean supportsSchemasInTableDefinitions() throws SQLException
	{
		return ifOpen(true);
	}

	public boolean supportsSchemasInIndexDefinitions() throws SQLException
	{
		return ifOpen(true);
	}

	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException
	{
		return ifOpen(true);
	}

	public boolean supportsCatalogsInDataManipulation() throws SQLException
	{
		return ifOpen(true);
	}

	public boolean supportsCatalogsInProcedureCalls() throws SQLException
	{
		return ifOpen(true);
	}

	public boolean supportsCatalogsInTableDefinitions() throws SQLException
	{
		return ifOpen(true);
	}

	public boolean supportsCatalogsInIndexDefinitions() throws SQLException
	{
		return ifOpen(true);
	}

	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException
	{
		return ifOpen(true);
	}

	// setCursorName keeps nothing and getCursorName is not supported.
	public boolean supportsPositionedDelete() throws SQLException
	{
		return ifOpen(false);
	}

	public boolean supportsPositionedUpdate() throws SQLException
	{
		return ifOpen(false);
	}

	public boolean supportsSelectForUpdate() throws SQLException
	{
		return ifOpen(false);
	}

	public boolean supportsStoredProcedures() throws SQLException
	{
		// The catalog result sets below rely on server procedures themselves.
		return ifOpen(true);
	}

	public boolean supportsSubqueriesInComparisons() throws SQLException
	{
		return ifOpen(true);
	}

	public boolean supportsSubqueriesInExists() throws SQLException
	{
		return ifOpen(true);
	}

	public boolean supportsSubqueriesInIns() throws SQLException
	{
		return ifOpen(true);
	}

	public boolean supportsSubqueriesInQuantifieds() throws SQLException
	{
		return ifOpen(true);
	}

	public boolean supportsCorrelatedSubqueries() throws SQLException
	{
		return ifOpen(true);
	}

	public boolean supportsUnion() throws SQLException
	{
		return ifOpen(true);
	}

	public boolean supportsUnionAll() throws SQLException
	{
		return ifOpen(true);
	}

	public boolean supportsSavepoints() throws SQLException
	{
		// Savepoints, named parameters, generated keys and statement pooling all answer false.
		return ifOpen(false);
	}

	public boolean supportsNamedParameters() throws SQLException
	{
		return ifOpen(false);
	}

	public boolean supportsGetGeneratedKeys() throws SQLException
	{
		return ifOpen(false);
	}

	public boolean supportsStatementPooling() throws SQLException
	{
		return ifOpen(false);
	}

	public boolean locatorsUpdateCopy() throws SQLException
	{
		// Changes made through a LOB object go to a copy, not to the value stored in the database.
		return ifOpen(true);
	}

	//////////////////////////////////////////////////////////////
	// Transactions: commit and rollback make every statement of the connection a zombie.
	//////////////////////////////////////////////////////////////
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException
	{
		return ifOpen(false);
	}

	public boolean supportsOpenCursorsAcrossRollback() throws SQLException
	{
		return ifOpen(false);
	}

	public boolean supportsOpenStatementsAcrossCommit() throws SQLException
	{
		return ifOpen(false);
	}

	public boolean supportsOpenStatementsAcrossRollback() throws SQLException
	{
		return ifOpen(false);
	}

	public boolean supportsResultSetHoldability(int holdability) throws SQLException
	{
		// Only CLOSE_CURSORS_AT_COMMIT is true; HOLD_CURSORS_OVER_COMMIT gives false, matching
		// getResultSetHoldability.
		return ifOpen(holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT);
	}

	public int getResultSetHoldability() throws SQLException
	{
		return ifOpen(ResultSet.CLOSE_CURSORS_AT_COMMIT);
	}

	public int getDefaultTransactionIsolation() throws SQLException
	{
		// Read from the connection, so it needs an open one.
		return conn().getDefaultTransactionIsolation();
	}

	public boolean supportsTransactions() throws SQLException
	{
		return ifOpen(true);
	}

	// A level is supported when the connection would set it as asked.
	public boolean supportsTransactionIsolationLevel(int level) throws SQLException
	{
		// Level 0 is false at once; any other level is true only when the connection's
		// getIsolationLevel returns the same level, e.g. asking for 8 is true only if it gives
		// back 8.
		return level != 0 && conn().getIsolationLevel(level) == level;
	}

	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException
	{
		return ifOpen(false);
	}

	public boolean supportsDataManipulationTransactionsOnly() throws SQLException
	{
		// Transactions cover data manipulation only, and a definition statement commits the open
		// transaction.
		return ifOpen(true);
	}

	public boolean dataDefinitionCausesTransactionCommit() throws SQLException
	{
		return ifOpen(true);
	}

	public boolean dataDefinitionIgnoredInTransactions() throws SQLException
	{
		return ifOpen(false);
	}

	//////////////////////////////////////////////////////////////
	// Limits: 0 = no known limit
	//////////////////////////////////////////////////////////////
	public int getMaxBinaryLiteralLength() throws SQLException
	{
		return ifOpen(0);
	}

	public int getMaxCharLiteralLength() throws SQLException
	{
		return ifOpen(0);
	}

	public int getMaxColumnNameLength() throws SQLException
	{
		return ifOpen(0);
	}

	public int getMaxColumnsInGroupBy() throws SQLException
	{
		return ifOpen(0);
	}

	public int getMaxColumnsInIndex() throws SQLException
	{
		return ifOpen(0);
	}

	public int getMaxColumnsInOrderBy() throws SQLException
	{
		return ifOpen(0);
	}

	public int getMaxColumnsInSelect() throws SQLException
	{
		return ifOpen(0);
	}

	public int getMaxColumnsInTable() throws SQLException
	{
		return ifOpen(0);
	}

	public int getMaxConnections() throws SQLException
	{
		// Unlike the fixed limits, this one and getMaxStatements are read from the connection.
		return conn().getMaxConnections();
	}

	public int getMaxCursorNameLength() throws SQLException
	{
		return ifOpen(0);
	}

	public int getMaxIndexLength() throws SQLException
	{
		return ifOpen(0);
	}

	public int getMaxSchemaNameLength() throws SQLException
	{
		return ifOpen(0);
	}

	public int getMaxProcedureNameLength() throws SQLException
	{
		return ifOpen(0);
	}

	public int getMaxCatalogNameLength() throws SQLException
	{
		return ifOpen(0);
	}

	public int getMaxRowSize() throws SQLException
	{
		return ifOpen(0);
	}

	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException
	{
		// False, in line with getMaxRowSize reporting no limit.
		return ifOpen(false);
	}

	public int getMaxStatementLength() throws SQLException
	{
		return ifOpen(0);
	}

	public int getMaxStatements() throws SQLException
	{
		return conn().getMaxStatements();
	}

	public int getMaxTableNameLength() throws SQLException
	{
		return ifOpen(0);
	}

	public int getMaxTablesInSelect() throws SQLException
	{
		return ifOpen(0);
	}

	public int getMaxUserNameLength() throws SQLException
	{
		return ifOpen(0);
	}

	//////////////////////////////////////////////////////////////
	// Catalog result sets
	//////////////////////////////////////////////////////////////
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException
	{
		// Arguments go to the procedure by position in the JDBC order, and a null pattern is sent
		// as SQL NULL.
		return query("sp_jdbc_get_procedures", catalog, schemaPattern, procedureNamePattern);
	}

	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException
	{
		return query("sp_jdbc_get_procedure_columns", catalog, schemaPattern, procedureNamePattern, columnNamePattern);
	}

	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException
	{
		// The types are joined with commas; null stays NULL and an empty array becomes an empty
		// string.
		return query("sp_jdbc_get_tables", catalog, schemaPattern, tableNamePattern, types == null ? null : String.join(",", types));
	}

	public ResultSet getSchemas() throws SQLException
	{
		// With no arguments the SQL is "select * from nav_proc:sp_jdbc_get_schemas()".
		return query("sp_jdbc_get_schemas");
	}

	public ResultSet getCatalogs() throws SQLException
	{
		return query("sp_jdbc_get_catalogs");
	}

	public ResultSet getTableTypes() throws SQLException
	{
		return query("sp_jdbc_get_table_types");
	}

	// 0 asks for every type, as getUDTs does.
	public ResultSet getTypeInfo() throws SQLException
	{
		return query("sp_jdbc_get_type_info", 0);
	}

	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
	{
		return query("sp_jdbc_get_columns", catalog, schemaPattern, tableNamePattern, columnNamePattern);
	}

	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException
	{
		return query("sp_jdbc_get_column_privileges", catalog, schema, table, columnNamePattern);
	}

	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException
	{
		return query("sp_jdbc_get_table_privileges", catalog, schemaPattern, tableNamePattern);
	}

	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException
	{
		// scope is bound with setInt and nullable with setBoolean, after the three names.
		return query("sp_jdbc_get_best_row_identifier", catalog, schema, table, scope, nullable);
	}

	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException
	{
		return query("sp_jdbc_get_version_columns", catalog, schema, table);
	}

	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException
	{
		return query("sp_jdbc_get_primary_keys", catalog, schema, table);
	}

	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException
	{
		return query("sp_jdbc_get_imported_keys", catalog, schema, table);
	}

	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException
	{
		return query("sp_jdbc_get_exported_keys", catalog, schema, table);
	}

	public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException
	{
		// The parent table's three names come before the foreign table's, and the procedure reads
		// them by that position.
		return query("sp_jdbc_get_cross_reference", parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable);
	}

	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException
	{
		// unique and approximate are bound with setBoolean.
		return query("sp_jdbc_get_index_info", catalog, schema, table, unique, approximate);
	}

	//////////////////////////////////////////////////////////////
	// Not supported
	//////////////////////////////////////////////////////////////
	public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException
	{
		// The unsupported calls throw S1C00 without any open check, so a closed connection gets
		// the same error.
		throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getSuperTypes()"}, "S1C00");
	}

	public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException
	{
		throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getSuperTables()"}, "S1C00");
	}

	public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException
	{
		throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getAttributes()"}, "S1C00");
	}

	public RowIdLifetime getRowIdLifetime() throws SQLException
	{
		throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getRowIdLifetime()"}, "S1C00");
	}

	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException
	{
		// Only this two-argument form is unsupported; getSchemas() runs its procedure.
		throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getSchemas()"}, "S1C00");
	}

	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException
	{
		// Even these yes/no questions throw instead of answering false.
		throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"supportsStoredFunctionsUsingCallSyntax()"}, "S1C00");
	}

	public boolean autoCommitFailureClosesAllResultSets() throws SQLException
	{
		throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"autoCommitFailureClosesAllResultSets()"}, "S1C00");
	}

	public ResultSet getClientInfoProperties() throws SQLException
	{
		throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getClientInfoProperties()"}, "S1C00");
	}

	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException
	{
		throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getFunctions()"}, "S1C00");
	}

	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException
	{
		throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getFunctionColumns()"}, "S1C00");
	}

	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
	{
		throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"getPseudoColumns()"}, "S1C00");
	}

	public boolean generatedKeyAlwaysReturned() throws SQLException
	{
		throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"generatedKeyAlwaysReturned()"}, "S1C00");
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		// No open check: unwrap(NvDatabaseMetaDataBase.class) returns this object, while a class
		// it is not an instance of throws NOT_SUPPORTED.
		if (iface.isInstance(this))
			return iface.cast(this);
		throw NvSQLWarning.createSQLException("NOT_SUPPORTED", new Object[]{"unwrap()"}, "S1C00");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		// No open check, and it answers without throwing for any class.
		return iface.isInstance(this);
	}
}
