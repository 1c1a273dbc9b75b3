/*
 * Maps the queries of the Java DbAdapter into lists of Alphabet, Letter and Note values. open
 * opens the wrapped adapter and returns this, so it can be chained before a getter. Each getter
 * hands its cursor to rows, which reads the cursor once and closes it.
 */
package database

import android.content.Context
import android.database.Cursor
import com.dravinix.reference.trial.entity.Letter

/** The notes database as lists: the queries of adapter.DbAdapter, read into the objects the Compose screens use. */
class DbAdapter(context: Context) {
    /**
     * This is fully qualified because this class uses the same simple name.
     */
    private val db = com.dravinix.reference.trial.adapter.DbAdapter(context)

    fun open(): DbAdapter {
        db.open()
        return this
    }

    fun getAlphabets(): List<Alphabet> =
        db.alphabets.rows { Alphabet(it.getLong(it.getColumnIndexOrThrow("_id")), it.getString(it.getColumnIndexOrThrow("name"))) }

    fun getLetters(alphabetId: Long): List<Letter> =
        db.getLetters(alphabetId).rows {
            // hasItems is not set here, so it keeps its default of false.
            Letter().apply {
                id = it.getLong(it.getColumnIndexOrThrow("_id"))
                name = it.getString(it.getColumnIndexOrThrow("name"))
            }
        }

    fun getNotes(letterId: Long): List<Note> =
        db.getReferenceItems(letterId).rows { Note(it.getString(it.getColumnIndexOrThrow("name")), it.getString(it.getColumnIndexOrThrow("body"))) }

    /**
     * use closes the cursor even if row throws. The sequence ends at the first null, which comes
     * when moveToNext returns false, so an empty cursor gives an empty list.
     */
    private fun <T> Cursor.rows(row: (Cursor) -> T): List<T> =
        use { generateSequence { if (moveToNext()) row(this) else null }.toList() }
}

data class Alphabet(val id: Long, val name: String)

data class Note(val title: String, val content: String)
