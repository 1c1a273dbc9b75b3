/*
 * Copies the app's database file to a timestamped ".bcp" file in a backup folder on external
 * storage, then closes the activity at once. onCreate opens the database helper, runs the copy and
 * finishes. The copy closes the helper first so the file is not held open, then reopens it in a
 * finally block so that onDestroy has an open helper to close.
 */
package com.dravinix.reference.trial.activity.backup;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.dravinix.reference.trial.MainActivity;
import com.dravinix.reference.trial.adapter.DbAdapter;
import com.dravinix.reference.trial.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Date;

public class BackupActivity extends Activity{

	/**
	 * Opened in onCreate and closed in onDestroy; doBackup closes and reopens it around the file
	 * copy.
	 */
	private DbAdapter dbHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.dbHelper = new DbAdapter(this);
		this.dbHelper.open();
		// The backup runs synchronously on the UI thread before finish, so the activity shows no
		// screen of its own; only toasts report the result.
		doBackup();
		finish();
	}
	
	private void doBackup() {
		if(!Utils.canWriteToSdCard()) {
			Toast.makeText(this, "SD card storage not available or is readonly: can't do backup", Toast.LENGTH_SHORT).show();
		} else {
			try {
		        this.dbHelper.close();
		        
		        File backupDb = getDatabasePath(DbAdapter.DB_NAME);
		        Date date = new Date();
		        // The file name is the current time formatted with the shared backup pattern,
		        // which RestoreActivity parses back to sort its list.
		        String nowStr = DbAdapter.SDF_BACKUP.format(date);
		        nowStr = nowStr + ".bcp";	        
		        String termPath = Environment.getExternalStorageDirectory()+File.separator+MainActivity.BACKUP_DIR;
		        // Creates the backup directory if needed (the true flag) and returns it.
		        File backupDir = Utils.createFile(termPath, true);
		        File backupToFile = new File(backupDir, nowStr);
		        if (backupDb.exists()) {
		            FileChannel src = new FileInputStream(backupDb).getChannel();
		            FileChannel dst = new FileOutputStream(backupToFile).getChannel();
		            try {
		                // Copies the whole source, from position 0 for src.size() bytes, in one
		                // channel transfer; the finally closes both channels even if the transfer
		                // throws.
		                dst.transferFrom(src, 0, src.size());
		            } finally {
		                src.close();
		                dst.close();
		            }
		            Toast.makeText(this, "Backed up.", Toast.LENGTH_SHORT).show();
		        } else {
		        	Toast.makeText(this, "No db to export", Toast.LENGTH_SHORT).show();
		        }
		    } catch (FileNotFoundException e) {
		    	Toast.makeText(this, "Error during backup", Toast.LENGTH_SHORT).show();
		    	Log.e(MainActivity.LOG_TAG, e.getMessage());
		    } catch (IOException e) {
		    	Toast.makeText(this, "Error during backup", Toast.LENGTH_SHORT).show();
		    	Log.e(MainActivity.LOG_TAG, e.getMessage());
		    } finally {
		    	// Runs after a successful copy, a missing database file and an exception alike, so
		    	// the helper is always reopened.
		    	this.dbHelper.open();
		    }
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.dbHelper.close();
	}

}
