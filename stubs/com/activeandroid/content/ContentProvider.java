// Stand-in for ActiveAndroid's ContentProvider (library not served by any registry): exposes the
// model tables as content://<authority>/<table>[/<id>] (authority = the app's package name) so that
// CursorLoaders can query them and are told of changes.
package com.activeandroid.content;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;
import com.activeandroid.annotation.Table;

import java.util.List;

public class ContentProvider extends android.content.ContentProvider {

    private static String sAuthority;

    @Override
    public boolean onCreate() {
        Context context = getContext();
        sAuthority = context.getPackageName();
        if (!Cache.isInitialized()) {
            ActiveAndroid.initialize(context);
        }
        return true;
    }

    public static Uri createUri(Class<? extends Model> type, Long id) {
        String authority = sAuthority;
        // Before onCreate has set the authority, this stub takes it from Cache's context, while
        // ActiveAndroid builds the uri from its stored authority as it stands.
        if (authority == null && Cache.getContext() != null) {
            authority = Cache.getContext().getPackageName();
        }
        StringBuilder uri = new StringBuilder("content://").append(authority).append('/')
                .append(Cache.getTableName(type).toLowerCase());
        if (id != null) {
            uri.append('/').append(id);
        }
        return Uri.parse(uri.toString());
    }

    /** The table named by the uri; models not registered yet are read by the table name. */
    private static String tableOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            throw new IllegalArgumentException("no table in " + uri);
        }
        TableInfo info = infoOf(segments.get(0));
        return info != null ? info.getTableName() : segments.get(0);
    }

    private static TableInfo infoOf(String table) {
        for (TableInfo info : Cache.getTableInfos()) {
            if (info.getTableName().equalsIgnoreCase(table)) {
                return info;
            }
        }
        return null;
    }

    private static String withId(Uri uri, String selection) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) {
            return selection;
        }
        TableInfo info = infoOf(segments.get(0));
        String idName = info != null ? info.getIdName() : Table.DEFAULT_ID_NAME;
        String byId = "\"" + idName + "\"=" + Long.parseLong(segments.get(1));
        return selection == null || selection.isEmpty() ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public String getType(Uri uri) {
        boolean single = uri.getPathSegments().size() > 1;
        return (single ? "vnd.android.cursor.item/vnd." : "vnd.android.cursor.dir/vnd.")
                + sAuthority + "." + tableOf(uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = Cache.openDatabase();
        Cursor cursor = db.query("\"" + tableOf(uri) + "\"", projection, withId(uri, selection),
                selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // On a failed insert (-1) this stub still returns the uri with /-1 appended and sends a
        // change notice, unlike ActiveAndroid, which returns null and notifies no one when the id
        // is not above zero.
        long id = Cache.openDatabase().insert("\"" + tableOf(uri) + "\"", null, values);
        Uri result = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(result, null);
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = Cache.openDatabase().delete("\"" + tableOf(uri) + "\"", withId(uri, selection),
                selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = Cache.openDatabase().update("\"" + tableOf(uri) + "\"", values,
                withId(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
