/*
 * Starts the note-view screen: it reads the stored mode, turns on edge-to-edge display and sets a
 * composable lambda wrapping ModeContent as the content.
 */
package com.dravinix.reference.trial.activity.compose.view;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.activity.compose.ComponentActivityKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function2;

public final class NoteViewActivity extends ComponentActivity {

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When no value is stored, mode defaults to 2, so a first launch takes the mode-2 branch
        // in ModeContent.
        int mode = getSharedPreferences("UI_MODE", Context.MODE_PRIVATE).getInt("mode", 2);
        EdgeToEdge.enable(this);
        // Mode is read only once here, so a later change to the preference shows only when the
        // activity is created again.
        ComponentActivityKt.setContent(this, null, (Function2) ComposableLambdaKt.composableLambdaInstance(1111321083, true, new ModeContent(mode)));
    }
}
