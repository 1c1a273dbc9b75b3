/*
 * Shows the licence dialog until the user accepts it once. Acceptance is stored in private
 * SharedPreferences. Refusing stores nothing, so the dialog comes back on the next start.
 */
package com.dravinix.reference.trial.eula;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.dravinix.reference.trial.R;

/**
 * The end-user licence agreement, shown until the user accepts it; refusing it closes the app.
 */
public class Eula {
	private static final String PREFERENCES_EULA = "eula";
	private static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";

	/**
	 * Returns true at once when acceptance is already stored. Otherwise it shows the dialog and
	 * returns false before the user has answered, so false means "asked", not "refused".
	 */
	public static boolean show(final Activity activity) {
		final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_EULA, Context.MODE_PRIVATE);
		if (preferences.getBoolean(PREFERENCE_EULA_ACCEPTED, false)) {
			return true;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.eula_title);
		builder.setMessage(R.string.eula_text);
		// The dialog can't be cancelled, so back or a tap outside can't dismiss it without a
		// choice.
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// commit writes the flag synchronously, so any later show call returns true.
				preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).commit();
			}
		});
		builder.setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		builder.create().show();
		// The dialog is still open here, and the answer arrives later through the two listeners.
		return false;
	}
}
