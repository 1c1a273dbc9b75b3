/*
 * Shows the letters of one alphabet in a grid, marking the letters that have items; the alphabet
 * id comes from the "_id" extra. The database is opened in onCreate and closed in onDestroy, and
 * the grid is rebuilt on every onResume so new items show up. Bottom buttons return to
 * MainActivity or open a blank item editor that carries the alphabet id.
 */
package com.dravinix.reference.trial.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.dravinix.reference.trial.MainActivity;
import com.dravinix.reference.trial.R;
import com.dravinix.reference.trial.adapter.DbAdapter;
import com.dravinix.reference.trial.adapter.LettersAdapter;
import com.dravinix.reference.trial.entity.Letter;
import com.dravinix.reference.trial.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class LanguageActivity extends Activity {
	private DbAdapter dbHelper;

	/**
	 * Null when the launching intent has no "_id" extra.
	 */
	private Long alphabetId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.letters_grid);
		alphabetId = (Long) getIntent().getSerializableExtra("_id");
		dbHelper = new DbAdapter(this);
		dbHelper.open();
		setupBottomMenuButtons();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadLetters();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Utils.startAnalyticsTrack(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Utils.stopAnalyticsTrack(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbHelper.close();
	}

	/**
	 * Public and takes a View, the shape of a click handler.
	 */
	public void showAllClick(View v) {
		showAll();
	}

	private void showAll() {
		Intent i = new Intent(this, AllItemListActivity.class);
		i.addCategory(getString(R.string.ITEM_LIST));
		i.putExtra("alphabet_id", alphabetId);
		startActivity(i);
	}

	/**
	 * First gathers the ids, from column 0, of letters that have items, then marks each letter by
	 * membership in that list. With ids [3, 7], letter 7 gets hasItems true and letter 5 false.
	 */
	private void loadLetters() {
		List<Letter> letters = new ArrayList<Letter>();
		
		Cursor cursorIds = dbHelper.nonEmptyLettersIds(alphabetId);
		List<Integer> itemedIds = new ArrayList<Integer>(cursorIds.getCount());
		if(cursorIds.moveToFirst()) {
			do {
				itemedIds.add(cursorIds.getInt(0));
			} while (cursorIds.moveToNext());
		}
		cursorIds.close();
		
		Cursor letterCursor = dbHelper.getLetters(alphabetId);
		
		if (letterCursor.moveToFirst()) {
			do {
				int index = letterCursor.getColumnIndex("_id");
				int letterId = letterCursor.getInt(index);
				int nameIndex = letterCursor.getColumnIndex("name");
				String letterName = letterCursor.getString(nameIndex);
				
				Letter letter = new Letter();
				letter.setId(letterId);
				letter.setHasItems(itemedIds.contains(letterId));
				letter.setName(letterName);
				letters.add(letter);
			} while (letterCursor.moveToNext());
		}
		letterCursor.close();

		GridView gv = (GridView) findViewById(R.id.letterGrid);
		gv.setAdapter(new LettersAdapter(this, letters));
	}

	private void setupBottomMenuButtons() {
		Button mainBut = (Button) findViewById(R.id.mainBut);
		mainBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(LanguageActivity.this, MainActivity.class);
				// CLEAR_TOP reuses a MainActivity already in the task and finishes the activities
				// above it.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});

		Button addButton = (Button) findViewById(R.id.addBut);
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(LanguageActivity.this, ItemEditActivity.class);
				// No letter id is passed, so saveState finds the letter from the first character
				// of the title.
				i.putExtra("alphabet_id", alphabetId);
				startActivity(i);
			}
		});
	}
}
