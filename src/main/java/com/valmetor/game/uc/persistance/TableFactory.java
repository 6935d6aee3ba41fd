/*
 * Supplies TableFileReader with a table and one record per parsed row.
 */
package com.valmetor.game.uc.persistance;

public interface TableFactory<T extends Table, K extends Record> {

	public T createTable();

	public K createRecord(String[] values);

}
