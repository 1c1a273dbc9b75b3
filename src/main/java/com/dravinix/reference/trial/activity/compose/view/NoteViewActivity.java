package com.dravinix.reference.trial.activity.compose.view;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

import edge.EdgeToEdgeHelper;

public final class NoteViewActivity extends ComponentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int mode = getSharedPreferences("UI_MODE", 0).getInt("mode", 2);
        EdgeToEdgeHelper.enable(this, null, null, 3, null);
        content.ContentHelper.setContent(this, null, lambda.ComposableLambdas.create(1111321083, true, new ModeContent(mode)), 1, null);
    }
}
