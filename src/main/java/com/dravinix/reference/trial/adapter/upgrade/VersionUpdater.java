package com.dravinix.reference.trial.adapter.upgrade;

import android.database.sqlite.SQLiteDatabase;

/**
 * Implementations change tables in the database and update data.
 */
public interface VersionUpdater {
    /**
     * Applies one schema step to db. The return value isn't read by DbAdapter.
     */
    boolean doUpdate(SQLiteDatabase db);
}
