/*
 * Checks MenuUtils' map from menu id to menu item. With no served menu the map is built from the
 * app's own string resources; after setMapMenuItem the served items take their place, and setting
 * null goes back to the built-in map. The served menu is static state, so the test resets it in
 * finally.
 */
package com.pritalia.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.pritalia.R;
import com.pritalia.datas.bean.Homepage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MenuUtilsTest {

    @Test
    public void labelsAreFoundByMenuIdAndServedMenuComesFirst() {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, Homepage.MenuItem> menu = MenuUtils.getMapMenuItem(context);
        assertEquals(context.getString(R.string.menu_stores), menu.get(MenuUtils.ID_MENU_BOUTIQUES).getName());
        assertEquals(context.getString(R.string.loyalty_tab_offers), menu.get(MenuUtils.ID_MENU_OFFERS).getName());
        assertEquals(context.getString(R.string.menu_practicalInformation), menu.get(MenuUtils.ID_MENU_INFOS).getName());
        // The built-in plan entry carries its own id as its URL.
        assertEquals(MenuUtils.ID_MENU_PLAN, menu.get(MenuUtils.ID_MENU_PLAN).getUrl());

        // The third constructor argument is ID_MENU_BOUTIQUES, the key this item is expected under
        // in the map.
        Homepage.MenuItem served = new Homepage.MenuItem("1", null, MenuUtils.ID_MENU_BOUTIQUES, "stores", "Shops", null, null);
        MenuUtils.setMapMenuItem(Collections.singletonList(served));
        try {
            // assertSame shows that the map holds the very instance passed in, not one rebuilt
            // from it.
            assertSame(served, MenuUtils.getMapMenuItem(context).get(MenuUtils.ID_MENU_BOUTIQUES));
        } finally {
            // The reset runs even if the assertion fails, so the served map does not carry over
            // into other tests.
            MenuUtils.setMapMenuItem(null);
        }
        // An empty served menu falls back to the built-in one
        assertEquals(context.getString(R.string.menu_stores),
                MenuUtils.getMapMenuItem(context).get(MenuUtils.ID_MENU_BOUTIQUES).getName());
    }
}
