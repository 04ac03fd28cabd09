package com.j256.ormlite.support;

import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.stmt.GenericRowMapper;
import com.j256.ormlite.stmt.StatementBuilder;

import java.sql.SQLException;

/**
 * Database connection returned by the {@link ConnectionSource#getReadWriteConnection()}.
 */
public interface DatabaseConnection {

	/**
	 * Special object that can be returned by "queryForOne" type calls when two or more results were returned. Can be
	 * used to distinguish between zero results and more than one results.
	 */
	public final static Object MORE_THAN_ONE = new Object();

	/**
	 * Make a prepared-query statement (select) that can be run multiple times. This will correctly attach a prepared
	 * statement to the object.
	 * 
	 * @param preparedQuery
	 *            The statement to {@link String#format(String, Object...)} and execute.
	 * @return A compiled statement that can be {@link CompiledStatement#runQuery(ObjectCache)}'d multiple times.
	 */
	public abstract CompiledStatement compileStatement(String preparedQuery, StatementBuilder.StatementType type,
			FieldType[] argFieldTypes, int resultsFlags) throws SQLException;

	/**
	 * Delete an object from the table. Can be either a straight SQL DELETE or maybe a database prepared
	 * deleteStatement.
	 * 
	 * @return The number of rows updated in the database.
	 */
	public abstract int delete(String statement, Object[] args, FieldType[] argFieldTypes) throws SQLException;

	/**
	 * Insert a row into the database. This should follow with a
	 * {@link #compileStatement(String, StatementBuilder.StatementType, FieldType[], int)} do it saves overhead.
	 * 
	 * @return The number of rows inserted into the database.
	 */
	public abstract int insert(String statement, Object[] args, FieldType[] argFieldTypes,
			GeneratedKeyHolder keyHolder) throws SQLException;

	/**
	 * Update an object in the database. Can be either a straight SQL UPDATE or maybe a database prepared updateStatement.
	 * 
	 * @return The number of rows updated in the database.
	 */
	public abstract int update(String statement, Object[] args, FieldType[] argFieldTypes) throws SQLException;

	/**
	 * Return exactly zero or 1 results from a query.
	 * 
	 * @return {@link #MORE_THAN_ONE} if more than one result was returned, {@code null} if zero results were returned,
	 *         or the one result if one was returned.
	 */
	public abstract <T> Object queryForOne(String statement, Object[] args, FieldType[] argFieldTypes,
			GenericRowMapper<T> rowMapper, ObjectCache objectCache) throws SQLException;

	/**
	 * Query for a single long primitive value or return 0 if there are no rows returned or return the first column in
	 * the first row if multiple values are returned.
	 */
	public abstract long queryForLong(String statement) throws SQLException;

	/**
	 * Query for a single long primitive value or return 0 if there are no rows or null value returned for the first
	 * row. This will also work with functions like COUNT(*), SUM(), etc.
	 */
	public abstract long queryForLong(String statement, Object[] args, FieldType[] argFieldTypes) throws SQLException;
}
