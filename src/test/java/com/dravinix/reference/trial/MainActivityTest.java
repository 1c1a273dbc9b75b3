/*
 * Robolectric tests of the main screen. They cover the alphabet buttons and letter grid, keeping
 * the chosen alphabet through a restart and a recreation, the EULA's accept and refuse paths, the
 * trial expiry and the toolbar menu. Most tests start through App, which accepts the EULA. Dialogs
 * are read with ShadowAlertDialog.getLatestAlertDialog, so finding the same dialog as before means
 * no new one was shown.
 */
package com.dravinix.reference.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import com.dravinix.reference.trial.activity.backup.BackupActivity;
import com.dravinix.reference.trial.activity.backup.RestoreActivity;
import com.dravinix.reference.trial.adapter.DbAdapter;
import java.util.Date;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsAlphabetsAndTheEnglishGrid() {
		MainActivity main = App.start();

		LinearLayout languages = (LinearLayout) main.findViewById(R.id.languages);
		// Two alphabets load, English first, and the button indices below rely on that order.
		assertEquals(2, languages.getChildCount());
		assertEquals("English", ((Button) languages.getChildAt(0)).getText().toString());
		assertEquals("Russian", ((Button) languages.getChildAt(1)).getText().toString());

		GridView grid = (GridView) main.findViewById(R.id.letterGrid);
		// English fills 26 cells, so position 13, the fourteenth, reads N.
		assertEquals(26, grid.getAdapter().getCount());
		assertEquals("N", ((Button) grid.getAdapter().getView(13, null, grid)).getText().toString());

		// The tap switches the grid to the second alphabet, so the grid is looked up again and
		// must hold 33 cells.
		languages.getChildAt(1).performClick();
		grid = (GridView) main.findViewById(R.id.letterGrid);
		assertEquals(33, grid.getAdapter().getCount());
	}

	/** Back from a letter, or recreated after its process was gone, the main screen keeps the alphabet the user chose. */
	@Test
	public void theChosenAlphabetStaysAfterARestartAndARecreation() {
		ActivityController<MainActivity> controller = App.startController();
		((LinearLayout) controller.get().findViewById(R.id.languages)).getChildAt(1).performClick();
		// This is a full stop and restart, as when coming back from a letter screen, and the grid
		// must still show the second alphabet.
		controller.pause().stop().restart().start().resume();
		assertEquals(33, ((GridView) controller.get().findViewById(R.id.letterGrid)).getAdapter().getCount());
		// recreate destroys the activity and builds a new one, so the choice must survive outside
		// the old instance. The drawer is rebuilt with both alphabets.
		controller.recreate();
		assertEquals(2, ((LinearLayout) controller.get().findViewById(R.id.languages)).getChildCount());
		assertEquals(33, ((GridView) controller.get().findViewById(R.id.letterGrid)).getAdapter().getCount());
	}

	@Test
	public void refusingTheEulaClosesTheApp() {
		// The activity is built directly, not through App, so the EULA stays open for the test to
		// refuse.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		App.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		// isFinishing shows the refuse listener called finish.
		assertTrue(main.isFinishing());
	}

	/** The trial lasts 24 hours from the recorded install date, read back to the minute on a 24-hour clock. */
	@Test
	public void theTrialEndsADayAfterTheFirstStart() {
		// a zone where the install, 23 hours back, fell in the afternoon
		TimeZone zone = DbAdapter.SDF.getTimeZone();
		// This offset puts local time at 18 o'clock now. For example, at 10:00 GMT, (54 - 10) % 24
		// - 12 = 8 gives GMT+8, which is 18:00. The install then falls at 19:xx when set 23 hours
		// back and at 17:xx when set 25 hours back. Both are past noon and must read back
		// correctly on a 24-hour clock.
		DbAdapter.SDF.setTimeZone(TimeZone.getTimeZone(String.format("GMT%+d", (54 - System.currentTimeMillis() / 3600000 % 24) % 24 - 12)));
		try {
			MainActivity main = App.start();
			AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
			// The install date is kept as a string under "INSTALL_DATE" in prefs of the same name,
			// formatted with DbAdapter.SDF.
			SharedPreferences install = main.getSharedPreferences("INSTALL_DATE", Context.MODE_PRIVATE);
			assertNotNull("the first start records the install date", install.getString("INSTALL_DATE", null));
			// This back-dates the install to 23 hours ago, in SDF's shifted zone, so the next
			// start has to parse it back.
			install.edit().putString("INSTALL_DATE", DbAdapter.SDF.format(new Date(System.currentTimeMillis() - 23 * 3600 * 1000L))).commit();
			Robolectric.buildActivity(MainActivity.class).setup();
			// Inside the trial the new start shows no dialog: the EULA is already accepted and the
			// trial hasn't run out.
			assertEquals("still inside the trial", eula, ShadowAlertDialog.getLatestAlertDialog());

			// At 25 hours back the 24-hour trial has run out.
			install.edit().putString("INSTALL_DATE", DbAdapter.SDF.format(new Date(System.currentTimeMillis() - 25 * 3600 * 1000L))).commit();
			MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
			AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Trial expired", shadowOf(expired).getTitle().toString());
			// OK on the expiry dialog finishes the activity.
			App.click(expired, DialogInterface.BUTTON_POSITIVE);
			assertTrue(again.isFinishing());
		} finally {
			// SDF is static and shared, so its zone is put back for later tests.
			DbAdapter.SDF.setTimeZone(zone);
		}
	}

	@Test
	public void menuHelpBackupRestoreAndExit() {
		MainActivity main = App.start();
		Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
		// Menu ids count from Menu.FIRST: +1 is Help and +2 is Backup/Restore.
		assertEquals("Help", menu.findItem(Menu.FIRST + 1).getTitle().toString());
		assertEquals("Backup/Restore", menu.findItem(Menu.FIRST + 2).getTitle().toString());
		shadowOf(main).clickMenuItem(Menu.FIRST + 1);
		assertEquals(main.getString(R.string.main_help), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		shadowOf(main).clickMenuItem(Menu.FIRST + 2);
		ShadowAlertDialog backup = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The backup dialog is a list, and its second item is Restore.
		assertEquals("Restore", backup.getItems()[1].toString());
		backup.clickOnItem(0);
		// getNextStartedActivity takes the intent off the queue, so the next check sees only the
		// one started by Restore.
		assertEquals(BackupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		backup.clickOnItem(1);
		assertEquals(RestoreActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The exit button finishes the activity.
		main.findViewById(R.id.exitButton).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void eulaOnlyUntilAccepted() {
		App.start();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		// Acceptance is stored, so Eula.show builds no new dialog and the latest one is still the
		// first.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(eula, ShadowAlertDialog.getLatestAlertDialog());
	}
}
