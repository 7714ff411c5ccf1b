/*
 * Hosts one content area that shows one of five fragments picked by index from the navigation
 * drawer, and sets up the toolbar, drawer and floating plus button. The selected index lives in
 * NavigationDrawerFragment.selectedPosition and the title in a static field, so both outlast this
 * activity instance. Back closes an open drawer, otherwise returns to index 0, and finishes the
 * activity from index 0.
 */
package com.ixbebex.cardiojournal.view.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.widget.TextView;

import com.ixbebex.cardiojournal.R;
import com.ixbebex.cardiojournal.view.modules.advices.AdvicesFragment;
import com.ixbebex.cardiojournal.view.modules.bp.fragment.BpRecordsRoot;
import com.ixbebex.cardiojournal.view.modules.navigation_drawer.NavigationDrawerFragment;
import com.ixbebex.cardiojournal.view.modules.navigation_drawer.NavigationDrawerFragment.NavigationDrawerCallbacks;
import com.ixbebex.cardiojournal.view.modules.reminders.RemindersFragment;
import com.ixbebex.cardiojournal.view.modules.riskprofile.PatientQuestionnaireFragment;
import com.ixbebex.cardiojournal.view.modules.settings.SettingsFragment;

public class MainActivity extends AppCompatActivity implements
		NavigationDrawerCallbacks {

	private NavigationDrawerFragment drawerFragment;
	/**
	 * Static so the last title survives activity recreation; onCreate only falls back to getTitle
	 * when it is still null.
	 */
	private static CharSequence title;
	private FloatingPlusButton plusButton;
	private TextView titleView;

	private void showFragment(int fragmentInx) {
		Fragment fragment = null;
		switch (fragmentInx) {
		case 0:
			fragment = new BpRecordsRoot();
			break;
		case 1:
			fragment = new AdvicesFragment();
			break;
		case 2:
			fragment = new RemindersFragment();
			break;

		case 3:
			fragment = new PatientQuestionnaireFragment();
			break;
		case 4:
			fragment = new SettingsFragment();
			break;
		
		default:
			break;
		}

		// The index also selects the title from fragments_names, so the array order must match the
		// switch cases.
		title = getResources()
				.getStringArray(R.array.fragments_names)[fragmentInx];

		NavigationDrawerFragment.selectedPosition = fragmentInx;

		// Each selection is pushed onto the back stack, although onBackPressed does not pop it.
		getSupportFragmentManager().beginTransaction().replace(R.id.ma_content_frame, fragment)
				.addToBackStack((String) null).commit();

	}

	// drawer callback
	@Override
	public void onNavigationDrawerItemSelected(int fragmentInx) {
		showFragment(fragmentInx);

	}

	public void updateTitle() {
		ActionBar actionBar = getSupportActionBar();
		// Mode 0 is the action bar's standard navigation mode.
		actionBar.setNavigationMode(0);
		actionBar.setDisplayShowTitleEnabled(true);

		titleView.setText(title);

	}

	public void updatePlusButtonVisibility() {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean plusVisible = sharedPref.getBoolean(
				getString(R.string.pref_floating_plus_button_key), true);
		// The plus button shows by default when the preference has never been set.
		plusButton.setVisible(plusVisible);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so back presses are handled only by the three
		// branches here.
		if (drawerFragment.isDrawerOpen())
			drawerFragment.closeDrawer();
		else if (NavigationDrawerFragment.selectedPosition == 0)
			this.finish();
		else
			NavigationDrawerFragment.selectItem(0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("MAIN", "onCreate()");
		setContentView(R.layout.activity_main);

		Toolbar toolbar = (Toolbar) findViewById(R.id.ma_toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);

		titleView = (TextView) findViewById(R.id.ma_title);

		drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);

		if (title == null)
			title = getTitle();

		// Set up the drawer.
		drawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout), toolbar);

		// The drawer layout is passed as the root in which the plus button is looked up.
		plusButton = new FloatingPlusButton(this,
				findViewById(R.id.drawer_layout), R.id.ma_plus_button);

		// Must run after plusButton exists, since setVisible uses the button's view.
		updatePlusButtonVisibility();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The title is pushed to the toolbar only while the drawer is closed; with the drawer open
		// the default menu handling runs.
		if (!drawerFragment.isDrawerOpen()) {
			updateTitle();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

}
