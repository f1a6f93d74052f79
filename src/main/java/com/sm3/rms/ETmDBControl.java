/*
 * Builds SQL text and column/type arrays for a set of SQLite tables and hands them to one ETmDB
 * instance, which runs them and returns rows as String arrays. The constructor creates that ETmDB
 * from an Android Context, and openDB must succeed before any other call reaches the database.
 * Create methods pass the TYPE_ strings as SQL column types, while insert, update and select
 * methods pass ETmDB type codes alongside string values. Queries concatenate table names and
 * numeric bounds straight into the text, and each string value goes through escapeQuoted or
 * quoteLiteral. Ministry and tender lookups run in two stages: a join first yields ministry ids,
 * then an IN list or one query per id fetches the rows.
 */
package com.sm3.rms;

import android.content.Context;

/**
 * Maps each table layout to a column-name array and a parallel type-code array handed to ETmDB.
 * Across all the arrays here, ETmDB.INT goes with integer columns, STRING with text columns and
 * LONG with long columns. A value array passed in must follow the column order of the method it goes to, and
 * a few selects list columns in a different order from the matching insert.
 */
public class ETmDBControl {
	/**
	 * Fixed table names for the ministry and tender tables. The methods for these two tables take
	 * no table name and read these fields, while the other methods work on whatever table name the
	 * caller passes.
	 */
	public static String MINISTRY = "Ministries";
	public static String TENDER_INVITATION = "Tender_inv";
	
	/**
	 * SQL column type names written into CREATE statements. They are separate from the ETmDB
	 * integer codes used when values are written or read.
	 */
	private String TYPE_INTEGER = "integer";
	private String TYPE_LONG = "long";
	private String TYPE_TEXT = "text";
	
	/**
	 * The only database handle. All database work goes through it, so its open or closed state is
	 * shared by every caller of this object.
	 */
	private ETmDB db;
	
	public ETmDBControl(Context ctx){
		db = new ETmDB(ctx);
	}
	
	/**
	 * Any exception from ETmDB.openDB is caught and dropped, so a failed open still returns
	 * normally; isOpenDB is the way to tell whether the handle can be used.
	 */
	public void openDB(){
		try{
			db.openDB();
		} catch (Exception e){}
	}
	
	/**
	 * Reports the open state of the SQLiteDatabase object that ETmDB hands back.
	 */
	public boolean isOpenDB(){
		return db.getSQLiteDB().isOpen();
	}
	
	public void closeDB(){
		db.closeDB();
	}
	
	public String[] getAllTablesInDB(){
		return db.getAllTablesInDB();
	}
	
	public boolean isExistTable(String tableName){
		return db.isExistTable(tableName);
	}
	
	public int getTotalRows(String tableName){
		return db.getTotalRows(tableName);
	}
	
	// create tables 
	public boolean createExchangeGraph(String tableName){
		// The column order here matches insertExchangeGraph and getExchangeGraphWithID, so a value
		// array {id, market} fits all three.
		return db.createTableWithoutPK(tableName, new String[]{ETmDB.ID, ETmDB.Market}, 
				new String[]{TYPE_INTEGER, TYPE_TEXT});
	}
	
	public boolean createShortCode(String tableName){
		return db.createTableWithoutPK(tableName, 
				new String[]{ETmDB.Title, ETmDB.Body, ETmDB.Remark}, 
				new String[]{TYPE_TEXT, TYPE_TEXT, TYPE_TEXT});
	}
	
	public boolean createAbout(String tableName){
		return db.createTableWithoutPK(tableName, 
				new String[]{ETmDB.Body, ETmDB.BodyMm}, new String[]{TYPE_TEXT, TYPE_TEXT});
	}
	
	public boolean createGoldGraph(String tableName){
		return db.createTableWithoutPK(tableName, 
				new String[]{ETmDB.ID, ETmDB.Market, ETmDB.TabName}, 
				new String[]{TYPE_INTEGER, TYPE_TEXT, TYPE_TEXT});
	}
	
	/**
	 * Uses createTableCustomID, unlike most layouts here, with the integer ID listed first.
	 */
	public boolean createTabTableExchange(String tableName){
		return db.createTableCustomID(tableName, 
				new String[]{ETmDB.ID, ETmDB.TabName}, 
				new String[]{TYPE_INTEGER, TYPE_TEXT});
	}
	
	/**
	 * Despite the name, this layout has six columns; Time is the only long column, and the
	 * time-based selects filter and sort on it.
	 */
	public boolean create5ColsMinMaxTable(String tableName){
		return db.createTableWithoutPK(tableName, 
				new String[]{ETmDB.Average, ETmDB.Market, ETmDB.Min, ETmDB.Max, ETmDB.Chg, ETmDB.Time},
				new String[]{TYPE_TEXT, TYPE_TEXT, TYPE_TEXT, TYPE_TEXT, TYPE_TEXT, TYPE_LONG});
	}
	
	public boolean create5ColsBuySellTable(String tableName){
		return db.createTableWithoutPK(tableName, 
				new String[]{ETmDB.Market, ETmDB.Buy, ETmDB.Sell, ETmDB.Chg, ETmDB.Time},
				new String[]{TYPE_TEXT, TYPE_TEXT, TYPE_TEXT, TYPE_TEXT, TYPE_LONG});
	}
	
	/**
	 * Time comes fifth and Mark last here; insert5ColsMarkRemarkTable uses the same order, but the
	 * WithTime and SelectMatchName selects request Mark before Time.
	 */
	public boolean create5ColsMarkRemarkTable(String tableName){
		return db.createTableWithoutPK(tableName, 
				new String[]{ETmDB.Market, ETmDB.Remark, ETmDB.Price, ETmDB.Chg, ETmDB.Time,
				ETmDB.Mark},
				new String[]{TYPE_TEXT, TYPE_TEXT, TYPE_TEXT, TYPE_TEXT, TYPE_LONG, TYPE_TEXT});
	}
	
	public boolean createFuelMinMaxWithRemarkTable(String tableName){
		return db.createTableWithoutPK(tableName, 
				new String[]{ETmDB.Average, ETmDB.Market, ETmDB.Remark, ETmDB.Min, 
				ETmDB.Max, ETmDB.Chg, ETmDB.Time},
				new String[]{TYPE_TEXT, TYPE_TEXT, TYPE_TEXT, TYPE_TEXT, TYPE_TEXT, TYPE_TEXT, TYPE_LONG});
	}
	
	public boolean createFuelBuySellWithRemarkTable(String tableName){
		return db.createTableWithoutPK(tableName, 
				new String[]{ETmDB.Market, ETmDB.Remark, ETmDB.Buy, ETmDB.Sell,
				ETmDB.Chg, ETmDB.Time},
				new String[]{TYPE_TEXT, TYPE_TEXT, TYPE_TEXT, TYPE_TEXT, TYPE_TEXT, TYPE_LONG});
	}
	
	public boolean create4ColsWithRemarkTable(String tableName){
		return db.createTableWithoutPK(tableName, 
				new String[]{ETmDB.Market, ETmDB.Price, ETmDB.Chg, ETmDB.Remark, ETmDB.Time},
				new String[]{TYPE_TEXT, TYPE_TEXT, TYPE_TEXT, TYPE_TEXT, TYPE_LONG});
	}
	
	public boolean create4ColsNormalTable(String tableName){
		return db.createTableWithoutPK(tableName, 
				new String[]{ETmDB.Market, ETmDB.Price, ETmDB.Chg, ETmDB.Time},
				new String[]{TYPE_TEXT, TYPE_TEXT, TYPE_TEXT, TYPE_LONG});
	}

	public boolean createNewsWithImgTable(String tableName){
		return db.createTableWithoutPK(tableName, 
				new String[]{ETmDB.Title, ETmDB.TitleMm, ETmDB.Body, ETmDB.BodyMm, 
				ETmDB.ImageLink, ETmDB.Time},
				new String[]{TYPE_TEXT, TYPE_TEXT, TYPE_TEXT, TYPE_TEXT, TYPE_TEXT, TYPE_LONG});		
	}

	/**
	 * The fixed-name ministry table holds ID, Name and Time; insertMinistry supplies all three,
	 * and updateMinistry rewrites only Name and Time.
	 */
	public boolean createMinistryTable(){
		return db.createTableCustomID(MINISTRY,
				new String[]{ETmDB.ID, ETmDB.Name, ETmDB.Time},
				new String[]{TYPE_INTEGER, TYPE_TEXT, TYPE_LONG});
	}

	/**
	 * Ministry_ID links each tender row to a ministry, and the join queries below match it against
	 * Ministries.ID. Time and Expired_Time are the long bounds that the latest, other and expired
	 * queries compare against.
	 */
	public boolean createTenderInvitation(){
		return db.createTableCustomID(TENDER_INVITATION,
				new String[]{ETmDB.ID, ETmDB.Ministry_ID, ETmDB.Name, ETmDB.ImageCacheLink, 
				ETmDB.ImageLink, ETmDB.Time, ETmDB.Expired_Time},
				new String[]{TYPE_INTEGER, TYPE_INTEGER, TYPE_TEXT, TYPE_TEXT, 
				TYPE_TEXT, TYPE_LONG, TYPE_LONG});
	}
	
	public boolean createAboutETM(String tableName){
		return db.createTableWithoutPK(tableName, 
				new String[]{ETmDB.TabName, ETmDB.Address, ETmDB.Phone, ETmDB.Fax,
				ETmDB.Mail, ETmDB.Website},
				new String[]{TYPE_TEXT, TYPE_TEXT, TYPE_TEXT, TYPE_TEXT, TYPE_TEXT, TYPE_TEXT});
	}
	
	// insert data
	public int insertShortCode(String tableName, String[] strValue){
		// strValue must hold {title, body, remark} in that order, and every value is sent with the
		// STRING code.
		return db.insertData(tableName, 
				new String[]{ETmDB.Title, ETmDB.Body, ETmDB.Remark}, 
				strValue, 
				new int[]{ETmDB.STRING, ETmDB.STRING, ETmDB.STRING});
	}
	
	public int insertAbout(String tableName, String[] strValue){
		return db.insertData(tableName, new String[]{ETmDB.Body, ETmDB.BodyMm},
				strValue, new int[]{ETmDB.STRING, ETmDB.STRING});
	}
	
	public int insertExchangeGraph(String tableName, String[] strValue){
		// The ID is passed as text paired with the INT code, for example {"3", "USD"}, so the
		// value array is always strings even for integer columns.
		return db.insertData(tableName, new String[]{ETmDB.ID, ETmDB.Market}, strValue, new int[]{ETmDB.INT, ETmDB.STRING});
	}
	
	public int insertGoldGraph(String tableName, String[] strValue){
		return db.insertData(tableName, new String[]{ETmDB.ID, ETmDB.Market, ETmDB.TabName}, strValue,
				new int[]{ETmDB.INT, ETmDB.STRING, ETmDB.STRING});
	}
	
	public int insertExchangeTabNames(String tableName, String[] strValue){
		return db.insertData(tableName, new String[]{ETmDB.ID, ETmDB.TabName}, strValue, new int[]{ETmDB.INT, ETmDB.STRING});
	}
	
	public int insert5ColsMinMaxTable(String tableName, String[] strValue){
		// Six values are expected in create order; the last is Time, given as digits and paired
		// with the LONG code.
		return db.insertData(tableName, 
				new String[]{ETmDB.Average, ETmDB.Market, ETmDB.Min, ETmDB.Max,
				ETmDB.Chg, ETmDB.Time},
				strValue,
				new int[]{ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.LONG});
	}
	
	public int insert5ColsBuySellTable(String tableName, String[] strValue){
		return db.insertData(tableName, 
				new String[]{ETmDB.Market, ETmDB.Buy, ETmDB.Sell, ETmDB.Chg, ETmDB.Time},
				strValue,
				new int[]{ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.LONG});
	}
	
	public int insert5ColsMarkRemarkTable(String tableName, String[] strValue){
		// The value order puts Time before Mark: {market, remark, price, chg, time, mark}.
		// get5ColsMarkRemarkWithTime requests Mark before Time, so those two entries must be
		// swapped before reusing a row from it here.
		return db.insertData(tableName, 
				new String[]{ETmDB.Market, ETmDB.Remark, ETmDB.Price, ETmDB.Chg, ETmDB.Time, ETmDB.Mark},
				strValue,
				new int[]{ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.LONG, ETmDB.STRING});
	}

	public int insertFuelMinMaxWithRemarkTable(String tableName, String[] strValue){
		return db.insertData(tableName, 
				new String[]{ETmDB.Average, ETmDB.Market, ETmDB.Remark, ETmDB.Min, 
				ETmDB.Max, ETmDB.Chg, ETmDB.Time},
				strValue,
				new int[]{ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.LONG});
	}
	
	public int insertFuelBuySellWithRemarkTable(String tableName, String[] strValue){
		return db.insertData(tableName, 
				new String[]{ETmDB.Market, ETmDB.Remark, ETmDB.Buy, ETmDB.Sell,
				ETmDB.Chg, ETmDB.Time},
				strValue,
				new int[]{ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.LONG});
	}
	
	public int insert4ColsWithRemarkTable(String tableName, String[] strValue){
		// Remark comes fourth here, after Chg, whereas in the Fuel layouts Remark is second.
		return db.insertData(tableName, 
				new String[]{ETmDB.Market, ETmDB.Price, ETmDB.Chg, ETmDB.Remark, ETmDB.Time},
				strValue,
				new int[]{ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.LONG});
	}
	
	public int insert4ColsNormalTable(String tableName, String[] strValue){
		return db.insertData(tableName, 
				new String[]{ETmDB.Market, ETmDB.Price, ETmDB.Chg, ETmDB.Time},
				strValue,
				new int[]{ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.LONG});
	}
	
	public int insertNewsWithImgTable(String tableName, String[] strValue){
		return db.insertData(tableName, 
				new String[]{ETmDB.Title, ETmDB.TitleMm, ETmDB.Body, ETmDB.BodyMm, 
				ETmDB.ImageLink, ETmDB.Time},
				strValue,
				new int[]{ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.LONG});		
	}
	
	public int insertAboutETM(String tableName, String[] strValue){
		return db.insertData(tableName, 
				new String[]{ETmDB.TabName, ETmDB.Address, ETmDB.Phone, ETmDB.Fax, 
				ETmDB.Mail, ETmDB.Website},
				strValue, 
				new int[]{ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING});
	}

	public int insertMinistry(String[] strValue){
		// strValue is {id, name, time}, with the id sent as INT and the time as LONG.
		return db.insertData(MINISTRY,
				new String[]{ETmDB.ID, ETmDB.Name, ETmDB.Time},
				strValue,
				new int[]{ETmDB.INT, ETmDB.STRING, ETmDB.LONG});		
	}

	public int insertTenderInvitation(String[] strValue){
		// Seven values {id, ministryId, name, cacheLink, link, time, expiredTime}; both ids use
		// INT and both times use LONG.
		return db.insertData(TENDER_INVITATION, 
				new String[]{ETmDB.ID, ETmDB.Ministry_ID, ETmDB.Name, ETmDB.ImageCacheLink, 
				ETmDB.ImageLink, ETmDB.Time, ETmDB.Expired_Time},
				strValue, 
				new int[]{ETmDB.INT, ETmDB.INT, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.LONG, ETmDB.LONG});
	}
	
	public long getMaxTimeInTable(String tableName){
		// Passes the table straight to ETmDB and returns its result unchanged.
		return db.getMaxTime(tableName);
	}
	
	public long getMinTimeInTable(String tableName){
		return db.getMinTime(tableName);
	}
	
	public int updateMinistry(String[] strValue, String id){
		// strValue holds only {name, time}; the row is chosen by id, so the ID column itself is
		// never rewritten by this method.
		return db.updateDataByID(MINISTRY, 
				new String[]{ETmDB.Name, ETmDB.Time},
				strValue, 
				new int[]{ETmDB.STRING, ETmDB.LONG},
				id);
	}

	public int updateTenderInvitation(String[] strValue, String id){ 
		// Six values, the same order as insertTenderInvitation without its leading id.
		return db.updateDataByID(TENDER_INVITATION, 
				new String[]{ETmDB.Ministry_ID, ETmDB.Name, ETmDB.ImageCacheLink,
				ETmDB.ImageLink, ETmDB.Time, ETmDB.Expired_Time},
				strValue, 
				new int[]{ETmDB.INT, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.LONG, ETmDB.LONG},
				id);
	}

	public int updateImageLinkByID(String tableName, String id, String[] strValue){
		// The argument order differs from the other updates: id comes before strValue, and
		// strValue is {cacheLink, link}.
		return db.updateDataByID(tableName, new String[]{ETmDB.ImageCacheLink, ETmDB.ImageLink},
				strValue, new int[]{ETmDB.STRING, ETmDB.STRING}, id);
	}

	public String[][] getShortCode(String tableName, String remark){
		// The remark is escaped and placed in double quotes, and rows come back sorted by Title;
		// for example, a"b becomes where Remark = "a""b".
		String sqlstmt = "select * from " + tableName + " where " + ETmDB.Remark + " = \"" + 
				escapeQuoted(remark) + "\" order by " + ETmDB.Title;
		return db.selectDataWithCustomQuery(sqlstmt, 
				new String[]{ETmDB.Title, ETmDB.Body, ETmDB.Remark},
				new int[]{ETmDB.STRING, ETmDB.STRING, ETmDB.STRING});
	}
	
	public String[][] getAbout(String tableName){
		// There is no filter or sort, so rows come back in whatever order the table yields them.
		String sqlstmt = "select * from " + tableName;
		return db.selectDataWithCustomQuery(sqlstmt, new String[]{ETmDB.Body, ETmDB.BodyMm},
				new int[]{ETmDB.STRING, ETmDB.STRING});
	}
	
	public String[][] getExchangeGraphWithID(String tableName, int updateID){
		// updateID is an int, so it is concatenated as a bare number with no quoting.
		String sqlstmt = "select * from " + tableName + " where " + ETmDB.ID + " = " + updateID;
		return db.selectDataWithCustomQuery(sqlstmt, 
				new String[]{ETmDB.ID, ETmDB.Market}, 
				new int[]{ETmDB.INT, ETmDB.STRING});
	}
	
	public String[][] getGoldGraphTable(String tableName){
		// Rows are sorted by ID ascending.
		String sqlstmt = "select * from " + tableName + " order by " + ETmDB.ID;
		return db.selectDataWithCustomQuery(sqlstmt, 
				new String[]{ETmDB.ID, ETmDB.Market, ETmDB.TabName},
				new int[]{ETmDB.INT, ETmDB.STRING, ETmDB.STRING});
	}
	
	public String[][] getExchangeTabNames(String tableName){
		String sqlstmt = "select * from " + tableName;
		return db.selectDataWithCustomQuery(sqlstmt, 
				new String[]{ETmDB.ID, ETmDB.TabName},
				new int[]{ETmDB.INT, ETmDB.STRING});
	}
	
	public String[][] get5ColsMinMaxWithTime(String tableName, long time){
		// An exact match on Time, so only rows stored with that exact long come back; time 500
		// matches Time 500 but not 501.
		String sqlstmt = "select * from " + tableName + " where " + ETmDB.Time + " = " + time;
		return db.selectDataWithCustomQuery(sqlstmt, 
				new String[]{ETmDB.Average, ETmDB.Market, ETmDB.Min, ETmDB.Max, ETmDB.Chg, ETmDB.Time}, 
				new int[]{ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.LONG});
	}

	public String[][] get5ColsBuySellWithTime(String tableName, long time){
		String sqlstmt = "select * from " + tableName + " where " + ETmDB.Time + " = " + time;
		return db.selectDataWithCustomQuery(sqlstmt, 
				new String[]{ETmDB.Market, ETmDB.Buy, ETmDB.Sell, ETmDB.Chg, ETmDB.Time}, 
				new int[]{ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.LONG});
	}
	
	public String[][] get5ColsMarkRemarkWithTime(String tableName, long time){
		String sqlstmt = "select * from " + tableName + " where " + ETmDB.Time + " = " + time;
		// Requests Mark before Time, the reverse of the order used by create5ColsMarkRemarkTable
		// and insert5ColsMarkRemarkTable.
		return db.selectDataWithCustomQuery(sqlstmt, 
				new String[]{ETmDB.Market, ETmDB.Remark, ETmDB.Price, ETmDB.Chg, 
				ETmDB.Mark, ETmDB.Time},
				new int[]{ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.LONG});
	}
	
	public String[][] getFuelBuySellWithRemarkWithTime(String tableName, long time){
		String sqlstmt = "select * from " + tableName + " where " + ETmDB.Time + " = " + time;
		return db.selectDataWithCustomQuery(sqlstmt, 
				new String[]{ETmDB.Market, ETmDB.Remark, ETmDB.Buy, ETmDB.Sell, 
				ETmDB.Chg, ETmDB.Time},
				new int[]{ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.LONG});
	}
	
	public String[][] getFuelMinMaxWithRemarkWithTime(String tableName, long time){
		String sqlstmt = "select * from " + tableName + " where " + ETmDB.Time + " = " + time;
		return db.selectDataWithCustomQuery(sqlstmt, 
				new String[]{ETmDB.Average, ETmDB.Market, ETmDB.Remark, ETmDB.Min, ETmDB.Max, 
				ETmDB.Chg, ETmDB.Time},
				new int[]{ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.LONG});
	}
	
	public String[][] get4ColsNormalWithTime(String tableName, long time){
		String sqlstmt = "select * from " + tableName + " where " + ETmDB.Time + " = " + time;
		return db.selectDataWithCustomQuery(sqlstmt, 
				new String[]{ETmDB.Market, ETmDB.Price, ETmDB.Chg, ETmDB.Time},
				new int[]{ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.LONG});
	}
	
	public String[][] get4ColsWithRemarkWithTime(String tableName, long time){
		String sqlstmt = "select * from " + tableName + " where " + ETmDB.Time + " = " + time;
		return db.selectDataWithCustomQuery(sqlstmt, 
				new String[]{ETmDB.Market, ETmDB.Price, ETmDB.Chg, ETmDB.Remark, ETmDB.Time},
				new int[]{ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.LONG});
	}
	
	public String[][] getNewsWithImgWithTime(String tableName, long time){
		String sqlstmt = "select * from " + tableName + " where " + ETmDB.Time + " = " + time;
		return db.selectDataWithCustomQuery(sqlstmt, 
				new String[]{ETmDB.Title, ETmDB.TitleMm, ETmDB.Body, ETmDB.BodyMm, 
				ETmDB.ImageLink, ETmDB.Time},
				new int[]{ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.LONG});
	}
	
	public String[][] getNewsWithImgWithDateChoice(String tableName, long maxtime, long mintime){
		// Both bounds are inclusive and the newest rows come first. Note that maxtime is passed
		// before mintime: with maxtime 200 and mintime 100 the filter is Time >= 100 and Time <=
		// 200, and if mintime exceeds maxtime nothing matches.
		String sqlstmt = "select * from " + tableName + " where " + 
				ETmDB.Time + " >= " + mintime + " and " + ETmDB.Time + " <= " + maxtime + 
				" order by " + ETmDB.Time + " desc";
		return db.selectDataWithCustomQuery(sqlstmt, 
				new String[]{ETmDB.Title, ETmDB.TitleMm, ETmDB.Body, ETmDB.BodyMm, 
				ETmDB.ImageLink, ETmDB.Time},
				new int[]{ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.LONG});
	}
	
	public String[][] getNewsWithImgData(String tableName){
		// Returns every row, newest Time first.
		String sqlstmt = "select * from " + tableName + " order by " + ETmDB.Time + " desc";
		return db.selectDataWithCustomQuery(sqlstmt, 
				new String[]{ETmDB.Title, ETmDB.TitleMm, ETmDB.Body, ETmDB.BodyMm, 
				ETmDB.ImageLink, ETmDB.Time},
				new int[]{ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.LONG});
	}

	// select data
	public String[][] get5ColsBuySellWithDateChoice(String tableName, long maxtime, long mintime){
		// Same inclusive range; sorting by Market ascending and then Time descending keeps each
		// market's rows together with its newest row first.
		String sqlstmt = "select * from " + tableName + " where " + 
				ETmDB.Time + " >= " + mintime + " and " + ETmDB.Time + " <= " + maxtime + 
				" order by " + ETmDB.Market + ", " + ETmDB.Time + " desc";
		return db.selectDataWithCustomQuery(sqlstmt, 
				new String[]{ETmDB.Market, ETmDB.Buy, ETmDB.Sell, ETmDB.Chg, ETmDB.Time},
				new int[]{ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.LONG});
	}
	
	public String[][] get5ColsMinMaxWithDateChoice(String tableName, long maxtime, long mintime){
		String sqlstmt = "select * from " + tableName + " where " + 
				ETmDB.Time + " >= " + mintime + " and " + ETmDB.Time + " <= " + maxtime + 
				" order by " + ETmDB.Market + ", " + ETmDB.Time + " desc";
		return db.selectDataWithCustomQuery(sqlstmt, 
				new String[]{ETmDB.Average, ETmDB.Market, ETmDB.Min, ETmDB.Max, ETmDB.Chg, ETmDB.Time}, 
				new int[]{ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.LONG});
	}
	
	public String[][] get5ColsMarkRemarkWithDateChoice(String tableName, long maxtime, long mintime){
		// Sorts by Remark descending first, then Market, then newest Time, so rows group by remark
		// and then by market within each remark.
		String sqlstmt = "select * from " + tableName + " where " + 
				ETmDB.Time + " >= " + mintime + " and " + ETmDB.Time + " <= " + maxtime + 
				" order by " + ETmDB.Remark + " desc, " + ETmDB.Market + ", " + ETmDB.Time + " desc";
		// Unlike get5ColsMarkRemarkWithTime, this select keeps the insert order of Time then Mark.
		return db.selectDataWithCustomQuery(sqlstmt, 
				new String[]{ETmDB.Market, ETmDB.Remark, ETmDB.Price, ETmDB.Chg, ETmDB.Time, ETmDB.Mark},
				new int[]{ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.LONG, ETmDB.STRING});
	}
	
	public String[][] getFuelBuySellRemarkWithDateChoice(String tableName, long maxtime, long mintime){
		String sqlstmt = "select * from " + tableName + " where " + 
				ETmDB.Time + " >= " + mintime + " and " + ETmDB.Time + " <= " + maxtime + 
				" order by " + ETmDB.Remark + " desc, " + ETmDB.Market + ", " + ETmDB.Time + " desc";
		return db.selectDataWithCustomQuery(sqlstmt, 
				new String[]{ETmDB.Market, ETmDB.Remark, ETmDB.Buy, ETmDB.Sell, ETmDB.Chg, ETmDB.Time},
				new int[]{ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.LONG});
	}
	
	public String[][] getFuelMinMaxRemarkWithDateChoice(String tableName, long maxtime, long mintime){
		String sqlstmt = "select * from " + tableName + " where " + 
				ETmDB.Time + " >= " + mintime + " and " + ETmDB.Time + " <= " + maxtime + 
				" order by " + ETmDB.Remark + " desc, " + ETmDB.Market + ", " + ETmDB.Time + " desc";
		return db.selectDataWithCustomQuery(sqlstmt, 
				new String[]{ETmDB.Average, ETmDB.Market, ETmDB.Remark, ETmDB.Min, ETmDB.Max, 
				ETmDB.Chg, ETmDB.Time},
				new int[]{ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.LONG});
	}
	
	public String[][] get4ColsWithDateChoice(String tableName, long maxtime, long mintime){
		String sqlstmt = "select * from " + tableName + " where " + 
				ETmDB.Time + " >= " + mintime + " and " + ETmDB.Time + " <= " + maxtime + 
				" order by " + ETmDB.Market + ", " + ETmDB.Time + " desc";
		return db.selectDataWithCustomQuery(sqlstmt, 
				new String[]{ETmDB.Market, ETmDB.Price, ETmDB.Chg, ETmDB.Time}, 
				new int[]{ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.LONG});
	}
	
	public String[][] get4ColsWithRemarkWithDateChoice(String tableName, long maxtime, long mintime){
		String sqlstmt = "select * from " + tableName + " where " + 
				ETmDB.Time + " >= " + mintime + " and " + ETmDB.Time + " <= " + maxtime + 
				" order by " + ETmDB.Remark + " desc, " + ETmDB.Market + ", " + ETmDB.Time + " desc";
		return db.selectDataWithCustomQuery(sqlstmt, 
				new String[]{ETmDB.Market, ETmDB.Price, ETmDB.Chg, ETmDB.Remark, ETmDB.Time},
				new int[]{ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.LONG});
	}
	
	public String[][] getLatestMinistry(long backStartTime){
		// The ids come from getLatestMinistryIds, which returns ministries with at least one
		// tender at or after backStartTime; a null there means no such ministry and is passed on
		// as null.
		String[] idarr = getLatestMinistryIds(backStartTime);
		if(idarr == null){
			return null;
		}
		int l = idarr.length;
		String ids = "";
		// Builds a comma-separated list of single-quoted ids, so {"3","7"} gives '3','7' and the
		// query becomes where ID in ('3','7'). Only ID and Name are requested, although the table
		// also has Time.
		for(int i=0;i<l;i++){
			ids += quoteLiteral(idarr[i]);
			ids += (i<l-1 ? "," : "");
		}
		return db.selectDataWithCustomQuery(
				"select * from "+MINISTRY+" where "+ETmDB.ID+" in ("+ids+") "
				+"order by "+ETmDB.Name,
				new String[]{ETmDB.ID, ETmDB.Name}, new int[]{ETmDB.INT,ETmDB.STRING});
	}
	public String[][] getOtherMinistry(long latestStartTime){
		// Same as getLatestMinistry, but the ids come from ministries that have a tender with Time
		// before latestStartTime; a ministry with both old and new tenders appears in both lists.
		String[] idarr = getOtherMinistryIds(latestStartTime);
		if(idarr == null){
			return null;
		}
		int l = idarr.length;
		String ids = "";
		for(int i=0;i<l;i++){
			ids += quoteLiteral(idarr[i]);
			ids += (i<l-1 ? "," : "");
		}
		return db.selectDataWithCustomQuery(
				"select * from "+MINISTRY+" where "+ETmDB.ID+" in ("+ids+") "
				+"order by "+ETmDB.Name,
				new String[]{ETmDB.ID, ETmDB.Name}, new int[]{ETmDB.INT,ETmDB.STRING});
	}
	
	private String[][] getAllMinistry(long curStartTime){
		// Selects ministries with at least one tender whose Expired_Time is after curStartTime,
		// sorted by name.
		String[] idarr = getMinistryIds(curStartTime);
		if(idarr == null){
			return null;
		}
		int l = idarr.length;
		String ids = "";
		for(int i=0;i<l;i++){
			ids += quoteLiteral(idarr[i]);
			ids += (i<l-1 ? "," : "");
		}
		return db.selectDataWithCustomQuery(
				"select * from "+MINISTRY+" where "+ETmDB.ID+" in ("+ids+") "
				+"order by "+ETmDB.Name,
				new String[]{ETmDB.ID, ETmDB.Name}, new int[]{ETmDB.INT,ETmDB.STRING});
	}
	
	public String[][][] getLatestTenderInvitation(long backStartTime){
		// One slot per ministry id, in the name order from getLatestMinistryIds; slot i holds that
		// ministry's tenders with Time >= backStartTime, sorted by tender name. When ministry
		// names are distinct, slot i lines up with row i of getLatestMinistry for the same bound.
		String[] idarr = getLatestMinistryIds(backStartTime);
		if(idarr == null){
			return null;
		}
		int l = idarr.length;
		String[][][] tender = new String[l][][];
		for(int i=0;i<l;i++){
			tender[i] = db.selectDataWithCustomQuery(
					"select * from "+TENDER_INVITATION
					+" where "+ETmDB.Ministry_ID+" = "+quoteLiteral(idarr[i])+" and "+ETmDB.Time+" >= "+backStartTime+" "
					+"order by "+ETmDB.Name,
					new String[]{ETmDB.ID, ETmDB.Name, ETmDB.ImageCacheLink, ETmDB.ImageLink, ETmDB.Time},
					new int[]{ETmDB.INT,ETmDB.STRING,ETmDB.STRING,ETmDB.STRING,ETmDB.LONG});
		}
		return tender;
	}
	public String[][][] getOtherTenderInvitation(long latestStartTime){
		// Mirrors getLatestTenderInvitation with Time < latestStartTime. Given the same bound, a
		// tender exactly at the bound lands only in the latest set: with bound 100, Time 100 is
		// latest and Time 99 is other.
		String[] idarr = getOtherMinistryIds(latestStartTime);
		if(idarr == null){
			return null;
		}
		int l = idarr.length;
		String[][][] tender = new String[l][][];
		for(int i=0;i<l;i++){
			tender[i] = db.selectDataWithCustomQuery(
					"select * from "+TENDER_INVITATION
					+" where "+ETmDB.Ministry_ID+" = "+quoteLiteral(idarr[i])+" and "+ETmDB.Time+" < "+latestStartTime+" "
					+"order by "+ETmDB.Name,
					new String[]{ETmDB.ID, ETmDB.Name, ETmDB.ImageCacheLink, ETmDB.ImageLink, ETmDB.Time},
					new int[]{ETmDB.INT,ETmDB.STRING,ETmDB.STRING,ETmDB.STRING,ETmDB.LONG});
		}
		return tender;
	}
	
	private String[][][] getAllTenderInvitation(long curStartTime){
		// Ministries are chosen by Expired_Time, but each slot is filled with all of that
		// ministry's tenders with no time filter.
		String[] idarr = getMinistryIds(curStartTime);
		if(idarr == null){
			return null;
		}
		int l = idarr.length;
		String[][][] tender = new String[l][][];
		for(int i=0;i<l;i++){
			tender[i] = getTenderInvitationByMinistryID(idarr[i]);
		}
		return tender;
	}
	
	public String[][] getTenderInvitationByMinistryID(String id){
		// The id is quoted as a string literal and rows are sorted by tender name; Ministry_ID and
		// Expired_Time are not among the returned columns.
		return db.selectDataWithCustomQuery(
				"select * from "+TENDER_INVITATION+" where "+ETmDB.Ministry_ID+" = "+quoteLiteral(id)+" "
				+"order by "+ETmDB.Name,
				new String[]{ETmDB.ID, ETmDB.Name, ETmDB.ImageCacheLink, ETmDB.ImageLink, ETmDB.Time},
				new int[]{ETmDB.INT,ETmDB.STRING,ETmDB.STRING,ETmDB.STRING,ETmDB.LONG});
	}
	
	private String[] getMinistryIds(long curStartTime){
		String[][] ministryIds;
		
		// distinct keeps each ministry once however many tenders it has; Expired_Time is
		// unqualified and exists only in the tender table.
		String search = "select distinct("+ETmDB.Ministry_ID+") from "+
							MINISTRY+", "+TENDER_INVITATION+" "+
							"where "+MINISTRY+"."+ETmDB.ID+" = "+TENDER_INVITATION+"."+
							ETmDB.Ministry_ID+" and "+ETmDB.Expired_Time+" > "+curStartTime+" "+
							"order by "+MINISTRY+"."+ETmDB.Name;
		ministryIds = db.selectDataWithCustomQuery(search, 
											new String[]{ETmDB.Ministry_ID}, new int[]{ETmDB.INT});
		// Returns null when ETmDB returns null or when the result's first element is null;
		// otherwise that first element is taken as the id list.
		if(ministryIds==null || (ministryIds!=null && ministryIds[0]==null)) return null;
		return ministryIds[0];
	}
	
	private String[] getLatestMinistryIds(long backStartTime){
		String[][] ministryIds;
		// The tender Time filter is inclusive (>=), matching the latest tender query.
		String search = "select distinct("+ETmDB.Ministry_ID+") from "+
							MINISTRY+", "+TENDER_INVITATION+" "+
							"where "+MINISTRY+"."+ETmDB.ID+" = "+TENDER_INVITATION+"."+
							ETmDB.Ministry_ID+" and "+TENDER_INVITATION+"."+
							ETmDB.Time+" >= "+backStartTime+" "+
							"order by "+MINISTRY+"."+ETmDB.Name;
		ministryIds = db.selectDataWithCustomQuery(search, 
											new String[]{ETmDB.Ministry_ID}, new int[]{ETmDB.INT});
		if(ministryIds==null || (ministryIds!=null && ministryIds[0]==null)) return null;
		return ministryIds[0];
	}
	
	private String[] getOtherMinistryIds(long pastStartTime){
		String[][] ministryIds;
		// The filter is strict (<). The join compares Ministries.ID with the unqualified
		// Ministry_ID, which only the tender table has.
		String search = "select distinct("+ETmDB.Ministry_ID+") from "+
							MINISTRY+", "+TENDER_INVITATION+" "+
							"where "+MINISTRY+"."+ETmDB.ID+" = "+ETmDB.Ministry_ID+" and "+
							TENDER_INVITATION+"."+
							ETmDB.Time+" < "+pastStartTime+" "+
							"order by "+MINISTRY+"."+ETmDB.Name;
		ministryIds = db.selectDataWithCustomQuery(search, 
											new String[]{ETmDB.Ministry_ID}, new int[]{ETmDB.INT});
		if(ministryIds==null || (ministryIds!=null && ministryIds[0]==null)) return null;
		return ministryIds[0];
	}

	public String[][] getExpiredTender(long time){

		// Expired_Time must be strictly below time, so with time 100 a tender expiring at 100 is
		// not returned; only ID and cache link come back.
		return db.selectDataWithCustomQuery(
				"select * from "+TENDER_INVITATION+" where "+ETmDB.Expired_Time+" < "+time,
				new String[]{ETmDB.ID, ETmDB.ImageCacheLink}, new int[]{ETmDB.INT,ETmDB.STRING});
	}
	
	public String[][] getAboutETM(String tableName){
		String sqlstmt = "select * from " + tableName;
		// Returns all six columns with the STRING code.
		return db.selectDataWithCustomQuery(sqlstmt, 
				new String[]{ETmDB.TabName, ETmDB.Address, ETmDB.Phone, ETmDB.Fax,
				ETmDB.Mail, ETmDB.Website},
				new int[]{ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING});
	}
	
	public String[] get1Rec4ColsWithRemarkMarketMatch(String tableName, String matchName){
		// Only column names are passed, with no type codes, and the market match is done inside
		// ETmDB.
		return db.select1RecWithMarketMatch(tableName, 
				new String[]{ETmDB.Market, ETmDB.Price, ETmDB.Chg, ETmDB.Remark, ETmDB.Time},
				matchName);
	}
	
	private String[][] getTenderDeleteByMinistryID(String id){
		// Returns the id and cache link of every tender of one ministry, with no time filter.
		return db.selectDataWithCustomQuery(
				"select * from "+TENDER_INVITATION+" where "+ETmDB.Ministry_ID+" = "+quoteLiteral(id),
				new String[]{ETmDB.ID, ETmDB.ImageCacheLink}, new int[]{ETmDB.INT,ETmDB.STRING});
	}
	
	public String[][] getNewsDeleteData(String tableName, long time){
		// Strict < time; only ImageLink and Time are returned for each older row.
		String sqlstmt = "select * from " + tableName + " where " + ETmDB.Time + " < " + time;
		return db.selectDataWithCustomQuery(sqlstmt, 
				new String[]{ETmDB.ImageLink, ETmDB.Time}, new int[]{ETmDB.STRING,ETmDB.LONG});
	}

	public String[][] get5ColsMinMaxSelectMatchName(String tableName, 
			String matchName, long maxtime, long mintime){
		// One market, inclusive time range, oldest first, as built by
		// getSelectStrFilterMarket_TimeOrder.
		return db.selectDataWithCustomQuery(
				getSelectStrFilterMarket_TimeOrder(tableName, matchName, maxtime, mintime), 
				new String[]{ETmDB.Average, ETmDB.Market, ETmDB.Min, 
				ETmDB.Max, ETmDB.Chg, ETmDB.Time}, 
				new int[]{ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.LONG});
	}
	
	public String[][] get5ColsBuySellSelectMatchName(String tableName, 
			String matchName, long maxtime, long mintime){
		return db.selectDataWithCustomQuery(
				getSelectStrFilterMarket_TimeOrder(tableName, matchName, maxtime, mintime), 
				new String[]{ETmDB.Market, ETmDB.Buy, ETmDB.Sell, 
				ETmDB.Chg, ETmDB.Time}, 
				new int[]{ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.LONG});
	}
	
	public String[][] get5ColsMarkRemarkSelectMatchName(String tableName, 
			String matchName, long maxtime, long mintime){
		// As with get5ColsMarkRemarkWithTime, Mark is requested before Time here.
		return db.selectDataWithCustomQuery(
				getSelectStrFilterMarket_TimeOrder(tableName, matchName, maxtime, mintime), 
				new String[]{ETmDB.Market, ETmDB.Remark, ETmDB.Price, 
				ETmDB.Chg, ETmDB.Mark, ETmDB.Time},
				new int[]{ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.LONG});
	}
	
	public String[][] get4ColsSelectMatchName(String tableName, String matchName, 
			long maxtime, long mintime){
		return db.selectDataWithCustomQuery(
				getSelectStrFilterMarket_TimeOrder(tableName, matchName, maxtime, mintime),
				new String[]{ETmDB.Market, ETmDB.Price, ETmDB.Chg, ETmDB.Time}, 
				new int[]{ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.LONG});
	}
	
	public String[][] getFuelBuySellWithRemarkSelectMatch(String tableName, String marketMatch, 
			String remarkMatch, long maxtime, long mintime){
		// remarkMatch is the second argument of this method but is passed last to the helper,
		// after both time bounds.
		return db.selectDataWithCustomQuery(
				getSelectStrFilterMarketRemark_TimeOrder(tableName, marketMatch, maxtime, mintime, remarkMatch),
				new String[]{ETmDB.Market, ETmDB.Remark, ETmDB.Buy, ETmDB.Sell, 
				ETmDB.Chg, ETmDB.Time},
				new int[]{ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.LONG});
	}
	
	public String[][] getFuelMinMaxWithRemarkSelectMatch(String tableName, String marketMatch, 
			String remarkMatch, long maxtime, long mintime){
		return db.selectDataWithCustomQuery(
				getSelectStrFilterMarketRemark_TimeOrder(tableName, marketMatch, maxtime, mintime, remarkMatch), 
				new String[]{ETmDB.Average, ETmDB.Market, ETmDB.Remark, ETmDB.Min, 
				ETmDB.Max, ETmDB.Chg, ETmDB.Time},
				new int[]{ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.STRING, ETmDB.LONG});
	}
	
	// delete data
	public int deleteGreterThanMinTime(String tableName, long mintime){
		// Passes mintime straight to ETmDB.deleteGreterThanValidTime and returns its int result
		// unchanged.
		return db.deleteGreterThanValidTime(tableName, mintime);
	}
	
	public int deleteDataByTime(String tableName, long minTime){
		// The bound goes to deleteLessThanValidTime; the meaning of the returned int is set by
		// ETmDB.
		return db.deleteLessThanValidTime(tableName, minTime);
	}
	
	public int deleteDataByID(String tableName, int id){
		return db.deleteData(tableName, id);
	}
	
	public int deleteAllData(String tableName){
		return db.deleteAllData(tableName);
	}

	public int deleteShortCode(String tableName, String remark){
		// The remark goes to ETmDB's own deleteShortCode as is, without escapeQuoted.
		return db.deleteShortCode(tableName, remark);
	}
	
	public String checkId(String tableName, String id){
		// An empty table is checked first so the lookup query is skipped and "" is returned when
		// the count is below 1.
		int counter = db.getTotalRows(tableName);
		if(counter < 1){
			return "";
		}
		
		// The id is quoted as a string literal, for example 42 becomes '42'.
		String sqlstmt = "select " + ETmDB.ID + " from " + tableName + " where " + ETmDB.ID + " = " + quoteLiteral(id);
		String[][] res = db.selectDataWithCustomQuery(sqlstmt, new String[]{ETmDB.ID}, new int[]{ETmDB.INT});
		if(res == null){ // no data found
			return "";
		} else{ // data found
			// Returns the first value of the result; "" means the id was not found, whether
			// because the table is empty or because no row matches.
			return res[0][0];
		}
	}
	
	public String[][] checkTenderInvitation(String id){
		// Returns null for an empty table, the same value as for a query with no match.
		int counter = db.getTotalRows(TENDER_INVITATION);
		if(counter < 1){
			return null;
		}
		
		// Returns only ID and ImageCacheLink for the matching rows.
		String sqlstmt = "select * from " + TENDER_INVITATION + " where " + ETmDB.ID + " = " + quoteLiteral(id);
		String[][] res = db.selectDataWithCustomQuery(sqlstmt, new String[]{ETmDB.ID, ETmDB.ImageCacheLink},
														new int[]{ETmDB.INT,ETmDB.STRING});
		if(res == null){ // no data found
			return null;
		} else{ // data found
			return res;
		}
	}

	// sql statement select clause functions
	// order by Time
	private String getSelectStrFilterMarket_TimeOrder(String tableName, String matchName,
			long maxtime, long mintime){
		// For example, market Gold with mintime 100 and maxtime 200 gives where Time >= 100 and
		// Time <= 200 and Market = "Gold" order by Time, so rows come oldest first.
		return "select * from " + tableName + " where " + 
				ETmDB.Time + " >= " + mintime + " and " + ETmDB.Time + " <= " + maxtime + " and " +
				ETmDB.Market + " = " + "\"" + escapeQuoted(matchName) + "\"" + " order by " + ETmDB.Time;
	}

	// order by Time
	private String getSelectStrFilterMarketRemark_TimeOrder(String tableName, String marketMatch, 
			long maxtime, long mintime, String remarkMatch){
		// Adds an exact Remark match to the market filter; both values are escaped and placed in
		// double quotes.
		return "select * from " + tableName + " where " + 
				ETmDB.Time + " >= " + mintime + " and " + ETmDB.Time + " <= " + maxtime + " and " +
				ETmDB.Market + " = " + "\"" + escapeQuoted(marketMatch) + "\"" + " and " + 
				ETmDB.Remark + " = " + "\"" + escapeQuoted(remarkMatch) + "\"" + " order by " + ETmDB.Time;
	}

	// doubles embedded double quotes so the value stays inside its quoted literal
	private String escapeQuoted(String value){
		// A null value becomes the text null, which inside the surrounding quotes is a four-letter
		// string rather than SQL NULL. Otherwise, a"b becomes a""b.
		if(value == null){
			return "null";
		}
		return value.replace("\"", "\"\"");
	}

	// wraps a value in a single-quoted SQL string literal, doubling embedded single quotes
	private String quoteLiteral(String value){
		// A null value gives the bare keyword null, which is SQL NULL, and ID = null matches no
		// row. Otherwise, O'Neil becomes 'O''Neil'.
		if(value == null){
			return "null";
		}
		return "'" + value.replace("'", "''") + "'";
	}
	
}
