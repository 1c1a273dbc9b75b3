package com.dravinix.reference.trial.drive

import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DownloadCoroutine(
    private val activity: DriveSyncComposeActivity,
    private val fileId: String,
    private val downloadingState: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        var message = ""
        // Download on the IO dispatcher, then report the result on the main thread
        withContext(Dispatchers.IO) {
            // wait for the download: its result exists only once it has finished
            message = try {
                // Tasks.await throws if called on the main thread, hence the IO dispatcher; a
                // failed download surfaces as ExecutionException.
                Tasks.await(activity.downloadBackup(fileId))
            } catch (e: ExecutionException) {
                "Error downloading backup file"
            }
            // Cleared after both success and failure, because the try always completes.
            downloadingState.value = false
            activity.refreshAfterDownload()
        }
        withContext(Dispatchers.Main) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        }
    }
}
