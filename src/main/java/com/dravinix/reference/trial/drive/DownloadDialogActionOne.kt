package com.dravinix.reference.trial.drive

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import l0.j_2

internal class DownloadDialogActionOne(
    private val onClick: () -> Unit
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        j_2.a({ onClick() }) {
            Text(Label.DOWNLOAD_BUTTON_LABEL)
        }
    }
}
