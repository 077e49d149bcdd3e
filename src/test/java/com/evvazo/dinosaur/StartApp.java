/*
 * Starts whichever activity the package manager gives as the launcher under Robolectric, then
 * prints its title and the text of every view below the content root. AdapterViews print their
 * adapter items, TextViews (buttons included) print their text, other groups are walked
 * recursively, and views of any other kind print nothing.
 */
package com.evvazo.dinosaur;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way Android does, under Robolectric (its host on these machines), and prints
 * the first screen's title and texts. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launcher class comes from the manifest rather than being named here, so a different
		// launcher would be picked up too.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		System.out.println(activity.getTitle());
		print(activity.findViewById(android.R.id.content));
	}

	private static void print(View v) {
		// Checked before ViewGroup because an AdapterView is a ViewGroup whose children cover only
		// built rows; the adapter lists every item.
		if (v instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				System.out.println(adapter.getItem(i));
			}
		} else if (v instanceof TextView) {
			System.out.println(((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
