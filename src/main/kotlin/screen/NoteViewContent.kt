/*
 * Compose content for one note. It takes the id from the hosting activity's intent, loads the row
 * once per id, and shows the title, the modified value and the body in a scrolling column under
 * AppTheme. If no row matches, the column stays empty. JvmName gives the Java-facing class the
 * name NoteViewContent.
 */
@file:JvmName("NoteViewContent")

package screen

import android.app.Activity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dravinix.reference.trial.activity.AppState
import com.dravinix.reference.trial.adapter.DbAdapter
import theme.AppTheme

/**
 * The note whose id is the Long extra "_id" of the activity's intent: title, modified and body. As in
 * ItemViewActivity, a password-protected note's body shows only once its password was given in this run.
 */
@Composable
fun content(isDarkMode: Boolean, style: TextStyle = TextStyle.Default) {
    val activity = LocalContext.current as Activity
    // The id is -1 when the intent has no "_id" extra.
    val itemId = activity.intent.getLongExtra("_id", -1)
    // Keyed on itemId, so recomposition doesn't query again. A password given later only shows the
    // body once this content is composed anew.
    val note = remember(itemId) {
        DbAdapter(activity).open().fetchItem(itemId).use {
            // return@use leaves only the lambda, so the note becomes null when the cursor has no
            // row.
            if (!it.moveToFirst()) return@use null
            // The body is locked only when the row has a non-null password and AppState has not
            // recorded this id as passed.
            val locked = it.getString(it.getColumnIndexOrThrow("password")) != null &&
                !(activity.application as AppState).checkPasswordPassed(itemId)
            // The order matters, because the destructuring below takes title, modified and body by
            // position.
            listOf(
                it.getString(it.getColumnIndexOrThrow("name")),
                it.getString(it.getColumnIndexOrThrow("modified")),
                if (locked) "This note is protected by a password." else it.getString(it.getColumnIndexOrThrow("body")),
            )
        }
    }
    AppTheme(isDarkMode) {
        Surface(Modifier.fillMaxSize()) {
            Column(Modifier.padding(16.dp).verticalScroll(rememberScrollState())) {
                note?.let { (title, modified, body) ->
                    Text(title, style = style.copy(fontWeight = FontWeight.Bold))
                    Text(modified, style = style)
                    Text(body, modifier = Modifier.padding(top = 16.dp), style = style)
                }
            }
        }
    }
}
