package com.dravinix.reference.trial.drive

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import toast.ToastMaker

internal class DownloadCoroutine(
    private val activity: DriveSyncComposeActivity,
    private val fileId: String,
    private val downloadingState: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        var message = ""
        // Download on the IO dispatcher, then report the result on the main thread
        withContext(Dispatchers.IO) {
            message = activity.downloadBackup(fileId).result
            downloadingState.value = false
            activity.refreshAfterDownload()
        }
        withContext(Dispatchers.Main) {
            ToastMaker.makeText(activity, message, 0).show()
        }
    }
}
