/*
 * Lists the backup files in the external backup folder, newest first, and on a tap copies the
 * chosen file over the app's database file. onCreate builds the folder path, opens the helper and
 * fills the list. onListItemClick reads the file name from the tapped row and hands it to
 * doImport, which closes the helper, overwrites the database, reopens the helper and finishes on
 * success. FileAdapter supplies the rows from the sorted name array.
 */
package com.dravinix.reference.trial.activity.backup;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravinix.reference.trial.MainActivity;
import com.dravinix.reference.trial.R;
import com.dravinix.reference.trial.adapter.DbAdapter;
import com.dravinix.reference.trial.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class RestoreActivity extends ListActivity{

	private DbAdapter dbHelper;
	/**
	 * Full path of the backup folder on external storage, built the same way as in BackupActivity
	 * so both use the same files.
	 */
	private String mBackupPath;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backup_list);
		mBackupPath = Environment.getExternalStorageDirectory()+File.separator+MainActivity.BACKUP_DIR;
		this.dbHelper = new DbAdapter(this);
		this.dbHelper.open();
		loadFiles();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	  super.onListItemClick(l, v, position, id);
	  // The name comes from the row's view rather than the adapter, so it is the text that getView
	  // set for this position.
	  TextView fileView = (TextView) v.findViewById(R.id.fileId);
	  String fileName = fileView.getText().toString();
	  doImport(fileName);
	}
	
	private void doImport(String fileName) {
		if(!Utils.canWriteToSdCard()) {
			Toast.makeText(this, "SD card storage not available or is readonly: can't do backup", Toast.LENGTH_SHORT).show();
		} else {
			// Closed before the database file is overwritten, and reopened in the finally whatever
			// the outcome.
			this.dbHelper.close();
			try {
		        
		        File restoreFrom = new File(mBackupPath, fileName);
		        File restoreToDb = getDatabasePath(DbAdapter.DB_NAME);
		        // If the chosen file no longer exists, nothing is overwritten and the list stays
		        // open.
		        if (restoreFrom.exists()) {
		            FileChannel src = new FileInputStream(restoreFrom).getChannel();
		            FileChannel dst = new FileOutputStream(restoreToDb).getChannel();
		            try {
		                dst.transferFrom(src, 0, src.size());
		            } finally {
		                src.close();
		                dst.close();
		            }
		            Toast.makeText(this, "Restored.", Toast.LENGTH_SHORT).show();
		            // Only a successful copy closes the list; after an error the user can pick
		            // another file.
		            finish();
		        } else {
		        	Toast.makeText(this, "No db to restore", Toast.LENGTH_SHORT).show();
		        }
		    } catch (FileNotFoundException e) {
		    	Toast.makeText(this, "Error during restore", Toast.LENGTH_SHORT).show();
		    	Log.e(MainActivity.LOG_TAG, e.getMessage());
		    } catch (IOException e) {
		    	Toast.makeText(this, "Error during restore", Toast.LENGTH_SHORT).show();
		    	Log.e(MainActivity.LOG_TAG, e.getMessage());
		    } finally {
		    	this.dbHelper.open();
		    }
		}

	}
	
	private void loadFiles() {
		File dir = new File(mBackupPath);
		String[] files = dir.list();
		// A missing folder makes list() return null; it is replaced by an empty array so the sort
		// and the adapter get zero rows.
		if(files ==  null || files.length <= 0) {
			files =  new String[0];
		}
		// newest backups first; names that don't parse as dates compare equal
		Comparator<String> comp  = new Comparator<String>(){
		    public int compare(String filename1, String filename2) {
		        // Drops the last four characters, the ".bcp" extension added at backup time,
		        // before parsing the rest as a date.
		        filename1 = filename1.substring(0, filename1.length()-4);
		        filename2 = filename2.substring(0, filename2.length()-4);
		        int res = 0;
		        Date dt1;
		        Date dt2;
				try {
					dt1 = DbAdapter.SDF_BACKUP.parse(filename1);
					dt2 = DbAdapter.SDF_BACKUP.parse(filename2);
					res = dt1.compareTo(dt2);
				} catch (ParseException e) {
					//do nothing
				}
		        // A ParseException on either name leaves res at 0, so that pair counts as equal.
		        return res;
		    }
		  };
		// Reversing the comparator puts later dates first; Arrays.sort on objects is stable, so
		// names that compare equal keep their order from list().
		Arrays.sort(files, Collections.reverseOrder(comp));
		setListAdapter(new FileAdapter(this, files));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.dbHelper.close();
	}
	
	/**
	 * Caches the row's TextView so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
        TextView text;
    }

	static class FileAdapter extends BaseAdapter {
		private Context ctx;
		private String[] fileList;
		private LayoutInflater mInflater;
		
		FileAdapter(Context ctx, String[] fileList) {
			this.ctx = ctx;
			this.fileList = fileList;
			this.mInflater = LayoutInflater.from(ctx);
		}

		public int getCount() {
			return this.fileList.length;
		}

		public Object getItem(int position) {
			return this.fileList[position];
		}

		/**
		 * The row position doubles as the id; onListItemClick does not use it.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
	        // A null convertView means there is no row to recycle, so file_item is inflated and a
	        // new holder is attached as its tag; otherwise the holder stored on the recycled row
	        // is reused.
	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.file_item, null);

	            holder = new ViewHolder();
	            holder.text = (TextView) convertView.findViewById(R.id.fileId);

	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        holder.text.setText(fileList[position]);
	        return convertView;

		}
		
	}

}
