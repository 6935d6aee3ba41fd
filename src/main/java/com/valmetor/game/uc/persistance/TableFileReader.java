/*
 * Builds a table from a binary stream: two big-endian ints give the row and column counts, then
 * each row's cells follow as readUTF strings in column order.
 */
package com.valmetor.game.uc.persistance;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TableFileReader {
	public static Table parse(InputStream is,
			TableFactory<? extends Table, ? extends Record> factory)
			throws IOException {
		DataInputStream dis = new DataInputStream(is);
		Table rst = factory.createTable();

		// A truncated stream throws EOFException; a row count of 0 or less yields an empty table.
		int rowCount = dis.readInt();
		int columnCount = dis.readInt();
		for (int i = 0; i < rowCount; i++) {
			String[] values = parseOneRow(dis, columnCount);
			Record r = factory.createRecord(values);
			rst.addRecord(r);
		}

		return rst;
	}

	private static String[] parseOneRow(DataInputStream dis, int column)
			throws IOException {
		String[] rst = new String[column];
		for (int i = 0; i < column; i++)
			rst[i] = dis.readUTF();
		return rst;
	}
}
