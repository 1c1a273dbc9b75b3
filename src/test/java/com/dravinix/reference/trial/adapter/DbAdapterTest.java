/*
 * Robolectric test of a schema upgrade. It writes a version-1 database file by hand, with one
 * alphabet, one letter and one note, at the path DbAdapter uses. It then starts the app, which
 * opens and upgrades that file. Finally it checks that the grid holds two letters, that the old
 * note still opens with its body and a modified value, and that the file ends at version 4.
 */
package com.dravinix.reference.trial.adapter;

import static com.dravinix.reference.trial.App.next;
import static com.dravinix.reference.trial.App.tap;
import static com.dravinix.reference.trial.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.database.sqlite.SQLiteDatabase;
import android.widget.GridView;
import androidx.test.core.app.ApplicationProvider;
import com.dravinix.reference.trial.App;
import com.dravinix.reference.trial.MainActivity;
import com.dravinix.reference.trial.R;
import com.dravinix.reference.trial.activity.ItemViewActivity;
import com.dravinix.reference.trial.activity.LetterItemListActivity;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbAdapterTest {

	@Test
	public void aVersionOneDatabaseIsUpgradedAndKeepsItsNotes() {
		// The file must exist before App.start, so the app's first open finds version 1 and
		// upgrades it instead of creating a new database.
		File path = ApplicationProvider.getApplicationContext().getDatabasePath(DbAdapter.DB_NAME);
		path.getParentFile().mkdirs();
		SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(path, null);
		v1.execSQL("create table alphabet(_id integer primary key autoincrement, name text not null)");
		v1.execSQL("create table letter(_id integer primary key autoincrement, name text not null, alphabet_id integer not null)");
		v1.execSQL("create table reference_item(_id integer primary key autoincrement, name text not null, body text not null, letter_id integer not null)");
		v1.execSQL("insert into alphabet(name) values('English')");
		v1.execSQL("insert into letter(name, alphabet_id) values('A', 1)");
		v1.execSQL("insert into reference_item(name, body, letter_id) values('Apple', 'an old note', 1)");
		// Version 1 is what sets off the upgrade steps on the next open.
		v1.setVersion(1);
		v1.close();

		MainActivity main = App.start();
		GridView grid = (GridView) main.findViewById(R.id.letterGrid);
		// One letter was seeded, and after the upgrade the grid shows two.
		assertEquals("UpdateTwo adds N", 2, grid.getAdapter().getCount());
		tap(grid, 0);
		LetterItemListActivity list = next(main, LetterItemListActivity.class);
		tap(list.getListView(), 0);
		ItemViewActivity view = next(list, ItemViewActivity.class);
		assertEquals("an old note", text(view, R.id.refItemBody));
		// The text "null " is taken to mean that no modified value was present. The old row must
		// show something else after the upgrade.
		assertNotEquals("null ", text(view, R.id.refItemModified));
		// Opened with flags 0, read-write, only to read the version the upgrades left in the file.
		assertEquals(4, SQLiteDatabase.openDatabase(path.getPath(), null, 0).getVersion());
	}
}
