/*
 * Lists every alphabet (language) as a checkbox, keeps the ids of the checked boxes and passes
 * them as a long array to the next export screen. EXPORT_TYPE decides which screen that is: 1
 * opens ExportFilesActivity and any other value opens ExportHtmlActivity. The Next button is
 * enabled only while at least one language is checked.
 */
package com.dravinix.reference.trial.activity.export;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dravinix.reference.trial.MainActivity;
import com.dravinix.reference.trial.R;
import com.dravinix.reference.trial.adapter.DbAdapter;

import java.util.ArrayList;
import java.util.List;

public class ExportLanguageActivity extends Activity {

	/**
	 * Intent extra key that ExportHtmlActivity also uses to read the selected ids.
	 */
	public static final String EXPORT_LANGUAGE_IDS = "EXPORT_LANGUAGE_IDS";

	private DbAdapter dbHelper;
	/**
	 * Selected ids in the order they were checked; unchecking removes the value.
	 */
	private List<Long> ids = new ArrayList<Long>();

	private int exportType = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.export_choose_language);

		dbHelper = new DbAdapter(this);
		dbHelper.open();
		// getInt returns 0 when the extra is missing, so 0 is treated as an absent value and
		// replaced with type 1.
		exportType = getIntent().getExtras().getInt("EXPORT_TYPE");
		if (exportType == 0) {
			Log.w(MainActivity.LOG_TAG, "exportType == 0 on activity start. Setting to default 1");
			exportType = 1;
		}

		initViews();
		setupButtons();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbHelper.close();
	}

	private void initViews() {

		Cursor cursor = dbHelper.getAlphabets();

		final View nextButton = findViewById(R.id.nextButton);

		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.languageList);

		// density for converting dp to px
		float scale = this.getResources().getDisplayMetrics().density;

		if (cursor.moveToFirst()) {
			do {
				final long id = cursor.getLong(cursor.getColumnIndex("_id"));
				String name = cursor.getString(cursor
						.getColumnIndex("name"));

				CheckBox checkBox = new CheckBox(this);
				checkBox.setText(name);
				checkBox.setTextColor(Color.BLACK);
				// Adds 10dp of left padding, converted to pixels; the +0.5f rounds, so density 1.5
				// gives (int)15.5 = 15 px.
				checkBox.setPadding(checkBox.getPaddingLeft() + (int)(10.f * scale + 0.5f),
						   checkBox.getPaddingTop(),
						   checkBox.getPaddingRight(),
						   checkBox.getPaddingBottom()); 

				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);


				checkBox.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						CheckBox checkBox = (CheckBox) v;
						if (checkBox.isChecked()) {
							ids.add(id);                           
						} else {
							// The id is boxed so that remove deletes the matching value and does
							// not treat the argument as an index.
							ids.remove(new Long(id));
						}
						// enable 'next' button if necessary
						nextButton.setEnabled(!ids.isEmpty());
					}
				});
				checkBox.setLayoutParams(params);

				mainLayout.addView(checkBox);

			} while (cursor.moveToNext());
		}

		cursor.close();
	}

	private void setupButtons() {
		final View nextButton = findViewById(R.id.nextButton);		
		View cancelButton = findViewById(R.id.cancelButton);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				// Extra guard: clicks are acted on only while the button is enabled and the list
				// holds at least one id.
				if (v.isEnabled()) {
					if (ids != null && !ids.isEmpty()) {
						if (exportType == 1)
							intent = new Intent(ExportLanguageActivity.this, ExportFilesActivity.class);
						else
							intent = new Intent(ExportLanguageActivity.this, ExportHtmlActivity.class);
						// Unboxes the list into the primitive long[] that the receiving activity
						// reads with getLongArray.
						long[] idArray = new long[ids.size()];
						for (int i = 0; i < ids.size(); i++) {
							idArray[i] = ids.get(i);
						}
						intent.putExtra(EXPORT_LANGUAGE_IDS, idArray);
						startActivity(intent);
					} else {
						Toast.makeText(ExportLanguageActivity.this, "Please, select a language to export", Toast.LENGTH_SHORT).show();
					}
				}                
			}
		});
	}


}
