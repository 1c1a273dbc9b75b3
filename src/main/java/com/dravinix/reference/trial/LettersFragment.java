/*
 * Shows a grid of the letters of one alphabet, whose id arrives in the "_id" argument, and marks
 * which letters already have items. onCreate opens a DbAdapter that lives as long as the retained
 * fragment and is closed in onDestroy. onCreateView inflates the grid and wires the add button.
 * Each onResume rebuilds the grid from two queries, the ids of letters with items and then all
 * letters, so changes made in the screens it starts show on return. Taps open the item editor or a
 * letter's item list, both given the alphabet id.
 */
package com.dravinix.reference.trial;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.dravinix.reference.trial.activity.ItemEditActivity;
import com.dravinix.reference.trial.activity.LetterItemListActivity;
import com.dravinix.reference.trial.adapter.DbAdapter;
import com.dravinix.reference.trial.adapter.LettersAdapter;
import com.dravinix.reference.trial.entity.Letter;

import java.util.ArrayList;
import java.util.List;

public class LettersFragment extends Fragment {

	private View fragmentView;
	private Long alphabetId;
	private DbAdapter dbHelper;
	private GridView gridView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs arguments holding "_id"; Bundle.getLong gives 0 when the key is absent.
		alphabetId = getArguments().getLong("_id");
		// the application's context: this fragment, and so its adapter, outlives a recreated activity
		dbHelper = new DbAdapter(getActivity().getApplicationContext());
		dbHelper.open();
		// A retained instance runs onCreate and onDestroy once across configuration changes, so
		// the adapter opened above stays open while only the views are rebuilt.
		this.setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.letters_grid, container, false);
		gridView = (GridView) fragmentView.findViewById(R.id.letterGrid);
		// Must follow the inflate: setupButtons looks the add button up inside fragmentView.
		setupButtons();
		return fragmentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
		
	private void setupButtons() {
		Button addButton = (Button)fragmentView.findViewById(R.id.addBut);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), ItemEditActivity.class);
				// The new item is filed under the alphabet this fragment was created for.
				i.putExtra("alphabet_id", alphabetId);
				startActivity(i);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading here, not in onCreateView, picks up items added or removed while another
		// activity was in front.
		loadLetters();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dbHelper.close();
	}
	
	private void loadLetters() {
		
		List<Letter> letters = new ArrayList<Letter>();
		
		// First pass: collect the ids, read from column 0, of letters that have at least one item.
		Cursor itemedLetters = dbHelper.nonEmptyLettersIds(alphabetId);
		
		List<Integer> itemedLettersIds = new ArrayList<Integer>(itemedLetters.getCount());
		if (itemedLetters.moveToFirst()) {
			do {
				itemedLettersIds.add(itemedLetters.getInt(0));
			} while (itemedLetters.moveToNext());
		}
		itemedLetters.close();

	    
		Cursor appLetters = dbHelper.getLetters(alphabetId);
		if (appLetters.moveToFirst()) {
			do {
				int _idColumnIndex = appLetters.getColumnIndex(BaseColumns._ID);
				int _id = appLetters.getInt(_idColumnIndex);
		    	
				int nameColumnIndex = appLetters.getColumnIndex("name");
				String name = appLetters.getString(nameColumnIndex);
		    	
				Letter letter = new Letter();
				letter.setId(_id);
				// contains scans the list, so with 26 letters and 10 of them holding items the
				// loop makes up to 260 comparisons.
				letter.setHasItems(itemedLettersIds.contains(_id));
				letter.setName(name);
				letters.add(letter);
		    	
		    } while (appLetters.moveToNext());
		}
		appLetters.close();
		
		// A new adapter on each resume replaces the previous one and its list.
		gridView.setAdapter(new LettersAdapter(getActivity(), letters));
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), LetterItemListActivity.class);
                i.putExtra("alphabet_id", alphabetId);
                // The id the LettersAdapter reports for the tapped position is passed on as
                // letter_id.
                i.putExtra("letter_id", id);
                startActivity(i);
			}
		}); 
	}
}
