/*
 * Reads, adds and removes rows of the user/gesture key table through a lazily created
 * DataBaseHelper. open must run before add, get, getUserKeyCount or delete, since those use
 * dbHelper directly; getUserKeyCount also closes its own database handle.
 */
package com.sydabex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydabex.util.StringHelper;

public class UserKeyDao {
	private DataBaseHelper dbHelper;

	private Context context;

	public UserKeyDao(Context context) {
		this.context = context;
	}

	public void open() {
		if (dbHelper == null) {
			dbHelper = new DataBaseHelper(context);
		}
	}

	public void close() {
		if (dbHelper != null)
			dbHelper.close();
	}

	/**
	 * 添加用户与用户手势密码
	 */
	public long add(String userName, String userKey) {
		// A blank name or key gives -1 with no insert; otherwise insertOrThrow returns the new row
		// id or throws SQLException if the insert fails.
		if (StringHelper.isBlank(userName) || StringHelper.isBlank(userKey)) {
			return -1;
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("userName", userName);
		values.put("userKey", userKey);
		long res = db.insertOrThrow(DataBaseHelper.T_USERKEY, null, values);

		return res;
	}

	/**
	 * 根据用户名查询手势密码
	 */
	public String get(String userName) {
		String userKey = null;

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// userName has no unique constraint, so several rows may match; the loop keeps the key of
		// the last row in cursor order, and null when none match.
		Cursor cursor = db.query(DataBaseHelper.T_USERKEY, new String[] {
				"userName", "userKey" }, " userName = ?",
				new String[] { userName }, null, null, null);
        if(cursor.getCount()>0){
            for (cursor.moveToFirst(); !cursor.isAfterLast();) {
                userKey = cursor.getString(1);
                cursor.moveToNext();
            }
        }


		cursor.close();
		return userKey;
	}

	/**
	 * 查询用户是否已经存在
	 * @return 用户存在,返回count>0
	 */
	public long getUserKeyCount(String userName) {
		long count = 0;
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		Cursor cursor=null;
		try {
			 // count(*) always yields one row, so count is that row's value, e.g. 2 when the same
			 // name was added twice.
			 cursor=db.rawQuery("SELECT count(*) FROM "+DataBaseHelper.T_USERKEY+" WHERE userName =?", new String[]{userName});
			 if(cursor.getCount()>0){
			for (cursor.moveToFirst(); !cursor.isAfterLast();) {
				count=cursor.getLong(0);
				cursor.moveToNext();
			}
			}
		} finally {
			cursor.close();
			db.close();
		}
        return count;
	}

	/**
	 * 删除用户手势密码
	 */
	public boolean delete(String userName) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		int ret = db.delete(DataBaseHelper.T_USERKEY, " userName = ? ",
				new String[] { userName });

		return ret > 0;
	}
}
