/*
 * Robolectric tests of backup, restore and the two exports. Each test starts with external storage
 * mounted and one note, Apple, filed under A. Backups go through the menu dialog and are checked
 * as .bcp files. Restores are checked through the count of the all-notes list. Exports go through
 * the type and language screens and are checked in their counters and in the files written under
 * external storage. Tests that shift a static DbAdapter date format put it back in finally.
 */
package com.dravinix.reference.trial.activity;

import static com.dravinix.reference.trial.App.next;
import static com.dravinix.reference.trial.App.save;
import static com.dravinix.reference.trial.App.tap;
import static com.dravinix.reference.trial.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.dravinix.reference.trial.App;
import com.dravinix.reference.trial.MainActivity;
import com.dravinix.reference.trial.R;
import com.dravinix.reference.trial.activity.backup.BackupActivity;
import com.dravinix.reference.trial.activity.backup.RestoreActivity;
import com.dravinix.reference.trial.activity.export.ExportFilesActivity;
import com.dravinix.reference.trial.activity.export.ExportHtmlActivity;
import com.dravinix.reference.trial.activity.export.ExportLanguageActivity;
import com.dravinix.reference.trial.activity.export.ExportTypeActivity;
import com.dravinix.reference.trial.adapter.DbAdapter;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackupExportTest {
	/**
	 * The external storage root that backup and export write under.
	 */
	private final File external = Environment.getExternalStorageDirectory();
	private MainActivity main;

	@Before
	public void startWithANote() {
		// Storage is mounted before the note is made. backupAndHtmlExportNeedMountedStorage
		// unmounts it again for its own case.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main = App.startWithNote("Apple", "red fruit");
	}

	/**
	 * Menu.FIRST + 2 opens the backup/restore dialog, and item 0 starts BackupActivity. That
	 * activity has finished by the end of setup, and its result shows as a toast.
	 */
	private void backup() {
		shadowOf(main).clickMenuItem(Menu.FIRST + 2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(next(main, BackupActivity.class).isFinishing());
	}

	/**
	 * Each call starts a new AllItemListActivity, so the count is read fresh from the database.
	 */
	private int notes() {
		main.findViewById(R.id.showAllBut).performClick();
		return next(main, AllItemListActivity.class).getListView().getAdapter().getCount();
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void backupThenRestoreBringsTheNotesBack() throws Exception {
		backup();
		assertEquals("Backed up.", ShadowToast.getTextOfLatestToast());
		File backups = new File(external, MainActivity.BACKUP_DIR);
		String[] made = backups.list();
		// Only this one backup is in the directory at this point.
		assertEquals(1, made.length);
		// The name is eight digits, an underscore, six digits, then .bcp.
		assertTrue(made[0], made[0].matches("\\d{8}_\\d{6}\\.bcp"));
		// A copy under another name gives the restore list a second entry, which must be listed
		// after the real backup.
		Files.copy(new File(backups, made[0]).toPath(), new File(backups, "01012020_010100.bcp").toPath());

		main.findViewById(R.id.addBut).performClick();
		// A second note makes the count 2, which restoring must bring back to 1.
		save(next(main, ItemEditActivity.class), "Banana", "");
		assertEquals(2, notes());

		shadowOf(main).clickMenuItem(Menu.FIRST + 2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		RestoreActivity restore = next(main, RestoreActivity.class);
		ListView list = restore.getListView();
		assertEquals(made[0], list.getAdapter().getItem(0));
		assertEquals("01012020_010100.bcp", list.getAdapter().getItem(1));
		// Restoring the real backup returns the notes to the state taken before Banana.
		tap(list, 0);
		assertEquals("Restored.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, notes());
	}

	/** Names keep the minutes and seconds, so a backup a minute after another keeps both, and the newest is listed first. */
	@Test
	public void backupsAMinuteApartAreBothKeptNewestFirst() throws Exception {
		// SDF_BACKUP is static, so its zone is saved here and put back in finally.
		TimeZone zone = DbAdapter.SDF_BACKUP.getTimeZone();
		File backups = new File(external, MainActivity.BACKUP_DIR);
		try {
			// the first backup as if taken a minute ago
			DbAdapter.SDF_BACKUP.setTimeZone(TimeZone.getTimeZone("GMT-00:01"));
			backup();
			// Only one file exists yet, so index 0 is that backup.
			String older = backups.list()[0];
			// The second name now differs from the first by the minute, so the second backup lands
			// in a file of its own.
			DbAdapter.SDF_BACKUP.setTimeZone(TimeZone.getTimeZone("GMT"));
			backup();
			assertEquals(2, backups.list().length);
			// ten more within one ten-second span, written in no order
			for (int i = 0; i < 10; i++) {
				// i * 3 % 10 runs 0, 3, 6, 9, 2, 5, 8, 1, 4, 7, so every last digit from 0 to 9 is
				// written once, out of order.
				Files.copy(new File(backups, older).toPath(), new File(backups, "01012020_00005" + i * 3 % 10 + ".bcp").toPath());
			}
			shadowOf(main).clickMenuItem(Menu.FIRST + 2);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			ListAdapter list = next(main, RestoreActivity.class).getListAdapter();
			// Item 0 is the newest backup, and the one shifted a minute back comes second.
			assertEquals(older, list.getItem(1));
			for (int i = 0; i < 10; i++) {
				// The copies follow by last digit from 9 down to 0, whatever order they were
				// written in.
				assertEquals("01012020_00005" + (9 - i) + ".bcp", list.getItem(2 + i));
			}
		} finally {
			DbAdapter.SDF_BACKUP.setTimeZone(zone);
		}
	}

	@Test
	public void backupAndHtmlExportNeedMountedStorage() {
		// With storage unmounted, backup and export must both stop with a toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		backup();
		assertEquals("SD card storage not available or is readonly: can't do backup", ShadowToast.getTextOfLatestToast());
		// The activity is started directly with one language id, skipping the type and language
		// screens.
		Intent html = new Intent(main, ExportHtmlActivity.class).putExtra(ExportLanguageActivity.EXPORT_LANGUAGE_IDS, new long[] {1});
		assertTrue(Robolectric.buildActivity(ExportHtmlActivity.class, html).setup().get().isFinishing());
		assertEquals("SD card storage not available or is readonly: can't do export", ShadowToast.getTextOfLatestToast());
		// The latest dialog is not a ProgressDialog, so no export progress was shown.
		assertFalse("no export is started", ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	/** Save, the export type, then the alphabets: Next goes on only once one is ticked. */
	private <T extends Activity> T export(int type, Class<T> screen) throws InterruptedException {
		main.findViewById(R.id.saveButt).performClick();
		ExportTypeActivity types = next(main, ExportTypeActivity.class);
		// Row 0 picks text files and row 1 picks HTML.
		tap(types.getListView(), type);
		ExportLanguageActivity languages = next(types, ExportLanguageActivity.class);
		View nextButton = languages.findViewById(R.id.nextButton);
		// Next stays disabled until at least one alphabet is ticked.
		assertFalse(nextButton.isEnabled());
		CheckBox english = (CheckBox) ((LinearLayout) languages.findViewById(R.id.languageList)).getChildAt(0);
		assertEquals("English", english.getText().toString());
		english.performClick();
		nextButton.performClick();
		// The controller is kept so the configuration change below can be driven.
		ActivityController<T> controller = App.nextController(languages, screen);
		T exporting = controller.get();
		View ok = exporting.findViewById(R.id.okButton);
		// The export completes asynchronously. This polls up to 100 times, 50 ms apart (about 5
		// s), idling the main looper each time so posted results apply, until OK is enabled.
		for (int i = 0; i < 100 && !ok.isEnabled(); i++) {
			Thread.sleep(50);
			App.idle();
		}
		// The single note gives 1 processed, 1 success and no failures or errors.
		assertEquals("1", text(exporting, R.id.itemsTotal));
		assertEquals("1", text(exporting, R.id.itemsSuccess));
		assertEquals("0", text(exporting, R.id.itemsUnSuccess));
		assertEquals("0", text(exporting, R.id.totalErrors));
		// turned, the screen keeps its results and exports no more
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// assertSame shows the activity handled the change itself and was not recreated, so its
		// counters stay as they were.
		assertSame(exporting, controller.get());
		assertEquals("1", text(exporting, R.id.itemsSuccess));
		return exporting;
	}

	@Test
	public void exportTextFilesPerLetter() throws Exception {
		export(0, ExportFilesActivity.class);
		// Text export writes one .txt per note under alphabet and letter folders, holding just the
		// body.
		assertEquals("red fruit", read(new File(external, MainActivity.EXPORT_FILES_DIR + "/English/A/Apple.txt")));
	}

	@Test
	public void exportHtmlPagesLinkedFromTheIndex() throws Exception {
		ExportHtmlActivity exported = export(1, ExportHtmlActivity.class);
		assertEquals("Please, open the /sdcard/atoz_notes_free/html/index.html file", text(exported, R.id.exportTitleLabel));
		File html = new File(external, MainActivity.EXPORT_HTML_DIR);
		assertTrue(read(new File(html, "index.html")).contains("<a href=\"English/index.html\">English</a>"));
		String letters = read(new File(html, "English/index.html"));
		assertTrue(letters.contains("<a href=\"A/index.html\">A</a>"));
		// Z appears although no note is filed under it, so the alphabet index links every letter.
		assertTrue(letters.contains("<a href=\"Z/index.html\">Z</a>"));
		String notes = read(new File(html, "English/A/index.html"));
		assertTrue(notes.contains("<a href=\"Apple.html\">Apple</a>"));
		// Each letter page links back two levels to the top index.
		assertTrue(notes.contains("<a href=\"../../index.html\" >Languages</a>"));
		String note = read(new File(html, "English/A/Apple.html"));
		assertTrue(note.contains("<h1>Apple</h1>"));
		assertTrue(note.contains("red fruit"));
		assertFalse(note.contains("{"));
	}
}
