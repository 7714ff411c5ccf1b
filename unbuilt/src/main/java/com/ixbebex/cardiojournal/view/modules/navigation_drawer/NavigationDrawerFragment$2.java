package com.ixbebex.cardiojournal.view.modules.navigation_drawer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.s;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Drawer toggle that records the first opening of the drawer and refreshes the options menu on
 * every open and close.
 */
class NavigationDrawerFragment$2 extends s {
	final NavigationDrawerFragment fragment;

	NavigationDrawerFragment$2(NavigationDrawerFragment fragment, Activity activity,
							   DrawerLayout layout, Toolbar toolbar, int string, int string2) {
		super(activity, layout, toolbar, string, string2);
		this.fragment = fragment;
	}

	/**
	 * Called when a drawer has settled in a completely open state.
	 *
	 * @param drawerView The drawer view that was opened.
	 */
	@Override
	public void a(View drawerView) {
		super.a(drawerView);
		// When fragment.k() is false, neither the preference nor the menu is touched.
		if (!fragment.k()) {
			return;
		}

		// The in-memory flag limits the write to one, and setUp reads the stored value on the next
		// start. apply() writes asynchronously.
		if (!fragment.learned) {
			fragment.learned = true;
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(fragment.g());
			sp.edit().putBoolean("navigation_drawer_learned", true).apply();
		}

		fragment.g().invalidateOptionsMenu();
	}

	/**
	 * Called when a drawer has settled in a completely closed state.
	 *
	 * @param drawerView Drawer view that is closed.
	 */
	@Override
	public void b(View drawerView) {
		super.b(drawerView);
		// When fragment.k() is false, the menu is not refreshed.
		if (!fragment.k()) {
			return;
		}

		fragment.g().invalidateOptionsMenu();
	}
}
