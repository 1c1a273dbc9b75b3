/*
 * Wraps a PendingAction as a suspend block that runs it when launched, ignoring the scope.
 */
package com.dravinix.reference.trial.drive

import action.PendingAction
import kotlinx.coroutines.CoroutineScope

internal class RunActionCoroutine(
    private val action: PendingAction
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        action.run()
    }
}
