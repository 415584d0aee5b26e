package com.dralevia.myworld.android;

import android.os.Bundle;
import android.widget.TextView;

import com.dralevia.buildit2.R;

import java.util.Scanner;

/**
 * Help screen: shows the help text kept in raw/buildit_body.
 */
public class HelpActivity extends GallantActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);

		TextView helpView = (TextView) findViewById(R.id.helpView);
		Scanner scanner = new Scanner(getResources().openRawResource(R.raw.buildit_body), "UTF-8");
		// "\\A" matches only at the start, so next() returns the whole text.
		helpView.setText(scanner.useDelimiter("\\A").next());
		scanner.close();
	}
}
