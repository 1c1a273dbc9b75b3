/*
 * Offers two export kinds in a plain list. A tap starts ExportLanguageActivity and passes the
 * choice along as an int extra.
 */
package com.dravinix.reference.trial.activity.export;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Save: the user picks what to export, text files (EXPORT_TYPE 1) or HTML (EXPORT_TYPE 2).
 */
public class ExportTypeActivity extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				new String[] {"Text files", "HTML"}));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, ExportLanguageActivity.class);
		// Positions count from 0, so the first row sends 1 and the second sends 2. Reordering the
		// array in onCreate changes what each number means to the next screens.
		intent.putExtra("EXPORT_TYPE", position + 1);
		startActivity(intent);
	}
}
