/*
 * Presents a list of Letter entities as buttons, one per letter. The constructor sorts the given
 * list in place by Letter's natural order and keeps it, and getCount, getItem and getItemId read
 * that list instead of the ArrayAdapter's own storage, so the -1 resource id is never used.
 * getView reuses a recycled button when given one and sets its text, grey colour and a bold face
 * for letters that have items.
 */
package com.dravinix.reference.trial.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.dravinix.reference.trial.R;
import com.dravinix.reference.trial.entity.Letter;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;

public class LettersAdapter extends ArrayAdapter<Letter> {

    private List<Letter> letters;
    private Context ctx;
    private LayoutInflater mInflater;

    public LettersAdapter(Context context, List<Letter> letters) {
        super(context, -1);
        ctx = context;
        Collections.sort(letters);
        this.letters = letters;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return letters.size();
    }

    @Override
    public Letter getItem(int position) {
        return letters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Reports the letter's database id, so list clicks carry it rather than the position.
        return letters.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Button button;
        if (convertView == null) {
            button = (Button) mInflater.inflate(R.layout.letter, parent, false);
        } else {
            button = (Button) convertView;
        }
        try {
            Letter l = getItem(position);
            // Re-encodes the name to default-charset bytes and decodes them as UTF-8 before
            // display.
            String buttonName = new String(l.getName().getBytes(), "UTF-8");
            button.setText(buttonName);
            button.setTextColor(Color.GRAY);
            // Both branches set the typeface because a recycled button may still carry the
            // previous letter's style.
            if (l.isHasItems()) {
                button.setTypeface(null, Typeface.BOLD);
            } else {
                button.setTypeface(null, Typeface.NORMAL);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return button;
    }
}
