package com.dravinix.reference.trial;

import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host (README): launches MainActivity in Robolectric, accepts the EULA and prints
 * what the main screen shows. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/**
	 * This prints the main screen for a look by eye and asserts nothing. It fails only if a view
	 * is missing or isn't a Button.
	 */
	@Test
	public void start() {
		MainActivity main = App.start();
		System.out.println("A-to-Z Notes: " + main.getSupportActionBar().getTitle());
		LinearLayout languages = (LinearLayout) main.findViewById(R.id.languages);
		for (int i = 0; i < languages.getChildCount(); i++) {
			System.out.println("drawer: " + ((Button) languages.getChildAt(i)).getText());
		}
		GridView grid = (GridView) main.findViewById(R.id.letterGrid);
		StringBuilder letters = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			letters.append(((Button) grid.getAdapter().getView(i, null, grid)).getText()).append(' ');
		}
		System.out.println("letters: " + letters);
		// Each of these ids must be a Button, or the cast throws.
		for (int id : new int[] {R.id.searchButt, R.id.saveButt, R.id.exitButton}) {
			System.out.println("button: " + ((Button) main.findViewById(id)).getText());
		}
	}
}
