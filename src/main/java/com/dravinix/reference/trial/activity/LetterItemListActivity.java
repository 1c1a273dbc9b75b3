/*
 * Lists the reference items that belong to one letter, whose id arrives in the "letter_id" intent
 * extra. The database adapter is opened in onCreate and closed in onDestroy, so every query runs
 * between those two calls. onResume marks the list ready for the base class's scroll header and
 * reloads all items, so edits made in other screens show up on return. Tapping a row opens
 * ItemViewActivity with the item id and the letter id, and the add button opens ItemEditActivity
 * for the same letter.
 */
package com.dravinix.reference.trial.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.dravinix.reference.trial.MainActivity;
import com.dravinix.reference.trial.R;
import com.dravinix.reference.trial.adapter.DbAdapter;
import com.dravinix.reference.trial.entity.ReferenceItem;
import com.dravinix.reference.trial.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class LetterItemListActivity extends LetterHeaderListActivity {

    private DbAdapter dbHelper;

    private static final int MENU_GROUP_DEFAULT = 0;
    private static final int MENU_BACK = 1;

    /**
     * Stays null when the intent has no extras. The value is passed unchanged to the item query
     * and to both activities started from here.
     */
    private Long letterId;

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_list);

        dbHelper = new DbAdapter(this);
        dbHelper.open();
        // Registering this activity as the scroll listener lets the inherited onScroll update the
        // floating letter header.
        getListView().setOnScrollListener(this);

        Bundle extras = getIntent().getExtras(); 
        if (extras != null) {
        	// Bundle.getLong returns 0 when the key is absent, so a bundle without "letter_id"
        	// gives 0 rather than null.
        	letterId = extras.getLong("letter_id");
        }

        setupBottomMenuButtons();
    }
    
    /** {@inheritDoc} */
    @Override
    protected void onResume() {
    	super.onResume();
    	// mReady is set before the adapter is installed, so the scroll callbacks fired by the new
    	// list already update the header.
    	mReady = true;
        loadItems();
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

    /** {@inheritDoc} */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
    	final int itemId = item.getItemId();
    	// Only the home item is acted on, but true is returned for every selection, so every menu
    	// event is marked as handled.
    	switch (itemId) {
    	case android.R.id.home:
    		goBack();
    		break;
    	}
    	return true;
    }

    /** {@inheritDoc} */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent i = new Intent(this, ItemViewActivity.class);
        // The id here is the database id supplied by LetterItemAdapter.getItemId.
        i.putExtra("_id", id);
        i.putExtra("letter_id", letterId);
        startActivity(i);
    }

    /**
     * Obtains items from the database and loads them into the list.
     */
    private void loadItems() {

        // Get all of the rows from the database and create the item list
        Cursor cur = dbHelper.getReferenceItems(letterId);
        
        // The list is presized to the row count so it never has to grow while rows are copied.
        List<ReferenceItem> items = new ArrayList<ReferenceItem>(cur.getCount());
        
        // moveToFirst is false for an empty result, so the loop is skipped and an empty adapter is
        // still installed, which clears any earlier rows.
        if (cur.moveToFirst()) {
        	
        	do {
	        	long itemId = cur.getLong(cur.getColumnIndex("_id"));
	        	String name = cur.getString(cur.getColumnIndex("name"));
	        	String password = cur.getString(cur.getColumnIndex("password"));
	        	String image = cur.getString(cur.getColumnIndex("image"));
	        	String modified = cur.getString(cur.getColumnIndex("modified"));
	        	
	        	ReferenceItem ri = new ReferenceItem();
	        	ri.id = itemId;
	        	ri.name = name;
	        	ri.password = password;
	        	ri.image = image;
	        	ri.modified = modified;
	        	
	        	items.add(ri);
        	} while (cur.moveToNext());
        }

        // The cursor can be closed here because every value has already been copied into plain
        // ReferenceItem objects.
        cur.close();
        // A new adapter is built on every load and replaces the previous one.
        ArrayAdapter<ReferenceItem> curadap = new LetterItemAdapter(this, items);
        setListAdapter(curadap);
    }

    /**
     * Sets up the click handler of the add button, which opens the
     * item editor for the current letter.
     */
    private void setupBottomMenuButtons() {
    	
    	Button addBut = (Button) findViewById(R.id.addBut);
    	
        addBut.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			Intent i = new Intent(LetterItemListActivity.this, ItemEditActivity.class);
    			// The current letter id is forwarded so the editor knows which letter a new item
    			// belongs to.
    			i.putExtra("letter_id", letterId);
    			startActivity(i);
    		}
    	});
  
    }


    /**
     * Goes to the initial list screen (i.e., the top of the activity stack)
     */
    private void goHome() {
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP finishes any activities above an existing MainActivity instead of stacking a
		// new one on top of them.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

    /**
     * Goes back to the caller activity by finishing this one
     */
    private void goBack() {
    	// Finishing returns to whichever activity started this one.
    	finish();
	}

}
