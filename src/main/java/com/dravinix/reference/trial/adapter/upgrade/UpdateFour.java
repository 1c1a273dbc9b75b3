/*
 * Creates an FTS3 full-text virtual table indexing name and body, calls initTable, and reports
 * success.
 */
package com.dravinix.reference.trial.adapter.upgrade;

import android.database.sqlite.SQLiteDatabase;

public class UpdateFour implements VersionUpdater {
    @Override
    public boolean doUpdate(SQLiteDatabase db) {
        db.execSQL("CREATE VIRTUAL TABLE fts_reference_item USING fts3 (name, body);");
        initTable();
        return true;
    }

    private void initTable() {

    }
}
