package exportui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** What the export screen's top bar shows: its title, the overflow icon and the menu item. */
object ExportTopBar {
    val title: @Composable () -> Unit = { Text("Export notes") }
    /**
     * The content description is what accessibility services read, and what ComposeScreensTest
     * finds the icon by.
     */
    val menuIcon: @Composable () -> Unit = { Icon(Icons.Filled.MoreVert, contentDescription = "More") }
    val menuItemText: @Composable () -> Unit = { Text("All files access") }
}
