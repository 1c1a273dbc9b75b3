/*
 * Uploads a backup under the given name and shows the outcome in a toast. Listeners on the
 * activity's upload Task log a failure and clear uploadingState on either outcome. On success they
 * launch a separate activityScope coroutine that lists backups before calling onUploadFinished.
 * Meanwhile the IO block waits on the same Task for the message.
 */
package com.dravinix.reference.trial.drive

import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.dravinix.reference.trial.MainActivity
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class UploadCoroutine(
    private val activity: DriveSyncComposeActivity,
    private val backupName: String,
    private val activityScope: CoroutineScope,
    private val uploadingState: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        var message = ""
        // Upload on the IO dispatcher, then report the result on the main thread
        withContext(Dispatchers.IO) {
            val upload = activity.uploadBackup(backupName)
                .addOnFailureListener { e ->
                    Log.e(MainActivity.LOG_TAG, "Error uploading backup file", e)
                }
                .addOnCompleteListener {
                    uploadingState.value = false
                }
                .addOnSuccessListener {
                    activityScope.launch {
                        activity.listBackupFiles()
                        activity.onUploadFinished()
                    }
                }
            // wait for the upload: its result exists only once it has finished
            message = try {
                // Tasks.await blocks, which is why this runs on the IO dispatcher; a failed Task
                // makes it throw ExecutionException, which yields the fixed error text instead.
                Tasks.await(upload)
            } catch (e: ExecutionException) {
                "Error uploading backup file"
            }
        }
        withContext(Dispatchers.Main) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        }
    }
}
