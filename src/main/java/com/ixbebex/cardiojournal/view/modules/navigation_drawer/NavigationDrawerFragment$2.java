package com.ixbebex.cardiojournal.view.modules.navigation_drawer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

/**
 * Drawer toggle that records the first opening of the drawer and refreshes the options menu on
 * every open and close.
 */
class NavigationDrawerFragment$2 extends ActionBarDrawerToggle {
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
	public void onDrawerOpened(View drawerView) {
		super.onDrawerOpened(drawerView);
		// When fragment.isAdded() is false, neither the preference nor the menu is touched.
		if (!fragment.isAdded()) {
			return;
		}

		// The in-memory flag limits the write to one, and setUp reads the stored value on the next
		// start. apply() writes asynchronously.
		if (!fragment.learned) {
			fragment.learned = true;
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
			sp.edit().putBoolean("navigation_drawer_learned", true).apply();
		}

		fragment.getActivity().invalidateOptionsMenu();
	}

	/**
	 * Called when a drawer has settled in a completely closed state.
	 *
	 * @param drawerView Drawer view that is closed.
	 */
	@Override
	public void onDrawerClosed(View drawerView) {
		super.onDrawerClosed(drawerView);
		// When fragment.isAdded() is false, the menu is not refreshed.
		if (!fragment.isAdded()) {
			return;
		}

		fragment.getActivity().invalidateOptionsMenu();
	}
}
