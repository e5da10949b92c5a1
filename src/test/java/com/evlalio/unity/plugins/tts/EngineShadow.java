/*
 * Records the arguments of each playSilentUtterance call in static fields and answers isSpeaking
 * from a static flag, so tests read and set them on the class without reaching the engine
 * instance. Every silence is reported as accepted.
 */
package com.evlalio.unity.plugins.tts;

import android.speech.tts.TextToSpeech;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

// Robolectric binds no engine for silence or the speaking state: this shadow sees those calls arrive.
@Implements(TextToSpeech.class)
public class EngineShadow extends ShadowTextToSpeech {

	static long silenceMs;
	static int silenceQueueMode;
	static String silenceId;
	static boolean speaking;

	@Implementation
	protected int playSilentUtterance(long durationInMs, int queueMode, String utteranceId) {
		silenceMs = durationInMs;
		silenceQueueMode = queueMode;
		silenceId = utteranceId;
		return TextToSpeech.SUCCESS;
	}

	@Implementation
	protected boolean isSpeaking() {
		return speaking;
	}
}
