/*
 * Stores one logged-in user, with its MAC token, as a row in the account_info table of a local
 * SQLite database, and rebuilds the user from that row when read. Each public method opens the
 * writable database of the shared AccountDbHelper singleton, wraps it in SQLiteDbAdapter, and
 * passes it to a static helper. A save first deletes every row, so after a successful save the
 * table holds only that user. The MAC key is written encrypted when an encrypt-then-decrypt check
 * succeeds. An is_encrypt flag records whether it was, and the reader hands that flag back to the
 * token together with the key.
 */
package com.nd.uc.authentication.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.nd.sdp.databasemonitor.PlutoSqliteInstrumentation;
import com.nd.smartcan.commons.util.database.ISQLiteDb;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.LogHandler;
import com.nd.smartcan.frame.util.AppContextUtils;
import com.nd.uc.authentication.CurrentUser;
import com.nd.uc.authentication.DateFormats;
import com.nd.uc.authentication.model.MacToken;
import com.nd.uc.authentication.util.DataEncryptionUtil;

import java.text.ParseException;
import java.util.Date;

/**
 * 当前登录用户存储实现类
 *
 */
public class CurrentUserDaoLocalImpl2 implements CurrentUserDao2 {
	/**
	 * A new adapter is built on each call, but all of them wrap the same helper, which is created
	 * on first use.
	 */
	private ISQLiteDb openDatabase() {
		return new SQLiteDbAdapter(AccountDbHelper.getInstance().getWritableDatabase());
	}

	@Override
	public void saveCurrentUser(CurrentUser user) {
		ISQLiteDb db = openDatabase();
		insertUser(db, user);
	}

	@Override
	public CurrentUser getCurrentUser() {
		ISQLiteDb db = openDatabase();
		return readCurrentUser(db);
	}

	@Override
	public void deleteUser(long userId) {
		ISQLiteDb db = openDatabase();
		deleteAccount(db, userId);
	}

	/**
	 * A null user leaves the table untouched; otherwise all rows are cleared and one row is
	 * inserted. The user's MacToken must be non-null, because its getters are called on it without
	 * a check.
	 */
	private static void insertUser(ISQLiteDb db, CurrentUser user) {
		if (user == null) {
			return;
		}
		// An empty where clause deletes every row, which keeps the table to a single current user.
		db.delete("account_info", "", null);

		ContentValues contentValues = new ContentValues();
		contentValues.put("account_id", String.valueOf(user.getUserId()));
		contentValues.put("access_token", user.getMacToken().getAccessToken());
		Date expiredAt = user.getMacToken().getExpireAt();
		// A missing expiry defaults to 24 hours from now: 24*60*60*1000 = 86,400,000 ms added to
		// the current time.
		if (expiredAt == null) {
			expiredAt = new Date();
			expiredAt.setTime(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
		}
		contentValues.put("access_token_expires_at", DateFormats.dateFormat.format(expiredAt));
		contentValues.put("refresh_token", user.getMacToken().getRefreshToken());
		String macKey = user.getMacToken().getMacKey();
		String afterEncrypt = DataEncryptionUtil.encryptDefault(macKey);
        // store encrypted only if the value decrypts back to the original key
        int flag = 1;
        // On a failed round trip the plain key is kept with flag 0, and readCurrentUser passes
        // that same flag back to the token.
        if(!TextUtils.equals(macKey, DataEncryptionUtil.decryptDefault(afterEncrypt))) {
            afterEncrypt = macKey;
            flag = 0;
        }
		contentValues.put("is_encrypt", flag);
		contentValues.put("mac_key", afterEncrypt);
		contentValues.put("mac_algorithm", user.getMacToken().getMacAlgorithm());
		Date currentTime = user.getMacToken().getCurrentTime();
		// A missing server time falls back to the device's current time.
		if (currentTime == null) {
			currentTime = new Date();
			currentTime.setTime(System.currentTimeMillis());
		}
		contentValues.put("server_time", DateFormats.dateFormat.format(currentTime));
		contentValues.put("login_time", user.getLoginTime());
		// This flag is what the current_user=1 query in readCurrentUser selects on.
		contentValues.put("current_user", 1);
		contentValues.put("passport_id", String.valueOf(user.getPassportId()));
		// Associate ids are joined with commas, e.g. [5, 7] becomes "5,7"; with none, the column
		// keeps its empty default.
		if (user.getAssociateUsers() != null && !user.getAssociateUsers().isEmpty()) {
			contentValues.put("user_items", TextUtils.join(",", user.getAssociateUsers()));

		}
		db.insert("account_info", null, contentValues);

	}

	/**
	 * Returns null when there is no cursor or no matching row; otherwise builds the user from the
	 * first row with current_user=1. account_id must parse as a long, or Long.parseLong throws.
	 * Date parse failures are only logged, and a bad expiry also skips the server time because
	 * both share one try block.
	 */
	protected static CurrentUser readCurrentUser(ISQLiteDb db) {
		Cursor query = db.query("account_info", null, "current_user=?",
				new String[] { String.valueOf(1) }, null, null, null);
		CurrentUser user = null;
		if (query == null) {
			return user;
		}
		if (query.moveToFirst()) {
			String accountId = query.getString(query.getColumnIndex("account_id"));
			String accessToken = query.getString(query.getColumnIndex("access_token"));
			String esat = query.getString(query.getColumnIndex("access_token_expires_at"));
			String refreshToken = query.getString(query.getColumnIndex("refresh_token"));
			int isEncrypt = query.getInt(query.getColumnIndex("is_encrypt"));
			String macKey = query.getString(query.getColumnIndex("mac_key"));
			String macAlgorithm = query.getString(query.getColumnIndex("mac_algorithm"));
			String serverTime = query.getString(query.getColumnIndex("server_time"));
			long loginTime = query.getLong(query.getColumnIndex("login_time"));
			String userItems = query.getString(query.getColumnIndex("user_items"));
			String passportId = query.getString(query.getColumnIndex("passport_id"));

			long userId = Long.parseLong(accountId);
			user = new CurrentUser();
			user.setUserId(userId);
			MacToken token = new MacToken();
			token.setAccessToken(accessToken);
			try {
				token.setExpireAt(DateFormats.dateFormat.parse(esat));
				token.setCurrentTime(DateFormats.dateFormat.parse(serverTime));
			} catch (ParseException e) {
				Logger.w("CurrentUserDaoLocalImpl", e.getMessage());
			}
			token.setRefreshToken(refreshToken);
			token.setMacKey(macKey, isEncrypt);
			token.setMacAlgorithm(macAlgorithm);
			user.setMacToken(token);
			user.setLoginTime(loginTime);
			// 0 is given as the fallback, which matches the column default '0'.
			user.setPassportId(StringUtils.parseStringToLong(passportId, 0L));
			if (!TextUtils.isEmpty(userItems)) {
				// Each id is parsed on its own, so a bad entry is logged and skipped: "5,x,7"
				// yields 5 and 7.
				String itemsStr[] = TextUtils.split(userItems, ",");
				for (String id : itemsStr) {
					try {
						long aUserId = Long.parseLong(id);
						user.getAssociateUsers().add(aUserId);
					} catch (NumberFormatException e) {
						Logger.w("CurrentUserDaoLocalImpl", e.getMessage());
					}
				}
			}
            LogHandler.i("CurrentUserDaoLocalImpl", "recover login user success === ");
		}
		// Reached both when a row was found and when none was, so the cursor is closed either way.
		PlutoSqliteInstrumentation.cursorClose(query);
		return user;
	}

	/**
	 * Matches account_id as text, the same String.valueOf form that insertUser writes.
	 */
	private static void deleteAccount(ISQLiteDb db, long userId) {
		db.delete("account_info", "account_id=?",
				new String[] { String.valueOf(userId) });
	}

	/**
	 * 
	 * SQLite数据库操作帮助类
	 *
	 */
	protected static class AccountDbHelper extends SQLiteOpenHelper {
		private static AccountDbHelper instance;// 单例

		/**
		 * Creates the helper once, under the class lock, using the application context from
		 * AppContextUtils.
		 */
		private static AccountDbHelper getInstance() {
			if (instance == null) {
				synchronized (AccountDbHelper.class) {
					if (instance == null) {
						instance = new AccountDbHelper(AppContextUtils.getContext());
					}
				}
			}
			return instance;
		}

		public AccountDbHelper(Context context) {
			// Opens UcAccount.db at schema version 2; an existing file at a lower version goes
			// through onUpgrade.
			super(context, "UcAccount.db", null, 2);
		}

		@Override
		public void onCreate(SQLiteDatabase database) {
			// New installs get the version 2 schema directly, passport_id included; the tp_
			// columns are created but are not read or written by this class.
			String createTableAccountSql = "CREATE TABLE account_info (\naccount_id text not null default '',\n"
					+ "access_token text not null default '',\n"
					+ "access_token_expires_at text not null default '',\n"
					+ "refresh_token text not null default '',\n"
					+ "mac_key text not null default '',\n"
					+ "mac_algorithm text not null default '',\n"
					+ "server_time text not null default '',\n"
					+ "tp_app_key text not null default '',\n"
					+ "tp_flag text not null default '',\n"
					+ "tp_redirect_url text not null default '',\n"
					+ "tp_open_id text not null default '',\n"
					+ "tp_access_token text not null default '',\n"
					+ "tp_expire_in BIGINT not null default 0,\n"
					+ "tp_nick_name text not null default '',\n"
					+ "tp_platform_type text not null default '',\n"
					+ "login_time INTEGER not null default 0,\n"
					+ "current_user INTEGER not null default 0,\n"
					+ "is_encrypt INTEGER not null default 0,\n"
					+ "passport_id text not null default '0',\n"
					+ "user_items text not null default '');";
			PlutoSqliteInstrumentation.execSQL(database, createTableAccountSql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			// Only the step to version 2 is handled: an older table gains passport_id with default
			// '0', the same as in onCreate.
			if (newVersion == 2 && oldVersion <= 1) {
				PlutoSqliteInstrumentation.execSQL(database,"alter table account_info add passport_id text not null default '0';");
			}
		}

	}
}
