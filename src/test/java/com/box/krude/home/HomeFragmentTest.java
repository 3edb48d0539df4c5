/*
 * Covers the home screen: the image slider loaded from the server, the cart badge and the category
 * buttons. The slider tests check that it advances on its own, that it stays still when the server
 * sends no slides, and that it does not advance while paused. HeldBackend keeps a response back
 * until answer is called, so a test can build or pause the activity before the data arrives. Each
 * category button must navigate to its own destination and list that category's first product.
 */
package com.box.krude.home;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.box.krude.AppHarness;
import com.box.krude.MainActivity;
import com.box.krude.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeFragmentTest extends AppHarness {

    @Test
    public void sliderLoadsFromTheServerAndAdvancesByItself() {
        MainActivity main = startMain();
        ViewPager pager = main.findViewById(R.id.viewPagerHomePage);
        idleUntil(() -> pager.getAdapter() != null);
        // The stub serves three slides. The pager starts on the first slide and later moves to the
        // second without any input.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        idleUntil(() -> pager.getCurrentItem() == 1);
    }

    @Test
    public void theCartBadgeCountsTheCartFromTheStart() throws Exception {
        putInCart(1, 2, 2);
        putInCart(9, 15, 1);
        MainActivity main = startMain();
        // Two products are in the cart, three units in all, so a badge of "2" shows that it counts
        // products.
        idleUntil(() -> ((TextView) main.findViewById(R.id.cart_badge)).getText().toString().equals("2"));
    }

    @Test
    public void eachCategoryButtonOpensItsOwnProducts() {
        MainActivity main = startMain();
        // Each pair is a home button and the navigation destination it must open; firstProduct
        // holds the first row expected in each list.
        int[][] buttons = {{R.id.imageButtonVegetable, R.id.nav_vegetable}, {R.id.imageButtonFruit, R.id.nav_fruit},
                {R.id.imageButtonHerbs, R.id.nav_herb}, {R.id.imageButtonDairy, R.id.nav_dairy}};
        String[] firstProduct = {"Tomato", "Banana", "Coriander", "Milk"};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i][0]).performClick();
            // All four categories use VegetableFragment, so the destination id checked next is
            // what tells them apart.
            idleUntil(() -> current(main) instanceof VegetableFragment && current(main).getView() != null);
            assertEquals(buttons[i][1], nav(main).getCurrentDestination().getId());
            RecyclerView list = current(main).getView().findViewById(R.id.recyclerView);
            idleUntil(() -> list.getAdapter() != null);
            TextView name = row(list, 0).findViewById(R.id.textViewProductName);
            assertEquals(firstProduct[i], name.getText().toString());
            // Popping back to HomeFragment before the next pass makes the next button click land
            // on the home view.
            nav(main).popBackStack();
            idleUntil(() -> current(main) instanceof HomeFragment && current(main).getView() != null);
        }
    }

    @Test
    public void anEmptySliderStaysStill() throws Exception {
        MainActivity main;
        try (HeldBackend held = new HeldBackend()) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The slider request is answered with an empty array, so the adapter exists but holds
            // nothing.
            held.answer("[]");
        }
        ViewPager pager = main.findViewById(R.id.viewPagerHomePage);
        idleUntil(() -> pager.getAdapter() != null);
        for (int i = 0; i < 5; i++) settle(); // past the first advance, 3 s on
        // An empty pager must stay at 0 items, and advancing through the timer must not fail on
        // it.
        assertEquals(0, pager.getAdapter().getCount());
    }

    @Test
    public void aSliderLoadedWhilePausedSlidesOnlyOnceResumed() throws Exception {
        // Real slides are fetched first so that the held answer matches what the server would
        // send.
        String slides = call("homeslider/" + uid, null).substring(4);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        try (HeldBackend held = new HeldBackend()) {
            controller.setup().pause();
            held.answer(slides);
        }
        settle(); // the slider loads while the screen is paused
        controller.resume();
        ViewPager pager = controller.get().findViewById(R.id.viewPagerHomePage);
        for (int i = 0; i < 5; i++) settle(); // one advance, 3 s after the resume
        // After resuming, one advance lands on the second slide. Advancing while paused would have
        // moved it further or earlier.
        assertEquals(1, pager.getCurrentItem());
    }
}
