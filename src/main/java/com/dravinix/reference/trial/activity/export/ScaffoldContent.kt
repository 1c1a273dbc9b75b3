/*
 * Builds the export screen's Material 3 layout as a callable object: invoking it emits a Scaffold
 * whose top bar uses primary-container colors and whose body fills the screen with the theme
 * background. The caller supplies the menuExpanded state, which the icon button and dropdown
 * share: the button toggles it and dismissing the menu clears it. Export state and the view model
 * are never read here, only handed on to the activity's MainContent.
 */
package com.dravinix.reference.trial.activity.export

import android.os.Build

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import exportui.ExportTopBar
import viewmodel.ExportState
import viewmodel.ExportViewModel

// Scaffold of the export screen: a top bar with an overflow menu above the export content.
internal class ScaffoldContent(
    private val menuExpanded: MutableState<Boolean>,
    private val activity: ExportComposeActivity,
    private val exportState: State<ExportState>,
    private val viewModel: ExportViewModel,
) {
    /**
     * Material 3 marks TopAppBar and its color defaults as experimental, so the opt-in is needed
     * for this to compile.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        // The Scaffold measures the top bar and reports that space as innerPadding, so the body
        // can avoid drawing under it.
        Scaffold(
            topBar = {
                val appBarColors =
                    TopAppBarDefaults.topAppBarColors(
                        containerColor = MaterialTheme.colorScheme.primaryContainer,
                        titleContentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                        navigationIconContentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                        actionIconContentColor = MaterialTheme.colorScheme.onPrimaryContainer,
                    )
                TopAppBar(
                    title = ExportTopBar.title,
                    actions = {
                        // The overflow menu is only offered from API level 30 on.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            // Each tap flips the shared flag, so a first tap opens the menu and a
                            // second closes it.
                            IconButton(
                                onClick = { menuExpanded.value = !menuExpanded.value },
                                content = ExportTopBar.menuIcon,
                            )
                            // Visibility follows menuExpanded on each recomposition, and a tap
                            // outside or back press resets the flag.
                            DropdownMenu(
                                expanded = menuExpanded.value,
                                onDismissRequest = { menuExpanded.value = false },
                            ) {
                                // Selecting the only entry asks the activity to open the all-files
                                // access settings.
                                DropdownMenuItem(
                                    text = ExportTopBar.menuItemText,
                                    onClick = { activity.openAllFilesAccessSettings() },
                                )
                            }
                        }
                    },
                    colors = appBarColors,
                )
            },
        ) { innerPadding ->
            Box(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .background(MaterialTheme.colorScheme.background),
            ) {
                // innerPadding is passed on so MainContent can offset its content below the top
                // bar.
                activity.MainContent(activity, innerPadding, exportState, viewModel)
            }
        }
    }
}
