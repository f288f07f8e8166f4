package ru.vellanix.proximabox.screens.search;

import android.os.Bundle;

import ru.vellanix.proximabox.SpiceActivity;

/**
 * Search screen opened by the blue key: hosts a SearchFragment over the whole window.
 */
public final class SearchActivity extends SpiceActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the retained fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SearchFragment())
                    .commit();
        }
    }
}
