/*
 * Gathers helpers for file paths, UTF-8 text and HTML export, storage state, blank strings and
 * analytics. Both write methods resolve the target inside a directory through createFileOrDir with
 * directory creation off. They then write through an 8192-character buffered writer, which they
 * close in finally even when a write throws.
 */
package com.dravinix.reference.trial.util;

import android.app.Activity;
import android.os.Environment;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class Utils {
	public static final int STREAM_BUFFER_SIZE = 8192;
	/**
	 * "UTF8" is a Java alias of the UTF-8 charset name, which OutputStreamWriter accepts.
	 */
	public static final String UTF_8 = "UTF8";
	public static final String TXT_EXT = ".txt";
	public static final String HTML_EXT = ".html";
	
	/**
	 * Joins path and fileName with the platform separator; with makeDirectory true, the joined
	 * path itself is created as a directory, not as a file.
	 */
	public static File createFile(String path, String fileName, boolean makeDirectory) {
		String file = path + File.separator + fileName;
		return createFile(file, makeDirectory);
	}
	
	/**
	 * Resolves path against dir; mkdirs runs only when asked and the entry does not exist yet.
	 */
	public static File createFileOrDir(File dir, String path, boolean makeDirectory) {
		File folder = new File(dir, path);
		if (!folder.exists() && makeDirectory) {
			folder.mkdirs();
		} 
		return folder;
	}
	
	public static File createFile(String path, boolean makeDirectory) {
		File file = new File(path);
		if (!file.exists() && makeDirectory) {
			file.mkdirs();
		} 
		return file;
	}
	
	/* Checks if external storage is available for read and write */
	public static boolean canWriteToSdCard() {
	    // Returns true only for MEDIA_MOUNTED; read-only and every other state give false.
	    String state = Environment.getExternalStorageState();
	    boolean mExternalStorageWriteable;
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        mExternalStorageWriteable = true;
	    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        mExternalStorageWriteable = false;
	    } else {
	        mExternalStorageWriteable = false;
	    }
		return mExternalStorageWriteable;
	}	
	
	/**
	 * Writes descriptionHeader, the description and a dashed rule only when the description is not
	 * blank, then the body; an existing file is overwritten.
	 */
	public static File createTextFileWithContent(File file, String name, String itemBody, String itemDescription, String descriptionHeader) throws IOException {
		File item = createFileOrDir(file, name + TXT_EXT, false);
		
		FileOutputStream fos = new FileOutputStream(item);
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos, Utils.UTF_8), STREAM_BUFFER_SIZE);
		
		try {
			if (itemDescription != null && itemDescription.trim().length() > 0) {
				bw.write(descriptionHeader + itemDescription +  "\n");
				bw.write("--------------------------------------------------------------\n\n");
			}

			bw.write(itemBody);
			bw.flush();
		} finally {
			bw.close();
		}
		
		return item;
	}
	
	public static File createHtmlFileWithContent(File letterFile, String name, String itemBody) throws IOException, UnsupportedEncodingException {
		File item = createFileOrDir(letterFile, name + HTML_EXT, false);
		
		FileOutputStream fos = new FileOutputStream(item);
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos, Utils.UTF_8), STREAM_BUFFER_SIZE);
		
		try {
			bw.write(itemBody);
			bw.flush();
		} finally {
			bw.close();
		}
		
		return item;
	}
	
	
	/**
	 * Treats null, empty and whitespace-only strings alike, so "  " gives true.
	 */
	public static boolean isEmpty(String value) {
		return !(value != null && value.trim().length() > 0);
	}
	
	public static boolean isNotEmpty(String value) {
		return !isEmpty(value);
	}

	/**
	 * Reports the activity's start to the EasyTracker instance for this context; pair it with
	 * stopAnalyticsTrack.
	 */
	public static void startAnalyticsTrack(Activity activity) {
		EasyTracker easyTracker = EasyTracker.getInstance(activity);
		easyTracker.activityStart(activity);
	}
	
	public static void stopAnalyticsTrack(Activity activity) {
		EasyTracker easyTracker = EasyTracker.getInstance(activity);
		easyTracker.activityStop(activity);
	}
}
