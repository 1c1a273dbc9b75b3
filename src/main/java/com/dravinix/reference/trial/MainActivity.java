/*
 * Hosts the main screen: a drawer with one button per alphabet from the database, a container
 * showing the chosen alphabet's LettersFragment, and buttons and menus leading to search, export,
 * help, backup and restore. onCreate wires the drawer toggle, runs the Eula and expiry checks,
 * opens the DbAdapter that onDestroy closes, builds the alphabet buttons and installs the toolbar.
 * onStart copies the animation preference into AppState, shows the first alphabet when the
 * container is empty and starts analytics tracking, which onStop stops. addLetterFragment is the
 * single path that puts an alphabet on screen, either creating its fragment or popping back to it.
 */
package com.dravinix.reference.trial;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dravinix.reference.trial.activity.AllItemListActivity;
import com.dravinix.reference.trial.activity.AppState;
import com.dravinix.reference.trial.activity.SettingsPrefActivity;
import com.dravinix.reference.trial.activity.backup.BackupActivity;
import com.dravinix.reference.trial.activity.backup.RestoreActivity;
import com.dravinix.reference.trial.activity.export.ExportTypeActivity;
import com.dravinix.reference.trial.adapter.DbAdapter;
import com.dravinix.reference.trial.eula.Eula;
import com.dravinix.reference.trial.security.ExpireCheck;
import com.dravinix.reference.trial.util.Utils;

import java.io.File;
import java.text.ParseException;

public class MainActivity extends ActionBarActivity {

	public static final String LOG_TAG = "A-to-Z Notes";
	
	public static final String ATOZ_ROOT_DIR = "atoz_notes_free";
	
	/**
	 * Paths relative to the root folder; with a "/" separator IMAGES_DIR is "atoz_notes_free/img".
	 */
	public static final String IMAGES_DIR = MainActivity.ATOZ_ROOT_DIR + File.separator + "img";
	public static final String EXPORT_FILES_DIR = MainActivity.ATOZ_ROOT_DIR + File.separator + "text";
	public static final String EXPORT_HTML_DIR = MainActivity.ATOZ_ROOT_DIR + File.separator + "html";
	public static final String BACKUP_DIR = MainActivity.ATOZ_ROOT_DIR + File.separator + "backup";
	public static final String EXPORT_FOLDER_NAME = MainActivity.ATOZ_ROOT_DIR;
	
	public static final String AD_UNIT_ID = "a14d45816db0c1d";
	
  private static final int GROUP_DEFAULT = Menu.NONE;
  
  private static final int MENU_SETTINGS = Menu.FIRST;
  /**
   * Ids matched in onOptionsItemSelected; based on Menu.FIRST (1), so none equals Menu.NONE (0).
   */
  private static final int MENU_HELP = Menu.FIRST + 1;
  private static final int MENU_BACKUP = Menu.FIRST + 2;
  
  private DrawerLayout mDrawerLayout;
	private LinearLayout mDrawerMenu;
  private ActionBarDrawerToggle mDrawerToggle;
	
	private DbAdapter dbHelper;
	
	@Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);
    	Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    	mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    	mDrawerMenu = (LinearLayout) findViewById(R.id.drawerMenu);
    	mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
        @Override
				public void onDrawerClosed(View view) {
          super.onDrawerClosed(view);
        }

				@Override
				public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);
				}
    	};
    	// Registering the toggle as listener lets its indicator follow the drawer as it slides.
    	mDrawerLayout.setDrawerListener(mDrawerToggle);
    	
    	Eula.show(this);
    	try {
    		// A ParseException from the check is only logged, and startup continues.
    		ExpireCheck.check(this);
    	} catch (ParseException e) {
    		Log.e(LOG_TAG, "Can't read the install date", e);
    	}
      // The adapter must be open before initView, which queries it for alphabets.
      dbHelper = new DbAdapter(this);
      dbHelper.open();
      initView();
      setupButtons();
      setSupportActionBar(toolbar);
  }
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Runs after state restore, so the indicator matches a drawer that was restored open.
    mDrawerToggle.syncState();
  }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwarded so the toggle can refresh its indicator for the new configuration.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	private void initLetterFragment() {
		// the first alphabet only while no alphabet is shown: a restart or a recreation keeps the user's choice
		if (findViewById(R.id.fragment_container) != null
				&& getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
    	// onStart calls this on every return to the screen; the null check above stops it from
    	// stacking a second fragment.
    	addLetterFragment(1L);
    }
	}
	
	private void setupButtons() {

		Button mainSearchButton = (Button)findViewById(R.id.searchButt);
		mainSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.this.onSearchRequested();
			}
		});
		
		Button saveButton = (Button)findViewById(R.id.saveButt);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this, ExportTypeActivity.class);
				startActivity(i);
			}
		});
		
		View exitButton = findViewById(R.id.exitButton);
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes only this activity.
				finish();
			}
		});
	}
	
	@Override
  public boolean onCreateOptionsMenu(Menu menu) {
		
  	// Only Help and Backup/Restore are added; their ids route the taps in onOptionsItemSelected.
  	SubMenu helpSubMenu = menu.addSubMenu(GROUP_DEFAULT, MENU_HELP, Menu.NONE, "Help");
  	helpSubMenu.setIcon(getResources().getDrawable(R.drawable.ic_menu_help));
  	
  	SubMenu backupSubMenu = menu.addSubMenu(GROUP_DEFAULT, MENU_BACKUP, Menu.NONE, "Backup/Restore");
  	backupSubMenu.setIcon(getResources().getDrawable(R.drawable.ic_menu_backup4));
  	
    return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
  	boolean handled = false;
  	// The toggle sees the tap first; if it consumes it, the result is true and the switch is
  	// skipped.
  	if (!mDrawerToggle.onOptionsItemSelected(item)) {
    	switch(item.getItemId()) {
  		case MENU_HELP:
  			showHelpDialog();
  			handled = true;
  			break;
  		case MENU_BACKUP:
  			showBackupDialog();
  			handled = true;
  			break;
  		// Reached only when the toggle did not take the home tap; it closes the drawer.
  		case android.R.id.home:
  			mDrawerLayout.closeDrawer(mDrawerMenu);
  			handled = true;
  			break;
      }
    	if (!handled) {
    		// Unmatched items fall through to the superclass.
    		handled = super.onOptionsItemSelected(item);
    	}
  	} else {
  		handled = true;
  	}
  	return handled;
  }
	
	
	private void initPrefs() {
		// Animation defaults to on when the preference was never saved.
		boolean animate = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(SettingsPrefActivity.PREF_ANIMATE_ON, true);
		// The cast requires the application class to be AppState.
		AppState appState = ((AppState)getApplicationContext());
		appState.setAnimationOn(animate);
	}
	
	/**
	 * Its public (View) signature is the one an XML onClick attribute requires.
	 */
	public void showAllClick(View btn) {
		showAll();
	}
	
	private void showAll()
  {
    Intent i = new Intent(this, AllItemListActivity.class);
    // The category comes from a string resource, so the target's intent filter must list the same
    // value.
    i.addCategory(getString(R.string.ITEM_LIST));
    startActivity(i);
    
  }
	
	private void showHelpDialog() {
	  AlertDialog helpAlert = new AlertDialog.Builder(this).create();
	  String dialogText = getString(R.string.main_help);
	  helpAlert.setMessage(dialogText);

	  helpAlert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
	      new DialogInterface.OnClickListener(){
	    public void onClick(DialogInterface dialog, int which) {
	    	// Nothing to do
	    }});
	  helpAlert.show();
	}
	
	private void showBackupDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Backup/Restore");
    final CharSequence[] items = {"Backup", "Restore"};

    builder.setItems(items,new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int item) {
        	// The index follows the items array: 0 is Backup, 1 is Restore.
        	if (item == 0) {
        		backup();
        	} else if (item == 1) {
        		restore();
        	}
        }
    });
    AlertDialog alert = builder.create();
    alert.show();
	}
	
	private void restore() {
		Intent restoreActivity = new Intent(this, RestoreActivity.class);
    startActivity(restoreActivity);
	}
	
	private void backup() {
		Intent backupActivity = new Intent(this, BackupActivity.class);
    startActivity(backupActivity);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
  protected void onStart() {
		super.onStart();
		initPrefs();
		initLetterFragment();
		// Paired with the stop call in onStop, so tracking runs only while the activity is
		// visible.
		Utils.startAnalyticsTrack(this);
  }
  
	@Override
	protected void onStop() {
		super.onStop();
		Utils.stopAnalyticsTrack(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbHelper.close();
	}
	
	private void initView() {
		// The cursor must expose "_id" and "name" columns.
		Cursor alphabets = dbHelper.getAlphabets();
		LinearLayout mainLayout = (LinearLayout)findViewById(R.id.languages);
		if (alphabets.moveToFirst()) {
	    do {
	    	// Final so the click listener below can capture this row's id.
	    	final long id = alphabets.getLong(alphabets.getColumnIndex("_id"));
	    	String name = alphabets.getString(alphabets.getColumnIndex("name"));
	    	Button button = new Button(this);
	    	button.setText(name);
	    	button.setGravity(Gravity.FILL_VERTICAL | Gravity.CENTER_HORIZONTAL);
	    	ViewGroup.LayoutParams lp;
	    	lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    	button.setLayoutParams(lp);
	    	button.setOnClickListener(new View.OnClickListener() {
  				@Override
  				public void onClick(View v) {
  					addLetterFragment(id);
  				}
  			});
	    	mainLayout.addView(button);
	    } while(alphabets.moveToNext());
	  }
    alphabets.close();
	}
	
	private void addLetterFragment(long id) {
		
		// The tag serves as both fragment tag and back-stack name; alphabet 3 gives "frag_tag_3".
		String fragmentTag = "frag_tag_" + id;
		// Create new fragment and transaction
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
		if (fragment == null) {
			LettersFragment newFragment = new LettersFragment();
			Bundle args = new Bundle();
      args.putLong("_id", id);
      newFragment.setArguments(args);
		  // Replace whatever is in the fragment_container view with this fragment,
		  // and add the transaction to the back stack so the user can navigate back
		  transaction.replace(R.id.fragment_container, newFragment, fragmentTag);
		  transaction.addToBackStack(fragmentTag);
		} else {
			// An existing fragment is brought back by popping the back stack down to its named
			// entry; flag 0 keeps that entry. The transaction begun above stays empty but is still
			// committed.
			getSupportFragmentManager().popBackStackImmediate(fragmentTag,0);
		}
		// Commit the transaction
		transaction.commit();
		// Runs the commit at once, so the fragment is attached before the drawer closes and before
		// another button can be tapped.
		getSupportFragmentManager().executePendingTransactions();
		// Closing only when open makes the call harmless from onStart, when the drawer is shut.
		if (mDrawerLayout.isDrawerOpen(mDrawerMenu)) {
			mDrawerLayout.closeDrawer(mDrawerMenu);
		}
		
	}
}
