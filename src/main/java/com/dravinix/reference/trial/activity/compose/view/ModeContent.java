/*
 * Renders the note-view screen from a mode fixed when the object is built. Compose calls invoke
 * with a Composer and change flags. invoke forwards them to content, which calls NoteViewContent
 * with a flag that is true only when mode is 2.
 */
package com.dravinix.reference.trial.activity.compose.view;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

import screen.NoteViewContent;

import androidx.compose.ui.text.TextStyle;

import kotlin.Unit;

/**
 * Composable body of {@link NoteViewActivity}; the screen is shown in dark form when the stored mode is 2.
 */
final class ModeContent implements Function2 {
    final int mode;

    ModeContent(int mode) {
        this.mode = mode;
    }

    public final void content(Composer composer, int changed) {
        // When the low two bits of changed equal 2 and the composer allows skipping, the previous
        // output is kept and nothing is recomposed.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
            androidx.compose.runtime.ComposerKt.traceEventStart(1111321083, changed, -1, "com.dravinix.reference.trial.activity.compose.view.NoteViewActivity.onCreate.<anonymous> (NoteViewActivity.kt:37)");
        }
        NoteViewContent.content(this.mode == 2, TextStyle.Companion.getDefault(), composer, 48, 0);
        // traceEventEnd runs under the same check as traceEventStart, so the start and end events
        // stay paired.
        if (androidx.compose.runtime.ComposerKt.isTraceInProgress()) {
            androidx.compose.runtime.ComposerKt.traceEventEnd();
        }
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        // The casts fail if Compose passes anything other than a Composer and a Number.
        content((Composer) obj, ((Number) obj2).intValue());
        return Unit.INSTANCE;
    }
}
