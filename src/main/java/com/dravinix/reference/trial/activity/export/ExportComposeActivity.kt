/*
 * Exports the notes held in the database as plain text files into a folder the user picks, and
 * shows the progress and results with Compose. onCreate opens the DbAdapter and sets Content,
 * which reads the UI mode preference, collects the ExportViewModel state and passes it on to
 * ScaffoldContent. MainContent shows either the intro screen with the Export button or the results
 * screen, depending on isFinished. Picking a folder keeps access to it, stores its uri and name in
 * the view model, then runs exportNotes on the IO dispatcher. exportNotes walks alphabets, letters
 * and notes, reports each outcome to the view model and finally sets isFinished.
 */
package com.dravinix.reference.trial.activity.export

import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION
import android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION
import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract
import android.provider.Settings
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dravinix.reference.trial.MainActivity
import com.dravinix.reference.trial.R
import com.dravinix.reference.trial.activity.AppState
import database.DbAdapter
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import theme.AppTheme
import viewmodel.ExportState
import viewmodel.ExportViewModel

class ExportComposeActivity : ComponentActivity() {
    /**
     * Assigned in onCreate before any UI exists, so exportNotes can read it; touching it earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var dbAdapter: DbAdapter

    /**
     * Builds a package: uri for this app's id so the system settings screen for all-files access
     * opens directly on this app.
     */
    internal fun openAllFilesAccessSettings() {
        val uri = Uri.parse("package:com.dravinix.reference.trial")

        val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri)

        startActivity(intent)
    }


    /**
     * The event is sent with no parameters; the cast throws ClassCastException if the application
     * object is not an AppState.
     */
    private fun logEvent(event: String) {
        (application as AppState).analytics.logEvent(event, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // The adapter is opened here, before setContent, so the database is ready by the time the
        // user can start an export.
        dbAdapter = DbAdapter(this).open()

        enableEdgeToEdge()

        setContent {
            Content()
        }
    }

    @Composable
    fun Content(viewModel: ExportViewModel = viewModel()) {

        // Read again on every recomposition; when no value is stored, 2 is used, which gives dark
        // mode.
        val mode =
            getSharedPreferences("UI_MODE", Context.MODE_PRIVATE)
                .getInt("mode", 2)

        // Only the stored value 2 selects dark mode; any other value, such as 0 or 1, gives the
        // light theme.
        val isDarkMode = mode == 2

        // whether the overflow menu is open
        val menuExpanded = remember { mutableStateOf(false) }

        // collectAsState recomposes this tree each time the view model's state flow emits a new
        // ExportState.
        val state: State<ExportState> = viewModel.state.collectAsState()

        AppTheme(isDarkMode) { ScaffoldContent(menuExpanded, this, state, viewModel)() }
    }

    @Composable
    internal fun MainContent(
        activity: ExportComposeActivity,
        innerPadding: PaddingValues,
        state: State<ExportState>,
        viewModel: ExportViewModel
    ) {

        if (!state.value.isFinished) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
            ) {
                Text(
                    "Export your notes to folders/files (text files)",
                    modifier = Modifier.padding(16.dp),
                    fontWeight = FontWeight.Bold
                )
                Text(
                    "Press the Export button below to select a folder to export your notes to.",
                    modifier = Modifier.padding(16.dp),
                    fontStyle = MaterialTheme.typography.bodyMedium.fontStyle
                )
                Text(
                    "Exporting your notes will create a folder for each alphabet, and " +
                            "within each alphabet folder, a folder " +
                            "for each letter. Each note will be saved as a text file within the letter folder.",
                    modifier = Modifier.padding(16.dp), fontSize = 14.sp
                )

                // The weighted spacer takes up the free height and pushes the button row to the
                // bottom of the column.
                Spacer(Modifier.weight(1f))

                // folder path launcher for file export
                val openFilePathsLauncher =
                    rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { folderUri: Uri? ->
                        if (folderUri != null) {

                            // keep read and write access to the selected folder
                            activity.applicationContext.contentResolver.takePersistableUriPermission(
                                folderUri,
                                FLAG_GRANT_READ_URI_PERMISSION or FLAG_GRANT_WRITE_URI_PERMISSION
                            )

                            // build the document uri of the selected tree
                            val documentTreeUri = DocumentsContract.buildDocumentUriUsingTree(
                                folderUri,
                                DocumentsContract.getTreeDocumentId(folderUri)
                            )

                            // The view model gets the document uri of the tree root rather than
                            // the raw tree uri returned by the picker.
                            viewModel.setFolderUri(documentTreeUri)

                            val uriFolder = DocumentFile.fromTreeUri(activity.applicationContext, documentTreeUri)

                            // The !! operators throw if the provider returns no DocumentFile or no
                            // name for the picked folder.
                            Log.i(MainActivity.LOG_TAG, uriFolder?.name!!)

                            val uriPath = uriFolder!!.name!!
                            viewModel.setFolderPath(uriPath)

                            // the notes are read and written off the main thread
                            activity.lifecycleScope.launch(Dispatchers.IO) {
                                // "file" is the only export type exportNotes acts on; any other
                                // value writes nothing but still marks the export finished.
                                activity.exportNotes("file", viewModel, uriFolder)
                            }

                        }
                    }

                Row(
                    modifier = Modifier
                        .padding(16.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly
                ) {
                    // moveTaskToBack keeps the activity alive, so an export running in
                    // lifecycleScope continues while the app is in the background.
                    Button(
                        { activity.moveTaskToBack(true) },
                        modifier = Modifier
                            .padding(end = 16.dp)
                            .weight(1.0f)
                    ) {
                        Text(stringResource(R.string.minimize))
                    }

                    Button({
                        activity.logEvent("export_clicked")
                        // Passing null gives the picker no starting location.
                        openFilePathsLauncher.launch(null)
                    },
                        modifier = Modifier
                            .padding(end = 16.dp)
                            .weight(1.0f),
                        enabled = true
                    ) { Text("Export") }
                }
            }
        }

        if (state.value.isFinished) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
            ) {
                Text(
                    "Export results:", modifier = Modifier.padding(
                        top = 16.dp,
                        start = 8.dp,
                        end = 8.dp,
                        bottom = 16.dp
                    )
                )

                Text(
                    "Total processed: ${state.value.totalProcessed}",
                    modifier = Modifier.padding(8.dp)
                )

                Text(
                    "Success: ${state.value.successCount}",
                    modifier = Modifier.padding(8.dp)
                )
                Text(
                    "Unsuccessful: ${state.value.failureCount}",
                    modifier = Modifier.padding(8.dp)
                )

                Text(
                    "Files exported to: ${state.value.exportPath}",
                    modifier = Modifier
                        .padding(8.dp)
                        .padding(top = 20.dp)
                )

                OutlinedButton(
                    onClick = {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.setDataAndType(state.value.exportUri, "application/*")
                        activity.startActivity(intent)
                    }
                ) {
                    Text(stringResource(R.string.open_location))
                }
            }
        }
    }

    /**
     * Builds the tree export/alphabet/letter/note, one text file per note, and records every
     * result through addSuccess or addFailure. A failure at any level is recorded under that
     * level's name, and its whole subtree is skipped while the other entries go on. Example: one
     * alphabet with letters A (2 notes), B (no notes) and C (1 note) gives folders A and C and
     * three files, so three successes if every write succeeds.
     */
    fun exportNotes(
        exportType: String,
        exportViewModel: ExportViewModel,
        rootFolder: DocumentFile
    ) {

        // createDirectory returns null when the provider cannot create the folder, and then
        // nothing else can be written.
        val exportFolder = rootFolder.createDirectory(MainActivity.EXPORT_FOLDER_NAME)

        if (exportFolder == null) {
            exportViewModel.addFailure("Export directory")
            return
        }

        logEvent("export_started")

        for (alphabet in dbAdapter.getAlphabets()) {

            val alphabetName = alphabet.name

            // The type is checked once per alphabet, so for any type other than "file" the loop
            // only reads alphabets.
            if (exportType == "file") {

                val alphabetDir = exportFolder.createDirectory(alphabetName)
                if (alphabetDir == null) {
                    exportViewModel.addFailure(alphabetName)
                    continue
                }

                for (letter in dbAdapter.getLetters(alphabet.id)) {

                    val notes = dbAdapter.getNotes(letter.id)

                    // Letters without notes get no folder and add nothing to the success or
                    // failure counts.
                    if (notes.isEmpty()) continue

                    val letterName = letter.name

                    val letterDir = alphabetDir.createDirectory(letterName)
                    if (letterDir == null) {
                        exportViewModel.addFailure(letterName)
                        continue
                    }

                    for (note in notes) {
                        try {
                            // An existing file with the same title is reused, so exporting again
                            // into the same folder writes into the old files instead of adding new
                            // ones.
                            var file = letterDir.findFile(note.title)

                            if (file == null) {
                                file =
                                    letterDir.createFile("text/plain", note.title)
                                if (file == null) {
                                    exportViewModel.addFailure(note.title)
                                    continue
                                }
                            }

                            // openOutputStream can return null; then nothing is written, and the
                            // outcome is decided only by the exists check below.
                            val outputStream: OutputStream? =
                                contentResolver.openOutputStream(
                                    file.uri
                                )
                            outputStream?.use {
                                // toByteArray encodes the content as UTF-8.
                                it.write(note.content.toByteArray())
                                it.flush()
                            }

                            // A success is recorded under the name the provider reports for the
                            // file, which need not equal note.title.
                            if (file.exists()) {
                                exportViewModel.addSuccess(file.name!!)
                            } else {
                                exportViewModel.addFailure(note.title)
                            }
                        } catch (e: Exception) {
                            exportViewModel.addFailure(note.title)
                            Log.e(MainActivity.LOG_TAG, e.message, e)
                        }
                    }
                }
            }
        }

        // The flag is set on the current state object from the IO thread; the UI switches to the
        // results screen only when the state flow emits again.
        exportViewModel.state.value.isFinished = true
    }
}
