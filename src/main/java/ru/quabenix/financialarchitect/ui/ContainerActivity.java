package ru.quabenix.financialarchitect.ui;

import android.os.Bundle;
import android.view.MenuItem;

import ru.quabenix.financialarchitect.Navigator;
import ru.quabenix.financialarchitect.R;

/**
 * Hosts one screen outside the main window. The intent's extras name the screen under
 * "_fragmentName" and carry its arguments; Navigator builds the fragment from them.
 */
public class ContainerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_container);

		// After a re-creation the fragment manager restores the screen by itself.
		if (savedInstanceState == null) {
			replaceFragment(Navigator.createFragmentFromArguments(getIntent().getExtras()));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		onResumeTracking();
	}

	@Override
	protected void onStop() {
		super.onStop();
		onPauseTracking();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow leaves the screen, as back does.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
