/*
 * Opens the search screen and checks that its SearchView filters the full product list by name as
 * the query changes. A second test leaves the screen before the product list arrives and passes if
 * no exception escapes.
 */
package com.box.krude.home;

import static org.junit.Assert.assertEquals;

import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.box.krude.AppHarness;
import com.box.krude.MainActivity;
import com.box.krude.R;

import org.junit.Test;

public class SearchFragmentTest extends AppHarness {

    @Test
    public void typingFiltersAllProductsByName() {
        Fragment search = open(startMain(), R.id.nav_search);
        RecyclerView list = search.getView().findViewById(R.id.recyclerView);
        idleUntil(() -> list.getAdapter() != null);
        // With no query, search lists every product the stub serves, 11 in all.
        assertEquals(11, list.getAdapter().getItemCount());
        SearchView searchView = search.getView().findViewById(R.id.searchView);

        // " APP" matches only "Green Apple": the space lines up with the one before "Apple", and
        // the match ignores letter case.
        searchView.setQuery(" APP", false);
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Green Apple", ((TextView) row(list, 0).findViewById(R.id.textViewProductName)).getText().toString());

        // Clearing the query restores the full list of 11.
        searchView.setQuery("", false);
        idleUntil(() -> list.getAdapter().getItemCount() == 11);
    }

    @Test
    public void leavingBeforeTheProductsArriveIsNoCrash() throws Exception {
        MainActivity main = startMain();
        leaveBeforeTheAnswer(main, () -> open(main, R.id.nav_search), "[]");
    }
}
