package theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/** The app's Material theme, dark or light. */
@Composable
fun AppTheme(isDarkMode: Boolean, content: @Composable () -> Unit) {
    // Uses the stock Material3 dark or light colour scheme with no custom colours; callers pass in
    // their own mode.
    MaterialTheme(colorScheme = if (isDarkMode) darkColorScheme() else lightColorScheme(), content = content)
}
