/*
 * Checks TTSManager under Robolectric by reading standard output, where the UnityPlayer stub
 * prints each message meant for Unity. setUp redirects output, gives the plugin an activity,
 * builds the manager and keeps the engine it created. Each test first finishes engine start-up
 * through init. Then received drains the main looper and returns the messages printed since the
 * last drain.
 */
package com.evlalio.unity.plugins.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineShadow.class)
public class TTSManagerTest {

	/**
	 * Collects every UnitySendMessage line that is printed during a test.
	 */
	private final ByteArrayOutputStream unity = new ByteArrayOutputStream();
	private PrintStream out;
	private TTSManager manager;
	private TextToSpeech tts;

	@Before
	public void setUp() {
		out = System.out;
		// Autoflush makes each println land in the buffer at once.
		System.setOut(new PrintStream(unity, true));
		// The plugin is handed an activity through this static field before the manager exists.
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		manager = new TTSManager("Speaker", "OnInit");
		// The manager's engine is the latest TextToSpeech built, which is the one the constructor
		// just made.
		tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
	}

	@After
	public void tearDown() {
		// Without this, later tests would keep printing into this test's buffer.
		System.setOut(out);
	}

	private void init(int status) {
		// Plays the engine finishing start-up, firing the listener the manager registered.
		shadowOf(tts).getOnInitListener().onInit(status);
	}

	private String received() {
		// Runs whatever the plugin posted to the main thread, so queued messages are printed
		// before the buffer is read.
		shadowOf(Looper.getMainLooper()).idle();
		String text = unity.toString();
		// Clearing means each call sees only new messages, which is why tests call it right after
		// init to drop the OnInit line.
		unity.reset();
		return text;
	}

	@Test
	public void initReportsSuccess() {
		init(TextToSpeech.SUCCESS);
		assertTrue(manager.isInitialized());
		// The message carries the status number itself: SUCCESS is 0 and ERROR is -1 in the
		// Android API.
		assertEquals("UnitySendMessage Speaker OnInit 0\n", received());
	}

	@Test
	public void initReportsFailureStatus() {
		init(TextToSpeech.ERROR);
		assertFalse(manager.isInitialized());
		assertEquals("UnitySendMessage Speaker OnInit -1\n", received());
	}

	@Test
	public void speakReportsTheWholeIdWhenDone() {
		init(TextToSpeech.SUCCESS);
		received();
		// The false flag means this speech replaces the queue. Stream, volume and pan must reach
		// the engine's parameter bundle unchanged.
		manager.speak("Hello", false, 3, 0.5f, -0.25f, "Speaker", "OnDone", "line;;1");
		Bundle params = ShadowTextToSpeech.getLastParams();
		assertEquals(3, params.getInt(TextToSpeech.Engine.KEY_PARAM_STREAM));
		assertEquals(0.5f, params.getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME), 0f);
		assertEquals(-0.25f, params.getFloat(TextToSpeech.Engine.KEY_PARAM_PAN), 0f);
		assertEquals(TextToSpeech.QUEUE_FLUSH, shadowOf(tts).getQueueMode());
		// The caller's id contains the separator, yet it comes back whole.
		assertEquals("UnitySendMessage Speaker OnDone line;;1\n", received());

		// A true flag queues the speech behind the current one.
		manager.speak("Again", true, 3, 1f, 0f, "Speaker", "OnDone", "2");
		assertEquals(TextToSpeech.QUEUE_ADD, shadowOf(tts).getQueueMode());
		assertEquals("UnitySendMessage Speaker OnDone 2\n", received());
	}

	@Test
	public void missingCallbackPartsReportNothing() {
		init(TextToSpeech.SUCCESS);
		received();
		// A null method name still speaks the text, but no message may follow.
		manager.speak("Hello", false, 3, 1f, 0f, "Speaker", null, "1");
		assertEquals("Hello", shadowOf(tts).getLastSpokenText());
		// An id that did not come from the plugin has fewer than two separators.
		shadowOf(tts).getUtteranceProgressListener().onDone("Speaker;;OnDone");
		assertEquals("", received());
	}

	@Test
	public void silenceReportsWhenDone() {
		init(TextToSpeech.SUCCESS);
		received();
		// A 250 ms pause is queued, and its utterance id is caught by EngineShadow.
		manager.playSilence(250, true, "Speaker", "OnDone", "pause");
		assertEquals(250, EngineShadow.silenceMs);
		assertEquals(TextToSpeech.QUEUE_ADD, EngineShadow.silenceQueueMode);
		// Completion is simulated with the id the plugin chose, so the plugin maps it back to
		// Speaker, OnDone and pause.
		shadowOf(tts).getUtteranceProgressListener().onDone(EngineShadow.silenceId);
		assertEquals("UnitySendMessage Speaker OnDone pause\n", received());
	}

	@Test
	public void synthesizeToFileWritesWithAndWithoutCallback() throws Exception {
		init(TextToSpeech.SUCCESS);
		received();
		File file = new File(UnityPlayer.currentActivity.getCacheDir(), "line.wav");
		// Robolectric writes the text itself into the file, so the contents are compared after
		// trimming.
		manager.synthesizeToFile("Quiet save.", file.getPath(), null, null, null);
		assertEquals("Quiet save.", new String(Files.readAllBytes(file.toPath())).trim());
		assertEquals("", received());

		// Makes the shadow report a successful file write, which the call with callback parts
		// turns into OnSaved.
		shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
		manager.synthesizeToFile("Saved.", file.getPath(), "Speaker", "OnSaved", "file");
		assertEquals("Saved.", new String(Files.readAllBytes(file.toPath())).trim());
		assertEquals("UnitySendMessage Speaker OnSaved file\n", received());
	}

	@Test
	public void stopAndShutdownReachTheEngine() {
		init(TextToSpeech.SUCCESS);
		manager.stop();
		assertTrue(shadowOf(tts).isStopped());
		manager.shutdown();
		assertTrue(shadowOf(tts).isShutdown());
		// Shutting down also clears the initialized state.
		assertFalse(manager.isInitialized());
	}

	@Test
	public void isSpeakingAsksTheEngine() {
		init(TextToSpeech.SUCCESS);
		EngineShadow.speaking = true;
		assertTrue(manager.isSpeaking());
		EngineShadow.speaking = false;
		assertFalse(manager.isSpeaking());
	}

	@Test
	public void availableLanguagesAnswerTrue() {
		init(TextToSpeech.SUCCESS);
		// Only locales registered here count as available, so fr fails both checks.
		ShadowTextToSpeech.addLanguageAvailability(new Locale("en"));
		assertTrue(manager.isLanguageAvailable("en"));
		assertTrue(manager.setLanguage("en"));
		assertEquals(new Locale("en"), shadowOf(tts).getCurrentLanguage());
		assertFalse(manager.isLanguageAvailable("fr"));
		assertFalse(manager.setLanguage("fr"));
	}

	@Test
	public void pitchAndRateReachTheEngine() {
		init(TextToSpeech.SUCCESS);
		manager.setPitch(1.5f);
		manager.setSpeechRate(0.75f);
		// The engine's private bundle is read because Android stores pitch and rate as the float
		// times 100: 1.5 becomes 150 and 0.75 becomes 75.
		Bundle params = ReflectionHelpers.getField(tts, "mParams");
		assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
		assertEquals(75, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
	}
}
