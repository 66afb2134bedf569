/*
 * Adds Up navigation to ActivityC: creating the options menu turns on the action bar title and
 * home-as-up arrow, and tapping that arrow behaves like Back.
 */
package list;

import androidx.appcompat.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

public class ActivityBack
extends ActivityC
{

	public void setupActionBar()
	{
		// Runs from onCreateOptionsMenu rather than onCreate; getSupportActionBar() returns null,
		// and these calls throw, if the theme provides no action bar.
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu aMenu)
	{
		setupActionBar();

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean onOptionsItemSelected;

		switch (item.getItemId()) 
		{
			// Respond to the action bar's Up/Home button
			case android.R.id.home:

				// Up pops the back stack like the Back key instead of opening a fixed parent
				// activity.
				onBackPressed();

				onOptionsItemSelected = true;

				break;

			default:

				onOptionsItemSelected = super.onOptionsItemSelected(item);

				break;
		}

		return onOptionsItemSelected;
	}
}
