/*
 * Robolectric tests that drive the notes screens end to end. Each test starts the app with an App
 * helper, taps or clicks views, and uses next to pick up the activity that step started before
 * checking what it shows. The private helpers chain the usual path from a letter in the main grid
 * to that letter's list and then to its first note. passwordDialog opens a password menu dialog
 * and fills it, but presses no button. Later steps see earlier saves, deletes and password changes
 * only through what the app stored, because each check opens a fresh list or view.
 */
package com.dravinix.reference.trial.activity;

import static com.dravinix.reference.trial.App.next;
import static com.dravinix.reference.trial.App.save;
import static com.dravinix.reference.trial.App.tap;
import static com.dravinix.reference.trial.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.dravinix.reference.trial.App;
import com.dravinix.reference.trial.MainActivity;
import com.dravinix.reference.trial.R;
import com.dravinix.reference.trial.adapter.DbAdapter;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

	/**
	 * letter is a position in the main letter grid, not a database id. The returned list is the
	 * activity that the tap started.
	 */
	private static LetterItemListActivity letterList(MainActivity main, int letter) {
		tap((GridView) main.findViewById(R.id.letterGrid), letter);
		return next(main, LetterItemListActivity.class);
	}

	/**
	 * Builds row 0 from the adapter with no view to recycle, so a test can inspect a row without
	 * laying out the list. It throws if the list is empty.
	 */
	private static View firstRow(LetterItemListActivity list) {
		return list.getListView().getAdapter().getView(0, null, list.getListView());
	}

	/**
	 * Opens the first note under the grid position letter. Tests call it again after an edit or a
	 * password change, so the note they check is read afresh.
	 */
	private static ItemViewActivity openFirstNote(MainActivity main, int letter) {
		LetterItemListActivity list = letterList(main, letter);
		tap(list.getListView(), 0);
		return next(list, ItemViewActivity.class);
	}

	@Test
	public void browseALetterToItsNote() {
		MainActivity main = App.startWithNote("Apple", "A fruit");
		LetterItemListActivity list = letterList(main, 0);
		assertEquals("Apple", ((TextView) firstRow(list).findViewById(R.id.refItemTitle)).getText().toString());
		// A note with no password shows no lock on its row.
		assertEquals(View.GONE, firstRow(list).findViewById(R.id.refItemLockImg).getVisibility());
		tap(list.getListView(), 0);
		ItemViewActivity view = next(list, ItemViewActivity.class);
		assertEquals("Apple", text(view, R.id.refItemTitle));
		assertEquals("A fruit", text(view, R.id.refItemBody));
	}

	@Test
	public void showAllListsEveryNote() {
		MainActivity main = App.startWithNote("Apple", "");
		main.findViewById(R.id.addBut).performClick();
		// The second note's title starts with a Cyrillic letter, so "show all" must list notes
		// from more than the first alphabet to reach a count of 2.
		save(next(main, ItemEditActivity.class), "Малина", "ягода");
		main.findViewById(R.id.showAllBut).performClick();
		ListView all = next(main, AllItemListActivity.class).getListView();
		assertEquals(2, all.getAdapter().getCount());
	}

	/** Scrolled down, the floating header names the letter of the top visible row. */
	@Test
	public void theListHeaderFollowsTheTopRow() {
		MainActivity main = App.start();
		DbAdapter db = new DbAdapter(main).open();
		// Gives letter ids 1 to 20 one note each, titled by the matching capital. For example,
		// letter 4 gets 'A' + 4 - 1 = 'D', so "D note".
		for (long letter = 1; letter <= 20; letter++) {
			db.saveItem(letter, (char) ('A' + letter - 1) + " note", "", null);
		}
		db.close();
		// Built directly after the notes are written, so its list reads all 20 rows.
		AllItemListActivity activity = Robolectric.buildActivity(AllItemListActivity.class).setup().get();
		ListView all = activity.getListView();
		all.setSelection(3);
		// Lets the scroll and the header update run before the header is read.
		App.idle();
		assertEquals(3, all.getFirstVisiblePosition());
		// Position 3 is the fourth row, "D note", so the header must show D.
		assertEquals("D", text(activity, R.id.listHeadLetter));
	}

	@Test
	public void languageActivityShowsOneAlphabet() {
		App.startWithNote("Apple", "");
		// Opens the alphabet whose _id is 2. The test expects 33 letter cells for it.
		LanguageActivity russian = Robolectric.buildActivity(LanguageActivity.class,
				new Intent().putExtra("_id", 2L)).setup().get();
		assertEquals(33, ((GridView) russian.findViewById(R.id.letterGrid)).getAdapter().getCount());
		russian.findViewById(R.id.addBut).performClick();
		save(next(russian, ItemEditActivity.class), "Малина", "");
		russian.findViewById(R.id.showAllBut).performClick();
		ListView notes = next(russian, AllItemListActivity.class).getListView();
		assertEquals(1, notes.getAdapter().getCount());
		// Apple was stored first, so id 2 is the note added here. The list from this alphabet
		// holds only that note.
		assertEquals(2L, notes.getAdapter().getItemId(0));
		russian.findViewById(R.id.mainBut).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(russian).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void editorRefusesAnEmptyTitleOrOneOutsideTheAlphabets() {
		MainActivity main = App.start();
		// A blank title and a title beginning with a digit are both rejected. The editor stays
		// open and shows msg_cant_save with the title it refused.
		for (String title : new String[] {" ", "7 wonders"}) {
			main.findViewById(R.id.addBut).performClick();
			ItemEditActivity edit = next(main, ItemEditActivity.class);
			save(edit, title, "body");
			assertFalse(edit.isFinishing());
			assertEquals(edit.getString(R.string.msg_cant_save, title), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void aNoteAddedFromALetterGoesUnderThatLetter() {
		MainActivity main = App.start();
		// Position 1 of the grid is expected to map to letter_id 2, the id the list below is
		// opened with.
		LetterItemListActivity list = letterList(main, 1);
		list.findViewById(R.id.addBut).performClick();
		// Zebra is filed under the letter it was added from, not looked up by its first letter.
		save(next(list, ItemEditActivity.class), "Zebra", "");
		assertEquals(1, Robolectric.buildActivity(LetterItemListActivity.class, new Intent().putExtra("letter_id", 2L))
				.setup().get().getListView().getAdapter().getCount());
	}

	@Test
	public void viewSharesEditsAndDeletes() {
		MainActivity main = App.startWithNote("Apple", "see https://example.org");
		ItemViewActivity view = openFirstNote(main, 0);
		// The URL in the body has to be made a link.
		assertTrue(((TextView) view.findViewById(R.id.refItemBody)).getUrls().length > 0);

		// Menu item id 3 is expected to start a share. The shared text is the title and body
		// joined by a newline.
		shadowOf(view).clickMenuItem(3);
		Intent share = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Apple\nsee https://example.org", share.getStringExtra(Intent.EXTRA_TEXT));

		view.findViewById(R.id.editBut).performClick();
		ItemEditActivity edit = next(view, ItemEditActivity.class);
		assertEquals("Apple", text(edit, R.id.refItemTitle));
		save(edit, "Apricot", "orange");
		assertTrue(edit.isFinishing());
		// Reopened so that the view reads the saved title and body from storage.
		view = openFirstNote(main, 0);
		assertEquals("Apricot", text(view, R.id.refItemTitle));
		assertEquals("orange", text(view, R.id.refItemBody));

		view.findViewById(R.id.deleteBut).performClick();
		// Confirms the delete dialog. After that, the view closes and no notes remain.
		App.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(view.isFinishing());
		main.findViewById(R.id.showAllBut).performClick();
		assertEquals(0, next(main, AllItemListActivity.class).getListView().getAdapter().getCount());
	}

	@Test
	public void attachedPhotoIsKeptWithTheNoteUntilClosed() throws Exception {
		// Marked as mounted so the editor can place the photo file on external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = App.start();
		main.findViewById(R.id.addBut).performClick();
		ItemEditActivity edit = next(main, ItemEditActivity.class);
		// Menu.FIRST is expected to start the camera for a result. Its EXTRA_OUTPUT URI gives the
		// file path the editor waits on.
		shadowOf(edit).clickMenuItem(Menu.FIRST);
		Intent camera = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A result that arrives before any file has been written must not show an image.
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals("no photo came back", View.GONE, edit.findViewById(R.id.refItemImageLayout).getVisibility());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// Writes a real 640 by 480 JPEG at quality 90 to the expected path, so the second
			// result finds a photo. A thumbnail named tmb_ plus the photo's name must then appear
			// beside it.
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(new File(photo.getParent(), "tmb_" + photo.getName()).exists());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.refItemImageLayout).getVisibility());
		save(edit, "Apple", "with a photo");

		ItemViewActivity view = openFirstNote(main, 0);
		assertEquals(View.VISIBLE, view.findViewById(R.id.refItemImageLayout).getVisibility());
		view.findViewById(R.id.editBut).performClick();
		edit = next(view, ItemEditActivity.class);
		// Closing the image before saving drops the photo from the note. The reopened view then
		// hides the image area.
		edit.findViewById(R.id.refItemImageCLose).performClick();
		save(edit, "Apple", "without");
		assertEquals(View.GONE, openFirstNote(main, 0).findViewById(R.id.refItemImageLayout).getVisibility());
	}

	/**
	 * passwords[0] fills the password field, and passwords[1], when given, fills the confirmation.
	 * The tests use menu item 1 to set a password and menu item 2 to reset it.
	 */
	private static Dialog passwordDialog(ItemViewActivity view, int menuItem, String... passwords) {
		shadowOf(view).clickMenuItem(menuItem);
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.password)).setText(passwords[0]);
		if (passwords.length > 1) {
			((EditText) dlg.findViewById(R.id.passwordConfirm)).setText(passwords[1]);
		}
		return dlg;
	}

	@Test
	public void passwordsProtectANote() {
		MainActivity main = App.startWithNote("Apple", "secret");
		ItemViewActivity view = openFirstNote(main, 0);
		// Three attempts in order: empty, mismatched, then matching. Only the last saves a
		// password.
		passwordDialog(view, 1, "", "").findViewById(R.id.saveBttn).performClick();
		assertEquals("Password cannot be empty", ShadowToast.getTextOfLatestToast());
		passwordDialog(view, 1, "pw", "px").findViewById(R.id.saveBttn).performClick();
		assertEquals("Passwords doesn't match, try again", ShadowToast.getTextOfLatestToast());
		passwordDialog(view, 1, "pw", "pw").findViewById(R.id.saveBttn).performClick();
		assertEquals("Saved the password", ShadowToast.getTextOfLatestToast());

		// The list and the view are opened afresh so they read the protected state.
		LetterItemListActivity list = letterList(main, 0);
		assertEquals(View.VISIBLE, firstRow(list).findViewById(R.id.refItemLockImg).getVisibility());
		tap(list.getListView(), 0);
		view = next(list, ItemViewActivity.class);
		assertEquals(View.VISIBLE, view.findViewById(R.id.protectionLayer).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.bodyScroll).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.bottomButtsLayout).getVisibility());
		// A wrong password comes first. The test checks only that the correct one that follows
		// still unlocks the body and the edit button.
		for (String password : new String[] {"wrong", "pw"}) {
			view.findViewById(R.id.bottomPasswordButt).performClick();
			Dialog dlg = ShadowDialog.getLatestDialog();
			((EditText) dlg.findViewById(R.id.password)).setText(password);
			dlg.findViewById(R.id.submitPassword).performClick();
		}
		assertEquals("Password provided", ShadowToast.getTextOfLatestToast());
		assertEquals("secret", text(view, R.id.refItemBody));
		assertEquals(View.VISIBLE, view.findViewById(R.id.editBut).getVisibility());

		// A reset fails with the wrong password and succeeds with the current one. After that, the
		// body is visible again when the note is opened.
		passwordDialog(view, 2, "wrong").findViewById(R.id.resetPassword).performClick();
		assertEquals("Couldn't reset the password, please, try again", ShadowToast.getTextOfLatestToast());
		passwordDialog(view, 2, "pw").findViewById(R.id.resetPassword).performClick();
		assertEquals("Reset the password", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, openFirstNote(main, 0).findViewById(R.id.bodyScroll).getVisibility());
	}

	@Test
	public void searchFindsTitleAndBodyAndOpensTheNote() throws InterruptedException {
		MainActivity main = App.startWithNote("Apple", "red fruit");
		main.findViewById(R.id.addBut).performClick();
		save(next(main, ItemEditActivity.class), "Banana", "yellow");
		main.findViewById(R.id.addBut).performClick();
		save(next(main, ItemEditActivity.class), "Cherry", "dark red fruit");
		// Grid position 2 holds Cherry, so Cherry becomes the protected note.
		passwordDialog(openFirstNote(main, 2), 1, "pw", "pw").findViewById(R.id.saveBttn).performClick();
		SearchableActivity search = Robolectric.buildActivity(SearchableActivity.class,
				new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "fruit")).setup().get();
		ListView results = search.getListView();
		// "fruit" appears in the Apple and Cherry bodies but not in Banana's.
		assertEquals(2, results.getAdapter().getCount());
		// a recycled row shows the lock of the protected note it is bound to next
		View row = results.getAdapter().getView(0, null, results);
		assertEquals(View.GONE, row.findViewById(R.id.refItemLockImg).getVisibility());
		// Row 0 is passed back in as the view to recycle for row 1.
		row = results.getAdapter().getView(1, row, results);
		assertEquals(View.VISIBLE, row.findViewById(R.id.refItemLockImg).getVisibility());
		tap(results, 0);
		assertEquals("Apple", text(next(search, ItemViewActivity.class), R.id.refItemTitle));

		Uri suggestions = Uri.parse("content://com.dravinix.reference.trial.provider.SearchSuggestionProvider/suggestions");
		int saved = 0;
		// The query appears in suggestions only after some delay. The loop polls every 100 ms for
		// at most 50 tries, about five seconds, and stops at the first non-empty cursor.
		for (int i = 0; i < 50 && saved == 0; i++) {
			Thread.sleep(100);
			Cursor c = search.getContentResolver().query(suggestions, null, null, null, null);
			saved = c.getCount();
			c.close();
		}
		assertEquals(1, saved);
	}
}
