/*
 * Robolectric tests of the Compose export and note screens. Each test starts with one note, Apple.
 * The export tests register ExternalStorageProvider and tap Export, then answer the folder picker
 * with a Documents tree or a cancel and wait for the results. The note tests open id 1 and tell
 * dark from light by the luminance of the title's drawn colour.
 */
package com.dravinix.reference.trial.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.Settings
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.text.TextLayoutResult
import com.android.externalstorage.ExternalStorageProvider
import com.dravinix.reference.trial.App
import com.dravinix.reference.trial.MainActivity
import com.dravinix.reference.trial.activity.compose.view.NoteViewActivity
import com.dravinix.reference.trial.activity.export.ExportComposeActivity
import com.dravinix.reference.trial.adapter.DbAdapter
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

@RunWith(RobolectricTestRunner::class)
class ComposeScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var main: MainActivity
    /**
     * This folder matches the "primary:Documents" tree handed back as the picked folder.
     */
    private val documents = File(Environment.getExternalStorageDirectory(), "Documents")

    @Before
    fun startWithANote() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        main = App.startWithNote("Apple", "red fruit")
    }

    /** Export, then the picker hands back the external Documents folder, or nothing when cancelled. */
    private fun exportTo(picked: Boolean): ExportComposeActivity {
        // The provider is registered so the tree URI resolves to files on external storage.
        Robolectric.setupContentProvider(ExternalStorageProvider::class.java, ExternalStorageProvider.AUTHORITY)
        // The directory is created so the picked tree points at a real folder.
        documents.mkdirs()
        val activity = Robolectric.buildActivity(ExportComposeActivity::class.java).setup().get()
        compose.onNodeWithText("Export").performClick()
        // This captures the picker intent that Export started for a result.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
        val tree = DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, "primary:Documents")
        // A pick returns OK with the tree as data, and a cancel returns CANCELED with no data.
        shadowOf(activity).receiveResult(picker.intent, if (picked) Activity.RESULT_OK else Activity.RESULT_CANCELED,
            if (picked) Intent().setData(tree) else null)
        compose.waitForIdle()
        // the export runs off the main thread
        compose.waitUntil(10_000) { !picked || compose.onAllNodesWithText("Export results:").fetchSemanticsNodes().isNotEmpty() }
        return activity
    }

    @Test
    fun exportWritesEachNoteUnderThePickedFolder() {
        val activity = exportTo(picked = true)
        // Files are named by title with no extension, under EXPORT_FOLDER_NAME, the alphabet and
        // the letter.
        assertEquals("red fruit", File(documents, "${MainActivity.EXPORT_FOLDER_NAME}/English/A/Apple").readText())
        // Letters with no notes get no folder.
        assertFalse(File(documents, "${MainActivity.EXPORT_FOLDER_NAME}/English/B").exists())
        compose.onNodeWithText("Total processed: 1").assertExists()
        compose.onNodeWithText("Success: 1").assertExists()
        compose.onNodeWithText("Unsuccessful: 0").assertExists()
        // The results name the picked folder.
        compose.onNodeWithText("Files exported to: Documents").assertExists()
        compose.onNodeWithText("Open location").performClick()
        // Open location starts an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun cancellingThePickerExportsNothing() {
        exportTo(picked = false)
        // After a cancel the export folder is never created.
        assertFalse(File(documents, MainActivity.EXPORT_FOLDER_NAME).exists())
        // The Export button is still shown after the cancel.
        compose.onNodeWithText("Export").assertExists()
    }

    @Test
    fun minimizeAndTheAllFilesAccessSettings() {
        val activity = Robolectric.buildActivity(ExportComposeActivity::class.java).setup().get()
        compose.onNodeWithText("Minimize").performClick()
        // Minimize moves the task to the back instead of finishing it.
        assertTrue(shadowOf(activity).isTaskMovedToBack)
        compose.onNodeWithContentDescription("More").performClick()
        compose.onNodeWithText("All files access").performClick()
        // The overflow item opens the all-files-access settings screen.
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).nextStartedActivity.action)
    }

    /** NoteViewActivity as started for the note made in startWithANote. */
    private fun showNote() = Robolectric.buildActivity(NoteViewActivity::class.java, Intent().putExtra("_id", 1L)).setup()

    /** The luminance of the colour the note's title is drawn in. */
    private fun titleLuminance(): Float {
        val layouts = mutableListOf<TextLayoutResult>()
        // The GetTextLayoutResult action fills the list with the text's layout, whose input style
        // holds the colour actually used.
        compose.onNodeWithText("Apple").fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        return layouts[0].layoutInput.style.color.luminance()
    }

    @Test
    fun noteViewShowsTheNoteDarkByDefault() {
        showNote()
        compose.onNodeWithText("red fruit").assertExists()
        // No UI_MODE preference is stored yet, so the dark scheme applies, and its light text has
        // a luminance above 0.5.
        assertTrue("light text on a dark screen", titleLuminance() > 0.5f)
    }

    @Test
    fun noteViewIsLightInAnotherMode() {
        // Storing mode 1 under UI_MODE switches the screen to the light scheme.
        main.getSharedPreferences("UI_MODE", Context.MODE_PRIVATE).edit().putInt("mode", 1).commit()
        showNote()
        assertTrue("dark text on a light screen", titleLuminance() < 0.5f)
    }

    @Test
    fun noteViewHidesAProtectedBodyUntilItsPasswordWasGiven() {
        // Note 1 gets a password, so its body must be hidden.
        DbAdapter(main).open().savePassword(1L, "pw")
        showNote()
        compose.onNodeWithText("This note is protected by a password.").assertExists()
        (main.application as AppState).addPasswordCheckedItem(1L)
        // The id is recorded in AppState first, then a new activity is built, because the lock is
        // decided once when the content is first composed.
        showNote()
        compose.onNodeWithText("red fruit").assertExists()
    }
}
