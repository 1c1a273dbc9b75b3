/*
 * Base screen for showing one reference item from the database. A subclass assigns dbHelper and
 * the three TextView fields. It then calls initializeIds, which takes the item, letter and
 * alphabet ids from saved state or intent extras, and loadItem, which fills the views from the
 * item row and shows a thumbnail of any attached image. A password-protected body stays behind a
 * protection layer unless the application-wide AppState lists the item as unlocked. The resulting
 * hasPassword and askedForPass flags decide in setupDeleteButton whether deletion is offered, so
 * that call belongs after loadItem.
 */
package com.dravinix.reference.trial.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravinix.reference.trial.MainActivity;
import com.dravinix.reference.trial.R;
import com.dravinix.reference.trial.adapter.DbAdapter;

import java.io.File;

/**
 * Common (abstract) base class for reference item screens
 */
public abstract class AbstractRefItemActivity extends ActionBarActivity {
    protected DbAdapter dbHelper;

    /**
     * Null only when the intent carried no extras; an absent _id extra becomes -1, which
     * setupDeleteButton treats as no stored item.
     */
    protected Long itemId;

    protected Long letterId;

    protected Long alphaId;

    protected TextView nameText;

    protected TextView bodyText;

    protected TextView itemModified;

    /**
     * Set once AppState reports the item as unlocked; from then on askPassword skips the check for
     * the life of this instance.
     */
    protected boolean askedForPass = false;

    protected boolean hasPassword = false;

    protected String endFileName;

    protected String tEndFileName;

    protected boolean imageAttached;

    /**
     * Stores no ids of its own, so the alphabet_id, _id and letter_id keys that initializeIds
     * reads from saved state are present only if a subclass writes them.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Saved-state values win over intent extras, and nothing changes when the intent has no
     * extras. Missing _id and letter_id extras become -1 rather than null, while a missing
     * alphabet_id stays null. Example: extras holding only _id 5 give itemId 5, letterId -1 and
     * alphaId null, so the lookup below runs for letter -1.
     */
    protected void initializeIds(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            alphaId = (savedInstanceState == null) ? null : (Long) savedInstanceState
                    .getSerializable("alphabet_id");

            itemId = (savedInstanceState == null) ? null : (Long) savedInstanceState
                    .getSerializable("_id");
            // Bundle settings
            if (itemId == null) {
                itemId = extras.getLong("_id", -1);
            }

            if (alphaId == null) {
                alphaId = (Long) extras.getSerializable("alphabet_id");
            }

            letterId = (savedInstanceState == null) ? null : (Long) savedInstanceState.getSerializable("letter_id");

            if (letterId == null) {
                letterId = extras.getLong("letter_id", -1);
            }
            // letterId is never null here, so a missing alphabet id is always looked up from the
            // letter: the first column of the first row, left null when no row matches.
            if (alphaId == null && letterId != null) {
                Cursor cursor = dbHelper.alphabetId(letterId);
                if (cursor.moveToFirst()) {
                    alphaId = cursor.getLong(0);
                }
                cursor.close();
            }

        }
    }

    /**
     * Does nothing without an itemId, and an id with no row leaves the views untouched. Otherwise
     * it sets the name and hands body and password handling to loadBody. It shows the modified
     * text with a trailing space when that view exists, then decides which image to show.
     */
    protected void loadItem() {
        if (itemId != null) {
            Cursor note = dbHelper.fetchItem(itemId);
            if (note.moveToFirst()) {
                String name = note.getString(note.getColumnIndex("name"));
                getNameText().setText(name);

                loadBody(note);

                // Taken from the row only when still null, which after initializeIds happens only
                // for an intent without extras.
                if (letterId == null) {
                    letterId = note.getLong(note.getColumnIndex("letter_id"));
                }
                String modified = note.getString(note.getColumnIndex("modified"));

                TextView modifiedView = getItemModified();
                if (modifiedView != null) {
                    modifiedView.setText(modified + " ");
                }

                // An image attached on this screen takes precedence over the row's image column;
                // with neither, the image layout is hidden.
                String imagePath = null;
                if (imageAttached) {
                    imagePath = endFileName;
                }
                if (imagePath == null) {
                    imagePath = note.getString(note.getColumnIndex("image"));
                }
                if (imagePath == null && !imageAttached) {
                    View imageViewLayout = findViewById(R.id.refItemImageLayout);
                    if (imageViewLayout != null) {
                        imageViewLayout.setVisibility(View.GONE);
                    }
                } else {
                    endFileName = imagePath;
                    imageAttached = true;
                    View imageViewLayout = findViewById(R.id.refItemImageLayout);
                    if (imageViewLayout.getVisibility() == View.GONE) {
                        imageViewLayout.setVisibility(View.VISIBLE);
                    }
                    ImageView imageView = (ImageView) imageViewLayout.findViewById(R.id.refItemImage);

                    // Only the file name of the path is kept, with a tmb_ prefix, in the current
                    // images directory; e.g. a stored path ending in photo1.jpg shows <images
                    // dir>/tmb_photo1.jpg.
                    File file = new File(imagePath);
                    String fileName = file.getName();
                    String thumbFileName = createThumbFileName(getImagesDir(), fileName);
                    // BitmapFactory returns null when the thumbnail is missing or unreadable,
                    // which leaves the image view empty.
                    Bitmap bm = BitmapFactory.decodeFile(thumbFileName);

                    imageView.setImageBitmap(bm);

                    View refItemImageCLoseBttn = imageViewLayout.findViewById(R.id.refItemImageCLose);

                    initImageDeleteButton(refItemImageCLoseBttn);

                }
            }
            note.close();

            if (alphaId == null && letterId != null) {
                Cursor cursor = dbHelper.alphabetId(letterId);
                if (cursor.moveToFirst()) {
                    alphaId = cursor.getLong(cursor.getColumnIndex("alphabet_id"));
                }
                cursor.close();
            }
        }
    }

    protected abstract void initImageDeleteButton(View view);

    /**
     * While the body is hidden, the scroll view and bottom buttons are gone and the protection
     * layer is shown. Once visible, the body text gets clickable links and the protection layer is
     * hidden.
     */
    protected void loadBody(Cursor note) {
        String password = note.getString(note.getColumnIndex("password"));
        if (password != null) {
            hasPassword = true;
        }
        TextView bodyText = getBodyText();
        View bodyPassScroll = findViewById(R.id.bodyScroll);

        View refItemBodyProtected = findViewById(R.id.protectionLayer);

        View bottomButtsLayout = findViewById(R.id.bottomButtsLayout);

        boolean hideBody = askPassword(password);
        if (hideBody) {
            // Body protection
            if (bodyPassScroll != null) {
                bodyPassScroll.setVisibility(View.GONE);
            }
            refItemBodyProtected.setVisibility(View.VISIBLE);

            bottomButtsLayout.setVisibility(View.GONE);
        } else {

            bodyPassScroll.setVisibility(View.VISIBLE);
            bodyText.setText(note.getString(note.getColumnIndex("body")));
            Linkify.addLinks(bodyText, Linkify.ALL);
            refItemBodyProtected.setVisibility(View.GONE);

            bottomButtsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only when the item has a password, this instance has not already cleared it, and
     * AppState does not list itemId as unlocked. A listed id sets askedForPass, so later calls
     * return false at once.
     */
    private boolean askPassword(String password) {
        boolean needsPassword = false;
        if (hasPassword && !askedForPass){
            AppState appState = (AppState) getApplicationContext();

            if (appState.checkPasswordPassed(itemId)) {
                askedForPass = true;
            } else {
                needsPassword = true;
            }
        }
        return needsPassword;
    }

    protected void deleteItem() {
        AlertDialog deleteAlert = new AlertDialog.Builder(this).create();
        String text = getNameText().getText().toString();
        // Names over 20 characters are cut to their first 17 plus "...", e.g. a 25-character name
        // becomes 20 characters; a name of exactly 20 stays whole.
        if (text.length() > 20) {
            text = text.substring(0, 17) + "...";
        }
        // The anonymous listener below can only capture a final local, hence the copy.
        final String finalText = text;
        deleteAlert.setMessage(getString(R.string.deleteConfirmMsg, text));

        deleteAlert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // On success the screen closes with a toast; on failure it stays open and
                        // a different toast names the item.
                        boolean deleteSucceded = dbHelper.deleteItem(itemId);
                        if (deleteSucceded) {
                            Toast.makeText(AbstractRefItemActivity.this, getString(R.string.itemDeleted, finalText),
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(AbstractRefItemActivity.this, getString(R.string.cantDelete, finalText),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        deleteAlert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
        deleteAlert.show();

    }

    protected void goHome() {
        Intent intentItemList = new Intent(this, MainActivity.class);
        intentItemList.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentItemList);
    }

    protected void goBack() {
        finish();
    }

    protected void setupBottomMenuButtons() {
    }

    protected void setupDeleteButton() {
        Button deleteBttn = (Button) findViewById(R.id.deleteBut);
        // Offered only for a stored item (positive id) that is unprotected or already unlocked. An
        // id of -1 from a missing extra, or a locked item, hides the button.
        if (itemId != null && itemId > 0 && (!hasPassword || askedForPass)) {
            deleteBttn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteItem();
                }
            });
        } else {
            deleteBttn.setVisibility(View.GONE);
        }

    }

    protected void goShowAll() {
        Intent intentAllItemList = new Intent(this, AllItemListActivity.class);
        intentAllItemList.addCategory(getString(R.string.ITEM_LIST));
        startActivity(intentAllItemList);
    }

    /**
     * Creates the images directory on external storage, with its parents, on first use; the camera
     * screen saves captures under the same directory name.
     */
    public static String getImagesDir() {
        String imagesDir = Environment.getExternalStorageDirectory() + File.separator + MainActivity.IMAGES_DIR;
        File imagesDirFile = new File(imagesDir);
        if (!imagesDirFile.exists()) {
            imagesDirFile.mkdirs();
        }
        return imagesDir;
    }

    public static String createThumbFileName(String imageDir, String filename) {
        return imageDir + File.separator + "tmb_" + filename;
    }

    public static String createFileName(String imageDir, String filename) {
        return imageDir + File.separator + filename;
    }

    public TextView getNameText() {
        return nameText;
    }

    public TextView getBodyText() {
        return bodyText;
    }

    public TextView getItemModified() {
        return itemModified;
    }
}
