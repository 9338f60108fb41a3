/*
 * Opens or creates the SQLite file wifi_gz.db at schema version 1 and defines its one table.
 */
package com.chinamobile.app.lib.common.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class  WifiDBHelper extends SQLiteOpenHelper {
	
	private static final String DB_NAME = "wifi_gz.db";
	private static final int version = 1;
 
	public WifiDBHelper(Context context) {
		super(context, DB_NAME, null, version);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the file is first created, so editing this statement leaves existing
		// databases unchanged; char columns get SQLite text affinity.
		db.execSQL("create table wifi_info (_id integer PRIMARY KEY AUTOINCREMENT, ssid char, bssid char, apsinfo char, gisx char, gisy char, infoid char, sendflag char)");
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
	}
}
