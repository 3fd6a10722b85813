/*
 * Gives the app read access to a bundled SQLite database of region codes and school names.
 * openDatabase copies the raw resource into the app's data directory on first use and opens it.
 * The query methods then read from the shared database field, so openDatabase must run before any
 * of them and before closeDatabase. Regions come from one table in three levels, told apart by
 * which digits of CITY_CODE are zero, and each region query maps its rows to Province objects.
 */
package com.dranevex.yixuedai.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.model.Province;
import com.dranevex.yixuedai.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DBManager {

	/**
	 * Size in bytes of the chunk used when copying the raw resource to disk.
	 */
	private final int bufferSize = 400000;
	public static final String appDataDir = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + "com.dranevex.yixuedai";

	private Context context;
	
	private SQLiteDatabase database;

	public DBManager(Context context) {
		this.context=context;
	}

	/**
	 * Copy database from res
	 * 
	 * @param dbfile
	 *            database file
	 * @return database
	 */
	private SQLiteDatabase copyAndOpenDatabase(String dbfile){
		SQLiteDatabase database = null;
		try{
			// An existing file is never overwritten, so a changed resource only reaches devices
			// that have no copy yet.
			if (!(new File(dbfile).exists())){// 判断数据库文件是否存在，若不存在则执行导入，否则直接打开数据库

				InputStream is =context.getResources().openRawResource(R.raw.yixuedai); // 欲导入的数据库

				FileOutputStream fos = new FileOutputStream(dbfile);

				byte[] buffer = new byte[bufferSize];

				int count = 0;

				// read returns -1 at end of stream, which ends the loop; each write copies only
				// the count bytes actually read.
				while ((count = is.read(buffer)) > 0){
					fos.write(buffer, 0, count);
				}

				fos.close();

				is.close();
			}
			// On an I/O error this open is skipped and null is returned, which leaves the database
			// field null.
			database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
		} catch (FileNotFoundException e){
			Log.log("File not found");
			e.printStackTrace();

		} catch (IOException e){
			Log.log("IO exception");
			e.printStackTrace();

		}
		return database;
	}

	public void openDatabase(){
		System.out.println(appDataDir + "/" + "yixuedai.db");

		this.database = copyAndOpenDatabase(appDataDir + "/" + "yixuedai.db");
	}

	public void closeDatabase(){
		// Requires a prior openDatabase; the field is not reset, so this instance cannot be
		// queried again until openDatabase runs.
		this.database.close();
	}
	
	public List<Province> getProvinces(){
		// Provinces are codes whose four characters from position 3 are zeros: "110000" matches,
		// "110100" does not.
		String sql = "select * from tm_city where substr(CITY_CODE,3,4)='0000'";  
		Cursor cursor = database.rawQuery(sql, null);
		List<Province> provinces = new ArrayList<Province>();
		while(cursor.moveToNext()){
			Province p = new Province();
			p.cityId = cursor.getInt(cursor.getColumnIndex("city_id"));
			p.cityName = cursor.getString(cursor.getColumnIndex("city_name"));
			p.cityCode = cursor.getString(cursor.getColumnIndex("city_code"));
			provinces.add(p);
		}
		cursor.close();
		return provinces;
	}
	
	/**
	 * Returns an empty list for a null code. Rows must share the first two characters with the
	 * given code and end in "00", and the code itself is left out: for "110000" this keeps
	 * "110100" but not "110101" or "110000".
	 */
	public List<Province> getCitiesByProvince(String province){
		if (province == null) {
			return new ArrayList<Province>();
		}
		// the code is bound as a parameter and compared as a number
		String sql = "select * from tm_city where substr(CITY_CODE,5,2)='00' "
				+ "and substr(CITY_CODE,1,2)=substr(cast(? as integer),1,2) and CITY_CODE!=cast(? as integer)"; 
		Cursor cursor = database.rawQuery(sql, new String[]{province, province});
		List<Province> cities = new ArrayList<Province>();
		while(cursor.moveToNext()){
			Province p = new Province();
			p.cityId = cursor.getInt(cursor.getColumnIndex("city_id"));
			p.cityName = cursor.getString(cursor.getColumnIndex("city_name"));
			p.cityCode = cursor.getString(cursor.getColumnIndex("city_code"));
			cities.add(p);
		}
		cursor.close();
		return cities;
	}
	
	public List<Province> getDistrictsByCity(String city){
		if (city == null) {
			return new ArrayList<Province>();
		}
		// the code is bound as a parameter and compared as a number
		String sql = "select * from tm_city where substr(CITY_CODE,1,4)=substr(cast(? as integer),1,4) and CITY_CODE!=cast(? as integer)"; 
		// Keeps every code that shares the first four characters, except the city itself: "110100"
		// yields "110101" and "110102" but not "110100".
		Cursor cursor = database.rawQuery(sql, new String[]{city, city});
		List<Province> districts = new ArrayList<Province>();
		while(cursor.moveToNext()){
			Province p = new Province();
			p.cityId = cursor.getInt(cursor.getColumnIndex("city_id"));
			p.cityName = cursor.getString(cursor.getColumnIndex("city_name"));
			p.cityCode = cursor.getString(cursor.getColumnIndex("city_code"));
			districts.add(p);
		}
		cursor.close();
		return districts;
	}
	
	public ArrayList<String> searchSchools(String keyword){
		String sql = "select name from tab_normal_school where name like ?"
				+ " union "
				+ "select name from tab_adult_school where name like ?"
				+ " union "
				+ "select name from tab_army_school where name like ?";
		// The keyword is wrapped in % on both sides for a substring match, once for each of the
		// three placeholders; UNION drops names that appear in more than one table. A null keyword
		// becomes the text "%null%".
		String[] args = new String[]{"%" + keyword + "%", "%" + keyword + "%", "%" + keyword + "%"};
		Cursor cursor = database.rawQuery(sql, args);
		ArrayList<String> schools = new ArrayList<String>();
		while(cursor.moveToNext()){
			schools.add(cursor.getString(cursor.getColumnIndex("name")));
		}
		cursor.close();
		return schools;
	}

}
