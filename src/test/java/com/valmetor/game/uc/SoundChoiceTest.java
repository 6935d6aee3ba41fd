/*
 * Boots the app under Robolectric and follows the manifest's launch intent to SoundActivity. It
 * checks the two button labels and one formatted resource string, then clicks yes and inspects the
 * intent the activity started.
 */
package com.valmetor.game.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import com.valmetor.game.International;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 1 (choose sound): the launcher from the manifest shows the sound layout, and "yes" starts
 * the game with sound on.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundChoiceTest {

	@Test
	public void yesStartsGameWithSound() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof LRSGApplication);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SoundActivity.class.getName(), launch.getComponent().getClassName());

		SoundActivity activity = Robolectric.buildActivity(SoundActivity.class, launch).setup().get();
		Button yes = (Button) activity.findViewById(R.id.sound_yes_btn);
		Button no = (Button) activity.findViewById(R.id.sound_no_btn);
		assertEquals("开启声音", yes.getText().toString());
		assertEquals("关闭声音", no.getText().toString());
		// The argument 5 is formatted into R.string.level_up, so this also checks that the Chinese
		// strings are the ones loaded.
		assertEquals("恭喜升到5级！", International.getString(R.string.level_up, 5));

		yes.performClick();
		// getNextStartedActivity returns the intent the activity passed to startActivity. It must
		// name LRSGGame and carry "sound" as true, and the activity must already be finishing.
		Intent game = shadowOf(activity).getNextStartedActivity();
		assertEquals(LRSGGame.class.getName(), game.getComponent().getClassName());
		assertTrue(game.getBooleanExtra("sound", false));
		assertTrue(activity.isFinishing());
	}
}
