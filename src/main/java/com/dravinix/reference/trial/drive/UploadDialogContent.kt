/*
 * Composable text button with the upload label; each tap calls the callback passed in, leaving the
 * upload itself to the caller.
 */
package com.dravinix.reference.trial.drive

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

internal class UploadDialogContent(
    private val onClick: () -> Unit
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        TextButton({ onClick() }) {
            Text(Label.UPLOAD_BUTTON_LABEL)
        }
    }
}
