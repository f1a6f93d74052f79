/*
 * Wraps one SQLite file through an inner SQLiteOpenHelper whose onCreate and onUpgrade are empty,
 * so tables exist only after a caller builds them with createTableCustomID or
 * createTableWithoutPK. openDB must run first, because db stays null until then; getTotalRows,
 * insertData and selectDataWithCustomQuery also reopen it if it was closed. Values move in and out
 * as strings, and parallel field and type-code arrays decide how each value is parsed or read.
 */
package com.sm3.rms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ETmDB {

	private static String DB_NAME = "ETm.db";
	private SQLiteOpenHelper helper;
	private SQLiteDatabase db;
	private final int DB_VERSION = 1;
	
	/**
	 * Type codes read by insertData, updateDataByID and selectDataWithCustomQuery; any other value
	 * skips that field, which leaves its entry null in query results.
	 */
	protected static final int INT = 0;
	protected static final int STRING = 1;
	protected static final int LONG = 2;
	
	//database fields
	protected static String ID = "_id";
	
	//market rate columns
	protected static String TabName = "TabName";
	protected static String Market = "Market";
	protected static String Price = "Price";
	protected static String Buy = "Buy";
	protected static String Sell = "Sell";
	protected static String Min = "Min";
	protected static String Max = "Max";
	protected static String Chg = "Chg";
	protected static String Time = "Time";
	protected static String Mark = "Mark";
	protected static String Remark = "Remark";
	protected static String Average = "Average";
	
	//notice columns
	protected static String Title = "Title";
	protected static String TitleMm = "TitleM";
	protected static String Body = "Body";
	protected static String BodyMm = "BodyM";
	protected static String ImageLink = "ImgLink";
	
	//merchant columns
	protected static String Address = "Address";
	protected static String Phone = "Phone";
	protected static String Fax = "Fax";
	protected static String Mail = "Mail";
	protected static String Website = "Website";
	
	
	//ministry columns
	protected static String Name = "name";
	protected static String Ministry_ID = "m_id";

	protected static String ImageCacheLink = "ImgCache";
	
	//Data Validity
    protected static String Expired_Time = "ExpTm";
	
	public ETmDB (Context context) {
		// Nothing is opened here; the file is opened or created only when openDB asks the helper
		// for a writable database.
		helper = new DBHelper (context);
	}


	protected SQLiteDatabase getSQLiteDB () {
		return db;
	}

	class DBHelper extends SQLiteOpenHelper
	{

		public DBHelper(Context c) {
			super(c, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase sqdb) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase sqdb, int oldVer, int newVer) {
		}
	}
	protected void openDB () {
		// On SQLException the trace is printed and db keeps its earlier value, which is null if no
		// open has ever succeeded.
		try {
			db = helper.getWritableDatabase ();
		} catch (SQLException e) {
			e.printStackTrace ();
		}
	}

	protected void closeDB () {
		// The null and isOpen checks let closeDB run before openDB, or more than once, without
		// closing an already closed database.
		if (db != null && db.isOpen ()) {
			db.close ();
		}
		if(helper != null){
			helper.close ();	
		}
	}

	protected String[] getAllTablesInDB () {
		// The two excluded names are bookkeeping tables that Android and SQLite create, so only
		// application tables are listed; an empty database yields an empty array.
		Cursor c = db.rawQuery ("SELECT name FROM sqlite_master WHERE type='table' AND name!='android_metadata' AND name!='sqlite_sequence'", null);
		int l = c.getCount ();
		String[] mAllTabName = new String[l];
		int i = 0;
		c.moveToFirst ();
		int nameColumn = c.getColumnIndex ("name");
		while (!c.isAfterLast ()) {
			mAllTabName[i++] = c.getString (nameColumn);
			c.moveToNext ();
		}
		c.close ();
		return mAllTabName;
	}

	protected boolean isExistTable (String tabName) {
		Cursor cursor =
			db.rawQuery ("SELECT count(name) FROM sqlite_master WHERE type='table' AND name=?", new String[]{tabName});
		int cnt = 0;
		cursor.moveToFirst ();
		int countColumn = cursor.getColumnIndexOrThrow ("count(name)");			
		cnt = cursor.getInt (countColumn);
		cursor.close ();
		return cnt > 0;
	}

	
	protected int getTotalRows (String TabName) {
		int TotalRows = 0;
		// The table name is concatenated into the SQL rather than bound, so it must be a valid
		// identifier.
		String sql = "select count(*) from " + TabName;
		if (!db.isOpen () ) {
			openDB () ;
		}
		Cursor cursor =	db.rawQuery (sql, null);
		int x = cursor.getCount ();
		cursor.moveToFirst ();
		// count(*) yields one row; the else branch only covers an empty cursor and leaves the
		// result at 0.
		if (x > 0) {
			x = cursor.getInt (0);
			cursor.close ();
			TotalRows = x;
		}
		else {
			cursor.close ();
		}

		return TotalRows;
	}


	/**
	 * field and dataType are parallel, and dataType holds SQL type names, not the INT/STRING/LONG
	 * codes. Example: {_id, Market, Time} with {INTEGER, TEXT, INTEGER} builds "create table if
	 * not exists T(_id INTEGER PRIMARY KEY, Market TEXT, Time INTEGER);".
	 */
	protected boolean createTableCustomID (String TabName, String[] field, String[] dataType) {
		boolean success = false;
		String sql = "create table if not exists " + TabName + "(";
		int l = field.length;
		StringBuffer sbf = new StringBuffer ();
		for (int i = 0; i < l; i++) {
			if (i == 0) {
				sbf.append (field[i] + " " + dataType[i] + " PRIMARY KEY, ");
			}
			else if (i == l-1) {
				sbf.append (field[i] + " " + dataType[i] + ");");
			}
			else {
				sbf.append (field[i] + " " + dataType[i] + ", ");
			}
		}

		sql += sbf.toString ();

		try {
			// Because of "if not exists", a repeat call succeeds and leaves an existing table
			// untouched, even one with different columns.
			db.execSQL (sql);
			success = true;
		}
		catch (SQLException e) {
			success = false;
			e.printStackTrace ();
		}
		return success;
	}

	protected boolean createTableWithoutPK (String TabName, String[] field, String[] dataType) {
		boolean success = false;
		String sql = "create table if not exists " + TabName + "(";
		int l = field.length;
		StringBuffer sbf = new StringBuffer ();
		for (int i = 0; i < l; i++) {
			if (i == l-1) {
				sbf.append (field[i] + " " + dataType[i] + ");");
			} 
			else {
				sbf.append (field[i] + " " + dataType[i] + ", ");
			}
		}

		sql += sbf.toString ();

		try {
			db.execSQL (sql);
			success = true;
		} catch (SQLException e) {
			success = false;
			e.printStackTrace ();
		}
		return success;
	}

	
	/**
	 * data[i] is converted according to dataType[i]; a non-numeric string for INT or LONG throws
	 * NumberFormatException before anything is written. Returns the new row id narrowed to int, or
	 * -1 when db.insert fails.
	 */
	protected int insertData (String TabName, String[] field, String[] data, int[] dataType) {
		ContentValues values = new ContentValues ();
		int l = field.length;
		for (int i = 0; i < l; i++) {
			switch (dataType[i]) {
			case INT:
				values.put (field[i], Integer.parseInt (data[i]));
				break;
			case STRING:
				values.put (field[i], data[i]);
				break;
			case LONG:
				values.put (field[i], Long.parseLong (data[i]));
				break;
			default:
				break;
			}
		}
		if (!db.isOpen () ) {
			openDB () ;
		}
		return (int) db.insert (TabName, null, values);
	}


	/*
	 * update data by ID
	 */

	protected int updateDataByID (String TabName, String[] field, String[] data, int[] dataType, String updateID) {
		// Uses the same conversion as insertData but does not check that db is open; updateID is
		// appended unquoted to the _id clause, and the result is the number of rows changed, which
		// is 0 when no row matches.
		ContentValues values = new ContentValues ();
		int l = field.length;
		for (int i = 0; i < l; i++) {
			switch (dataType[i]) {
			case INT:
				values.put (field[i], Integer.parseInt (data[i]));
				break;
			case STRING:
				values.put (field[i], data[i]);
				break;
			case LONG:
				values.put (field[i], Long.parseLong (data[i]));
				break;
			default:
				break;
			}
		}		
		return db.update (TabName, values, ID + " = " + updateID, null);
	}
	
	
	protected int deleteShortCode (String TabName, String remark) {
		// Remark is bound as a parameter, so the text is matched literally; returns the number of
		// rows deleted.
		return db.delete (TabName, Remark + " = ?", new String[]{remark});
	}
	
	
	protected int deleteGreterThanValidTime (String TabName, long validTime) {
		// Inclusive: a row whose Time equals validTime is deleted here but kept by
		// deleteLessThanValidTime.
		return db.delete (TabName, Time + " >= " + validTime, null);
	}
	
	
	protected int deleteLessThanValidTime (String TabName, long validTime) {
		// A row whose Time is NULL matches neither this comparison nor the >= one, so it survives
		// both deletes.
		return db.delete (TabName, Time + " < " + validTime, null);
	}
	
	
	protected int deleteData (String TabName, int id) {
		return db.delete (TabName, ID + " = " + id, null);
	}	
	
	
	protected int deleteAllData (String TabName) {
		// A null where clause removes every row and returns how many were deleted.
		return db.delete (TabName, null, null);
	}

	
	/*
	 * get maximum value of the Time column
	 */
	protected long getMaxTime (String tabName) {
		long t = 0;
		// The max aggregate returns one row, so the rowCount check only covers a cursor with no
		// rows, and 0 is returned in that case.
		String sql = "select max(" + Time + ") from " + tabName;
		Cursor cursor = db.rawQuery (sql, null);
		int rowCount = cursor.getCount ();
		cursor.moveToFirst ();
		if (rowCount > 0) {
			t = cursor.getLong (0);
		}
		cursor.close ();
		return t;
	}

	
	/*
	 * get minimum value of the Time column
	 */
	protected long getMinTime (String tabName) {
		long t = 0;
		String sql = "select min(" + Time + ") from " + tabName;
		Cursor cursor = db.rawQuery (sql, null);
		int rowCount = cursor.getCount ();
		cursor.moveToFirst ();
		if (rowCount > 0) {
			t = cursor.getLong (0);
		}
		cursor.close ();
		return t;
	}
	
	
	/*
	 * returns data[column][row], or null when the query yields no rows
	 */
	protected String[][] selectDataWithCustomQuery (String sqlStmt, String[] field, int[] dataType) {
		// Example: field {Market, Time} with types {STRING, LONG} over 3 result rows gives a 2×3
		// array, where data[1][2] holds the third row's Time as a decimal string.
		if (!db.isOpen () ) {
			openDB () ;
		}
		Cursor c = db.rawQuery (sqlStmt, null);
		c.moveToFirst ();
		int row = c.getCount ();
		int i = 0;
		int l = field.length;
		String[][] data = null;
		if (row < 1) {
			c.close ();
			return null;
		}
		else {
			// Columns come first, so each inner array holds one field's values across all rows.
			data = new String[l][row];
			while (!c.isAfterLast ()) {
				for (int j = 0; j < l; j++) {
					switch (dataType[j]) {
					case INT:
						data[j][i] = Integer.toString (c.getInt (c.getColumnIndex (field[j])));
						break;
					case STRING:
						data[j][i] = c.getString (c.getColumnIndex (field[j]));
						break;
					case LONG:
						data[j][i] = Long.toString (c.getLong (c.getColumnIndex (field[j])));
						break;
					default:
						break;
					}
				}
				i++;
				c.moveToNext ();
			}
			c.close ();
		}

		return data;	
	}
	
	
	/*
	 * last requested column is read as long, the others as string
	 */
	protected String[] select1RecWithMarketMatch (String TabName, String[] field, String MarketName) {
		String[] selectionArgs = {MarketName};
		// The limit of "1" caps the result at one row, so the loop below runs at most once.
		Cursor c = db.query (TabName, field, Market + " = ?",
				selectionArgs, null, null, null, "1");
		c.moveToFirst ();
		int l = field.length;
		String[] result = null;
		if (c.getCount () < 1) {
			c.close ();
			return null;
		}
		else {
			result = new String[l];
			while (!c.isAfterLast ()) {
				for (int j = 0; j < l; j++) {
					// Example: field {Market, Price, Time} returns Market and Price as stored text
					// and Time as a long in decimal form.
					if (j == l-1) {
						result[j] = Long.toString (c.getLong (c.getColumnIndex (field[j])));
					}
					else {
						result[j] = c.getString (c.getColumnIndex (field[j]));
					}
				}
				c.moveToNext ();
			}
		}
		c.close ();
		return result;
	}
	
}
