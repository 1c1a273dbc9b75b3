/*
 * Writes every reference item of the chosen alphabets as a text file on external storage, one
 * folder per alphabet with a subfolder per letter, while a progress dialog counts the items done.
 * onCreate reads the alphabet ids from the intent, counts the items to size the dialog and shows
 * it. onPrepareDialog resets the bar and starts UpdateDialogTask, whose background loop walks
 * alphabets, letters and items through DbAdapter queries. When the loop ends, onPostExecute closes
 * the dialog and updateResults fills the summary views and enables the OK button. The fields ids,
 * max, exportDir and progressDialog are shared by the activity and the task.
 */
package com.dravinix.reference.trial.activity.export;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dravinix.reference.trial.MainActivity;
import com.dravinix.reference.trial.R;
import com.dravinix.reference.trial.adapter.DbAdapter;
import com.dravinix.reference.trial.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ExportFilesActivity extends Activity{
	
	private DbAdapter dbHelper;

	/**
	 * Root folder of the export; each alphabet gets a subfolder under it named after the alphabet.
	 */
	private String exportDir;
	
	/**
	 * Total item count from getAllRefItemsCount, used as the progress bar maximum.
	 */
	private int max;
	
    private ProgressDialog progressDialog;
	
    /**
     * Alphabet ids passed in by ExportLanguageActivity; the background loop exports one folder per
     * id.
     */
    private long[] ids;
    
	private static final int DIALOG_PROGRESS = 4;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.export_files_text);
		this.dbHelper = new DbAdapter(this);
    	this.dbHelper.open();		
		this.exportDir = Environment.getExternalStorageDirectory()+File.separator+MainActivity.EXPORT_FILES_DIR;
		// On an unwritable card the activity ends before the extras are read, so no dialog or task
		// is started.
		if(!Utils.canWriteToSdCard()) {
			Toast.makeText(this, "SD card storage not available or is readonly: can't do export", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		Bundle extras = getIntent().getExtras();
		ids = extras.getLongArray(ExportLanguageActivity.EXPORT_LANGUAGE_IDS);
		
    	Cursor cursor = this.dbHelper.getAllRefItemsCount(ids);
    	startManagingCursor(cursor);
    	// The count query gives a row whose first column is the number of items; with no row at
    	// all the export is abandoned.
    	if(cursor.moveToNext()) {
    		this.max = cursor.getInt(0);
    	} else {
    		Toast.makeText(this, "No items to export", Toast.LENGTH_SHORT).show();
    		finish();
    		return;
    	}

       	// showDialog builds the dialog through onCreateDialog and then calls onPrepareDialog,
       	// which starts the export.
       	showDialog(DIALOG_PROGRESS);
		
		
	}
	
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case DIALOG_PROGRESS:
        	progressDialog = new ProgressDialog(this);
	        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        progressDialog.setMessage("Exporting. Please, wait...");
	        // Set once, when the dialog is built, so max must already be read from the cursor
	        // before showDialog is called.
	        progressDialog.setMax(max);
	        dialog = progressDialog;
	        break;
        default:
        	dialog = null;
        }
        return dialog;
    }
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch(id) {
		case DIALOG_PROGRESS:
			progressDialog.setProgress(0);
            // Each time the dialog is prepared, the bar returns to 0 and a new UpdateDialogTask is
            // launched.
            new UpdateDialogTask().execute();
			break;
		}
	}

	private void updateResults(int total, int errorCount, int itemsSuccessCount, int itemsUnSuccessCount) {
		TextView exportTitleLabel = (TextView)findViewById(R.id.exportTitleLabel);
		// The folder named in this message is fixed text and does not follow exportDir.
		exportTitleLabel.setText("Please, check the /sdcard/atoz_notes_free/text folder");

		TextView itemsTotalView = (TextView)findViewById(R.id.itemsTotal);
		itemsTotalView.setText(String.valueOf(total));
		
		TextView errorCountView = (TextView)findViewById(R.id.totalErrors);
		errorCountView.setText(String.valueOf(errorCount));
		
		TextView itemsUnSuccessView = (TextView)findViewById(R.id.itemsUnSuccess);
		itemsUnSuccessView.setText(String.valueOf(itemsUnSuccessCount));
		
		TextView itemsSuccessView = (TextView)findViewById(R.id.itemsSuccess);
		itemsSuccessView.setText(String.valueOf(itemsSuccessCount));		

		View okButton = findViewById(R.id.okButton);
	    // The button is enabled only here, after the counts are shown; a click opens MainActivity.
	    okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(ExportFilesActivity.this, MainActivity.class);
				startActivity(intent);
			}
		});
	    okButton.setEnabled(true);

	}
	
	private class UpdateDialogTask extends AsyncTask<Void, Integer, Integer[]> {
		
        @Override
        protected void onProgressUpdate(Integer... progress)
        {
        	// Only the first value, the items done so far, moves the bar; the error and success
        	// counts published with it are ignored here.
        	int total = progress[0];
        	progressDialog.setProgress(total);
        }

        
    	@Override
		protected Integer[] doInBackground(Void... params) {
			int total = 0;
			int errorCount = 0;
			int itemsSuccessCount = 0;
			int itemsUnSuccessCount = 0;
        	for(long alphaId : ids) {
        		// closed here, so not managed: a restart would requery them closed
        		Cursor alphaCursor = dbHelper.findAlphabet(alphaId);
        		// The first row holds the alphabet's name, which becomes its folder under
        		// exportDir.
        		alphaCursor.moveToFirst();
        		String alphaName = alphaCursor.getString(alphaCursor.getColumnIndex("name"));
        		File alphaDir = Utils.createFile(exportDir, alphaName, true);
        		Cursor lettersCursor = dbHelper.getLetters(alphaId);
        		Integer letterId;
        		String letterName;
        		File letterDir;
            	// moveToFirst returns false on an empty cursor, so an alphabet with no letters or
            	// a letter with no items skips the loop body but still gets its folder created.
            	for(boolean hasLetters = lettersCursor.moveToFirst(); hasLetters; hasLetters = lettersCursor.moveToNext()) {
            		letterName = lettersCursor.getString(lettersCursor.getColumnIndex("name"));
            		letterId = lettersCursor.getInt(lettersCursor.getColumnIndex("_id"));
            		letterDir = Utils.createFileOrDir(alphaDir, letterName, true);
            		Cursor itemsCursor = dbHelper.getReferenceItems((long) letterId);
            		String itemName;
            		String itemBody;
            		String itemImage;
            		File itemFile;
            		for(boolean hasItems = itemsCursor.moveToFirst(); hasItems; hasItems = itemsCursor.moveToNext()) {
                		try {
                    		itemName = itemsCursor.getString(itemsCursor.getColumnIndex("name"));
                    		itemBody = itemsCursor.getString(itemsCursor.getColumnIndex("body"));
                    		itemImage = itemsCursor.getString(itemsCursor.getColumnIndex("image"));
                    		itemFile = Utils.createTextFileWithContent(letterDir, itemName, itemBody, itemImage, "Image note path: ");
                    		// An item counts as a success only if the returned file exists
                    		// afterwards; otherwise it counts as unsuccessful without counting as
                    		// an error.
                    		if(itemFile.exists()) {
                    			itemsSuccessCount = itemsSuccessCount+1;
                    		} else {
                    			itemsUnSuccessCount = itemsUnSuccessCount+1;
                    		}
						} catch (FileNotFoundException e) {
							itemsUnSuccessCount = itemsUnSuccessCount+1;
							// An exception counts as both an error and an unsuccessful item, so
							// errorCount never exceeds itemsUnSuccessCount.
							errorCount = errorCount+1;
							Log.e(MainActivity.LOG_TAG, e.getMessage());
						} catch (IOException e) {
							itemsUnSuccessCount = itemsUnSuccessCount+1;
							errorCount = errorCount+1;
							Log.e(MainActivity.LOG_TAG, e.getMessage());
						} finally {
							// total is published before it is incremented, so the bar lags one
							// item behind during the loop and onPostExecute sets the final count.
							// For three items the updates are 0, 1 and 2, and the final value is
							// 3.
							publishProgress(total, errorCount, itemsSuccessCount, itemsUnSuccessCount);
							total++;
						}
            		}
    	            itemsCursor.close();            		
            	}
            	lettersCursor.close();
            	alphaCursor.close();
        	}
			// The values are returned in the order total, errors, successes, failures, which is
			// the order onPostExecute reads them back.
			return new Integer[] { total, errorCount, itemsSuccessCount, itemsUnSuccessCount};
		}

        @Override
        protected void onPostExecute(Integer[] progress)
        {
        	int total = progress[0];
        	int errorCount = progress[1];
			int itemsSuccessCount = progress[2];
			int itemsUnSuccessCount =  progress[3];
        	progressDialog.setProgress(total);
        	// The bar is set to the final total first, then the dialog is dismissed and the
        	// summary is filled in on the UI thread.
        	dismissDialog(DIALOG_PROGRESS);
        	updateResults(total, errorCount, itemsSuccessCount, itemsUnSuccessCount);
        }

	}
}
