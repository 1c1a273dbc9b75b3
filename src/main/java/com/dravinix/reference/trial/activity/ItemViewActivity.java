/*
 * Shows one reference item read-only, with actions to share it, to set or reset a password, and to
 * unlock it. onCreate opens the database, binds the text views, restores ids, wires the bottom
 * buttons and installs the toolbar. The options menu offers Set or Reset depending on the
 * inherited hasPassword flag. While an item has a password that hasn't been entered, the edit
 * button is hidden. The unlock dialog compares the typed text with the stored "password" column;
 * on a match it sets askedForPass, records the item in AppState, shows edit and delete and
 * reloads.
 */
package com.dravinix.reference.trial.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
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

public class ItemViewActivity extends AbstractRefItemActivity {
	private static final int GROUP_DEFAULT = 0;
	/**
	 * MENU_SET, MENU_RESET and MENU_SHARE are 1, 2 and 3, so each case in onOptionsItemSelected is
	 * distinct.
	 */
	private static final int MENU_SET = 1;
	private static final int MENU_RESET = MENU_SET + 1;
	private static final int MENU_SHARE = MENU_RESET + 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ref_item_view);
		dbHelper = new DbAdapter(this);
		dbHelper.open();

		// setupBottomMenuButtons runs after initializeIds and sets the edit button's visibility
		// from hasPassword and askedForPass as they are at that point.
		findViews();
		initializeIds(savedInstanceState);
		setupBottomMenuButtons();
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
	}

	/**
	 * Also fills the inherited itemModified field alongside the title and body.
	 */
	private void findViews() {
		nameText = (TextView) findViewById(R.id.refItemTitle);
		bodyText = (TextView) findViewById(R.id.refItemBody);
		itemModified = (TextView) findViewById(R.id.refItemModified);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem shareItem = menu.add(GROUP_DEFAULT, MENU_SHARE, Menu.NONE, "Share")
				.setIcon(getResources().getDrawable(R.drawable.ic_share));
		MenuItemCompat.setShowAsAction(shareItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		// Only one of Set and Reset is added, based on hasPassword when the menu is built. With
		// WITH_TEXT alone, lacking ALWAYS or IF_ROOM, it stays in the overflow menu.
		if(hasPassword) {
			MenuItem passwordItem = menu.add(GROUP_DEFAULT, MENU_RESET, Menu.NONE, "Reset Password")
					.setIcon(getResources().getDrawable(R.drawable.ic_menu_lock_menu));
			MenuItemCompat.setShowAsAction(passwordItem, MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		} else {
			MenuItem passwordItem = menu.add(GROUP_DEFAULT, MENU_SET, Menu.NONE, "Set Password")
					.setIcon(getResources().getDrawable(R.drawable.ic_menu_lock_menu));
			MenuItemCompat.setShowAsAction(passwordItem, MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean val = true;
		switch (item.getItemId()) {
		case MENU_SET:
			setPassword();
			break;
		case MENU_RESET:
			resetPassword();
			break;
		case MENU_SHARE:
			shareNote();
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
	 * Sends the title and body, separated by one newline, as plain text to any app that accepts
	 * ACTION_SEND.
	 */
	private void shareNote() {
		String note = this.nameText.getText().toString() + "\n" + this.bodyText.getText().toString();
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, note);
		sendIntent.setType("text/plain");
		startActivity(sendIntent);
	}

	/**
	 * Clears the password only when the typed text equals the stored one, then reloads the item;
	 * the dialog closes whether or not this worked.
	 */
	private void resetPassword() {
		final AppState appState = (AppState) getApplicationContext();
		final Dialog dlg = new Dialog(this);
		dlg.setOwnerActivity(this);
		dlg.setContentView(R.layout.dlg_reset_password);
		
		Button cancelButton = (Button) dlg.findViewById(R.id.cancelBttn);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					dlg.dismiss();
			}
		});
		
		Button resetButton = (Button) dlg.findViewById(R.id.resetPassword);
		final ItemViewActivity activity = this;
		resetButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText passwordText = (EditText) dlg.findViewById(R.id.password);
				
				String password = null;
				if(passwordText.getText() != null) {
					password = passwordText.getText().toString();
				}
				Cursor item = dbHelper.fetchItem(itemId);
				startManagingCursor(item);
				item.moveToFirst();
				boolean saved = false;
				String actualPassword = item.getString(item.getColumnIndex("password"));
				// The first test is a reference comparison, so it also succeeds when both values
				// are null; otherwise the strings must be equal.
				if(actualPassword == password || (actualPassword != null && actualPassword.equals(password))) {
					saved = dbHelper.savePassword(itemId, null);
				}
				
				if(saved) {
					Toast.makeText(activity, "Reset the password", Toast.LENGTH_SHORT).show();
					// Removes the item from AppState's checked items so the cleared state doesn't
					// keep an old unlock.
					appState.removePasswordCheckedItem(itemId);
					loadItem();
				} else {
					Toast.makeText(activity, "Couldn't reset the password, please, try again", Toast.LENGTH_SHORT).show();
				}
				dlg.dismiss();
			}
		});
		dlg.setTitle("Reset password");
		dlg.show();
	}

	/**
	 * Rejects an empty or whitespace-only password and any confirmation that differs, even only in
	 * spaces ("abc " against "abc"). After those errors the dialog stays open; it closes only
	 * after a save attempt.
	 */
	private void setPassword() {
		final Dialog dlg = new Dialog(this);
		dlg.setOwnerActivity(this);
		dlg.setContentView(R.layout.dlg_set_password);
		
		Button cancelButton = (Button) dlg.findViewById(R.id.cancelBttn);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					dlg.dismiss();
			}
		});
		
		Button saveButton = (Button) dlg.findViewById(R.id.saveBttn);
		final ItemViewActivity activity = this;
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText passwordText = (EditText) dlg.findViewById(R.id.password);
				EditText passwordConfirmText = (EditText) dlg.findViewById(R.id.passwordConfirm);
				
				String password = null;
				String passwordConfirm = null;
				if(passwordText.getText() != null) {
					password = passwordText.getText().toString();
				}
				if(passwordConfirmText.getText() != null) {
					passwordConfirm = passwordConfirmText.getText().toString();
				}
				if(password == null || password.trim().length() == 0) {
					Toast.makeText(activity, "Password cannot be empty", Toast.LENGTH_SHORT).show();
				} else if(!password.equals(passwordConfirm)) {
					Toast.makeText(activity, "Passwords doesn't match, try again", Toast.LENGTH_SHORT).show();
				} else {
					boolean saved = dbHelper.savePassword(itemId, password);
					if(saved) {
						Toast.makeText(activity, "Saved the password", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, "Couldn't save the password, please, try again", Toast.LENGTH_SHORT).show();
					}
					dlg.dismiss();
				}
			}
		});
		dlg.setTitle("Set password");
		dlg.show();
	}

	@Override
	protected void loadItem() {
		imageAttached = false;
		super.loadItem();
		
		ImageView imageView = (ImageView) findViewById(R.id.refItemImage);
		if(imageView != null) {
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Uri uri = Uri.fromFile(new File(endFileName));
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setDataAndType(uri, "image/*");
					startActivity(i);
				}
			});
		}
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
	protected void initImageDeleteButton(View refItemImageCLoseBttn) {
		refItemImageCLoseBttn.setVisibility(View.GONE);
	}
	
	/**
	 * With no REF_NEW category, the edit screen loads this item by the ids passed.
	 */
	private void editItem() {
		Intent i = new Intent(this, ItemEditActivity.class);			
		i.putExtra("_id", itemId);
		i.putExtra("letter_id", letterId);
		startActivity(i);
	}
	
	@Override
	protected void setupBottomMenuButtons() {
		final Button editBttn = (Button) findViewById(R.id.editBut);
		
		// Hidden only for a protected item before its password has been entered on this screen.
		if(hasPassword && !askedForPass) {
			editBttn.setVisibility(View.GONE);
		}
		
		editBttn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				editItem();
			}
		});
		
		final AppState appState = (AppState) getApplicationContext();
		
		View passBttn = findViewById(R.id.bottomPasswordButt);
		passBttn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				final Dialog dlg = new Dialog(ItemViewActivity.this);
				dlg.setOwnerActivity(ItemViewActivity.this);
				dlg.setContentView(R.layout.dlg_open_password);
			
				Button cancelButton = (Button) dlg.findViewById(R.id.cancelBttn);
				cancelButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
							dlg.dismiss();
					}
				});
				
				Button submitPassword = (Button) dlg.findViewById(R.id.submitPassword);
				final ItemViewActivity activity = ItemViewActivity.this;
				submitPassword.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						EditText passwordText = (EditText) dlg.findViewById(R.id.password);
						
						String password = null;
						if(passwordText.getText() != null) {
							password = passwordText.getText().toString();
						}
						// Unlike reset, a stored null password never matches here.
						Cursor item = dbHelper.fetchItem(itemId);
						if(item.moveToFirst()) {
							String actualPassword = item.getString(item.getColumnIndex("password"));
							if(actualPassword != null && actualPassword.equals(password)) {
								askedForPass = true;
								appState.addPasswordCheckedItem(itemId);
								// Unlocking shows both edit and delete and reloads so the item is
								// shown unlocked.
								editBttn.setVisibility(View.VISIBLE);
								Button deleteBttn = (Button) findViewById(R.id.deleteBut);
								deleteBttn.setVisibility(View.VISIBLE);
								loadItem();
								Toast.makeText(activity, "Password provided", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(activity, "Wrong password", Toast.LENGTH_SHORT).show();
							}
						}
						// The cursor is closed and the dialog dismissed whether or not a row was
						// found.
						item.close();
						dlg.dismiss();
					}
				});
				dlg.setTitle("Enter password");
				dlg.show();
			}
		});
		setupDeleteButton();
	}
}
