package com.dravinix.reference.trial.drive

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import g4.h_2
import l0.j_2
import se.e_2
import se.f_2

class DriveSyncComposeActivity {
    // Maps each preferences snapshot to the stored upload time, or 0 when none is saved.
    class PollingFlow(
        private val upstream: e_2<h_2>,
        private val activity: DriveSyncComposeActivity
    ) : e_2<Long> {
        override suspend fun b(collector: f_2<Long>) {
            upstream.b(PollingFlowCollector(collector, activity))
        }

        class PollingFlowCollector(
            private val collector: f_2<Long>,
            private val activity: DriveSyncComposeActivity
        ) : f_2<h_2> {
            override suspend fun a(value: h_2) {
                collector.a(value.b(activity.getUploadTimeKey()) ?: 0L)
            }
        }
    }

    // Maps each preferences snapshot to the stored download time, or 0 when none is saved.
    class DelayedFlow(
        private val upstream: e_2<h_2>,
        private val activity: DriveSyncComposeActivity
    ) : e_2<Long> {
        override suspend fun b(collector: f_2<Long>) {
            upstream.b(DelayedFlowCollector(collector, activity))
        }

        class DelayedFlowCollector(
            private val collector: f_2<Long>,
            private val activity: DriveSyncComposeActivity
        ) : f_2<h_2> {
            override suspend fun a(value: h_2) {
                collector.a(value.b(activity.getDownloadTimeKey()) ?: 0L)
            }
        }
    }

    @Composable
    private fun UploadDialog(action: () -> Unit) {
        AlertDialog(
            onDismissRequest = { action() },
            confirmButton = {
                j_2.a({ action() }) {
                    Text(text = "OK")
                }
            }
        )
    }
}
