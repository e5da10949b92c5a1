/*
 * Runs the plugin's normal life cycle end to end, from construction through speech to shutdown,
 * and asserts nothing. The messages go to standard output for a reader to see.
 */
package com.evlalio.unity.plugins.tts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

// Plays Unity's part: a script creates the plugin, speaks a line and shuts down. Robolectric stands for
// Android and its engine; the stand-in UnityPlayer prints each message that Unity receives.
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

	@Test
	public void speakLikeAUnityScript() {
		// The activity must be in place before the plugin is constructed.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		TTSManager tts = new TTSManager("Narrator", "OnTTSInit");
		// The engine reports that it is ready; under Robolectric the example does it.
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// Speaking waits until the engine is ready, and a done message tagged welcome is asked
		// for.
		tts.speak("Welcome, traveller.", false, 3, 1f, 0f, "Narrator", "OnLineDone", "welcome");
		// Lets the main thread deliver the messages the plugin posted, such as OnTTSInit and
		// OnLineDone.
		shadowOf(Looper.getMainLooper()).idle();
		// Releases the engine, as a script would when it is destroyed.
		tts.shutdown();
	}
}
