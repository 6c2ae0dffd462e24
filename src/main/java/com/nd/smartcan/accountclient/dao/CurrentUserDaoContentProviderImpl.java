/*
 * Stores the signed-in user's token data in a content provider table and reads it back. save
 * clears the earlier rows before inserting the new one, get reads only the first row returned, and
 * delete removes rows by account id. Dates are written and parsed as text through
 * UCManagerConstant.UC_TIME_FORMAT, so save and get must share that format. Every method catches
 * exceptions and only logs a warning, so on failure callers see a silent no-op or a null user.
 */
package com.nd.smartcan.accountclient.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.nd.sdp.databasemonitor.PlutoSqliteInstrumentation;
import com.nd.smartcan.accountclient.UCManagerConstant;
import com.nd.smartcan.accountclient.UCOCurrentUser;
import com.nd.smartcan.accountclient.core.MacToken;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.frame.util.AppContextUtils;

import java.text.ParseException;
import java.util.Date;

/**
 * 基于ContentProvider的实现。
 *
 */
public class CurrentUserDaoContentProviderImpl implements CurrentUserDao {

    private final static String TAG = "CurrentUserDaoContentProviderImpl";

    /**
     * A null user is ignored. Otherwise each column is read from the user's MacToken, so a user
     * without a token fails inside the try block and only logs a warning.
     */
    @Override
    public void save(UCOCurrentUser macToken) {
        if(macToken == null) {
            return;
        }

        try {
            Uri uri = Uri.parse("content://com.nd.pad.smartcan.framework/account_info");
            // Clears the earlier account data before the insert, so a later get, which reads only
            // the first row, finds this login.
            AppContextUtils.getContext().getContentResolver().delete(uri, "", null);

            ContentValues mValues = new ContentValues();
            mValues.put("account_id", String.valueOf(macToken.getUserId()));
            mValues.put("access_token", macToken.getMacToken().getAccessToken());
            Date date = macToken.getMacToken().getExpireAt();
            // With no expiry, the token is stored as expiring 24 hours from now: 1000 * 60 * 60 *
            // 24 = 86,400,000 ms is added to the current time.
            if(date == null) {
                date = new Date();
                date.setTime(System.currentTimeMillis() + 1000 * 60 * 60 * 24);
            }
            mValues.put("access_token_expires_at",
                    UCManagerConstant.UC_TIME_FORMAT.format(date));
            mValues.put("refresh_token", macToken.getMacToken().getRefreshToken());
            mValues.put("mac_key", macToken.getMacToken().getMacKey());
            mValues.put("mac_algorithm", macToken.getMacToken().getMacAlgorithm());
            Date date1 = macToken.getMacToken().getCurrentTime();
            // A missing server time falls back to the device's current time, so the column is
            // never written empty.
            if(date1 == null) {
                date1 = new Date();
                date1.setTime(System.currentTimeMillis());
            }

            mValues.put("server_time", UCManagerConstant.UC_TIME_FORMAT.format(date1));
            mValues.put("login_time", macToken.getLoginTime());

            AppContextUtils.getContext().getContentResolver().insert(uri, mValues);
        } catch (Exception e) {
            Logger.w(TAG, "保存登录信息失败：" + e.getMessage());
        }
    }

    @Override
    public UCOCurrentUser get() {
        Cursor cursor = null;
        UCOCurrentUser currentUser = null;
        try {
            Uri uri = Uri.parse("content://com.nd.pad.smartcan.framework/account_info");
            cursor = AppContextUtils.getContext().getContentResolver()
                .query(uri, new String[]{"account_id", "access_token",
                        "access_token_expires_at", "refresh_token",
                        "mac_key", "mac_algorithm", "server_time", "login_time" }, null, null, null);
            // A null cursor returns null, the same result as having no saved login.
            if(cursor == null) {
                return currentUser;
            }
            try {
                if(cursor.moveToFirst()) {
                    // account_id holds the numeric user id written by save. Long.parseLong throws
                    // on a non-numeric value, which the outer catch turns into a null result.
                    String loginName = cursor.getString(cursor.getColumnIndex("account_id"));
                    String accessToken = cursor.getString(cursor.getColumnIndex("access_token"));
                    String expiresAt = cursor.getString(cursor.getColumnIndex("access_token_expires_at"));
                    String refreshToken = cursor.getString(cursor.getColumnIndex("refresh_token"));
                    String macKey = cursor.getString(cursor.getColumnIndex("mac_key"));
                    String macAlgorithm = cursor.getString(cursor.getColumnIndex("mac_algorithm"));
                    String serverTime = cursor.getString(cursor.getColumnIndex("server_time"));
                    long loginTime = cursor.getLong(cursor.getColumnIndex("login_time"));

                    currentUser = new UCOCurrentUser(Long.parseLong(loginName));
                    MacToken macToken = new MacToken();
                    macToken.setAccessToken(accessToken);
                    macToken.setRefreshToken(refreshToken);
                    // An unparseable expiry leaves both dates unset, since both share this try
                    // block, but the user is still returned.
                    try {
                        macToken.setExpireAt(UCManagerConstant.UC_TIME_FORMAT.parse(expiresAt));
                        macToken.setCurrentTime(UCManagerConstant.UC_TIME_FORMAT.parse(serverTime));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    macToken.setMacKey(macKey);
                    macToken.setMacAlgorithm(macAlgorithm);
                    currentUser.setMacToken(macToken);
                    currentUser.setLoginTime(loginTime);
                    Logger.d(TAG, "query user success");
                } else {
                    Logger.d(TAG, "没有登录");
                }
            } finally {
                // Once a cursor exists it is closed on every path, including when parsing throws.
                PlutoSqliteInstrumentation.cursorClose(cursor);
            }
        } catch (Exception e) {
            Logger.w(TAG, "获取登录信息失败：" + e.getMessage());
        }
        return currentUser;
    }

    @Override
    public void delete(long userId) {

        // Only the row for this user id is removed, unlike save, which clears the earlier rows.
        try {
            AppContextUtils.getContext().getContentResolver().delete(Uri.parse("content://com.nd.pad.smartcan.framework/account_info"),
                "account_id=?", new String[]{String.valueOf(userId)});
        } catch(Exception e ) {
            Logger.w(TAG, "清除登录信息失败：" + e.getMessage());
        }
    }
}
