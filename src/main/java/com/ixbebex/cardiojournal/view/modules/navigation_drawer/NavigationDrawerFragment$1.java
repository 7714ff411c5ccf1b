package com.ixbebex.cardiojournal.view.modules.navigation_drawer;

import android.view.View;
import android.widget.AdapterView;

/**
 * Clicks go to the static selectItem with the clicked row's position.
 */
class NavigationDrawerFragment$1 implements AdapterView.OnItemClickListener {
	final NavigationDrawerFragment fragment;

	NavigationDrawerFragment$1(NavigationDrawerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		NavigationDrawerFragment.selectItem(position);
	}
}
