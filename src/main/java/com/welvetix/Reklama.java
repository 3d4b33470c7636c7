package com.welvetix;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the ad screen that a destroyed engine starts. No ad network is called: it only
 * shows a word saying that this is an advertisement.
 */
public class Reklama extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.reklama);
		setContentView(text);
	}
}
