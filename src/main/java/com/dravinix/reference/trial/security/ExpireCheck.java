/*
 * Enforces a 24-hour trial window. The first call stores the current time, formatted by
 * DbAdapter.SDF, in private preferences as the install date. Each later call parses it back, adds
 * 24 hours, and once that moment has passed shows a dialog whose OK button finishes the activity.
 */
package com.dravinix.reference.trial.security;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.dravinix.reference.trial.R;
import com.dravinix.reference.trial.adapter.DbAdapter;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class ExpireCheck {
	
	private static final String INSTALL_DATE = "INSTALL_DATE";
	
	/**
	 * Returns true on every path, so the result never reports expiry; callers learn of it only
	 * through the dialog. A stored string that DbAdapter.SDF cannot parse raises ParseException.
	 */
	public static boolean check(final Activity activity) throws ParseException {
		SharedPreferences sp = activity.getSharedPreferences(INSTALL_DATE, Context.MODE_PRIVATE);
		String installString = sp.getString(INSTALL_DATE, null);
		if (installString == null) {
			// never checked
			String formatted = DbAdapter.SDF.format(new Date());
			// commit writes synchronously, so the date is stored before the method returns.
			sp.edit().putString(INSTALL_DATE, formatted).commit();
		} else {
			Date date = DbAdapter.SDF.parse(installString);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// Example: an install date parsed as 10:00 gives an endDate of 10:00 the next day, and
			// a check at 10:01 that day shows the dialog.
			cal.add(Calendar.HOUR, 24);
			Date endDate = cal.getTime();
			
			Date now = new Date();
			
			if (endDate.before(now)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);  
	            builder.setTitle("Trial expired");
	            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		            @Override  
		            public void onClick(DialogInterface dialog, int which) {
		            	activity.finish();
		            }  
	            });  
	            builder.setMessage("Trial period expired. Please, buy full or reinstall this");  
	            builder.create().show(); 
			}
		}			
		
		return true;
	}
}
