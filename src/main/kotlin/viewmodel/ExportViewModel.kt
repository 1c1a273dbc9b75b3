/*
 * Keeps export progress as Compose snapshot state inside one ExportState object. The view model's
 * setters change that object's fields in place and never emit a new value, so screens follow the
 * fields, not the flow.
 */
package viewmodel

import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Where an export goes and how it went; Compose state, so the screen follows each change (isFinished brings up the results). */
class ExportState {
    var successCount by mutableIntStateOf(0)
    var failureCount by mutableIntStateOf(0)
    /**
     * This is derived on each read: for example, 3 successes and 1 failure give 4. Read during
     * composition, it tracks both counters.
     */
    val totalProcessed: Int get() = successCount + failureCount
    var exportPath by mutableStateOf("")
    var exportUri by mutableStateOf<Uri?>(null)
    var isFinished by mutableStateOf(false)
}

class ExportViewModel : ViewModel() {
    /**
     * The flow's value is never replaced here, so collectors receive only the first object. Later
     * changes reach them through its state fields.
     */
    val state: StateFlow<ExportState> = MutableStateFlow(ExportState())

    fun setFolderUri(uri: Uri) {
        state.value.exportUri = uri
    }

    fun setFolderPath(path: String) {
        state.value.exportPath = path
    }

    fun addSuccess(name: String) {
        state.value.successCount++
    }

    fun addFailure(name: String) {
        state.value.failureCount++
    }
}
