/*
 * Adds a nullable image text column to reference items, read and written by the adapter's item
 * methods.
 */
package com.dravinix.reference.trial.adapter.upgrade;

import android.database.sqlite.SQLiteDatabase;

public class UpdateThree implements VersionUpdater {
    @Override
    public boolean doUpdate(SQLiteDatabase db) {
        db.execSQL("alter table reference_item add column image text");
        return true;
    }
}
