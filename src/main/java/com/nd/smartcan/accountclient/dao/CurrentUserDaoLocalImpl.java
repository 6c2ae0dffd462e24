/*
 * Keeps the current user's login token in a private SQLite database, UcAccount.db, opened through
 * the lazily created DBHelper singleton. The instance methods wrap that database in UcSQLiteDbImp
 * and hand it to the static save, get and delete, which accept any ISQLiteDb. This lets the
 * helper's onCreate reuse the same get and save to move a login from the older DbManager database
 * into the new one. save replaces the table's content with a single row marked current_user = 1,
 * which get looks up. The MAC key is encrypted only when a round trip through DataEntryptionUtils
 * gives it back unchanged, and is_encrypt records that choice.
 */
package com.nd.smartcan.accountclient.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.nd.sdp.databasemonitor.PlutoSqliteInstrumentation;
import com.nd.smartcan.accountclient.UCManagerConstant;
import com.nd.smartcan.accountclient.UCOCurrentUser;
import com.nd.smartcan.accountclient.core.MacToken;
import com.nd.smartcan.accountclient.thirdLogin.common.ThirdLoginParam;
import com.nd.smartcan.accountclient.utils.DataEntryptionUtils;
import com.nd.smartcan.commons.util.database.ISQLiteDb;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.LogHandler;
import com.nd.smartcan.datalayer.db.DbManager;
import com.nd.smartcan.frame.util.AppContextUtils;

import java.text.ParseException;
import java.util.Date;

/**
 * 基于本地SQLite数据库的存储实现。
 * 建库时尝试从{@link DbManager}导入旧用户信息
 */
public class CurrentUserDaoLocalImpl implements CurrentUserDao {

    private final static String TAG = "CurrentUserDaoLocalImpl";

    /**
     * Owns the account_info schema: onCreate builds the full version 2 table and imports legacy
     * data, while onUpgrade adds passport_id to databases created at version 1.
     */
    public static class DBHelper extends SQLiteOpenHelper {

        protected final static String _DBName = "UcAccount.db";
        private final static int _DBVersion = 2;
        private static DBHelper mInstance = null;

        /**
         * Created once on first use, with double-checked locking on the class and the application
         * context from AppContextUtils.
         */
        private static DBHelper instance() {
            if (mInstance == null) {
                synchronized (DBHelper.class) {
                    if (mInstance == null) {
                        mInstance = new DBHelper(AppContextUtils.getContext());
                    }
                }
            }
            return mInstance;
        }

        public DBHelper(Context context) {
            super(context, _DBName, null, _DBVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Fresh installs get every column, including passport_id, so onUpgrade only has to add
            // that column for older databases.
            final String _SQL_TABLE_CREATE = "CREATE TABLE account_info (\n" +
                    "account_id text not null default '',\n" +
                    "access_token text not null default '',\n" +
                    "access_token_expires_at text not null default '',\n" +
                    "refresh_token text not null default '',\n" +
                    "mac_key text not null default '',\n" +
                    "mac_algorithm text not null default '',\n" +
                    "server_time text not null default '',\n" +
                    "tp_app_key text not null default '',\n" +
                    "tp_flag text not null default '',\n" +
                    "tp_redirect_url text not null default '',\n" +
                    "tp_open_id text not null default '',\n" +
                    "tp_access_token text not null default '',\n" +
                    "tp_expire_in BIGINT not null default 0,\n" +
                    "tp_nick_name text not null default '',\n" +
                    "tp_platform_type text not null default '',\n" +
                    "login_time INTEGER not null default 0,\n" +
                    "current_user INTEGER not null default 0,\n" +
                    "is_encrypt INTEGER not null default 0,\n" +
                    "passport_id text not null default '0',\n" +
                    "user_items text not null default '');";

            PlutoSqliteInstrumentation.execSQL(db, _SQL_TABLE_CREATE);

            //尝试从本地数据库导入旧版本的用户信息
            try {
                // Runs inside onCreate, so it happens only when UcAccount.db is first created. The
                // legacy row is copied with the static save and then deleted from the old
                // DbManager database.
                UCOCurrentUser currentUser = CurrentUserDaoLocalImpl.get(DbManager.instance().getDb());
                if(currentUser != null) {
                    CurrentUserDaoLocalImpl.save(new UcSQLiteDbImp(db), currentUser);
                    DbManager.instance().getDb().delete("account_info", "", null);
                }
            } catch (Exception e) {
                // Any failure here is only logged; the new table has already been created and
                // stays usable.
                Logger.w(TAG, "尝试导入旧帐号信息库失败，不影响应用正常运行：" + e.getMessage());
            }

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only the step to version 2 is handled. A database at version 1 or lower gains
            // passport_id with default '0', which get parses back to 0.
            if (newVersion == 2) {
                if (oldVersion <= 1) {
                    String sql = "alter table account_info add passport_id text not null default '0';";
                    PlutoSqliteInstrumentation.execSQL(db, sql);
                }
            }
        }
    }

    /**
     * A new wrapper is made per call over the helper's shared writable database.
     */
    private ISQLiteDb getDb() {
        return new UcSQLiteDbImp(DBHelper.instance().getWritableDatabase());
    }

    @Override
    public void save(UCOCurrentUser user) {
        save(getDb(), user);
    }

    @Override
    public UCOCurrentUser get() {
        return get(getDb());
    }

    @Override
    public void delete(long userId) {
        delete(getDb(), userId);
    }

    /**
     * Replaces the stored login with this user. Every row is deleted first, so after the insert
     * the table holds one row, marked current.
     */
    private static void save(ISQLiteDb db, UCOCurrentUser macToken) {
        if(macToken == null) {
            return;
        }

        db.delete("account_info", "", null);

        ContentValues mValues = new ContentValues();
        mValues.put("account_id", String.valueOf(macToken.getUserId()));
        mValues.put("access_token", macToken.getMacToken().getAccessToken());
        // A missing expiry becomes 24 hours from now: 86,400,000 ms added to the current time.
        Date date = macToken.getMacToken().getExpireAt();
        if(date == null) {
            date = new Date();
            date.setTime(System.currentTimeMillis() + 1000 * 60 * 60 * 24);
        }
        mValues.put("access_token_expires_at",
                UCManagerConstant.UC_TIME_FORMAT.format(date));
        mValues.put("refresh_token", macToken.getMacToken().getRefreshToken());

        // The key is encrypted and then decrypted again. Only if that round trip returns the
        // original is the encrypted text stored with is_encrypt = 1; otherwise the plain key is
        // stored with 0, so get can tell which form it reads.
        String macKey = macToken.getMacToken().getMacKey();
        String encryMacKey = DataEntryptionUtils.encryptStr(macKey);
        int isEncrypt = 0;
        if (TextUtils.equals(macKey, DataEntryptionUtils.decryptStr(encryMacKey))) {
            macKey = encryMacKey;
            isEncrypt = 1;
        }
        mValues.put("is_encrypt", isEncrypt);

        mValues.put("mac_key", macKey);
        mValues.put("mac_algorithm", macToken.getMacToken().getMacAlgorithm());
        Date date1 = macToken.getMacToken().getCurrentTime();
        if(date1 == null) {
            date1 = new Date();
            date1.setTime(System.currentTimeMillis());
        }

        mValues.put("server_time", UCManagerConstant.UC_TIME_FORMAT.format(date1));
        mValues.put("login_time", macToken.getLoginTime());
        // current_user = 1 is the marker that get filters on.
        mValues.put("current_user", 1);

        mValues.put("passport_id", String.valueOf(macToken.getPassportId()));

        // Only the platform type of third-party login data is persisted, and get rebuilds a
        // ThirdLoginParam from that value alone.
        if (macToken.getThirdLoginParam() != null) { //第三方登录信息
            mValues.put("tp_platform_type", macToken.getThirdLoginParam().getPlatformType());
        }

        //关联用户
        if (macToken.getAssociateUsers() != null && !macToken.getAssociateUsers().isEmpty()) {
            // Associated user ids are stored as one comma-separated string; for example, ids 12
            // and 34 become "12,34". A null or empty list leaves the column at its default.
            String join = TextUtils.join(",", macToken.getAssociateUsers());
            mValues.put("user_items", join);
        }

        db.insert("account_info", null, mValues);
    }

    /**
     * Returns null when the query gives no cursor or no row with current_user = 1. A non-numeric
     * account_id makes Long.parseLong throw NumberFormatException to the caller.
     */
    protected static UCOCurrentUser get(ISQLiteDb db) {
        Cursor cursor = db.query("account_info", null,
                "current_user=?", new String[] {"1"}, null, null, null);
        UCOCurrentUser currentUser = null;
        if(cursor != null) {
            if (cursor.moveToFirst()) {
                String loginName = cursor.getString(cursor.getColumnIndex("account_id"));
                String accessToken = cursor.getString(cursor.getColumnIndex("access_token"));
                String expiresAt = cursor.getString(cursor.getColumnIndex("access_token_expires_at"));
                String refreshToken = cursor.getString(cursor.getColumnIndex("refresh_token"));
                int isEncrypt = cursor.getInt(cursor.getColumnIndex("is_encrypt"));
                String macKey = cursor.getString(cursor.getColumnIndex("mac_key"));
                String macAlgorithm = cursor.getString(cursor.getColumnIndex("mac_algorithm"));
                String serverTime = cursor.getString(cursor.getColumnIndex("server_time"));
                long loginTime = cursor.getLong(cursor.getColumnIndex("login_time"));

                String tp_platform = cursor.getString(
                        cursor.getColumnIndex("tp_platform_type"));
                String items = cursor.getString(cursor.getColumnIndex("user_items"));

                String passportIdString = cursor.getString(cursor.getColumnIndex("passport_id"));

                long userId =  Long.parseLong(loginName);
                currentUser = new UCOCurrentUser(userId);
                MacToken macToken = new MacToken();
                macToken.setAccessToken(accessToken);
                // If the expiry fails to parse, the server time is skipped too, since both share
                // this try block. The rest of the token is still filled.
                try {
                    macToken.setExpireAt(UCManagerConstant.UC_TIME_FORMAT.parse(expiresAt));
                    macToken.setCurrentTime(UCManagerConstant.UC_TIME_FORMAT.parse(serverTime));
                } catch (ParseException e) {
                    Logger.w(TAG, e.getMessage());
                }
                macToken.setRefreshToken(refreshToken);
                // The is_encrypt flag read above is passed along with the key in its stored form,
                // encrypted or plain.
                macToken.setMacKey(macKey, isEncrypt);
                macToken.setMacAlgorithm(macAlgorithm);
                currentUser.setMacToken(macToken);
                currentUser.setLoginTime(loginTime);

                // passport_id falls back to 0 when it cannot be parsed as a long.
                long passportId =  StringUtils.parseStringToLong(passportIdString, 0L);
                currentUser.setPassportId(passportId);

                if (!TextUtils.isEmpty(tp_platform)) {
                    currentUser.setTPLoginParam(new ThirdLoginParam.LoginParamBuilder()
                            .setPlatFormType(tp_platform).build());
                }

                // Reverses the join done in save. Entries that are not numbers are logged and
                // skipped; for example, "12,x,34" yields 12 and 34.
                if (!TextUtils.isEmpty(items )) {
                    String[] split = TextUtils.split(items, ",");
                    for (String item : split) {
                        try {
                            long jobLong = Long.parseLong(item);
                            currentUser.getAssociateUsers().add(jobLong);
                        } catch (NumberFormatException e) {
                            Logger.w(TAG, e.getMessage());
                        }
                    }
                }

                LogHandler.i(TAG, "recover login user success === ");
            }
			// Runs whenever a cursor was returned, whether or not a row was found.
			PlutoSqliteInstrumentation.cursorClose(cursor);
        }
        return currentUser;
    }

    /**
     * Removes only the row for this account id and leaves any other rows untouched.
     */
    private static void delete(ISQLiteDb db, long userId) {
        String where = "account_id=?";
        String[] whereArgs = new String[]{String.valueOf(userId)};

        db.delete("account_info", where, whereArgs);
    }

}
