/*
 * Lets the user create or edit a reference item with a title, a body and an optional camera photo,
 * then stores it through DbAdapter. onCreate opens the database, binds the two edit fields and
 * restores ids through initializeIds. It loads the stored item unless the launching intent has the
 * REF_NEW category, and onResume loads it again each time. The photo action sets the inherited
 * endFileName and tEndFileName before starting the camera, and onActivityResult reads them back,
 * writes a reduced copy to the thumbnail path and sets imageAttached. Save calls saveState, which
 * uses these same fields to choose between insert and update.
 */
package com.dravinix.reference.trial.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravinix.reference.trial.R;
import com.dravinix.reference.trial.adapter.DbAdapter;
import com.dravinix.reference.trial.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class ItemEditActivity extends AbstractRefItemActivity {
	private static final int MENU_GROUP_DEFAULT = 0;
	/**
	 * Request code passed by takePhoto and matched in onActivityResult to recognise the camera's
	 * reply.
	 */
	public static final int TAKE_PICTURE_WITH_CAMERA = 1;
	protected EditText nameText;
	protected EditText bodyText;

	/**
	 * Item id of the Attach Photo action, checked in onOptionsItemSelected.
	 */
	private static final int MENU_PHOTO = Menu.FIRST;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ref_item_edit);
		dbHelper = new DbAdapter(this);
		dbHelper.open();

		nameText = (EditText) findViewById(R.id.refItemTitle);
		bodyText = (EditText) findViewById(R.id.refItemBody);
		
		initializeIds(savedInstanceState);

		// Only a new item, marked by the REF_NEW category, starts without loading stored fields
		// into the views.
		if(!getIntent().hasCategory(getString(R.string.REF_NEW))) {
			loadItem();
		}
		setupBottomMenuButtons();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuItem addPhoto = menu.add(
				MENU_GROUP_DEFAULT, MENU_PHOTO, Menu.NONE, "Attach Photo");
		addPhoto.setIcon(R.drawable.ic_action_camera);
		// ALWAYS keeps the camera action in the action bar instead of the overflow menu.
		MenuItemCompat.setShowAsAction(addPhoto, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void loadBody(Cursor item) {
		bodyText.setText(item.getString(
						item.getColumnIndex("body")));
	}

	@Override
	protected void setupBottomMenuButtons() {
		super.setupBottomMenuButtons();
		Button saveBttn = (Button) findViewById(R.id.saveBut);

		// The title is read before saving so both toasts can name it; on failure the screen stays
		// open so the user can correct the input.
		saveBttn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String title = nameText.getText().toString();
				if(saveState()) {
					Toast.makeText(ItemEditActivity.this, 
							getResources().getString(R.string.msg_saved, title), 
							Toast.LENGTH_SHORT).
					show();
					finish();
				} else {
					Toast.makeText(ItemEditActivity.this,
							getResources().getString(R.string.msg_cant_save, title),
							Toast.LENGTH_LONG).show();
				}
			}
		});

		Button cancelBttn = (Button) findViewById(R.id.cancelBut);
		cancelBttn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		
		setupDeleteButton();
	}

	/**
	 * The JPEG name comes from the current timestamp, and the full-size and thumbnail paths are
	 * both built from it under the images directory. When the SD card can't be written, only a
	 * toast is shown and no path field changes.
	 */
	private void takePhoto() {
		boolean canWriteToSd = Utils.canWriteToSdCard();
		if(canWriteToSd) {
			String timeStamp = CameraNoteActivity.timeStampFormat.format(new Date());
			
			String fileName = timeStamp +".jpg";
			String imagesDir = getImagesDir();
			
			// These paths must be set before the camera starts, because onActivityResult reads
			// them when the camera returns.
			endFileName = createFileName(imagesDir, fileName);
			tEndFileName = createThumbFileName(imagesDir, fileName);

			Intent takePictureFromCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the full-size picture straight to endFileName.
			takePictureFromCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(endFileName)));
			startActivityForResult(takePictureFromCameraIntent, TAKE_PICTURE_WITH_CAMERA);
		} else {
			Toast.makeText(this, "SD card storage not available or is readonly: can't take photos", Toast.LENGTH_SHORT).show();
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TAKE_PICTURE_WITH_CAMERA) {
            // A result other than RESULT_OK, such as a cancelled capture, is handled like a failed
            // decode.
            Bitmap imageBitmap = resultCode == Activity.RESULT_OK ? decodeFile(new File(endFileName)) : null;
            if (imageBitmap != null) {
            	View imageViewLayout = findViewById(R.id.refItemImageLayout);
            	// The image area stays hidden until the first photo succeeds.
            	if(imageViewLayout.getVisibility() == View.GONE) {
            		imageViewLayout.setVisibility(View.VISIBLE);
            	}
            	ImageView imageView = (ImageView) imageViewLayout.findViewById(R.id.refItemImage);
            	
            	// The reduced bitmap, not the camera's original file, is saved as a quality-100
            	// JPEG at the thumbnail path. A write error is only printed, and the preview is
            	// still shown and marked attached.
            	try {
    				FileOutputStream fos = new FileOutputStream(tEndFileName);
    				imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
    				fos.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
            	imageView.setImageBitmap(imageBitmap);
            	imageAttached = true;
            	View refItemImageCLoseBttn = imageViewLayout.findViewById(R.id.refItemImageCLose);
            	initImageDeleteButton(refItemImageCLoseBttn);
            } else {
                Log.i("Camera", "Result code was " + resultCode);
                // Clearing the flag means saveState passes no file name for this item.
                imageAttached = false;
            }
        }
    }
    
    /**
     * Decodes the file in two passes so that large photos are never loaded at full size. For
     * 1280x960 the loop halves to 640x480 (scale 2), then to 320x240 (scale 4), and stops because
     * 240/2 < 160, so the bitmap is about 320x240. Returns null if reading fails.
     */
    private Bitmap decodeFile(File f){
        Bitmap b = null;
        int IMAGE_MAX_SIZE = 160;

        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated. The first pass uses up the stream, so it is opened again for the
            // second.
            o.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(f);
            BitmapFactory.decodeStream(in, null, o);
            in.close();

            // halve the dimensions while both stay at least IMAGE_MAX_SIZE
            int width = o.outWidth;
            int height = o.outHeight;
            int scale = 1;
            while (width / 2 >= IMAGE_MAX_SIZE && height / 2 >= IMAGE_MAX_SIZE) {
                width /= 2;
                height /= 2;
                scale *= 2;
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // inSampleSize 4 keeps every fourth pixel in each direction; the loop only produces
            // powers of two.
            o2.inSampleSize = scale;
            in = new FileInputStream(f);
            b = BitmapFactory.decodeStream(in, null, o2);
            in.close();
        } catch (IOException e) {
			e.printStackTrace();
		}
        return b;
    }
    
    private void gotoView() {
    	Intent i = new Intent(this, ItemViewActivity.class);			
		i.putExtra("_id", itemId);
		i.putExtra("letter_id", letterId);
		startActivity(i);
    }

	@Override
	protected void initImageDeleteButton(View refItemImageCLoseBttn) {
		refItemImageCLoseBttn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				findViewById(R.id.refItemImageLayout).setVisibility(View.GONE);
				endFileName = null;
				imageAttached = false;
			}
		});
	}
	
	

	@Override
	protected void initializeIds(Bundle savedInstanceState) {
		super.initializeIds(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadItem();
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The Long ids are stored under the same keys that the intents use.
		outState.putSerializable("alphabet_id", alphaId);
		outState.putSerializable("letter_id", letterId);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True means this screen handled the item; anything else is left to the superclass.
		boolean val = true;
		switch (item.getItemId()) {
		case MENU_PHOTO:
			takePhoto();
			break;
		case android.R.id.home:
			goBack();
			break;
		default:
			val = super.onOptionsItemSelected(item);
		}

		return val;
	}

	/**
	 * Returns false when the title is blank or no letter can be found for it, and true once insert
	 * or update has been called. A letter is found from the first character of the trimmed title:
	 * " apple" asks dbHelper.letterId for "a".
	 */
	private boolean saveState() {
		boolean ret = false;
		String title = nameText.getText().toString();
		if(title == null || title.trim().length() == 0) {
			return ret;
		}

		String body = bodyText.getText().toString();

		// A letter id from the intent or saved state is used as is; a lookup only happens when
		// there is none.
		if (letterId == null || letterId <= 0) {
			String letter = title.trim().substring(0, 1);
			Cursor letterIdCursor = dbHelper.letterId(letter);
			if (letterIdCursor.moveToFirst()) {
				if (letterIdCursor.getCount() <= 0) {
					letterId = -1L;
				} else {
					int index = letterIdCursor
							.getColumnIndex("_id");
					letterId = letterIdCursor.getLong(index);
				}
			}
			letterIdCursor.close();
			if(letterId == null || letterId <= 0) {
				return ret;
			}
		}

		String fileName = null;
		// A path is only stored while a photo is attached and has not been removed with the close
		// button.
		if (imageAttached && endFileName != null) {
			fileName = endFileName;
		}

		// A positive itemId means an existing row, and !imageAttached is true when the item has no
		// image.
		if (itemId != null && itemId > 0) {
			dbHelper.updateItem(itemId, title, body, fileName, !imageAttached);
		} else {
			Long resId = dbHelper.saveItem(letterId, title, body, fileName);
			// Keeping the new id makes a later save from this screen update the same row instead
			// of inserting a second one.
			if (resId > 0) {
				itemId = resId;
			}
		}
		ret = true;

		return ret;
	}

	@Override
	public TextView getNameText() {
		return nameText;
	}

	@Override
	public TextView getBodyText() {
		return bodyText;
	}
}
