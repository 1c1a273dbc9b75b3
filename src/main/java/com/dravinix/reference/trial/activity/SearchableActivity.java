/*
 * Handles a search intent: it saves the query into the recent-suggestions provider, runs a
 * database search and shows the matching rows. It reuses the item list layout and hides that
 * layout's add button. A SimpleCursorAdapter with a custom ViewBinder gives each row the same look
 * as LetterItemAdapter: title, modified text, thumbnail or default icon, and a lock icon. Tapping
 * a result opens ItemViewActivity with the item id and a FromAll flag instead of a letter id.
 */
package com.dravinix.reference.trial.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dravinix.reference.trial.R;
import com.dravinix.reference.trial.adapter.DbAdapter;
import com.dravinix.reference.trial.provider.SearchSuggestionProvider;
import com.dravinix.reference.trial.util.Utils;

import java.io.File;

public class SearchableActivity extends LetterHeaderListActivity {

	private DbAdapter dbHelper;

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_list);

		dbHelper = new DbAdapter(this);
		dbHelper.open();

		// Hooks the list into the inherited onScroll, which drives the floating letter header.
		getListView().setOnScrollListener(this);

		// Get the intent, verify the action, and get the query
		Intent intent = getIntent();
		// The search runs only for ACTION_SEARCH; any other launch leaves the list without an
		// adapter.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);

			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(
					this, SearchSuggestionProvider.AUTHORITY,
					SearchSuggestionProvider.MODE);
			// The null second argument stores the query without a second display line.
			suggestions.saveRecentQuery(query, null);

			doSearch(query);
		}

		setupBottomMenuButtons();
	}

	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		super.onResume();
		getListView().startLayoutAnimation();
	}

	/** {@inheritDoc} */
	@Override
	protected void onStart() {
		super.onStart();
		Utils.startAnalyticsTrack(this);
	}

	/** {@inheritDoc} */
	@Override
	protected void onStop() {
		super.onStop();
		Utils.stopAnalyticsTrack(this);
	}

	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbHelper.close();
	}

	/**
	 * Performs a search and populates the list view with the results.
	 * 
	 * @param query
	 *            the search query
	 */
	private void doSearch(String query) {
		Cursor c = dbHelper.search(query);
		// The activity manages the cursor's lifecycle, so it is not closed by hand here, unlike
		// the cursor in LetterItemListActivity.
		startManagingCursor(c);

		// The two arrays pair up by position: name goes to the title, modified to its text view,
		// password to the lock image and image to the thumbnail.
		String[] from = new String[] { "name", "modified", "password", "image" };
		int[] to = new int[] { R.id.refItemTitle, R.id.refItemModified,
				R.id.refItemLockImg, R.id.refItemImg };

		SimpleCursorAdapter resultAdapter = new SimpleCursorAdapter(this,
				R.layout.ref_list_item, c, from, to);

		resultAdapter
				.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
					/** {@inheritDoc} */
					@Override
					public boolean setViewValue(final View view,
							final Cursor cursor, final int columnIndex) {
						// Each column is handled in some branch and the binder always returns
						// true, so the adapter's default binding, which would try to set text or
						// an image from the string, never runs.
						if (columnIndex == cursor
								.getColumnIndex("password")) {
							// hide lock image if the reference item has no
							// password defined
							String password = cursor.getString(columnIndex);
							// A null password or one made only of whitespace hides the lock. For
							// example, "  " trims to "" and gives GONE.
							if (password == null || "".equals(password.trim())) {
								view.setVisibility(View.GONE);
							} else {
								view.setVisibility(View.VISIBLE);
							}
						} else if (columnIndex == cursor
								.getColumnIndex("image")) {

							ImageView imageView = (ImageView) view;

							String image = cursor.getString(columnIndex);
							// Only a null path falls back to the default note icon. Any other
							// value is treated as a file name and its thumbnail is decoded from
							// the images directory.
							if (image != null) {
								File f = new File(image);
								String imageName = f.getName();
								String thumbImageName = AbstractRefItemActivity.createThumbFileName(
										AbstractRefItemActivity.getImagesDir(), imageName);
								Bitmap selectedImage = BitmapFactory.decodeFile(thumbImageName);
								imageView.setImageBitmap(selectedImage);
							} else {
								imageView.setImageDrawable(getResources()
										.getDrawable(R.drawable.note_y_32));
							}
						} else if (columnIndex == cursor
								.getColumnIndex("modified")) {
							TextView tv = (TextView) view;
							// A trailing space is added after the modified text.
							tv.setText(cursor.getString(columnIndex) + " ");
						} else {
							// The only column left in the mapping is name, which is bound to the
							// title view.
							TextView tv = (TextView) view;
							tv.setText(cursor.getString(columnIndex));
						}
						return true;
					}
				});
		setListAdapter(resultAdapter);
	}

	/** {@inheritDoc} */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent i = new Intent(this, ItemViewActivity.class);
		// This id comes from the cursor's _id column through the SimpleCursorAdapter.
		i.putExtra("_id", id);
		// The extra's key is the FromAll string resource, set to true. No letter id is passed,
		// because search results can span any letter.
		i.putExtra(getString(R.string.FromAll), true);
		startActivity(i);
	}

	/**
	 * Hides the add button, which is not used in search results.
	 */
	private void setupBottomMenuButtons() {

		Button addBut = (Button) findViewById(R.id.addBut);
		// GONE removes the add button and frees its space in the shared layout.
		addBut.setVisibility(View.GONE);
	}

	/**
	 * Goes back to the caller activity (i.e., the top of the activity stack)
	 */
	private void goBack() {
		// Finishing returns to the screen that started the search.
		finish();
	}

}
