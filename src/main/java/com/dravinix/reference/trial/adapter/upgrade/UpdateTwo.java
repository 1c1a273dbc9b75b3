/*
 * Finds the alphabet named English and, when its id is positive, inserts letter N for it; if no
 * such row exists only the next step happens. Then adds a nullable password column to reference
 * items. The lookup cursor is closed whether or not a row was found.
 */
package com.dravinix.reference.trial.adapter.upgrade;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class UpdateTwo implements VersionUpdater {
    @Override
    public boolean doUpdate(SQLiteDatabase db) {

        // add letter N to the English alphabet
        Cursor cursor = db.query("alphabet", new String[]{"_id"}, "name = 'English'", null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int alphaId = cursor.getInt(0);
                if (alphaId > 0) {
                    ContentValues cv = new ContentValues();
                    cv.put("name", "N");
                    cv.put("alphabet_id", alphaId);
                    db.insert("letter", null, cv);
                }
            }
            cursor.close();
        }

        // update reference items table, add password
        db.execSQL("alter table reference_item add column password text");
        return true;
    }
}
