/*
 * Wraps an SQLite database of alphabets, their letters and reference items filed under letters,
 * and offers cursor queries and item writes over it. open() lazily builds the nested
 * SQLiteOpenHelper and fetches a writable database, which every other method reads through getDb,
 * so open() must run before any query. close() drops both, so the next open() starts afresh. The
 * helper creates the base tables, seeds alphabets and letters from raw XML resources, then applies
 * the numbered VersionUpdater steps so fresh and upgraded databases reach the same schema.
 */
package com.dravinix.reference.trial.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dravinix.reference.trial.R;
import com.dravinix.reference.trial.adapter.upgrade.UpdateOne;
import com.dravinix.reference.trial.adapter.upgrade.UpdateThree;
import com.dravinix.reference.trial.adapter.upgrade.UpdateTwo;
import com.dravinix.reference.trial.adapter.upgrade.VersionUpdater;
import com.dravinix.reference.trial.xml.AlphabetXmlHandler;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Database access.
 */
public class DbAdapter {
    /**
     * Text form of the modified column written by saveItem and updateItem: day.month.year
     * hour:minute.
     */
    public static final SimpleDateFormat SDF = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    public static final SimpleDateFormat SDF_BACKUP = new SimpleDateFormat("ddMMyyyy_HHmmss");
    public static final String DB_NAME = "com.dravinix.REFERENCE.db";
    /**
     * Passed to SQLiteOpenHelper; every version from FIRST_DB_VERSION up to one below this value
     * needs an entry in updaters, because onCreate and onUpgrade call updaters.get(i) for each of
     * them.
     */
    private static final int DB_VERSION = 4;
    private static final int FIRST_DB_VERSION = 1;

    private Context ctx;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;

    public DbAdapter(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Safe to call repeatedly: the helper and database are only created when missing, and
     * getWritableDatabase is where the helper's onCreate or onUpgrade runs.
     */
    public DbAdapter open() {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(ctx);
        }
        if (db == null) {
            db = dbHelper.getWritableDatabase();
        }
        return this;
    }

    /**
     * Nulls both fields so isOpen reports false and a later open() builds a new helper.
     */
    public void close() {
        dbHelper.close();
        dbHelper = null;
        db = null;
    }

    public Cursor getAlphabets() {
        return getDb().query("alphabet", null, null, null, null, null, "_id");
    }

    /**
     * Returns null before open() and after close(), so query methods need an open adapter.
     */
    private SQLiteDatabase getDb() {
        return db;
    }

    public Cursor findAlphabet(long alphabetId) {
        return getDb().query(DatabaseHelper.ALPHABET_TABLE, null, "_id = ?", new String[]{String.valueOf(alphabetId)},
                null, null, "_id");
    }

    /**
     * Projects only _id and name, sorted by name, for one alphabet.
     */
    public Cursor getLetters(Long alphabetId) {
        return getDb().query(DatabaseHelper.LETTER_TABLE, new String[]{"_id", "name"}, "alphabet_id = ?",
                new String[]{alphabetId.toString()}, null, null, "name");
    }

    public Cursor getAllRefItems() {
        return getDb().query(DatabaseHelper.REF_ITEM_TABLE, new String[]{"_id", "name", "modified", "password", "image"},
                null, null, null, null, "name");
    }

    /**
     * Joins items to letters so items can be filtered by the alphabet their letter belongs to.
     */
    public Cursor getAllRefItems(Long alphabetId) {
        return getDb().rawQuery("select ri._id, ri.name, ri.modified, ri.password, ri.image from "
                + DatabaseHelper.REF_ITEM_TABLE + " ri, " + DatabaseHelper.LETTER_TABLE + " l "
                + " where ri.letter_id = l._id and l.alphabet_id = ? "
                + " order by ri.name", new String[]{alphabetId.toString()});
    }

    /**
     * Counts items whose letter belongs to any of the given alphabets; the cursor has one row with
     * column _count.
     */
    public Cursor getAllRefItemsCount(long[] ids) {
        StringBuilder sb = new StringBuilder();
        for (long l : ids) {
            sb.append("?, ");
        }
        // Drops the trailing comma and space, so ids {3, 7} yield "?, ?"; ids needs at least one
        // element for this trim.
        sb.delete(sb.length()-2, sb.length());
        String[] params = new String[ids.length];
        for (int i=0;  i<ids.length; i++) {
            params[i] = Long.toString(ids[i]);
        }
        return getDb().rawQuery("select count(ri._id) as _count from "
                + DatabaseHelper.REF_ITEM_TABLE + " ri, " + DatabaseHelper.LETTER_TABLE + " l, " + DatabaseHelper.ALPHABET_TABLE + " a "
                + " where ri.letter_id = l._id and l.alphabet_id = a._id and a._id in ( "
                + sb.toString()
                + " )", params);
    }

    public Cursor getReferenceItems(Long letterId) {
        return getDb().query(DatabaseHelper.REF_ITEM_TABLE,
                new String[]{"_id", "name", "body", "modified", "password", "image"}, "letter_id = ?",
                new String[]{letterId.toString()}, null, null, "name");
    }

    /**
     * Stamps modified with the current time; returns the new row id, or -1 if the insert fails.
     */
    public Long saveItem(Long letterId, String name, String body, String image) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("body", body);
        cv.put("letter_id", letterId);
        cv.put("modified", SDF.format(new Date()));
        // A null image is left out of the insert rather than written.
        if (image != null) {
            cv.put("image", image);
        }
        return getDb().insert(DatabaseHelper.REF_ITEM_TABLE, null, cv);
    }

    public Cursor fetchItem(Long itemId) {
        return getDb().query(DatabaseHelper.REF_ITEM_TABLE,
                new String[]{"name", "body", "letter_id", "modified", "password", "image"}, "_id=" + itemId, null, null, null, null);
    }

    /**
     * Returns true when at least one row with this id was changed.
     */
    public boolean updateItem(Long itemId, String name, String body, String image, boolean resetImage) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("body", body);
        cv.put("modified", SDF.format(new Date()));
        // With resetImage true and image null, the column is set to null, clearing a stored image;
        // with both unset it is kept.
        if (image != null || resetImage) {
            cv.put("image", image);
        }
        return getDb().update(DatabaseHelper.REF_ITEM_TABLE, cv, "_id=" + itemId, null) > 0;
    }

    public boolean savePassword(Long itemId, String text) {
        ContentValues cv = new ContentValues();
        cv.put("password", text );
        return getDb().update(DatabaseHelper.REF_ITEM_TABLE, cv, "_id=" + itemId, null) > 0;
    }

    /**
     * Upper-cases the argument because addLetters stores names upper-cased; the match is not
     * limited to one alphabet, so one row can come back per alphabet holding that name.
     */
    public Cursor letterId(String letter) {
        return getDb().query(DatabaseHelper.LETTER_TABLE, new String[]{"_id"}, "name = ?",
                new String[]{letter.toUpperCase()}, null, null, null);
    }

    public Cursor alphabetId(Long letterId) {
        return getDb().query(DatabaseHelper.LETTER_TABLE, new String[]{"alphabet_id"}, "_id = ?",
                new String[]{letterId.toString()}, null, null, null);
    }

    /**
     * Null or non-positive ids return false without touching the database.
     */
    public boolean deleteItem(Long itemId) {
        boolean success = itemId != null && itemId > 0;
        if (success) {
            success = getDb().delete(DatabaseHelper.REF_ITEM_TABLE, "_id= ?", new String[]{itemId.toString()}) > 0;
        }
        return success;
    }

    /**
     * The join yields one row per item, so a letter id repeats once for each item filed under it.
     */
    public Cursor nonEmptyLettersIds(Long alphabetId) {
        return getDb().rawQuery(" select l._id from " + DatabaseHelper.LETTER_TABLE + " l, "
                + DatabaseHelper.REF_ITEM_TABLE + " ri "
                + " where  l._id = ri.letter_id and l.alphabet_id=? ", new String[]{alphabetId.toString()});
    }

    public boolean isOpen() {
        return getDb() != null ? getDb().isOpen() : false;
    }

    /**
     * Wraps the query in % for a substring match on name or body; % and _ inside the query also
     * act as wildcards.
     */
    public Cursor search(String query) {
        String pattern = "%" + query + "%";
        return getDb().query(DatabaseHelper.REF_ITEM_TABLE,
                new String[]{"_id", "name", "modified", "password", "image"},
                "name LIKE ?" + " or body LIKE ?", new String[]{pattern, pattern}, null, null, "name");
    }

    /**
     * Creates and migrates the schema; the table-name constants are shared with the outer queries.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        private static final String ALPHABET_TABLE = "alphabet";
        private static final String LETTER_TABLE = "letter";
        private static final String REF_ITEM_TABLE = "reference_item";
        private Context ctx;

        /**
         * Keyed by the version being upgraded from: the entry at key i moves the schema from i to
         * i+1.
         */
        private static final Map<Integer, VersionUpdater> updaters = new HashMap<Integer, VersionUpdater>();

        static {
            updaters.put(1, new UpdateOne());
            updaters.put(2, new UpdateTwo());
            updaters.put(3, new UpdateThree());
        }

        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            ctx = context;

        }

        /**
         * Builds the version-1 tables, seeds letters, then replays every updater so a new database
         * matches an upgraded one; UpdateTwo needs the English alphabet row, so seeding must come
         * first.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // create table for alphabets
            db.execSQL("create table " + ALPHABET_TABLE
                    + "(_id integer primary key autoincrement, name text not null)");

            // create table for letters
            db.execSQL("create table " + LETTER_TABLE + "(_id integer primary key autoincrement, "
                    + "name text not null, alphabet_id integer not null,  foreign key(alphabet_id) " + "references "
                    + ALPHABET_TABLE + "(_id))");

            // create table for reference items
            db.execSQL("create table " + REF_ITEM_TABLE + "(_id integer primary key autoincrement, "
                    + "name text not null, body text not null, letter_id integer not null,  foreign key(letter_id) "
                    + "references " + LETTER_TABLE + "(_id) )");

            // init alphabets and letters
            SAXParserFactory spf = SAXParserFactory.newInstance();
            Integer[] ids = {R.raw.english, R.raw.russian};
            // One try wraps the whole loop, so a parse failure in the first resource skips the
            // second; the updaters below still run.
            try {
                for (Integer rawId : ids) {
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    AlphabetXmlHandler handler = new AlphabetXmlHandler();
                    xr.setContentHandler(handler);
                    InputStream in = ctx.getResources().openRawResource(rawId);
                    try {
                        xr.parse(new InputSource(in));
                    } finally {
                        in.close();
                    }
                    String alphabet = handler.getAlphabet();
                    if (alphabet != null && alphabet.length() > 0) {
                        ContentValues cv = new ContentValues();
                        cv.put("name", alphabet);
                        Long alphabetId = db.insert(ALPHABET_TABLE, null, cv);
                        // insert returns -1 on failure; the alphabet's letters are then skipped.
                        if (alphabetId < 0) {
                            System.out.println("Can't add alphabet");
                        } else {
                            List<String> letters = handler.getLetters();
                            addLetters(db, alphabetId.intValue(), letters);
                        }
                    }
                }
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // With DB_VERSION 4 this applies updaters 1, 2 and 3 in order; their return values are
            // ignored.
            for (int i=FIRST_DB_VERSION; i<DbAdapter.DB_VERSION; i++) {
                VersionUpdater updater = updaters.get(i);
                updater.doUpdate(db);
            }

        }

        private void addLetters(SQLiteDatabase db, int alphabetId, List<String> letters) {
            for (String letter : letters) {
                ContentValues cv = new ContentValues();
                cv.put("name", letter.toUpperCase());
                cv.put("alphabet_id", alphabetId);
                db.insert(LETTER_TABLE, null, cv);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            if (oldVersion < newVersion) {
                // Upgrading from 2 to 4 applies UpdateTwo then UpdateThree.
                for (int i=oldVersion; i<newVersion; i++) {
                    VersionUpdater updater = updaters.get(i);
                    updater.doUpdate(db);
                }
            }

        }
    }

}
