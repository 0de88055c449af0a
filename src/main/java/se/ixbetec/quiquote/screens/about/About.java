package se.ixbetec.quiquote.screens.about;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import se.ixbetec.quiquote.R;

/**
 * Shows the app's name and what it does.
 */
public class About extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}
}
