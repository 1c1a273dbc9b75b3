/*
 * Stand-in for the system's external-storage documents provider, which Robolectric does not have: serves
 * the external storage folder as the document tree "primary:", so that a tree picked in
 * ExportComposeActivity can be read and written under Robolectric. Document ids are "primary:" and a path
 * below external storage. It answers what DocumentFile asks of a tree: a document's or its children's
 * columns, createDocument, and opening a document. A run or test registers it under AUTHORITY.
 * (A plain ContentProvider: Robolectric's ContentResolver queries in the pre-Android-O form, which
 * android.provider.DocumentsProvider refuses.)
 */
package com.android.externalstorage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ExternalStorageProvider extends ContentProvider {
	public static final String AUTHORITY = "com.android.externalstorage.documents";
	private static final String ROOT = "primary:";
	private static final String METHOD_CREATE_DOCUMENT = "android:createDocument";
	private static final String EXTRA_URI = "uri";
	private static final String[] DOCUMENT_COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
			Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED};

	@Override
	public boolean onCreate() {
		return true;
	}

	private static File file(String documentId) {
		return new File(Environment.getExternalStorageDirectory(), documentId.substring(ROOT.length()));
	}

	private static String childId(String parentId, String name) {
		return parentId.equals(ROOT) ? ROOT + name : parentId + File.separator + name;
	}

	private static void addRow(MatrixCursor cursor, String documentId) {
		File file = file(documentId);
		boolean directory = file.isDirectory();
		cursor.newRow()
				.add(Document.COLUMN_DOCUMENT_ID, documentId)
				.add(Document.COLUMN_DISPLAY_NAME, file.getName())
				.add(Document.COLUMN_MIME_TYPE, directory ? Document.MIME_TYPE_DIR : "application/octet-stream")
				.add(Document.COLUMN_FLAGS, directory ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE)
				.add(Document.COLUMN_SIZE, file.length())
				.add(Document.COLUMN_LAST_MODIFIED, file.lastModified());
	}

	/** A document (.../document/ID) or its children (.../document/ID/children). */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String documentId = DocumentsContract.getDocumentId(uri);
		MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
		if ("children".equals(uri.getLastPathSegment())) {
			String[] names = file(documentId).list();
			for (String name : names != null ? names : new String[0]) {
				addRow(cursor, childId(documentId, name));
			}
		} else if (file(documentId).exists()) {
			addRow(cursor, documentId);
		}
		return cursor;
	}

	/** DocumentsContract.createDocument: a folder or an empty file in the parent given as EXTRA_URI. */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!METHOD_CREATE_DOCUMENT.equals(method)) {
			return super.call(method, arg, extras);
		}
		Uri parent = extras.getParcelable(EXTRA_URI);
		String documentId = childId(DocumentsContract.getDocumentId(parent), extras.getString(Document.COLUMN_DISPLAY_NAME));
		File file = file(documentId);
		try {
			boolean created = Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE)) ? file.mkdir() : file.createNewFile();
			// An existing name gives null here, whereas the system provider picks a free name
			// instead.
			if (!created) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		Bundle out = new Bundle();
		out.putParcelable(EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent, documentId));
		return out;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every document, unlike the system provider, which reports the document's
		// MIME type.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
