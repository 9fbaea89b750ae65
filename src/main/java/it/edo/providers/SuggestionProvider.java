/*
 * Records the user's recent search queries so the platform search interface can offer them as
 * suggestions.
 */
package it.edo.providers;

import android.content.SearchRecentSuggestionsProvider;

public class SuggestionProvider extends SearchRecentSuggestionsProvider {

    public SuggestionProvider() {
        setupSuggestions("it.edo.providers.SuggestionProvider", DATABASE_MODE_QUERIES);
    }
}
