package com.dravinix.reference.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsAlphabetsAndTheEnglishGrid() {
		MainActivity main = App.start();

		LinearLayout languages = (LinearLayout) main.findViewById(R.id.languages);
		assertEquals(2, languages.getChildCount());
		assertEquals("English", ((Button) languages.getChildAt(0)).getText().toString());
		assertEquals("Russian", ((Button) languages.getChildAt(1)).getText().toString());

		GridView grid = (GridView) main.findViewById(R.id.letterGrid);
		assertEquals(26, grid.getAdapter().getCount());
		assertEquals("N", ((Button) grid.getAdapter().getView(13, null, grid)).getText().toString());

		languages.getChildAt(1).performClick();
		grid = (GridView) main.findViewById(R.id.letterGrid);
		assertEquals(33, grid.getAdapter().getCount());
	}

	@Test
	public void refusingTheEulaClosesTheApp() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		App.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void eulaOnlyUntilAccepted() {
		App.start();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(eula, ShadowAlertDialog.getLatestAlertDialog());
	}
}
