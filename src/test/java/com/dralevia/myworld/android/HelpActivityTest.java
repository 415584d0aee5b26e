/*
 * Opens help from the menu and checks that the help screen shows the text from its resource, by
 * looking for one known sentence.
 */
package com.dralevia.myworld.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.dralevia.buildit2.MainMenuActivity;
import com.dralevia.buildit2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void helpShowsHelpText() {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		menu.findViewById(R.id.helpButton).performClick();
		// Robolectric only records the started intent, so the help screen is built from it here.
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		String text = ((TextView) help.findViewById(R.id.helpView)).getText().toString();
		assertTrue(text.contains("Open opens the drawing picked in the list."));
	}
}
