package com.dravinix.reference.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;
import com.dravinix.reference.trial.activity.ItemEditActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Runs the app as a user would: MainActivity first, past the EULA, then each screen from the intent its caller started. */
public final class App {
	private App() {
	}

	/** Starts MainActivity and accepts the EULA; the trial check runs on the way, as on a first start. */
	public static MainActivity start() {
		return startController().get();
	}

	/** As start, with the controller that drives MainActivity's lifecycle. */
	public static ActivityController<MainActivity> startController() {
		// setup() creates, starts and resumes the activity, so the EULA dialog is already up when
		// it returns.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("the EULA is shown", eula);
		// Accepting stores the flag, so later starts in the same test skip the EULA.
		click(eula, DialogInterface.BUTTON_POSITIVE);
		return main;
	}

	/** Starts the app and writes a note from the main grid's Add: filed under its title's first letter. */
	public static MainActivity startWithNote(String title, String body) {
		MainActivity main = start();
		main.findViewById(R.id.addBut).performClick();
		save(next(main, ItemEditActivity.class), title, body);
		return main;
	}

	/** The screen that the last action on from started, created and resumed from its intent. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		return nextController(from, type).get();
	}

	/** As next, with the controller that drives the screen's lifecycle. */
	public static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
		// Takes the started intent off Robolectric's queue, so each started screen can be taken
		// only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("a screen was started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Built from that very intent, so the screen sees the extras its caller put in.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Types a note into the editor and saves it. */
	public static void save(ItemEditActivity edit, String title, String body) {
		((EditText) edit.findViewById(R.id.refItemTitle)).setText(title);
		((EditText) edit.findViewById(R.id.refItemBody)).setText(body);
		edit.findViewById(R.id.saveBut).performClick();
		idle();
	}

	/** Taps an item of a grid or list as a user would. */
	public static void tap(AbsListView list, int position) {
		// Passes a fresh item view and the adapter's id, so onListItemClick gets the position and
		// id a real tap would give.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		idle();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	public static void idle() {
		// Runs the main looper's queued tasks, so posted work and dialog callbacks finish before
		// the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
