/*
 * Lists reference items, either of the one alphabet named by the alphabet_id intent extra or of
 * every alphabet when that extra is absent. Each resume reopens the DbAdapter if needed, reads
 * every row into a ReferenceItem and replaces the list adapter with a LetterItemAdapter, so
 * changes made on other screens show up on return. Tapping a row opens ItemViewActivity for it,
 * and the add button opens ItemEditActivity for the same alphabet.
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

import com.dravinix.reference.trial.R;
import com.dravinix.reference.trial.adapter.DbAdapter;
import com.dravinix.reference.trial.entity.ReferenceItem;
import com.dravinix.reference.trial.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * List all items of one alphabet or all alphabets. NB! Letters are not processed here only items!
 */
public class AllItemListActivity extends LetterHeaderListActivity {
    /**
     * Opened lazily by loadItems and closed in onDestroy; a closed adapter is replaced with a
     * fresh one.
     */
    private DbAdapter dbHelper;

    private Long alphabetId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_list);
        getListView().setOnScrollListener(this);
        setupBottomMenuButtons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The inherited mReady flag is true only between onResume and onPause or onDestroy.
        mReady = true;
        loadItems();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                goBack();
                break;
            default:
                break;
        }
        // Every menu item counts as handled, though only the home item does anything.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mReady = false;
        if (dbHelper != null) {
            dbHelper.close();
        }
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
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Intent intentItemView = new Intent(this, ItemViewActivity.class);
        // Passes the id the adapter reports for the row as the _id extra.
        intentItemView.putExtra("_id", id);
        startActivity(intentItemView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        removeWindow();
        mReady = false;
    }

    private void loadItems() {
        if (dbHelper == null || !dbHelper.isOpen()) {
            dbHelper = new DbAdapter(this);
            dbHelper.open();
        }
        // Re-read on each resume; null selects the query over all alphabets.
        alphabetId = (Long) getIntent().getSerializableExtra("alphabet_id");
        Cursor itemsCursor;
        if (alphabetId == null) {
            itemsCursor = dbHelper.getAllRefItems();
        } else {
            itemsCursor = dbHelper.getAllRefItems(alphabetId);
        }

        // Column indexes are looked up per row by name; an empty cursor gives an empty list.
        List<ReferenceItem> items = new ArrayList<ReferenceItem>(itemsCursor.getCount());
        if (itemsCursor.moveToFirst()) {
            do {
                long id = itemsCursor.getLong(itemsCursor.getColumnIndex("_id"));
                String name = itemsCursor.getString(itemsCursor.getColumnIndex("name"));
                String password = itemsCursor.getString(itemsCursor.getColumnIndex("password"));
                String imagePath = itemsCursor.getString(itemsCursor.getColumnIndex("image"));
                String modified = itemsCursor.getString(itemsCursor.getColumnIndex("modified"));
                ReferenceItem ri = new ReferenceItem();
                ri.id = id;
                ri.name = name;
                ri.password = password;
                ri.image = imagePath;
                ri.modified = modified;
                items.add(ri);
            } while (itemsCursor.moveToNext());
        }
        itemsCursor.close();

        ArrayAdapter<ReferenceItem> adap = new LetterItemAdapter(this, items);
        setListAdapter(adap);

    }

    private void setupBottomMenuButtons() {
        Button addButton = (Button) findViewById(R.id.addBut);

        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AllItemListActivity.this, ItemEditActivity.class);
                // Set by loadItems in onResume, so it matches this intent; null when all alphabets
                // are listed.
                intent.putExtra("alphabet_id", alphabetId);
                startActivity(intent);
            }
        });

    }

    private void goBack() {
        finish();
    }
}
