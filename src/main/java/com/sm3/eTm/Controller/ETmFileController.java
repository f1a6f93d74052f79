package com.sm3.eTm.Controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.sm3.GetData.GetDataWithKSoap2;
import com.sm3.Phone.MyPhoneCall;
import com.sm3.R;
import com.sm3.eTrade.ETmRegister;
import com.sm3.eTrade.ETrade;
import com.sm3.eTrade.ShowContactETradeDetail;
import com.sm3.eTrade.ShowItems.ShowForeignExgchg;
import com.sm3.myCom.Font.myFont;
import com.sm3.myCom.security.Base64;
import com.sm3.myCom.security.Crypto;
import com.sm3.myCom.ui.MyTextView;
import com.sm3.rms.ETmDBControl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class ETmFileController {
	public ETmDBControl dbcontrol;
	private String[][] memberData;
	public ImageDownloader imageDownloader;
	public String cachePath;
	
	/**
	 * Interval codes run from shortest to longest; getOldValidInterval returns them, with 0 and -1
	 * meaning no request.
	 */
	public static final int INTERVAL_24H=1, INTERVAL_1W=2, INTERVAL_1M=3, INTERVAL_2M=4, INTERVAL_6M=5, INTERVAL_1Y=6, INTERVAL_5Y=7;
	public static final int DELETE_BY_WEEK=1, DELETE_BY_MONTH=2, DELETE_BY_YEAR=3;
	/**
	 * Subfolder of the cache directory for tender images, created by the constructor.
	 */
	public String Tender_image="Tender";
	private String SOAPACTION_POSTFIX_VERSION="Check_Version";
	private String OFFICE_DELI=",";
	/**
	 * Compared with the stored country code in getCCodeAndPh.
	 */
	private String mmCode="95";
	private String chkMemberMethod="Chkmember", chkMemberResultM="statusm", chkMemberResultE="statuse";
	
	public ETmFileController(Context context){
		openDB(context);
		imageDownloader=new ImageDownloader();
		cachePath=context.getCacheDir().toString();
		// Ensures the tender image folder exists before any download writes to it.
		File f=new File(this.cachePath +"/" + Tender_image);
		if(!f.exists())f.mkdir();
	}
	private void openDB(Context context){
		// Created on first use and reopened when closed, so every DB method calling this works
		// after closeDB.
		if(dbcontrol==null){
			dbcontrol=new ETmDBControl(context);
			dbcontrol.openDB();
		}
		
		if(!dbcontrol.isOpenDB()){
			dbcontrol.openDB();
		}		
	}
	public void closeDB(){
		// Can be called repeatedly; a later openDB reopens it.
		if(dbcontrol!=null && dbcontrol.isOpenDB()){
			dbcontrol.closeDB();
		}
	}
	public ETmDBControl getDBControl(Context context){
		openDB(context);
		return dbcontrol;
	}
	
	/***
	 * To Separate Full String into Elements Using Separator
	 * @param rawData : Full String
	 * @param deli : Separator
	 * @return : Element Arrays
	 */
	public String[] separateByDeli(String rawData, String deli){
		// Splits on the literal separator, not a regex, and trims each piece. The result has one
		// more element than there are separators, so "a,,b" gives ["a","","b"] and "" gives [""].
		// deli must be non-empty, since an empty separator would never advance index.
		int index=0;
		int deli_l=deli.length();
		Vector<String> vct=new Vector<String>();
		
		while(true){
			int deliIndex=rawData.indexOf(deli, index);			
			if(deliIndex<=-1)break;
			
			vct.addElement(rawData.substring(index, deliIndex).trim());
			index=deliIndex+deli_l;			
		}
		
		vct.addElement(rawData.substring(index, rawData.length()).trim());
		
		String[] elements=new String[vct.size()];
		vct.copyInto(elements);
		
		return elements;
	}
	/***
	 * To Get Start Day Time Values for DB Select
	 * @param time : Date without time
	 * @return Start Day Time in Milliseconds
	 */
	public long getDate_StartTime(long time){
		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		
		return c.getTimeInMillis();
	}
	/***
	 * To Get End Day Time Values for DB Select
	 * @param time : Date without time
	 * @return End Day Time in Milliseconds
	 */
	public long getDate_EndTime(long time){
		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		// Milliseconds are set to 0, so the end is 23:59:59.000.
		c.set(Calendar.MILLISECOND, 0);
		
		return c.getTimeInMillis();
	}
	public int[] getCurrentDate(){
		Calendar c=Calendar.getInstance();
		// The month is Calendar's 0-based value.
		int[] date={c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)};
		
		return date;
	}
	/***
	 * To Return Custom Format Date
	 * 
	 * @param time
	 *            : Time to Convert Date
	 * @param dateTimeFormat
	 *            : Date Format Pattern to Return
	 *            "Common Format : yyyy-MM-dd"
	 * @param isDeleteLastChar
	 *            : Boolean Value to Delete Last Character in Return Date
	 * @return : Return Date in appropriate Date Pattern
	 */
	public String getDateAsCustomFormat(long time, String dateTimeFormat, boolean isDeleteLastChar) {
		// A time below 1, such as the 0 an empty table reports, gives "". isDeleteLastChar removes
		// one trailing character.
		String fmtDate;
		if (time < 1)fmtDate = "";
		else {
			DateFormat dfmt = new SimpleDateFormat(dateTimeFormat);
			fmtDate = dfmt.format(new Date(time));
			if (isDeleteLastChar) {
				fmtDate = fmtDate.substring(0, fmtDate.length() - 1);
			}
		}
		return fmtDate;
	}
	/***
	 * To Get Selected DateTime Values as Milliseconds
	 * @param date : DateTime Array - Year, Month, Day, Hour, Minute, Seconds (optional)
	 * @return : DateTime in Milliseconds
	 */
	public long getDateTimeInMilliSec(String[] date){
		Calendar c=Calendar.getInstance();
		c.set(Calendar.YEAR, Integer.parseInt(date[0]));
		// The input month is 1-based and is stored as Calendar's 0-based month. At least five
		// fields are required; the seconds field is optional and falls back to 0 if it is not a
		// number.
		c.set(Calendar.MONTH, (Integer.parseInt(date[1])-1));
		c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date[2]));
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(date[3]));
		c.set(Calendar.MINUTE, Integer.parseInt(date[4]));
		if(date.length < 6){
			c.set(Calendar.SECOND, 0);
		}else{
			try{
				c.set(Calendar.SECOND, Integer.parseInt(date[5]));
			}catch (NumberFormatException e) {
				c.set(Calendar.SECOND, 0);
			}
		}
		
		c.set(Calendar.MILLISECOND, 0);
		
		return c.getTimeInMillis();
	}
	/***
	 * To Convert DateTime Values as Milliseconds Form
	 * @param data : Array of DateTime
	 * @param sperator : Date Separator
	 * @return DateTime in Milliseconds Form
	 */
	public String[] convertToMillisec(String[] data, String sperator){
		// A null array, or one whose first element is null, gives null. Each entry is split on
		// sperator and returned as milliseconds in text form.
		int l=data == null ? 0 : data.length;
		String[] millisec=new String[l];
		if(data == null || data[0] == null){
			millisec = null;
		}else{
			String[] tmp;
			for(int i=0;i<l;i++){
				tmp=separateByDeli(data[i], sperator);
				millisec[i]=getDateTimeInMilliSec(tmp)+"";
			}
		}
		return millisec;
	}
	public String getMonthName(int month){
		String s;
		// Takes a 1-based month, unlike Calendar. Anything else gives null.
		switch (month) {
		case 1:
			s="Jan";
			break;
		case 2:
			s="Feb";
			break;
		case 3:
			s="Mar";
			break;
		case 4:
			s="Apr";
			break;
		case 5:
			s="May";
			break;
		case 6:
			s="Jun";
			break;
		case 7:
			s="Jul";
			break;
		case 8:
			s="Aug";
			break;
		case 9:
			s="Sep";
			break;
		case 10:
			s="Oct";
			break;
		case 11:
			s="Nov";
			break;
		case 12:
			s="Dec";
			break;
		default:
			s=null;
			break;
		}
		return s;
	}
	/***
	 * To Filter Duplicate Values in Double Number Array Sorted
	 * @param rawvalue: Vector Object containing All Points 
	 * @return : Non Duplicated Double Array after Filtered
	 */
	public Double[] filterDuplicatePtsSorted(Vector<Double> rawvalue){
		// Clears the caller's vector as a side effect. HashSet order is unspecified, hence the
		// sort to ascending order. An empty input gives an empty array.
		HashSet<Double> set=new HashSet<Double>(rawvalue);
		Iterator<Double> iterator=set.iterator();
		rawvalue.clear();
		while(iterator.hasNext()){
			rawvalue.add(iterator.next());
		}
		
		Double[] noDuplicate=new Double[rawvalue.size()];
		rawvalue.copyInto(noDuplicate);
		Arrays.sort(noDuplicate);
		
		rawvalue.clear();
		set.clear();
		System.gc();
		
		return noDuplicate;
	}
	/***
	 * To Filter Duplicate Values in String Array Sorted
	 * @param rawvalue: Vector Object containing All Points In String Form
	 * @return : Non Duplicated String Array after Filtered
	 */
	public String[] filterDuplicteStringSorted(Vector<String> rawvalue){
		HashSet<String> set=new HashSet<String>(rawvalue);
		Iterator<String> iterator=set.iterator();
		rawvalue.clear();
		while(iterator.hasNext()){
			rawvalue.add(iterator.next());
		}
		
		String[] noDuplicate = new String[rawvalue.size()];
		rawvalue.copyInto(noDuplicate);
		Arrays.sort(noDuplicate);
		
		rawvalue.clear();
		set.clear();
		System.gc();
		
		return noDuplicate;
	}
	public String[] combineFuel(String[] data1, String[] data2){
		// data2 must be at least as long as data1.
		int l=data1.length;
		String[] combine=new String[l];
		for(int i=0;i<l;i++){
			combine[i]=data1[i] + " " + getFuelFullName(data2[i]);
		}
		
		return combine;
	}
	public String getFuelFullName(String matchString){
		// null stays null; any code other than diesel or petrol is taken as octane.
		return matchString==null? null:
			   (matchString.equalsIgnoreCase(ETrade.FUEL_DIESEL) ? ETrade.DIESEL :
				   (matchString.equalsIgnoreCase(ETrade.FUEL_PETROL) ? ETrade.PETROL : ETrade.OCTANE));
	}
	
	/***
	 * To Order The Rows By The Order of orderUpString Values In The Check Column
	 * 
	 * @param data
	 *            : Full Data (All Columns) 2-dimensional Data (String type)
	 * @param checkIndex
	 *            : Position of Check Column Index
	 * @param orderUpString
	 *            : One-dimensional String Checking data for Ordering
	 * @return The Data After Ordering
	 */
	public String[][] orderByMType(String[][] data, int checkIndex,
			String[] orderUpString) {
		// Data is column-major: data[column][row]. The rows are reordered in place and the same
		// array is returned. If orderUpString is null or empty, the data comes back unchanged.
		if (data == null || data[0] == null) {
			data = null;
		}
		else {
			if (orderUpString == null || orderUpString.length < 1) {}
			else {
				int rcount = data[0].length;
				int cCount = data.length;
				int oCount = orderUpString.length;
				
				Vector<Vector<String[]>> buckets = new Vector<Vector<String[]>>();
				for (int i = 0; i < oCount; i++) {
					buckets.add(new Vector<String[]>());
				}
				String[] row;
				// Rows are collected per value of orderUpString in their original order. Every
				// row's check value is expected to match one entry; a row that matches none is put
				// into no bucket.
				for (int i = 0; i < rcount; i++) {
					row = new String[cCount];
					for (int j = 0; j < cCount; j++) {
						row[j] = data[j][i];
					}
					for (int j = 0; j < oCount; j++) {
						if (data[checkIndex][i].equals(orderUpString[j])) {
							buckets.get(j).add(row);
							break;
						}
					}
				}
				
				// changePoint is the index one past the end of the bucket currently being copied,
				// and subIndex is that bucket's first index in the output. For example, with
				// bucket sizes [0,2,1], copying starts in bucket 1 with changePoint 2. At i=2,
				// subIndex becomes 2, currentIndex becomes 2 and changePoint becomes 3.
				int currentIndex = 0;
				int changePoint = 0;
				// Skips leading empty buckets so copying starts at the first value of
				// orderUpString that has rows.
				for (int i = 0; i < oCount; i++) {
					currentIndex = i;
					changePoint = buckets.get(currentIndex).size();
					if (changePoint != 0) {
						break;
					}
				}
				int subIndex = 0;
				for (int i = 0; i < rcount; i++) {
					while (i >= changePoint) {
						subIndex += buckets.get(currentIndex).size();
						currentIndex += 1;
						changePoint = changePoint + buckets.get(currentIndex).size();
					}
					row = buckets.get(currentIndex).get(i - subIndex);
					for (int j = 0; j < cCount; j++) {
						data[j][i] = row[j];
					}
				}
			}
		}
		return data;
	}
	/***
	 * To Reduce Duplicate Data
	 * @param dbdata: Data Retrieved From DB  2-dimensional Data (String type)
	 * @param dbIndex: Position of Check Column Index
	 * @param data: Data to Check Duplication 2-dimensional Data (String type)
	 * @param checkIndex: Position of Check Column Index
	 * @param time: Time of dbdata 
	 * @return: Whole Data after Delete Duplicated Data
	 */
	public String[][] reduceDuplicateData(String[][] dbdata, int dbIndex, String[][] data, int checkIndex, long time){
		String[][] reduced;
		if (data == null || data[0] == null) {
			reduced = null;
		}
		else {
			
			int rcount = data[0].length;
			int cCount = data.length;
			int dbCount=dbdata[0].length;
			String[] tmp;
			
			Vector<String[]> timeMatch=new Vector<String[]>(), timeNotMatch=new Vector<String[]>(),filter=new Vector<String[]>();
			for(int i=0;i<rcount;i++){
				tmp=new String[cCount];
				for(int j=0;j<cCount;j++){
					tmp[j]=data[j][i];
				}
				// The check column must hold milliseconds. Only rows at exactly the given time are
				// compared with dbdata; rows at other times are kept.
				if(Long.parseLong(tmp[checkIndex])==time){
					timeMatch.add(tmp);					
				}else{
					timeNotMatch.add(tmp);				
				}
			}
			//Filter Duplicate Value: a duplicate equals one stored row in every column
			boolean isMatch=false;
			int matchSize=timeMatch.size();
			for(int i=0;i<matchSize;i++){
				tmp=timeMatch.get(i);
				for(int j=0;j<dbCount;j++){
					for(int k=0;k<cCount;k++){
						if(tmp[k].equals(dbdata[k][j])){
							isMatch=true;
						}else{
							isMatch=false;
							break;
						}
					}
					if(isMatch)break;
				}
				if(!isMatch){
					filter.add(tmp);					
				}
			}
			
			// The result is column-major: first the rows at other times, then the rows at the
			// given time that passed the filter. dbdata must not be null and must have the same
			// column count as data.
			int[] dims={cCount, timeNotMatch.size()+filter.size()};
			reduced=(String[][]) Array.newInstance(String.class, dims);
			
			int l=timeNotMatch.size()+filter.size();
			for(int i=0;i<timeNotMatch.size();i++){
				tmp=timeNotMatch.get(i);
				for(int j=0;j<cCount;j++){
					reduced[j][i]=tmp[j];
				}
			}
			for(int i=timeNotMatch.size();i<l;i++){
				tmp=filter.get(i - timeNotMatch.size());
				for(int j=0;j<cCount;j++){
					reduced[j][i]=tmp[j];
				}
			}
		}
		return reduced;
	}
	
	public String convertPassword(String pass, int passLength, char fillChar){
		// pass must not be null. Longer passwords are kept whole, not cut; for example, ("abc", 5,
		// '*') gives "abc**".
		StringBuffer sb=new StringBuffer(pass);
		int l=sb.length();
		while(l < passLength){
			sb.append(fillChar);
			l=sb.length();
		}		
		return sb.toString();
	}
	
	public String[] encryptData(String[] data, String pswd){
		String[] encrypted;
		// The key is the password padded with spaces to 16 characters. The same padding is needed
		// for decryption to match.
		String key=convertPassword(pswd, 16, ' ');
		int l=data.length;
		encrypted=new String[l];
		
		for(int i=0;i<l;i++){
			try {
				byte[] encode=Crypto.encryptB(key, data[i]);
				encrypted[i]=Base64.encodeBytes(encode);
			} catch (Exception e) {
				e.printStackTrace();
				// After the first failure the loop stops, and that entry and every later one stay
				// null.
				break;
			}
		}
		return encrypted;
	}
	public String encryptData(String data, String pswd){
		String encrypted = null;
		String key=convertPassword(pswd, 16, ' ');
		try {
			byte[] encode=Crypto.encryptB(key, data);
			encrypted=Base64.encodeBytes(encode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encrypted;
	}
	public String[] decryptData(String[] data, String pswd){
		String[] decrypted;
		String key=convertPassword(pswd, 16, ' ');
		int l=data.length;
		decrypted=new String[l];
		
		for(int i=0;i<l;i++){
			try {
				byte[] decode=Crypto.decryptB(key, Base64.decode(data[i]));
				// Bytes are turned into text with the platform default charset.
				decrypted[i]=new String(decode);
			} catch (Exception e) {
				e.printStackTrace();
				// As in encryptData, one failure leaves the rest of the array null.
				break;
			}
		}
		return decrypted;
	}
	public String decryptData(String data, String pswd){
		String decrypted = null;
		String key=convertPassword(pswd, 16, ' ');
		try {
			byte[] decode=Crypto.decryptB(key, Base64.decode(data));
			decrypted=new String(decode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decrypted;
	}
	public void checkExchangeTables(Context context, String tableName){
		openDB(context);
		if(!dbcontrol.isExistTable(tableName)){
			dbcontrol.create5ColsBuySellTable(tableName);
		}
	}
	/***
	 * To Save Data to Exchange 5Col Tables
	 * 	NOTE ::: Duplicate Data is Deleted When Saving Data
	 * @param context : Context from Activity
	 * @param tableName : Table Name to Save
	 * @param data : Data to Save
	 * @param pswd : Password Request to Encrypt Data
	 * @param dataType : For New Data => ShowForeignExgchg.NEW_DATA 
	 * 					 Otherwise => Old Data
	 */
	public void saveExchangeTables(Context context, String tableName, String[][] data, String pswd, int dataType){
		if(data == null){}
		else{
			openDB(context);
			// Times must become milliseconds before reduceDuplicateData, which parses the time
			// column with Long.parseLong and compares it to matchTime.
			data[ShowForeignExgchg.TIME] = convertToMillisec(data[ShowForeignExgchg.TIME], ETrade.Date_Separator_Req);
			long matchTime;
			// For new data the newest day is deleted from the table first, so its rows are
			// replaced rather than duplicated. Old data is compared against the oldest stored time
			// instead.
			if(dataType==ShowForeignExgchg.NEW_DATA){
				matchTime=dbcontrol.getMaxTimeInTable(tableName);
				matchTime=delete1DayData(context, tableName, matchTime);
			}else{
				matchTime=dbcontrol.getMinTimeInTable(tableName);
			}
			String[][] tmpdb=dbcontrol.get5ColsBuySellWithTime(tableName, matchTime);
			if(tmpdb == null || tmpdb[0].length <= 0){}
			else{				
				// Stored buy, sell and rate values are encrypted, so they are decrypted before
				// being compared with the plain incoming values.
				tmpdb[ShowForeignExgchg.BUY]=decryptData(tmpdb[ShowForeignExgchg.BUY],pswd);
				tmpdb[ShowForeignExgchg.SELL]=decryptData(tmpdb[ShowForeignExgchg.SELL],pswd);
				tmpdb[ShowForeignExgchg.CHG_RATE]=decryptData(tmpdb[ShowForeignExgchg.CHG_RATE],pswd);
				// Columns are passed in the order MARKET, BUY, SELL, CHG_RATE, TIME because the
				// comparison matches columns by position against data.
				data=reduceDuplicateData(new String[][]{
						tmpdb[ShowForeignExgchg.MARKET], tmpdb[ShowForeignExgchg.BUY], tmpdb[ShowForeignExgchg.SELL], tmpdb[ShowForeignExgchg.CHG_RATE], tmpdb[ShowForeignExgchg.TIME]
					}, ShowForeignExgchg.TIME, data, ShowForeignExgchg.TIME, matchTime);
			}
			// Only buy, sell and rate are encrypted; market and time are stored as plain text so
			// time queries keep working.
			data[ShowForeignExgchg.BUY]=encryptData(data[ShowForeignExgchg.BUY],pswd);
			data[ShowForeignExgchg.SELL]=encryptData(data[ShowForeignExgchg.SELL],pswd);
			data[ShowForeignExgchg.CHG_RATE]=encryptData(data[ShowForeignExgchg.CHG_RATE],pswd);
			
			int l=data[0].length;
			for(int i=0;i<l;i++){
				// Columns are inserted by raw index 0..4, so data must be laid out in that column
				// order.
				dbcontrol.insert5ColsBuySellTable(tableName, new String[]{data[0][i],
						  data[1][i], data[2][i],
						  data[3][i], data[4][i]
				});
			}			
		}	
	}
	public void checkNewsDBAndCreate(Context context, String tableName){
		openDB(context);
		if(!dbcontrol.isExistTable(tableName)){
			dbcontrol.createNewsWithImgTable(tableName);
		}
	}
	public void saveNewsData(Context context, String tableName, String[][] data){
		openDB(context);
		// Six columns per row; data[0].length is the row count.
		int l=data[0].length;
		for(int i=0;i<l;i++){
			dbcontrol.insertNewsWithImgTable(tableName, new String[]{data[0][i],
					data[1][i], data[2][i], data[3][i],
					data[4][i], data[5][i]});
		}
	}
	public String[][] retrieveNewsData(Context context, String tableName){
		// The table is created on demand before reading.
		checkNewsDBAndCreate(context, tableName);
		return dbcontrol.getNewsWithImgData(tableName);
	}
	public int getNewsDataRowCount(Context context, String tableName){
		checkNewsDBAndCreate(context, tableName);
		return dbcontrol.getTotalRows(tableName);
	}
	/***
	 * To Download Image From URL and Save It Encrypted
	 * @param photoURL
	 * @param photoName
	 * @param pathToSaveImg
	 * @param pswd
	 * @return Path of The Saved Image
	 */
	public String downloadImgFromURL(String photoURL, String photoName, String pathToSaveImg, String pswd){
		InputStream imgStream=null;
		OutputStream outStream=null;
		URL url;
		HttpURLConnection conn;
		Bitmap bmImg;
		String photoPath=null;
		String key=convertPassword(pswd, 16, ' ');
		
		try {
			url = new URL(photoURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			
			imgStream = conn.getInputStream();
			bmImg = BitmapFactory.decodeStream(imgStream);
			if(bmImg == null)throw new IOException("Not an image: " + photoURL);
			// The downloaded image is re-encoded as PNG before encryption, so the saved file
			// always holds PNG bytes.
			byte[] bytes=bitmapToByteArray(bmImg);
			byte[] encBytes=null;
			try {
				encBytes = Crypto.encryptB(key, bytes);
			} catch (Exception e) {
			}
			// No separator is added, so pathToSaveImg must end with '/'. Returns the file path, or
			// null after a URL or I/O error or content that is not an image.
			File file=new File(pathToSaveImg + photoName);
			outStream= new FileOutputStream(file);
			
			outStream.write(encBytes);
			outStream.flush();
			
			photoPath = file.toString();
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(imgStream != null)imgStream.close(); 
				if(outStream != null)outStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}
		
		return photoPath;
	}
	/***
	 * To Get Image From URL
	 * @param photoURL
	 * @return Bitmap of The Image
	 */
	public Bitmap getImgFromURL(String photoURL){
		InputStream imgStream=null;
		URL url;
		HttpURLConnection conn;
		Bitmap bmImg=null;
		
		try {
			url = new URL(photoURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			
			imgStream = conn.getInputStream();
			bmImg = BitmapFactory.decodeStream(imgStream);
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(imgStream != null)imgStream.close(); 
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}
		
		return bmImg;
	}
	
	/***
	 * To Decrypt Saved Encrypted Image File
	 * @param context
	 * @param imageLink: Path of The Encrypted Image File
	 * @return Bitmap of The Image
	 */
	public Bitmap getDecryptImg(Context context, String imageLink){
		InputStream inStream=null;
		Bitmap bmp = null;
		FileInputStream fileIn;
		try {
			fileIn = new FileInputStream(imageLink);
			inStream = fileIn;
			// The whole file is read in one call. Files must be encrypted with pswdS, padded to
			// 16. Any failure returns null.
			int fileL = fileIn.available();
			byte[] eb = new byte[fileL];
			fileIn.read(eb);
			
			byte[] bytes;
			bytes = Crypto.decryptB(convertPassword(context.getResources().getString(R.string.pswdS),16,' '), eb);
			bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inStream != null)
					inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return bmp;
	}
	
	private byte[] bitmapToByteArray(Bitmap b){
		ByteArrayOutputStream stream=new ByteArrayOutputStream();
		// PNG is lossless, so the quality value has no effect.
		b.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}
	
	public String getFileNameFromURL(String urlLink){
		if(urlLink==null){
			urlLink="";
		}else{
			if(urlLink.equals("")){}
			else{
				// Returns the text between the last '/' and the last '.', so "x/y/photo.jpg" gives
				// "photo". Without a dot after the last slash the input is returned unchanged, and
				// null becomes "".
				int lastSlash=urlLink.lastIndexOf("/");
				int lastDot=urlLink.lastIndexOf(".");
				if(lastDot>lastSlash && lastSlash>-1){
					urlLink=urlLink.substring(lastSlash+1, lastDot);
				}
			}
		}
		return urlLink;
	}
	/***
	 * To Request Ministry Infomation From Server and Save to Local DB
	 * 		So ks2 method should return data like this:
	 * 			ID | TenderCat_Title | Delete | Time
	 * @param activity
	 * @param methodName : ks2 method name
	 */
	public void requestMinistryAndSave(Activity activity, String methodName){
		if(activity==null || activity.isFinishing()){
		}else{
			openDB(activity);
			if(!dbcontrol.isExistTable(ETmDBControl.MINISTRY))dbcontrol.createMinistryTable();
			long maxTime=dbcontrol.getMaxTimeInTable(ETmDBControl.MINISTRY);
			String requestTime = getDateAsCustomFormat(maxTime, "yyyy" + ETrade.Date_Separator_Req + "MM"
					+ ETrade.Date_Separator_Req + "dd"
					+ ETrade.Date_Separator_Req + "HH"
					+ ETrade.Date_Separator_Req + "mm", false);
			
			GetDataWithKSoap2 jsonReader = new GetDataWithKSoap2();
			String[] phInfo = getPhNum_SIM_IMEI(activity);
			if (phInfo == null) {
			}else{
				String[] jsonHeaders={"ID", "TenderCat_Title", "Delete", "Time"};
				String jsonString = jsonReader.requestJsonData(new String[] {
						activity.getResources().getString(R.string.RequestURL),
						activity.getResources().getString(R.string.SOAPAction_prefix) + methodName,
						activity.getResources().getString(R.string.NameSpace),
						methodName }, new String[][] { { ETrade.JSON_REQUEST_DATE, requestTime },
						{ ETrade.JSON_REQUEST_PH, phInfo[ETmRegister.PH_NUM] }, 
						{ ETrade.JSON_REQUEST_IMEI_ID, phInfo[ETmRegister.IMEI_ID] },
						{ ETrade.JSON_REQUEST_SIM_ID, phInfo[ETmRegister.SIM_ID] } });
				
				String[][] jsonData = null;
				// Only a response that starts with '[' and ends with ']' is parsed; anything else
				// leaves jsonData null and nothing is saved.
				if (jsonString == null || !jsonString.startsWith("[") || !jsonString.endsWith("]")){
				}else{
					jsonData = jsonReader.convertKSoapToJSONMultiCol(jsonString, jsonHeaders);
				}
				
				if (jsonData == null) {
				}else{
					int l=0;
					if(jsonData[0] != null)l=jsonData[0].length;
					String dbData="";
					for(int i=0;i<l;i++){
						// On the first run requestTime is "" and no ID lookup is made. dbData
						// stays "", so every row is treated as new.
						if(requestTime.trim().length()>0) dbData=dbcontrol.checkId(ETmDBControl.MINISTRY, jsonData[0][i]);
						if(dbData.trim().length()>0){//Already has
							// Server columns are 0 ID, 1 title, 2 delete flag ("1" means delete)
							// and 3 time. A delete for a row not stored locally is ignored.
							if(jsonData[2][i].equals("1")){//need to delete
								// dbData is the local row ID from checkId; the same value is then
								// used to remove that ministry's tenders and their images.
								dbcontrol.deleteDataByID(ETmDBControl.MINISTRY, Integer.parseInt(dbData));
								//Delete Tender Invitation
								deleteTenderInvitation(activity, dbData);
							}else{//need to update
								dbcontrol.updateMinistry(new String[]{jsonData[1][i], getDateTimeInMilliSec(separateByDeli(jsonData[3][i], ETrade.Date_Separator_Req))+""}, dbData);
							}
						}else{//Not in DB Already
							if(jsonData[2][i].equals("1")){//need to delete											
							}else{//need to insert
								dbcontrol.insertMinistry(new String[]{jsonData[0][i], jsonData[1][i], getDateTimeInMilliSec(separateByDeli(jsonData[3][i], ETrade.Date_Separator_Req))+""});
							}
						}
					}
				}
			}
		}
	}
	/***
	 * To Request Tender Invitation Infomation From Server and Save to Local DB
	 * 		So ks2 data should return like this:
	 * 			ID | Dept_ID | Tender_Title | Image | Delete | Time | Expire Time
	 * @param activity
	 * @param methodName : ks2 method name
	 */
	public void requestTender_InvitationAndSave(Activity activity, String methodName){
		if(activity==null || activity.isFinishing()){
		}else{
			openDB(activity);
			if(!dbcontrol.isExistTable(ETmDBControl.TENDER_INVITATION))dbcontrol.createTenderInvitation();
			long maxTime=dbcontrol.getMaxTimeInTable(ETmDBControl.TENDER_INVITATION);
			String requestTime = getDateAsCustomFormat(maxTime, "yyyy" + ETrade.Date_Separator_Req + "MM"
					+ ETrade.Date_Separator_Req + "dd"
					+ ETrade.Date_Separator_Req + "HH"
					+ ETrade.Date_Separator_Req + "mm", false);
			
			GetDataWithKSoap2 jsonReader = new GetDataWithKSoap2();
			String[] phInfo = getPhNum_SIM_IMEI(activity);
			if (phInfo == null) {
			}else{
				// Column positions used below: 0 ID, 1 Dept_ID, 2 title, 3 image URL, 4 delete
				// flag, 5 time, 6 expiry.
				String[] jsonHeaders={"ID", "Dept_ID", "Tender_Title", "Image", "Delete", "Time", "Exp_Time"};
				String jsonString = jsonReader.requestJsonData(new String[] {
						activity.getResources().getString(R.string.RequestURL),
						activity.getResources().getString(R.string.SOAPAction_prefix) + methodName,
						activity.getResources().getString(R.string.NameSpace),
						methodName }, new String[][] { { ETrade.JSON_REQUEST_DATE, requestTime },
						{ ETrade.JSON_REQUEST_PH, phInfo[ETmRegister.PH_NUM] }, 
						{ ETrade.JSON_REQUEST_IMEI_ID, phInfo[ETmRegister.IMEI_ID] },
						{ ETrade.JSON_REQUEST_SIM_ID, phInfo[ETmRegister.SIM_ID] } });
				
				String[][] jsonData = null;
				if (jsonString == null || !jsonString.startsWith("[") || !jsonString.endsWith("]")){
				}else{
					jsonData = jsonReader.convertKSoapToJSONMultiCol(jsonString, jsonHeaders);
				}
				
				if (jsonData == null) {
				}else{
					int l=0;
					if(jsonData[0] != null)l=jsonData[0].length;
					String[][] dbData=null;
					String cacheLink=this.cachePath + "/" + Tender_image + "/";
					String pswd=activity.getResources().getString(R.string.pswdS);
					// Start of today, taken once before the loop. Tenders whose expiry is before
					// it are deleted, or skipped if new.
					long curStatrTime=getDate_StartTime(System.currentTimeMillis());
					for(int i=0;i<l;i++){
						// dbData is reassigned on each row only when requestTime is non-empty;
						// otherwise it stays null and every row is inserted.
						if(requestTime.trim().length() > 0)dbData=dbcontrol.checkTenderInvitation(jsonData[0][i]);
						String imageCacheLink;
						if(dbData != null){//Already have data
							//delete local img from cache
							dbData[1][0]=decryptData(dbData[1][0], pswd);
							File f=new File(dbData[1][0]);
							if(f.exists())f.delete();
							
							if(jsonData[4][i].equals("1")){//Need to delete
								dbcontrol.deleteDataByID(ETmDBControl.TENDER_INVITATION, Integer.parseInt(dbData[0][0]));
								continue;
							}
							//Check Expire time					
							long expTime=getDateTimeInMilliSec(separateByDeli(jsonData[6][i], ETrade.Date_Separator_Req));
							if(expTime < curStatrTime){
								dbcontrol.deleteDataByID(ETmDBControl.TENDER_INVITATION, Integer.parseInt(dbData[0][0]));
								continue;
							}
							//Need to Update
							imageCacheLink=cacheLink + getFileNameFromURL(jsonData[3][i]);
							dbcontrol.updateTenderInvitation(new String[]{jsonData[1][i], jsonData[2][i], encryptData(imageCacheLink, pswd), encryptData(jsonData[3][i], pswd),
									getDateTimeInMilliSec(separateByDeli(jsonData[5][i], ETrade.Date_Separator_Req))+"", expTime+""}, jsonData[0][i]);
						}else{//Don't have previous data
							if(jsonData[4][i].equals("1"))continue;//Need to delete
							//Check Expire time
							long expTime=getDateTimeInMilliSec(separateByDeli(jsonData[6][i], ETrade.Date_Separator_Req));
							if(expTime < curStatrTime)continue;
							imageCacheLink=cacheLink + getFileNameFromURL(jsonData[3][i]);
							
							dbcontrol.insertTenderInvitation(new String[]{jsonData[0][i], jsonData[1][i], jsonData[2][i], encryptData(imageCacheLink, pswd), encryptData(jsonData[3][i], pswd),
										getDateTimeInMilliSec(separateByDeli(jsonData[5][i], ETrade.Date_Separator_Req))+"", getDateTimeInMilliSec(separateByDeli(jsonData[6][i], ETrade.Date_Separator_Req))+""});
						}
						if(jsonData[3][i] == null || jsonData[3][i].equals("")){}
						else{
							imageDownloader.downloadImage(activity, jsonData[3][i], new String[]{jsonData[0][i], ETmDBControl.TENDER_INVITATION, cacheLink, ImageReloader.TYPE_RELATIVE_LAYOUT+""}, null);
						}
					}					
				}
			}
		}
	}
	/***
	 * For Delete Tender Invitation By Ministry ID
	 * @param context
	 * @param ministryID : Ministry ID of Tender
	 */
	private void deleteTenderInvitation(Context context, String ministryID){
		openDB(context);
		if(!dbcontrol.isExistTable(ETmDBControl.TENDER_INVITATION))dbcontrol.createTenderInvitation();
		int totalTenders = dbcontrol.getTotalRows(ETmDBControl.TENDER_INVITATION);
		if(totalTenders <1)return;
		String[][] tenderInfo=dbcontrol.getTenderInvitationByMinistryID(ministryID);
		if(tenderInfo == null)return;
		
		int i=0;
		if(tenderInfo[0] != null)i=tenderInfo[0].length;
		String pswd=context.getResources().getString(R.string.pswdS);
		String imgCacheLink;
		for(int j=0; j<i;j++){
			// Column 2 holds the image path encrypted with pswdS and column 0 the row ID.
			imgCacheLink=decryptData(tenderInfo[2][j], pswd);//Need to Delete Image Also
			File f=new File(imgCacheLink);
			if(f.exists())f.delete();
			dbcontrol.deleteDataByID(ETmDBControl.TENDER_INVITATION, Integer.parseInt(tenderInfo[0][j]));
		}		
	}
	/***
	 * To Get The Interval That The Deleted Date can include
	 * @param oldestDate: The Oldest Date To Check
	 * @param interval: The Interval of Graph Type to Relate
	 * @return: The Interval that The Deleted Date can include (If -1 is return, then The Date is not included in The Interval)
	 */
	private int getOldValidInterval(long oldestDate, int interval){
		// Returns which INTERVAL_ constant of older data still has to be requested, or -1 when the
		// oldest stored row already lies before the interval's start. For example, on a 6M graph
		// whose oldest row is 4.5 months old, oldestDate is before now minus 4 months, so the
		// result is INTERVAL_2M. An empty table gives oldestDate 0, so the result is -1. Any
		// unknown interval gives 0.
		int result;
		long currentDate=System.currentTimeMillis();
		long intervalStart=getNeedOldestDate(currentDate, interval);
		long diff=oldestDate-intervalStart;
		if(diff < 0){
			result=-1;
		}else if(diff==0){
			result=INTERVAL_24H;
		}else{
			switch (interval) {
			case INTERVAL_24H:
				result=INTERVAL_24H;
				break;
			case INTERVAL_1W:				
				if(oldestDate-moveBackDay(currentDate, 6) <= 0)
					result=INTERVAL_24H;
				else
					result=INTERVAL_1W;
				break;
			case INTERVAL_1M:
				result=INTERVAL_1M;
				break;
			case INTERVAL_2M:			
				if(oldestDate-moveBackMonth(currentDate, 1) <= 0)
					result=INTERVAL_1M;
				else
					result=INTERVAL_2M;
				break;
			case INTERVAL_6M:
				if(oldestDate-moveBackMonth(currentDate, 5) <= 0)
					result=INTERVAL_1M;
				else if(oldestDate-moveBackMonth(currentDate, 4) <= 0)
					result=INTERVAL_2M;
				else
					result=INTERVAL_6M;
				break;
			case INTERVAL_1Y:
				if(oldestDate-moveBackMonth(currentDate, 11) <= 0)
					result=INTERVAL_1M;
				else if(oldestDate-moveBackMonth(currentDate, 10) <= 0)
					result=INTERVAL_2M;
				else if(oldestDate-moveBackMonth(currentDate, 6) <= 0)
					result=INTERVAL_6M;
				else
					result=INTERVAL_1Y;
				break;
			case INTERVAL_5Y:
				if(oldestDate-moveBackMonth(currentDate, 59) <= 0)
					result=INTERVAL_1M;
				else if(oldestDate-moveBackMonth(currentDate, 58) <= 0)
					result=INTERVAL_2M;
				else if(oldestDate-moveBackMonth(currentDate, 54) <= 0)
					result=INTERVAL_6M;
				else if(oldestDate-moveBackMonth(currentDate, 48) <= 0)
					result=INTERVAL_1Y;
				else
					result=INTERVAL_5Y;
				break;
			default:
				result=0;
				break;
			}
		}
		return result;
	}
	/***
	 * To Get The Date That The Interval Would Start In Milliseconds
	 * @param currentDate:
	 * @param interval: The Interval of Graph To Get The Dated
	 * @return The Date That The Interval Would Start (In Milliseconds)
	 */
	public long getNeedOldestDate(long currentDate, int interval){
		// An unknown interval returns currentDate unchanged.
		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(currentDate);
		switch (interval) {
		case INTERVAL_24H:
			currentDate=moveBackDay(currentDate, 1);
			break;
		case INTERVAL_1W:
			currentDate=moveBackDay(currentDate, 7);
			break;
		case INTERVAL_1M:
			currentDate=moveBackMonth(currentDate, 1);
			break;
		case INTERVAL_2M:
			currentDate=moveBackMonth(currentDate, 2);
			break;
		case INTERVAL_6M:
			currentDate=moveBackMonth(currentDate, 6);
			break;
		case INTERVAL_1Y:
			currentDate=moveBackMonth(currentDate, 12);
			break;
		case INTERVAL_5Y:
			currentDate=moveBackMonth(currentDate, 60);
			break;
		}			
		return currentDate;
	}
	/***
	 * To Move Date In Milliseconds Forward by Days
	 * @param currentDate:
	 * @param count: Day Counts to Move
	 * @return : New Date After Moved
	 */
	public long moveForwardDay(long currentDate, int count){
		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(currentDate);
		int CYear=c.get(Calendar.YEAR);
		int Cmonth=c.get(Calendar.MONTH);
		int CDay=c.get(Calendar.DAY_OF_MONTH);
		int CH=c.get(Calendar.HOUR_OF_DAY);
		int CM=c.get(Calendar.MINUTE);
		int CMS=c.get(Calendar.MILLISECOND);
		
		CDay+=count;
		int totalDayInMonth=getTotalDayInMonth(Cmonth, CYear);
		// Carries overflowing days into following months. For example, January 30 plus 5 gives 35,
		// and 35 - 31 = 4, so February 4. count is expected to be zero or more.
		while(CDay>totalDayInMonth){
			CDay-=totalDayInMonth;
			Cmonth+=1;
			while(Cmonth>Calendar.DECEMBER){
				Cmonth-=12;
				CYear+=1;
			}
			totalDayInMonth=getTotalDayInMonth(Cmonth, CYear);
		}
		c.set(CYear, Cmonth, CDay);
		c.set(Calendar.HOUR_OF_DAY, CH);
		c.set(Calendar.MINUTE, CM);
		c.set(Calendar.MILLISECOND, CMS);
		return c.getTimeInMillis();
	}
	/***
	 * To Move Date In Milliseconds Forward by Months
	 * @param currentDate:
	 * @param count: Month Counts to Move
	 * @return : New Date After Moved
	 */
	public long moveForwardMonth(long currentDate, int count){
		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(currentDate);
		int CYear=c.get(Calendar.YEAR);
		int Cmonth=c.get(Calendar.MONTH);
		int CDay=c.get(Calendar.DAY_OF_MONTH);
		int CH=c.get(Calendar.HOUR_OF_DAY);
		int CM=c.get(Calendar.MINUTE);
		int CMS=c.get(Calendar.MILLISECOND);
		
		Cmonth+=count;
		while(Cmonth>Calendar.DECEMBER){
			Cmonth-=12;
			CYear+=1;
		}
		int totlaDayInMonth=getTotalDayInMonth(Cmonth, CYear);
		// The day is clamped to the target month's length, so January 31 plus one month gives the
		// last day of February. Months do not round-trip: moving back then forward can land on a
		// smaller day.
		if(CDay>totlaDayInMonth)CDay=totlaDayInMonth;
		c.set(CYear, Cmonth, CDay);
		c.set(Calendar.HOUR_OF_DAY, CH);
		c.set(Calendar.MINUTE, CM);
		c.set(Calendar.MILLISECOND, CMS);
		return c.getTimeInMillis();
	}
	/***
	 * To Move Date In Milliseconds Back by Days
	 * @param currentDate:
	 * @param count: Day Counts to Move
	 * @return : New Date After Moved
	 */
	public long moveBackDay(long currentDate, int count){
		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(currentDate);
		int CYear=c.get(Calendar.YEAR);
		int Cmonth=c.get(Calendar.MONTH);
		int CDay=c.get(Calendar.DAY_OF_MONTH);
		int CH=c.get(Calendar.HOUR_OF_DAY);
		int CM=c.get(Calendar.MINUTE);
		int CMS=c.get(Calendar.MILLISECOND);
		
		CDay-=count;
		
		// Borrows days from earlier months until the day is valid. For example, the 2nd of a
		// 28-day February's next month minus 5 gives -3, and -3 + 28 = 25, so the 25th of
		// February. Hour, minute, second and millisecond are kept.
		while(CDay<1){
			Cmonth-=1;
			while(Cmonth<Calendar.JANUARY){
				Cmonth+=12;
				CYear-=1;
			}
			CDay+=getTotalDayInMonth(Cmonth, CYear);
		}
		c.set(CYear, Cmonth, CDay);
		c.set(Calendar.HOUR_OF_DAY, CH);
		c.set(Calendar.MINUTE, CM);
		c.set(Calendar.MILLISECOND, CMS);
		return c.getTimeInMillis();
	}
	/***
	 * To Move Date In Milliseconds Back by Months
	 * @param currentDate:
	 * @param count: Month Counts to Move
	 * @return : New Date After Moved
	 */
	public long moveBackMonth(long currentDate, int count){
		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(currentDate);
		int CYear=c.get(Calendar.YEAR);
		int Cmonth=c.get(Calendar.MONTH);
		int CDay=c.get(Calendar.DAY_OF_MONTH);
		int CH=c.get(Calendar.HOUR_OF_DAY);
		int CM=c.get(Calendar.MINUTE);
		int CMS=c.get(Calendar.MILLISECOND);
		
		Cmonth-=count;
		while(Cmonth<Calendar.JANUARY){
			Cmonth+=12;
			CYear-=1;
		}
		int totlaDayInMonth=getTotalDayInMonth(Cmonth, CYear);
		// The day is clamped as in moveForwardMonth; for example, March 31 minus one month is
		// February 28 in a common year.
		if(CDay>totlaDayInMonth)CDay=totlaDayInMonth;
		
		c.set(CYear, Cmonth, CDay);
		c.set(Calendar.HOUR_OF_DAY, CH);
		c.set(Calendar.MINUTE, CM);
		c.set(Calendar.MILLISECOND, CMS);
		return c.getTimeInMillis();
	}
	/***
	 * To Move Date In Milliseconds Back by Years
	 * @param currentDate:
	 * @param count: Year Counts to Move
	 * @return : New Date After Moved
	 */
	public long moveBackYear(long currentDate, int count){
		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(currentDate);
		int CYear=c.get(Calendar.YEAR);
		int Cmonth=c.get(Calendar.MONTH);
		int CDay=c.get(Calendar.DAY_OF_MONTH);
		int CH=c.get(Calendar.HOUR_OF_DAY);
		int CM=c.get(Calendar.MINUTE);
		int CMS=c.get(Calendar.MILLISECOND);
		
		// The day is not clamped here. Calendar is lenient by default, so February 29 moved to a
		// common year rolls over to March 1.
		CYear-=count;		
		c.set(CYear, Cmonth, CDay);
		c.set(Calendar.HOUR_OF_DAY, CH);
		c.set(Calendar.MINUTE, CM);
		c.set(Calendar.MILLISECOND, CMS);
		return c.getTimeInMillis();
	}
	/***
	 * To Get Total Day In The Specific Month
	 * @param month
	 * @param year
	 * @return: Total Days in Given Month
	 */
	private int getTotalDayInMonth(int month, int year){
		// month is a zero-based Calendar constant. Anything outside JANUARY..DECEMBER gives 0.
		int days;
		switch (month) {
		case Calendar.JANUARY:
		case Calendar.MARCH:
		case Calendar.MAY:
		case Calendar.JULY:
		case Calendar.AUGUST:
		case Calendar.OCTOBER:
		case Calendar.DECEMBER:
			days=31;
			break;

		case Calendar.APRIL:
		case Calendar.JUNE:
		case Calendar.SEPTEMBER:
		case Calendar.NOVEMBER:
			days=30;
			break;
		case Calendar.FEBRUARY:
			if(isALeapYear(year))days=29;
			else days=28;
			break;
		default:
			days=0;
			break;
		}
		return days;
	}
	private boolean isALeapYear(int year){
		boolean leap=false;
		// Gregorian rule: 1900 is not a leap year, 2000 is.
		if((year%4 == 0 && year%100 != 0) || year%400 == 0)leap=true;
		return leap;
	}
	/***
	 * Request Data only for Graph
	 * 
	 * @param activity
	 *            : The Requesting Activity
	 * @param tableName
	 *            : Table Name To Store New Data
	 * @param methodName
	 *            : KSoap Function to Request Data
	 * @param jsonHeaders
	 *            : JSON Data Names (Filtering Parameter is Needed) {"", "", "",
	 *            ""}
	 * @param typeName
	 *            : The Type of Data to Request
	 * @param interval
	 *            : The Current Graph Index
	 * @return : Array[New Data, Old Data]
	 */
	public String[][][] requestGraphData(Activity activity, String tableName,
			String methodName, String[] jsonHeaders, String typeName, int interval) {
		String[][] newData, oldData;
	
		openDB(activity);
		long updatedDBDate = dbcontrol.getMaxTimeInTable(tableName);
		long oldestDBDate = dbcontrol.getMinTimeInTable(tableName);
		String[][][] data = new String[2][][];
		
		// New data is requested from one day before the newest stored row so the last day is
		// fetched again. With an empty table the max time is 0, one day back is negative, and
		// getDateAsCustomFormat turns it into "", so everything is requested.
		updatedDBDate = moveBackDay(updatedDBDate, 1);
		String requestTime = getDateAsCustomFormat(updatedDBDate, "yyyy"
				+ ETrade.Date_Separator_Req + "MM"
				+ ETrade.Date_Separator_Req + "dd"
				+ ETrade.Date_Separator_Req + "HH"
				+ ETrade.Date_Separator_Req + "mm", false);
		
		newData = requestDataWithParamValues(activity, methodName, requestTime, typeName, "new", "", jsonHeaders);
		
		// The interval argument here is the graph index 0..5 expected by checkInterval, not an
		// INTERVAL_ constant. A result of 0 or -1 means no old-data request, and data[1] stays
		// null.
		int checkInterval = checkInterval(oldestDBDate, interval);
		if (checkInterval <= 0) {
			oldData=null;
		} else {// Request for old data
			requestTime = getDateAsCustomFormat(oldestDBDate, "yyyy"
					+ ETrade.Date_Separator_Req + "MM"
					+ ETrade.Date_Separator_Req + "dd"
					+ ETrade.Date_Separator_Req + "HH"
					+ ETrade.Date_Separator_Req + "mm", false);
			oldData = requestDataWithParamValues(activity, methodName, requestTime, typeName, "old", getIntervalType(checkInterval), jsonHeaders);
		}
			
		data[0] = newData;
		data[1] = oldData;
		return data;
	}
	/***
	 * Request Data to Server using RequestType as Parameter
	 * 
	 * @param context
	 *            : Context of the Activity
	 * @param methodName
	 *            : KSoap Method Name
	 * @param requestTime
	 *            : Time to Request Data from Server
	 * @param typeName
	 *            : Type of Data to Request If Request Data for Bidding Item, This value will be Currency Type
	 * @param dType
	 *            : new/old to Send to Server for Graph Data [JSON_REQUEST_INTERVAL Parameter will be "" Value]
	 * @param interval: The Interval of Graph Data Type
	 * @param jsonHeaders
	 *            : JSON Data Names (Filtering Parameter is Needed) {"", "", "", ""}
	 * @return : 2 Dimensional JSON Data of Requested Data
	 */
	public String[][] requestDataWithParamValues(Context context, String methodName, String requestTime, String typeName, String dType, String interval, String[] jsonHeaders){
		String[][] data;
		GetDataWithKSoap2 KSoapData = new GetDataWithKSoap2();
		// Returns null when the phone information is unavailable or when the response is not a
		// JSON array.
		String[] phInfo = getPhNum_SIM_IMEI(context);
		if (phInfo == null) {
			data = null;
		}else{
			String jsonString = KSoapData.requestJsonData(new String[] {
					context.getResources().getString(R.string.RequestURL),
					context.getResources().getString(R.string.SOAPAction_prefix) + methodName,
					context.getResources().getString(R.string.NameSpace),
					methodName }, new String[][] {
					{ ETrade.JSON_REQUEST_TYPE, typeName },
					{ ETrade.JSON_REQUEST_DATE, requestTime },
					{ ETrade.JSON_REQUEST_DTYPE, dType },
					{ ETrade.JSON_REQUEST_INTERVAL, interval },
					{ ETrade.JSON_REQUEST_PH, phInfo[ETmRegister.PH_NUM] },
					{ ETrade.JSON_REQUEST_IMEI_ID, phInfo[ETmRegister.IMEI_ID] },
					{ ETrade.JSON_REQUEST_SIM_ID, phInfo[ETmRegister.SIM_ID] } });
			if (jsonString == null || !jsonString.startsWith("[") || !jsonString.endsWith("]")) {
				data = null;
			}else{
				data = KSoapData.convertKSoapToJSONMultiCol(jsonString,jsonHeaders);
			}
		}
		return data;
	}
	/**
	 * Same request as requestDataWithParamValues, but returns the raw JSON array text.
	 */
	public String requestJsonDataWithParamValues(Context context, String methodName, String requestTime, String typeName, String dType, String interval, String[] jsonHeaders){
		String data;
		GetDataWithKSoap2 KSoapData = new GetDataWithKSoap2();
		String[] phInfo = getPhNum_SIM_IMEI(context);
		if (phInfo == null) {
			data = null;
		}else{
			String jsonString = KSoapData.requestJsonData(new String[] {
					context.getResources().getString(R.string.RequestURL),
					context.getResources().getString(R.string.SOAPAction_prefix) + methodName,
					context.getResources().getString(R.string.NameSpace),
					methodName }, new String[][] {
					{ ETrade.JSON_REQUEST_TYPE, typeName },
					{ ETrade.JSON_REQUEST_DATE, requestTime },
					{ ETrade.JSON_REQUEST_DTYPE, dType },
					{ ETrade.JSON_REQUEST_INTERVAL, interval },
					{ ETrade.JSON_REQUEST_PH, phInfo[ETmRegister.PH_NUM] },
					{ ETrade.JSON_REQUEST_IMEI_ID, phInfo[ETmRegister.IMEI_ID] },
					{ ETrade.JSON_REQUEST_SIM_ID, phInfo[ETmRegister.SIM_ID] } });
			if (jsonString == null || !jsonString.startsWith("[") || !jsonString.endsWith("]")) {
				data = null;
			}else{
				data = jsonString;
			}
		}
		return data;
	}
	/**
	 * Sends no parameters and no phone information.
	 */
	public String[][] requestDataForAddress(Activity activity, String methodName, String[] jsonHeaders){
		String[][] data;
		GetDataWithKSoap2 KSoapData = new GetDataWithKSoap2();
		
		String jsonString = KSoapData.requestJsonData(new String[] {
				activity.getResources().getString(R.string.RequestURL),
				activity.getResources().getString(R.string.SOAPAction_prefix) + methodName,
				activity.getResources().getString(R.string.NameSpace),
				methodName }, null);
		if (jsonString == null || !jsonString.startsWith("[") || !jsonString.endsWith("]")) {
			data = null;
		}else{
			data = KSoapData.convertKSoapToJSONMultiCol(jsonString,jsonHeaders);
		}
		return data;
	}
	/***
	 * To Map The Graph Index To Its Interval Type
	 * @param index
	 * @return The Interval Type (-1 For Unknown Index)
	 */
	public int getHelperInterval(int index){
		// Index 0 is 1W, so INTERVAL_24H is never returned here.
		int interval;
		switch (index) {
		case 0:
			interval=INTERVAL_1W;
			break;
		case 1:
			interval=INTERVAL_1M;
			break;
		case 2:
			interval=INTERVAL_2M;
			break;
		case 3:
			interval=INTERVAL_6M;
			break;
		case 4:
			interval=INTERVAL_1Y;
			break;
		case 5:
			interval=INTERVAL_5Y;
			break;
		default:
			interval=-1;
			break;
		}
		return interval;
	}
	/***
	 * To Check Graph Interval for Database Table Can Contain The Interval Type of Data
	 * @param lastTime: The Oldest Date In Milliseconds
	 * @param curGraphIndex : The CurrentType Checked Graph Index
	 * @return : The Interval Type With Given curGraphIndex (Else => -1)
	 */
	public int checkInterval(long lastTime, int curGraphIndex){
		int interval;
		switch (curGraphIndex) {		
		case 0://1W
			interval = getOldValidInterval(lastTime, INTERVAL_1W);
			break;
		case 1://1M
			interval = getOldValidInterval(lastTime, INTERVAL_1M);
			break;
		case 2://2M
			interval = getOldValidInterval(lastTime, INTERVAL_2M);
			break;
		case 3://6M
			interval = getOldValidInterval(lastTime, INTERVAL_6M);
			break;
		case 4://1Y
			interval = getOldValidInterval(lastTime, INTERVAL_1Y);
			break;
		case 5://5Y
			interval = getOldValidInterval(lastTime, INTERVAL_5Y);
			break;
		default:
			interval=-1;
			break;
		}
		return interval;
	}
	/***
	 * To Get Graph Type Needs to Send Request to Server
	 * @param interval_type: The Type of GraphInterval (24H, 1W, 1M, 2M, 6M, 1Y, 5Y) as Int type
	 * @return: The Type of GraphInterval (24H, 1W, 1M, 2M, 6M, 1Y, 5Y) as String type [Else: Empty String]
	 */
	private String getIntervalType(int interval_type){
		// An unknown type gives "".
		String graphType="";
		switch (interval_type) {
		case INTERVAL_24H:
			graphType = "24H";
			break;
		case INTERVAL_1W:
			graphType = "1W";
			break;
		case INTERVAL_1M:
			graphType = "1M";
			break;
		case INTERVAL_2M:
			graphType = "2M";
			break;
		case INTERVAL_6M:
			graphType = "6M";
			break;
		case INTERVAL_1Y:
			graphType = "1Y";
			break;
		case INTERVAL_5Y:
			graphType = "5Y";
			break;
		}
		
		return graphType;
	}
	//**********START VERSION CHECK METHODS ***********************//
	public String[][] checkVersion(Activity activity){
		String[][] result;
		// The app version is sent as the type parameter, and the reply is parsed into Allow, Link
		// and Version columns.
		String version = activity.getResources().getString(R.string.Version);
		GetDataWithKSoap2 KSoapData = new GetDataWithKSoap2();
		
		String jsonString = KSoapData.requestJsonData(new String[] {
				activity.getResources().getString(R.string.RequestURL),
				activity.getResources().getString(R.string.SOAPAction_prefix) + SOAPACTION_POSTFIX_VERSION,
				activity.getResources().getString(R.string.NameSpace),
				SOAPACTION_POSTFIX_VERSION }, new String[][] { { ETrade.JSON_REQUEST_TYPE, version } });
		if (jsonString == null || !jsonString.startsWith("[") || !jsonString.endsWith("]")) {
			result = null;
		}else{
			result = KSoapData.convertKSoapToJSONMultiCol(jsonString, new String[]{"Allow", "Link", "Version"});
		}
		return result;
	}
	public void setVersionCheck(SharedPreferences spfApp, boolean checked){
		SharedPreferences.Editor editor=spfApp.edit();
		editor.putBoolean(ETmRegister.SPF_VERSION_CHECK, checked);
		editor.commit();
	}
	//**********END VERSION CHECK METHODS **********************//
	//**********START REGISTER CHECK METHODS ***********************//
	public String[] requestRegisterInfo(GetDataWithKSoap2 KSoapData, String url, String SOAPAction, String NameSpace, String methodName, String[][] keyValues){
		String[] data;
		String jsonString = KSoapData.requestJsonData(new String[] {url, SOAPAction, NameSpace, methodName}, keyValues);
		if (jsonString == null || !jsonString.startsWith("[") || !jsonString.endsWith("]")) {
			data = null;
		}else{
			data = KSoapData.convertKSoapToJSONSingleCol(jsonString, "status");
		}
		return data;
	}
	public int isCheckPermission(SharedPreferences spfCheck, String checkPg){
		// 0 when the key was never set.
		return spfCheck.getInt(checkPg, 0);
	}
	public void setCheckPremission(SharedPreferences spfCheck, String checkPg, int value){
		SharedPreferences.Editor editor = spfCheck.edit();
		editor.putInt(checkPg, value);
		editor.commit();
	}
	
	/***
	 * Set Member Check Data
	 * @param values String Values as Type, Phone Number, Sim Id, and Imei as Need
	 */
	private void setMemberData(String[] values){
		// Builds four key/value pairs in the order type, phone, SIM, IMEI. values must hold at
		// most four items, and missing ones leave their value null.
		int[] dims={4,2};
		memberData=(String[][]) Array.newInstance(String.class, dims);
		
		int l=values.length;
		memberData[0][0]=ETrade.JSON_REQUEST_TYPE;
		memberData[1][0]=ETrade.JSON_REQUEST_PH;
		memberData[2][0]=ETrade.JSON_REQUEST_SIM_ID;
		memberData[3][0]=ETrade.JSON_REQUEST_IMEI_ID;
		for(int i=0;i<l;i++){
			memberData[i][1]=values[i];
		}
		
	}
	/***
	 * Check User Validation Before Login
	 * 
	 * @param activity
	 *            : The Context of The Calling Activity
	 * @param itemIndex
	 *            : Selected Item Index
	 * @return Server Response Data For Handling Login Task
	 */
	public String[][] checkUserValidation(Activity activity, int itemIndex) {
		String[][] status;
		GetDataWithKSoap2 KSoapData = new GetDataWithKSoap2();
		
		String[] info = getPhNum_SIM_IMEI(activity);
		if (info == null) {
			status = null;
		}else{
			String menuName = activity.getResources().getStringArray(R.array.MainMenu_Eng)[itemIndex];
			// Only the menu name at index 7 is sent lower-cased.
			if(itemIndex==7)menuName=menuName.toLowerCase();
			// memberData is instance state read by checkMember, so it must be set right before
			// that call on the same instance.
			setMemberData(new String[]{menuName, info[1], info[2], info[3]});
			status=checkMember(
					KSoapData,
					activity.getResources().getString(R.string.RequestURL),
					activity.getResources().getString(R.string.SOAPAction_prefix),
					activity.getResources().getString(R.string.NameSpace));
			// A response with no rows is reported as null, the same as a failed request.
			if(status == null || status[0].length <=0)status=null;
		}
		return status;
	}
	/***
	 * Send Request for Checking User Member Ship
	 * 
	 * @param KSoapData
	 *            : KSoap Data Object
	 * @return 2-Dimensional Data User Validation
	 */
	private String[][] checkMember(GetDataWithKSoap2 KSoapData, String url, String SOAPAction, String NameSpace) {
		String[][] status;
		String jsonString = KSoapData.requestJsonData( new String[] {url, SOAPAction + chkMemberMethod, NameSpace, chkMemberMethod},
				memberData);
		
		if (jsonString == null || !jsonString.startsWith("[") || !jsonString.endsWith("]")) {
			status = null;
		}else{
			// Result columns come back in the order statuse, statusm.
			status = KSoapData.convertKSoapToJSONMultiCol(jsonString, new String[]{chkMemberResultE, chkMemberResultM});
		}		
		
		return status;
	}
	public void saveUserInfo(Activity activity, String[] info, String userPh, String countryCode){
		SharedPreferences spfApp = activity.getSharedPreferences(ETmRegister.SPF_REGISTER_NAME, 0);
		SharedPreferences.Editor editor = spfApp.edit();
		String pswd=activity.getResources().getString(R.string.pswdS);
		
		// The registered flag is committed before the encrypted values. The phone stored is
		// userPh, not the value from info.
		editor.putBoolean(ETmRegister.SPF_REGISTERED, true);
		editor.commit();
		
		String encData=encryptData(info[ETmRegister.NETWORK_LOC],pswd);
		editor.putString(ETmRegister.SPF_NETWORK_LOC, encData);//NETWORK_LOC
		editor.commit();
		encData=encryptData(userPh,pswd);
		editor.putString(ETmRegister.SPF_PH_NUM,encData);//PH_NUM
		editor.commit();
		// An empty SIM ID is stored as "" without encryption, which getPhNum_SIM_IMEI reads as
		// "not stored".
		if(info[ETmRegister.SIM_ID] == null || info[ETmRegister.SIM_ID].equals("")){
			editor.putString(ETmRegister.SPF_SIM_ID, "");//SIM_ID
			editor.commit();
		}else{
			encData=encryptData(info[ETmRegister.SIM_ID],pswd);
			editor.putString(ETmRegister.SPF_SIM_ID,encData);//SIM_ID
			editor.commit();
		}
		encData=encryptData(info[ETmRegister.IMEI_ID],pswd);
		editor.putString(ETmRegister.SPF_IMEI, encData);//IMEI
		editor.commit();
		encData=encryptData(countryCode, pswd);
		editor.putString(ETmRegister.SPF_COUNTRY_CODE, encData);//Country Code
		editor.commit();
	}
	//**********END REGISTER CHECK METHODS **********************//
	//************START PHONE NUMBER AND SIM ID METHOD*************//
	public String[] getPhNum_SIM_IMEI(Context context){
		MyPhoneCall phone=new MyPhoneCall(context);
		String countryCode;
		String tmpPh;
		String[] info = phone.getPhInfo();
		SharedPreferences spf=context.getSharedPreferences(ETmRegister.SPF_REGISTER_NAME, 0);
		if(info != null){
			int l=info.length;
			for(int i = 0; i < l; i++){
				if(info[i]==null)info[i]="";
			}
			// Index 1 is the phone number, 2 the SIM ID and 3 the IMEI. Nulls were turned into ""
			// above so these checks cannot throw. Any value the device does not report falls back
			// to the stored copy, decrypted with pswdS.
			if(info[1].equals("")){
				info[1]=spf.getString(ETmRegister.SPF_PH_NUM, "");
				if(!info[1].equals(""))info[1]=decryptData(info[1], context.getResources().getString(R.string.pswdS));
			}
			else{
				countryCode=spf.getString(ETmRegister.SPF_COUNTRY_CODE, "");
				tmpPh=info[1];
				// A device-reported number is rewritten with the stored country code. A number
				// taken from preferences is used as stored.
				if(countryCode.trim().length()>0){					
					countryCode=decryptData(countryCode, context.getResources().getString(R.string.pswdS));
					info[1]=getCCodeAndPh(countryCode, tmpPh);
				}
				else info[1]=tmpPh;
			}
			
			if(info[2].equals(""))
			{
				info[2]=spf.getString(ETmRegister.SPF_SIM_ID, "");
				if(!info[2].equals(""))info[2]=decryptData(info[2], context.getResources().getString(R.string.pswdS));
			}
			if(info[3].equals(""))
			{
				info[3]=spf.getString(ETmRegister.SPF_IMEI, "");
				if(!info[3].equals(""))info[3]=decryptData(info[3], context.getResources().getString(R.string.pswdS));
			}
		}else{
			info=null;
		}
		
		return info;
	}
	public String getCCodeAndPh(String ccodeDigit, String phNum){
		String s;
		if(ccodeDigit != null && !ccodeDigit.equals("")){
			String tmpPh=phNum;
			// Only for this code is the number rewritten by chkPh, its leading '0' dropped or a
			// '9' added when it lacks one. For example, chkPh gives "0945123456", which becomes
			// "945123456" and then "95945123456".
			if(ccodeDigit.equals(mmCode)){
				String s1 = chkPh(phNum);
				if (s1.startsWith("0", 0)) {
					tmpPh = s1.substring(s1.indexOf("0") + 1, s1.length());
				} else {
					if (!s1.startsWith("9", 0))
						tmpPh = "9" + s1;
				}
			}
			s=ccodeDigit+tmpPh;
		}else{
			s=phNum;
		}
		
		return s;
	}
	private String chkPh(String ph) {
		ph.length();
		int cutL;
		// Takes the last 9, 8 or 7 characters, depending on which leading digit that tail has,
		// checking 9 first. It then prefixes "09". If no rule matches, the number is returned
		// unchanged.
		if (subStringRight(ph, 9).startsWith("4"))
			cutL = 9;
		else if (subStringRight(ph, 8).startsWith("7")
				|| subStringRight(ph, 8).startsWith("4")
				|| subStringRight(ph, 8).startsWith("3")
				|| subStringRight(ph, 8).startsWith("91"))
			cutL = 8;
		else if (subStringRight(ph, 7).startsWith("6")
				|| subStringRight(ph, 7).startsWith("8")
				|| subStringRight(ph, 7).startsWith("5")
				|| subStringRight(ph, 7).startsWith("2"))
			cutL = 7;
		else
			return ph;

		ph = "09" + subStringRight(ph, cutL);

		return ph;
	}
	/**
	 * Returns the last length characters, or the whole string when it is not longer; ("abcdef", 3)
	 * gives "def".
	 */
	private String subStringRight(String str, int length) {
		int strL = str.length();
		if (length < strL)
			str = str.substring(strL - length, strL);

		return str;
	}
	public void goDownloadPg(Context context, String url){
		/***
		 * Open the given download page URL
		 */
		context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
	}
	//************END PHONE NUMBER AND SIM ID METHOD*************//
	
	public String getGraphDateLabel(long startDate, long endDate){
		StringBuffer sbf=new StringBuffer();
		sbf.append(getDateAsCustomFormat(startDate, "dd MMM yyyy", false));
		sbf.append(" - ");
		sbf.append(getDateAsCustomFormat(endDate, "dd MMM yyyy", false));
		
		return sbf.toString();
	}
	/***
	 * To Delete 1 Day Data In Exchange Tables
	 * @param context
	 * @param tableName : Table Name To Delete Data
	 * @param currentTime : The Max Time That The Table Has
	 * @return Max Time That The Table Has After Delete 1 Day Data
	 */
	public long delete1DayData(Context context, String tableName, long currentTime){
		openDB(context);
		// An empty table reports 0, and nothing is deleted in that case.
		if(currentTime <= 0)return currentTime;
		// Rows newer than one day before the newest time are removed, and the new maximum is
		// returned for the duplicate check.
		long timeLimit=moveBackDay(currentTime, 1);
		dbcontrol.deleteGreterThanMinTime(tableName, timeLimit);
		currentTime=dbcontrol.getMaxTimeInTable(tableName);
		return currentTime;
	}
	
	/***
	 * Delete Data Older Than The Interval (Images Also For News Data)
	 * @param context
	 * @param tableName : The Table To Delete Data
	 * @param count : The Count That Data Has To Be Reduced
	 * @param interval : The Interval To Reduced Data (Ex: DELETE_BY_WEEK, DELETE_BY_MONTH, DELETE_BY_YEAR)
	 * @param isNewsData : Check The Deleting Table Is News or Other Data
	 * @return : Result of Deleting Data By Time (-1 If The Table Has No Time)
	 */
	public int deleteDataWithInterval(Context context, String tableName, int interval, int count, boolean isNewsData){
		openDB(context);
		
		long dbLastTime=dbcontrol.getMaxTimeInTable(tableName);
		// -1 tells the caller the table has no rows with a time.
		if(dbLastTime < 1)return -1;
		long validTime = dbLastTime;
		// The cutoff is measured back from the newest stored row, not from the current time.
		// DELETE_BY_WEEK moves back count days, DELETE_BY_YEAR always moves back 5 years
		// regardless of count, and any other value keeps every row older than dbLastTime as the
		// cutoff.
		switch (interval) {
		case DELETE_BY_WEEK:
			validTime = moveBackDay(dbLastTime, count);			
			break;
		case DELETE_BY_MONTH:
			validTime = moveBackMonth(dbLastTime, count);
			break;
		case DELETE_BY_YEAR:
			validTime = moveBackYear(dbLastTime, 5);
			break;
		}
		if(isNewsData){
			// Column 0 holds image names encrypted with pswdS. They are deleted from the
			// ImageCacheLink folder before the rows go.
			String[][] newsData=dbcontrol.getNewsDeleteData(tableName, validTime);
			if(newsData != null){
				int l=newsData[0].length;
				if(l>0){
					String[] imgToDelete=new String[l];
					for(int i=0;i<l;i++){
						imgToDelete[i]=decryptData(newsData[0][i], context.getResources().getString(R.string.pswdS));
					}
					//Delete Image From File
					l=imgToDelete.length;
					for(int i=0;i<l;i++){
						if(imgToDelete[i] == null || imgToDelete[i].equals("")){}
						else{
							deleteImg(context.getCacheDir() + "/" + context.getResources().getString(R.string.ImageCacheLink), imgToDelete[i]);
						}						
					}
				}
			}			
		}		
		
		return dbcontrol.deleteDataByTime(tableName, validTime);
	}
	private void deleteImg(String filePath, String name){
		// filePath and name are joined directly, and only a regular file is deleted.
		if(name == null || name.equals("")){}
		else{
			File file = new File(filePath + name);
			boolean deleteSuccess=false;
			if(file.isFile()){
				deleteSuccess=file.delete();
			}
			if(deleteSuccess){
				Log.i("File Delete", "Success");
			}else{
				Log.i("File Delete", "Fail");
			}			
		}		
	}
	
	public TableRow getTableRow(Activity activity, Typeface zawgyi_font, String lbl, double[] values, int[] colors){
		TableRow row=new TableRow(activity);
		
		// colors must be at least as long as values.
		int l=values.length;
		for(int i=0;i<l;i++){
			TextView tv=new TextView(activity);
			tv.setText(myFont.changeText(lbl + values[i]));
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setTextAppearance(activity, R.style.MyTextStyleBlack);
			tv.setTextColor(colors[i]);
			tv.setTypeface(zawgyi_font);
			
			row.addView(tv);
		}
		
		return row;
	}
	public Dialog errMsgDialog(final Activity activity, String text, Typeface zawgyi_font){
		final Dialog errDialog=new Dialog(activity);
		
		errDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		errDialog.setContentView(R.layout.errmsg_dialog);
		errDialog.getWindow().getAttributes().width=ViewGroup.LayoutParams.FILL_PARENT;
		
		TextView lbl=errDialog.findViewById(R.id.ErrMsgLbl);
		lbl.setText(myFont.changeText(text));
		lbl.setTypeface(zawgyi_font);
		Button btnOK=errDialog.findViewById(R.id.ErrMsgBtnOK);
		btnOK.setTypeface(zawgyi_font);
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing the dialog also finishes the activity.
				errDialog.dismiss();
				activity.finish();
			}
		});
		
		return errDialog;
	}
	public Dialog versionDialog(final Activity activity, String lblText, String btnUpdateLbl, String btnCExitLbl, Typeface zawgyi_font){
		final Dialog vDialog=new Dialog(activity);
		
		vDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		vDialog.setContentView(R.layout.errmsg_dialog);
		vDialog.getWindow().getAttributes().width=ViewGroup.LayoutParams.FILL_PARENT;
		
		// Reuses the error layout with its single OK button hidden. The cancel button shows only
		// for a non-blank label, and click handlers are left to the caller, as showSIMErrMsg does.
		vDialog.findViewById(R.id.ErrMsgBtnOK).setVisibility(View.GONE);
		vDialog.findViewById(R.id.ErrMsgRl).setVisibility(View.VISIBLE);
		
		TextView lbl=vDialog.findViewById(R.id.ErrMsgLbl);
		lbl.setText(myFont.changeText(lblText));
		lbl.setTypeface(zawgyi_font);
		Button btnUpdate=vDialog.findViewById(R.id.ErrMsgBtnUpdate);
		Button btnCExit=vDialog.findViewById(R.id.ErrMsgBtnCancelExit);
		
		btnUpdate.setText(myFont.changeText(btnUpdateLbl));
		if(btnCExitLbl.trim().length()>0){ 
			btnCExit.setVisibility(View.VISIBLE);
			btnCExit.setText(myFont.changeText(btnCExitLbl));
		}
		else {
			btnCExit.setVisibility(View.GONE);
		}
		
		btnUpdate.setTypeface(zawgyi_font);
		btnCExit.setTypeface(zawgyi_font);
		
		return vDialog;
	}
	public void showSIMErrMsg(final Activity activity, Typeface zawgyi_font)
	{
		final Dialog simErr = versionDialog(activity, "SIM Card Error! Please Check And Try Again.", "OK", "", zawgyi_font);
		Button btnOK = simErr.findViewById(R.id.ErrMsgBtnUpdate);
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				simErr.dismiss();
				activity.finish();
			}
		});
		simErr.show();
	}
	public Toast customToast(Activity activity, String text, Typeface zawgyi_font){
		// The caller has to call show().
		Toast alert=new Toast(activity);
		
		alert.setDuration(Toast.LENGTH_LONG);
		TextView lbl=new TextView(activity);
		lbl.setText(myFont.changeText(text));
		lbl.setTextAppearance(activity, R.style.MyTextStyleH2);
		lbl.setTypeface(zawgyi_font);
		lbl.setBackgroundResource(R.drawable.rounded_edges);
		alert.setView(lbl);
		
		return alert;
	}
	public LinearLayout getOfficeAddress(Activity activity, Typeface zawgyi_font, String[][] items){
		LinearLayout ll=new LinearLayout(activity);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// items is column-major, indexed by the ShowContactETradeDetail constants. A field must be
		// "" rather than null to skip its section.
		int l=items[0].length;
		for(int i=0; i<l; i++){
			ll.addView(getTextView(activity, zawgyi_font, items[ShowContactETradeDetail.NAME][i], R.style.MyTextStyleH1, true, false, 0, 20, 5, 0, 0));
			ll.addView(getTextView(activity, zawgyi_font, activity.getResources().getString(R.string.eTradeAboutAddTitle), R.style.MyTextStyleH1, true, false, 0, 30, 0, 0, 0));
			ll.addView(getTextView(activity, zawgyi_font, items[ShowContactETradeDetail.ADDRESS][i], R.style.MyTextStyleBlackH1, false, false, 0, 30, 0, 0, 0));
			
			String[] tmpData;
			int dL;
			if(!items[ShowContactETradeDetail.PHONE][i].equals("")){
				ll.addView(getTextView(activity, zawgyi_font, activity.getResources().getString(R.string.eTradeAboutPhTitle), R.style.MyTextStylePurpleH1, false, false, 0, 30, 0, 0, 0));
				// Several values in one field are separated by OFFICE_DELI, and each becomes its
				// own line. Phones, emails and web addresses are linkified.
				tmpData=separateByDeli(items[ShowContactETradeDetail.PHONE][i] + OFFICE_DELI, OFFICE_DELI);
				dL=tmpData.length;
				for(int j=0; j<dL;j++) ll.addView(getTextView(activity, zawgyi_font, tmpData[j], R.style.MyTextStyleBlackH1, false, true, Linkify.PHONE_NUMBERS, 30, 5, 0, 5));
			}
			
			if(!items[ShowContactETradeDetail.FAX][i].equals("")){
				ll.addView(getTextView(activity, zawgyi_font, activity.getResources().getString(R.string.eTradeAboutFaxTitle), R.style.MyTextStylePurpleH1, false, false, 0, 30, 0, 0, 0));
				tmpData=separateByDeli(items[ShowContactETradeDetail.FAX][i] + OFFICE_DELI, OFFICE_DELI);
				dL=tmpData.length;
				for(int j=0; j<dL;j++) ll.addView(getTextView(activity, zawgyi_font, tmpData[j], R.style.MyTextStyleBlackH1, false, false, 0, 30, 0, 0, 0));
			}
			
			if(!items[ShowContactETradeDetail.EMAIL][i].equals("")){
				ll.addView(getTextView(activity, zawgyi_font, activity.getResources().getString(R.string.eTradeAboutMailTitle), R.style.MyTextStylePurpleH1, false, false, 0, 30, 0, 0, 0));
				tmpData=separateByDeli(items[ShowContactETradeDetail.EMAIL][i] + OFFICE_DELI, OFFICE_DELI);
				dL=tmpData.length;
				for(int j=0; j<dL;j++) ll.addView(getTextView(activity, zawgyi_font, tmpData[j], R.style.MyTextStyleBlackH1, false, true, Linkify.EMAIL_ADDRESSES, 30, 0, 0, 5));
			}
			
			if(!items[ShowContactETradeDetail.WEB][i].equals("")){
				ll.addView(getTextView(activity, zawgyi_font, activity.getResources().getString(R.string.eTradeAboutWebsiteTitle), R.style.MyTextStylePurpleH1, false, false, 0, 30, 0, 0, 0));
				tmpData=separateByDeli(items[ShowContactETradeDetail.WEB][i] + OFFICE_DELI, OFFICE_DELI);
				dL=tmpData.length;
				for(int j=0; j<dL;j++) ll.addView(getTextView(activity, zawgyi_font, tmpData[j], R.style.MyTextStyleBlackH1, false, true, Linkify.WEB_URLS, 30, 0, 0, 5));
			}
		}
		
		
		return ll;
	}
	private MyTextView getTextView(Activity activity, Typeface zawgyi_font, String text, int style, boolean setBGcolor, boolean setLink, int linkType, int lPadding, int tPadding, int rPadding, int bPadding){
		MyTextView lbl=new MyTextView(activity);
		lbl.setText(myFont.changeText(text));
		lbl.setTextAppearance(activity, style);
		// Padding is in raw pixels.
		lbl.setPadding(lPadding, tPadding, rPadding, bPadding);
		if(setBGcolor){
			lbl.setBackgroundColor(0xff92278f);
		}
		if(setLink){
			Linkify.addLinks(lbl, linkType);
		}
		// H1 text gets a black shadow, other styles a white one.
		if(style==R.style.MyTextStyleH1){
			lbl.setShadowLayer(1.5f, 1f, 1f, Color.BLACK);
		}else{
			lbl.setShadowLayer(1.5f, 1f, 1f, Color.WHITE);
		}			
		lbl.setTypeface(zawgyi_font);
		
		return lbl;
	}
	
	public int[] getMeasureWH(Context context){
		int[] wh=new int[2];
		DisplayMetrics metric=context.getResources().getDisplayMetrics();
		wh[0]=metric.widthPixels;
		wh[1]=metric.heightPixels;
		
		return wh;
	}
	
	public int[] getBitmapSize(Context context, Bitmap bmp){
		int[] detailImgSize;
		if(bmp==null){
			detailImgSize=getDetailImgSize(context);
		}else{
			// The width is scaled down to the detail width, keeping the height in proportion. For
			// example, 600x400 with a max width of 432 gives 432x288. A null bitmap gets the
			// default detail size.
			int imgW=bmp.getRowBytes()/2,imgH=bmp.getHeight()*2;
			
			int[] scaleWH=getDetailImgSize(context);
			
			int maxW=scaleWH[0];
			if(imgW>maxW){
				imgH=(maxW*imgH)/imgW;
				imgW=maxW;
			}
			detailImgSize=new int[]{imgW, imgH};
		}
		
		return detailImgSize;
	}
	private int[] getDetailImgSize(Context context){
		int[] scWH=getMeasureWH(context);
		// Sizes are based on the shorter screen side. For example, 480 gives 432 wide and 316 high
		// after integer truncation.
		int scW=Math.min(scWH[0], scWH[1]);
		int imgW, imgH;
		
		imgW=scW*90/100;
		imgH=scW*66/100;
		
		return new int[]{imgW,imgH};
	}
	public int getScaleDensity(Context context){
		DisplayMetrics metric=context.getResources().getDisplayMetrics();
		// Truncated to int, so 1.5 becomes 1.
		return (int) metric.scaledDensity;
	}
}
