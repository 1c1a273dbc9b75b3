/*
 * Turns a stream of DataStore Preferences snapshots into streams of saved upload and download
 * times, and shows a one-button Compose dialog. Each Flow wrapper's collect subscribes to the
 * upstream through a nested collector. That collector reads a key supplied by the enclosing
 * activity and forwards one Long per snapshot.
 */
package com.dravinix.reference.trial.drive

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DriveSyncComposeActivity {
    // Maps each preferences snapshot to the stored upload time, or 0 when none is saved.
    class UploadTimeFlow(
        private val upstream: Flow<Preferences>,
        private val activity: DriveSyncComposeActivity
    ) : Flow<Long> {
        override suspend fun collect(collector: FlowCollector<Long>) {
            // Each collect call starts its own upstream collection, and values pass straight
            // through in order with no buffering.
            upstream.collect(UploadTimeCollector(collector, activity))
        }

        class UploadTimeCollector(
            private val collector: FlowCollector<Long>,
            private val activity: DriveSyncComposeActivity
        ) : FlowCollector<Preferences> {
            override suspend fun emit(value: Preferences) {
                // The key is fetched on every emission. A snapshot without it yields 0L instead of
                // being skipped.
                collector.emit(value[activity.getUploadTimeKey()] ?: 0L)
            }
        }
    }

    // Maps each preferences snapshot to the stored download time, or 0 when none is saved.
    class DownloadTimeFlow(
        private val upstream: Flow<Preferences>,
        private val activity: DriveSyncComposeActivity
    ) : Flow<Long> {
        override suspend fun collect(collector: FlowCollector<Long>) {
            upstream.collect(DownloadTimeCollector(collector, activity))
        }

        class DownloadTimeCollector(
            private val collector: FlowCollector<Long>,
            private val activity: DriveSyncComposeActivity
        ) : FlowCollector<Preferences> {
            override suspend fun emit(value: Preferences) {
                collector.emit(value[activity.getDownloadTimeKey()] ?: 0L)
            }
        }
    }

    @Composable
    private fun UploadDialog(action: () -> Unit) {
        // Dismissing the dialog and pressing OK both run the same action, so callers handle a
        // single outcome.
        AlertDialog(
            onDismissRequest = { action() },
            confirmButton = {
                TextButton({ action() }) {
                    Text(text = "OK")
                }
            }
        )
    }
}
