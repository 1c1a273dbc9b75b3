package com.dravinix.reference.trial.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dravinix.reference.trial.R;

/**
 * Base class to support floating header for lists when scrolling.
 *
 */
public class LetterHeaderListActivity extends ListActivity implements AbsListView.OnScrollListener {

    /** Indicates whether the floating header view is showing */
    private boolean mShowing;

    /** The previous 'letter' which was as the title */
    private char mPrevLetter = Character.MIN_VALUE;

    /** Determines whether the list is ready for scrolling to occur */
    protected boolean mReady;

    protected WindowManager mWindowManager;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    /**
     * Removes the floating header view from the UI
     */
    protected void removeWindow() {
        if (mShowing) {
            mShowing = false;
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Shows the first letter of the topmost visible row's title in the listHeadLetter view.
     * Nothing happens until mReady is set or while no rows are visible.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (visibleItemCount > 0) {
            //Determine the visible list item which marks the top of the visible items
            int itemToGet = 0;

            if (mReady) {
                // Child index 0 is the topmost row currently laid out, not adapter position 0, so
                // this follows the first visible item.
                View v = view.getChildAt(itemToGet);
                if (v != null) {
                    TextView textView = (TextView) v.findViewById(R.id.refItemTitle);
                    if (textView != null) {
                        // The title must be non-empty here; charAt(0) throws on an empty string.
                        char firstLetter = textView.getText().toString().charAt(0);

                        if (!mShowing && firstLetter != mPrevLetter) {
                            mShowing = true;
                        }

                        // Upper-cased so 'a' and 'A' give the same header letter; mPrevLetter
                        // keeps the original case.
                        String letter = Character.valueOf(firstLetter).toString().toUpperCase();
                        TextView headerText = (TextView) findViewById(R.id.listHeadLetter);
                        headerText.setText(letter);

                        mPrevLetter = firstLetter;
                    }
                }
            }
        }

    }
}
