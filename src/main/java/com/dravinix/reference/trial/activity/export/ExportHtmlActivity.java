/*
 * Exports the chosen alphabets (languages) from the database as a folder tree of static HTML pages
 * on external storage, with one page per reference item, one folder per letter and an index page
 * at each level. onCreate checks the storage, counts the items for the progress bar and shows the
 * progress dialog. onPrepareDialog then starts UpdateDialogTask, which walks alphabets, letters
 * and items in that order and fills jtpl templates from the app assets. The task writes the files,
 * reports progress and finally hands four counters to updateResults for display.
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
import com.dravinix.reference.trial.activity.AbstractRefItemActivity;
import com.dravinix.reference.trial.adapter.DbAdapter;
import com.dravinix.reference.trial.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.sf.jtpl.Template;

public class ExportHtmlActivity extends Activity {

	/**
	 * Dialog id passed to showDialog and dismissDialog, and matched in onCreateDialog and
	 * onPrepareDialog.
	 */
	private static final int DIALOG_PROGRESS = 4;
	public static final String INDEX_FILE = "index_templ.jtpl";
	
	/**
	 * Navigation block placed on each letter's index page: ../index.html reaches the alphabet's
	 * letter index and ../../index.html reaches the top alphabets index.
	 */
	public static final String ITEM_INDEX = "<div style=\"margin-top:10px\"> <a href=\"../index.html\" >Letters</a> </div>" +
			"<div style=\"margin-top:10px\"> <a href=\"../../index.html\" >Languages</a> </div>";
	/**
	 * Navigation block for an alphabet's letter index, where ../index.html is the top-level index
	 * in exportDir.
	 */
	public static final String LETTERS_INDEX = "<div style=\"margin-top:10px\"> <a href=\"../index.html\" >Languages</a> </div>";

	private String exportDir;
	private long[] ids;

	private DbAdapter dbHelper;

	private ProgressDialog progressDialog;
	/**
	 * Total item count for the selected alphabets, used as the progress bar maximum; it must be
	 * set before showDialog because onCreateDialog reads it.
	 */
	private int max;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.export_html_text);

		dbHelper = new DbAdapter(this);
		dbHelper.open();

		// Root of the export tree: each alphabet becomes a subfolder here, and the top index.html
		// is written here last.
		exportDir = Environment.getExternalStorageDirectory() + File.separator
				+ MainActivity.EXPORT_HTML_DIR;
		if (!Utils.canWriteToSdCard()) {
			Toast.makeText(this, "SD card storage not available or is readonly: can't do export", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		// Ids come from ExportLanguageActivity; the task exports the alphabets in this array's
		// order.
		ids = getIntent().getExtras().getLongArray(
				ExportLanguageActivity.EXPORT_LANGUAGE_IDS);
		Cursor countCursor = dbHelper.getAllRefItemsCount(ids);
		// A count query returns one row holding the total, so a row with no data ends the activity
		// before any dialog is shown.
		if (countCursor.moveToNext()) {
			max = countCursor.getInt(0);
		} else {
			Toast.makeText(this, "No items to export", Toast.LENGTH_SHORT).show();
			finish();
			countCursor.close();
			return;
		}
		countCursor.close();
		showDialog(DIALOG_PROGRESS);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_PROGRESS:
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("Exporting. Please, wait...");
			progressDialog.setMax(max);
			dialog = progressDialog;
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, final Dialog dialog) {
		switch (id) {
		case DIALOG_PROGRESS:
			// onPrepareDialog runs on every showDialog call, so each display resets the bar and
			// starts a new export task.
			progressDialog.setProgress(0);
			new UpdateDialogTask().execute();
			break;

		default:
			break;
		}

	}

	private class UpdateDialogTask extends AsyncTask<Void, Integer, Integer[]> {


		@Override
		protected void onProgressUpdate(Integer... values) {
			int i = values[0];
			// Runs on the UI thread; only the first published value, the running item index, moves
			// the bar.
			progressDialog.setProgress(i);
		}

		@Override
		protected Integer[] doInBackground(Void... arg0) {

			int i = 0;
			int errorCount = 0;
			int itemsSuccessCount = 0;
			int itemsUnSuccessCount = 0;
			List<String> alphaFileNames = new ArrayList<String>();
			for (long alphabetId : ids) {

				// closed here, so not managed: a restart would requery it closed
				Cursor alphaCursor = dbHelper.findAlphabet(alphabetId);
				alphaCursor.moveToFirst();
				String alphabetName = alphaCursor.getString(alphaCursor
						.getColumnIndex("name"));
				File file = Utils.createFile(exportDir, alphabetName, true);
				// The alphabet name is used both as the folder name and as the link text in the
				// top index.
				alphaFileNames.add(alphabetName);
				Cursor lettersCursor = dbHelper.getLetters(alphabetId);
				boolean moveToNext = lettersCursor.moveToFirst();
				List<String> lettersFileNames = new ArrayList<String>();
				while (moveToNext) {
					String letterName = lettersCursor.getString(lettersCursor
							.getColumnIndex("name"));
					Integer letterId = lettersCursor.getInt(lettersCursor
							.getColumnIndex("_id"));
					File letterFile = Utils.createFileOrDir(file, letterName, true);
					lettersFileNames.add(letterName);
					Cursor itemsCursor = dbHelper
							.getReferenceItems((long) letterId);
					boolean moveToNextItem = itemsCursor.moveToFirst();
					List<String> itemFileNames = new ArrayList<String>();

					while (moveToNextItem) {
						try {
							String itemName = itemsCursor
									.getString(itemsCursor
											.getColumnIndex("name"));
							String itemBody = itemsCursor.getString(itemsCursor
									.getColumnIndex("body"));
							String itemImage = itemsCursor
									.getString(itemsCursor
											.getColumnIndex("image"));
							// With no image the thumbnail value stays the same null or blank
							// string, and createItemText then picks the template without an image.
							String itemImageTmb = itemImage;
							if (itemImage != null
									&& itemImage.trim().length() > 0) {
								String imgName = new File(itemImage).getName();
								// The thumbnail link is relative to the item page: it climbs four
								// parent folders and then enters the images folder, while
								// itemImage is passed to the template unchanged.
								itemImageTmb = AbstractRefItemActivity.createThumbFileName(".." + File.separator + ".." + File.separator + ".." + File.separator + ".." + File.separator + MainActivity.IMAGES_DIR, imgName);
							}
							String itemTextHtml = createItemText(itemName,
									itemBody, itemImage, itemImageTmb);
							File itemFile = Utils.createHtmlFileWithContent(letterFile, itemName, itemTextHtml);
							itemFileNames.add(itemName);
							if (itemFile.exists())
								itemsSuccessCount++;
							else
								itemsUnSuccessCount++;
						} catch (FileNotFoundException e) {
							errorCount++;
							itemsUnSuccessCount++;
							Log.e(MainActivity.LOG_TAG, e.getMessage());
						} catch (IOException e) {
							errorCount++;
							itemsUnSuccessCount++;
							Log.e(MainActivity.LOG_TAG, e.getMessage());
						} finally {
							// publishProgress runs in finally so the bar moves even for items that
							// threw. It sends i before the increment, so for 3 items the bar shows
							// 0, 1 and 2, and onPostExecute sets the final 3.
							publishProgress(i, errorCount, itemsSuccessCount,
									itemsUnSuccessCount);
							i++;
							// Advancing the cursor in finally keeps a failed item from being
							// retried forever.
							moveToNextItem = itemsCursor.moveToNext(); 
						}
					}
					itemsCursor.close();
					// Item links use the ".html" suffix because each item is a single file in the
					// letter folder.
					String html = createIndex(letterName + " Notes",
							letterName + " Notes", INDEX_FILE,
							itemFileNames, ITEM_INDEX, ".html");		
					String letterParentDirName = exportDir + File.separatorChar
							+ alphabetName;
					String parentDirName = letterParentDirName
							+ File.separatorChar + letterName;
					if (createIndexFile(parentDirName, html) == null) {
						errorCount++;
					}
					
					// This index is rebuilt and rewritten after every letter, so once the last
					// letter is done the file lists all of them. Letters are linked as
					// folder/index.html.
					html = createIndex(alphabetName + " Letters",
							alphabetName + " Notes", INDEX_FILE,
							lettersFileNames, LETTERS_INDEX, File.separatorChar + "index.html");
					moveToNext = lettersCursor.moveToNext();
					parentDirName = letterParentDirName;
					if (createIndexFile(parentDirName, html) == null) {
						errorCount++;
					}
				}	
				lettersCursor.close();
				alphaCursor.close();
			}
			String html = createIndex("Alphabets",
					"Alphabets", INDEX_FILE,
					alphaFileNames, "", File.separatorChar + "index.html");

			// The top index is written last, after every alphabet folder exists.
			if (createIndexFile(exportDir, html) == null) {
				errorCount++;
			}
			
			return new Integer[] { i, errorCount,
					itemsSuccessCount, itemsUnSuccessCount };
		}

		/**
		 * Writes index.html into the given folder and returns null on an I/O failure so that
		 * callers can count the error.
		 */
		private File createIndexFile(String parentDirName, String html) {
			try {
				return Utils.createHtmlFileWithContent(new File(parentDirName), "index", html);
			} catch (FileNotFoundException e) {
				Log.e(MainActivity.LOG_TAG, e.getMessage());
			} catch (IOException e) {
				Log.e(MainActivity.LOG_TAG, e.getMessage());
			}
			return null;
		}

		/**
		 * Loads the template from assets for each call. For each name it fills the "main.list"
		 * block once, then fills "main" with the title, description and navigation. If the asset
		 * cannot be read, the returned text is the "Couldn't create html" message, and callers
		 * still write it.
		 */
		private String createIndex(String title, String itemsTypeDescr,
				String tplName, List<String> fileNames, String itemIndex, String indexSuffix) {
			String html = "Couldn't create html";
			Template bodyTpl;

			try {
				bodyTpl = new Template(new InputStreamReader(getAssets()
						.open(tplName)));

				bodyTpl.assign("TITLE", title);
				bodyTpl.assign("ITEMS_TYPE", itemsTypeDescr);

				for (String fileName : fileNames) {
					bodyTpl.assign("list_item_link", fileName + indexSuffix);
					bodyTpl.assign("list_item", fileName);
					bodyTpl.parse("main.list");
				}

				bodyTpl.assign("INDEX", itemIndex);
				bodyTpl.parse("main");
				html = bodyTpl.out();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return html;
		}

		private String createItemText(String itemName, String itemBody,
				String itemImage, String itemImageTmb) {
			// A null or whitespace-only image path selects the template without an image, so the
			// image placeholders are never assigned for it.
			boolean haveImg = itemImage != null && itemImage.trim().length() > 0;
			String tplName;
			if (haveImg) {
				tplName = "ref_item_img.jtpl";
			} else {
				tplName = "ref_item_no_img.jtpl";
			}
			String html = "Couldn't create html";
			Template bodyTpl;

			try {
				bodyTpl = new Template(new InputStreamReader(getAssets().open(
						tplName)));

				bodyTpl.assign("TITLE", "Note item");
				bodyTpl.assign("ITEM_TITLE", itemName);
				if (haveImg) {
					bodyTpl.assign("ITEM_IMG", itemImage);
					bodyTpl.assign("TMB_ITEM_IMG", itemImageTmb);
				}
				bodyTpl.assign("ITEM_MSG", itemBody);
				bodyTpl.parse("main");
				html = bodyTpl.out();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return html;
		}

		@Override
		protected void onPostExecute(Integer[] values) {
			int i = values[0];
			int errorCount = values[1];
			int itemsSuccessCount = values[2];
			int itemsUnSuccessCount = values[3];

			progressDialog.setProgress(i);
			// The dialog must be dismissed before the result views are filled in and the OK button
			// is enabled.
			dismissDialog(DIALOG_PROGRESS);
			updateResults(i, errorCount, itemsSuccessCount, itemsUnSuccessCount);
		}			
	}

	private void updateResults(int i, int errorCount, int itemsSuccessCount,
			int itemsUnSuccessCount) {
		TextView exportTitle = (TextView) findViewById(R.id.exportTitleLabel);
		// The label names /sdcard as a fixed path, while the export path itself comes from
		// Environment.getExternalStorageDirectory().
		exportTitle.setText("Please, open the /sdcard/" + MainActivity.EXPORT_HTML_DIR + "/index.html file");

		TextView itemsTotal = (TextView) findViewById(R.id.itemsTotal);
		TextView totalErrors = (TextView) findViewById(R.id.totalErrors);
		TextView itemsUnSuccess = (TextView) findViewById(R.id.itemsUnSuccess);
		TextView itemsSuccess = (TextView) findViewById(R.id.itemsSuccess);

		itemsTotal.setText(String.valueOf(i));
		totalErrors.setText(String.valueOf(errorCount));
		itemsUnSuccess.setText(String.valueOf(itemsUnSuccessCount));
		itemsSuccess.setText(String.valueOf(itemsSuccessCount));

		View okButton = findViewById(R.id.okButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ExportHtmlActivity.this,
						MainActivity.class);
				startActivity(intent);
			}
		});
		// OK becomes enabled only here, after the export has finished.
		okButton.setEnabled(true);
	}
}
