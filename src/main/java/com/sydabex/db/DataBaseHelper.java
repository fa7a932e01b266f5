/*
 * Defines the app's local SQLite database, named "Miracle" at version 1, with a table of user
 * names and their gesture keys and a key/value table; Android's open helper calls onCreate on
 * first open and onUpgrade when the stored version is older.
 */
package com.sydabex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

	public final static String DATABASE_NAME = "Miracle";
	public final static int    DATABASE_VERSION = 1;

	public final static String T_USERKEY = "table_userKey";

	// 创建用户、密码的表sql
	private static final String CREATE_T_USERKEY_SQL = "create table "
			+ T_USERKEY
			+ " ([_id] integer PRIMARY KEY AUTOINCREMENT NULL,"
			+ "[userName] varchar(50) NOT NULL ,[userKey] TEXT NOT NULL)";


	/**
	 * The key column allows up to 500 characters and value holds free text; neither may be null.
	 */
	private static final String CREATE_P_VALUEMAP_SQL = "CREATE TABLE P_VALUEMAP ([id] integer PRIMARY KEY AUTOINCREMENT NULL ,[key] varchar(500) NOT NULL ,[value] TEXT NOT NULL)";

	public DataBaseHelper(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_T_USERKEY_SQL);
		db.execSQL(CREATE_P_VALUEMAP_SQL);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Both tables are dropped before onCreate makes them again, so saved gesture keys are lost
		// on upgrade.
		db.execSQL(String.format("DROP TABLE IF EXISTS [%s]",
				T_USERKEY));
		db.execSQL("DROP TABLE IF EXISTS P_VALUEMAP");

		onCreate(db);

	}

}
