/*
 * Wraps an Android TextToSpeech engine for a Unity game and reports results back as Unity
 * messages. The constructor starts the engine and sends the init status to the caller's game
 * object and method. Speak, silence and file requests can pack a callback target into the
 * utterance id, which the completion listener unpacks to notify Unity.
 */
package com.evlalio.unity.plugins.tts;

import android.os.Build;
import android.speech.tts.TextToSpeech;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Locale;

public class TTSManager {

	private TextToSpeech mTTS = null;
	/**
	 * Set from the engine's init callback, which can run after the constructor returns, so it may
	 * still be false right after construction.
	 */
	private boolean mInitialized = false;
	
	public TTSManager(final String gameObjectName, final String callbackMethodName) {
		try {
			mTTS = new TextToSpeech(UnityPlayer.currentActivity, new TextToSpeech.OnInitListener() {
				public void onInit(int status) {

					if (status == TextToSpeech.SUCCESS) {
						mInitialized = true;
						
						// The completion listener is registered only on successful init, so failed
						// engines never send utterance callbacks.
						mTTS.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
							public void onUtteranceCompleted(String utteranceId) {
								// Utterance id has the form "gameObject;;method;;id"
								String[] args = utteranceId.split(";;", 3);
								// The split limit of 3 keeps any ";;" in the caller's id intact:
								// "Player;;OnDone;;a;;b" gives id "a;;b". Ids without two
								// separators are ignored.
								if (args.length == 3) {
									UnityPlayer.UnitySendMessage(args[0], args[1], args[2]);
								}
							}
						});
					}

					// Sent on success and failure alike, so Unity receives the raw status code
					// either way.
					UnityPlayer.UnitySendMessage(gameObjectName, callbackMethodName, Integer.toString(status));
				}
			});
		}
		catch (Exception e) {
			// If construction throws, mTTS stays null and no init message is sent.
			mInitialized = false;
		}
		catch (Error e) {
			mInitialized = false;
		}
	}

	public void speak(String text, boolean add,
			int stream, float volume, float pan,
			String gameObjectName, String callbackMethodName, String utteranceId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, Integer.toString(stream));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			params.put("volume", Float.toString(volume));
			params.put("pan", Float.toString(pan));
		}
		// The callback id is attached only when all three parts are non-null; otherwise completion
		// goes unreported.
		if (gameObjectName != null && callbackMethodName != null && utteranceId != null) {
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.format("%s;;%s;;%s", gameObjectName, callbackMethodName, utteranceId));
		}
		// QUEUE_FLUSH drops queued utterances; QUEUE_ADD plays after them.
		int queueMode = (add == false) ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD;
		mTTS.speak(text, queueMode, params);
	}

	public void playSilence(int durationInMs, boolean append,
			String gameObjectName, String callbackMethodName, String utteranceId) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (gameObjectName != null && callbackMethodName != null && utteranceId != null) {
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.format("%s;;%s;;%s", gameObjectName, callbackMethodName, utteranceId));
		}
		
		int queueMode = (append == false) ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD;
		mTTS.playSilence(durationInMs, queueMode, params);
	}

	public void synthesizeToFile(String text, String filename,
			String gameObjectName, String callbackMethodName, String utteranceId) {
		HashMap<String, String> params = new HashMap<String, String>();
		if (gameObjectName != null && callbackMethodName != null && utteranceId != null) {
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.format("%s;;%s;;%s", gameObjectName, callbackMethodName, utteranceId));
		}
		
		mTTS.synthesizeToFile(text, params, filename);
	}

	public void stop() {
		mTTS.stop();
	}

	public void shutdown() {
		mTTS.stop();
		mTTS.shutdown();
		mTTS = null;
		mInitialized = false;
	}

	public boolean isInitialized() {
		return mInitialized;
	}

	public boolean isSpeaking() {
		return mTTS.isSpeaking();
	}

	public boolean isLanguageAvailable(String language) {
		// Results at or above LANG_AVAILABLE include the country and variant levels. The whole
		// string becomes the Locale's language, so no country part is parsed.
		return mTTS.isLanguageAvailable(new Locale(language)) >= TextToSpeech.LANG_AVAILABLE;
	}

	public boolean setLanguage(String language) {
		return mTTS.setLanguage(new Locale(language)) >= TextToSpeech.LANG_AVAILABLE;
	}
	
	public void setPitch(float pitch) {
		mTTS.setPitch(pitch);
	}
	
	public void setSpeechRate(float speechRate) {
		mTTS.setSpeechRate(speechRate);
	}
}
