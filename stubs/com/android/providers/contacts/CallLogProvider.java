/*
 * Stand-in for the phone's call log provider (authority "call_log", part of Android's contacts
 * app), which Robolectric does not have. It keeps the calls in memory, in the order they were
 * logged: insert adds a call and notifies the observers of CallLog.Calls.CONTENT_URI, query
 * returns the asked columns of every call (_ID is the call's position from 1), and update changes
 * one call by its URI.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;

import java.util.ArrayList;
import java.util.List;

public class CallLogProvider extends ContentProvider {

    private final List<ContentValues> m_calls = new ArrayList<ContentValues>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < m_calls.size(); i++) {
            Object[] row = new Object[projection.length];
            for (int column = 0; column < projection.length; column++) {
                row[column] = CallLog.Calls._ID.equals(projection[column]) ? Long.valueOf(i + 1) : m_calls.get(i).get(projection[column]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        m_calls.add(new ContentValues(values));
        getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        return ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, m_calls.size());
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int index = (int) ContentUris.parseId(uri) - 1;
        if (index < 0 || index >= m_calls.size()) {
            return 0;
        }
        m_calls.get(index).putAll(values);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app deletes no calls");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
