/*
 * Adapts an already loaded DriveSyncState into a suspend block that, once launched, passes it to
 * the activity's onDriveSyncStateLoaded.
 */
package com.dravinix.reference.trial.drive

import drivesync.DriveSyncState
import kotlinx.coroutines.CoroutineScope

internal class AfterLoadCoroutine(
    private val activity: DriveSyncComposeActivity,
    private val driveSyncState: DriveSyncState
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.onDriveSyncStateLoaded(driveSyncState)
    }
}
