/*
 * Keeps recent search queries as suggestions; the constructor registers the fixed authority and
 * query-only mode with the base provider.
 */
package com.dravinix.reference.trial.provider;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {
	
    public final static String AUTHORITY = "com.dravinix.reference.trial.provider.SearchSuggestionProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public SearchSuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
	
}
