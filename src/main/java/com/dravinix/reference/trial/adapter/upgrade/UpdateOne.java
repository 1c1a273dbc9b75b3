/*
 * Adds the modified column to reference items and fills existing rows with SQLite's datetime()
 * text, year-month-day hour:minute:second.
 */
package com.dravinix.reference.trial.adapter.upgrade;

import android.database.sqlite.SQLiteDatabase;

public class UpdateOne implements VersionUpdater {
    @Override
    public boolean doUpdate(SQLiteDatabase db) {
        db.execSQL("alter table reference_item add column modified date ");
        db.execSQL("update reference_item set modified = datetime()");
        return false;
    }
}
