package com.gartera.timesheet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.Window;

import com.android.internal.view.menu.MenuBuilder;
import com.gartera.timesheet.voice.VoiceCommandActivity;
import com.gartera.timesheet.voice.VoiceCommandService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/** What the voice command tests share: a device with the extension and speech, the command run through the service. */
final class VoiceTests {
	static String language;

	/** The voice search app's answer to the language details broadcast: the recognizer's language preference. */
	public static class LanguageDetails extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = getResultExtras(true);
			extras.putString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, language);
			extras.putStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, new ArrayList<>(Arrays.asList("en-US", "de-DE", "sv-SE")));
		}
	}

	/** Installs the extension (version 2) with its recognizer, and a voice search app whose language preference is the given one. */
	static void installSpeech(String languagePreference) throws Exception {
		language = languagePreference;
		Context context = TabTests.context();
		ShadowPackageManager pm = shadowOf(context.getPackageManager());
		PackageInfo extension = new PackageInfo();
		extension.packageName = context.getString(ResourceIds.extension_pkg);
		extension.versionCode = 2;
		pm.installPackage(extension);
		ComponentName recognizer = new ComponentName(extension.packageName, context.getString(ResourceIds.class_recognition));
		pm.addServiceIfNotPresent(recognizer);
		pm.addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
		shadowOf((Application) context).setComponentNameAndServiceForBindService(recognizer,
				Robolectric.setupService(com.gartera.timesheet.extension.RecognitionService.class).onBind(null));
		ResolveInfo search = new ResolveInfo();
		search.activityInfo = new ActivityInfo();
		search.activityInfo.packageName = "com.example.search";
		search.activityInfo.name = "com.example.search.VoiceSearch";
		search.activityInfo.metaData = new Bundle();
		search.activityInfo.metaData.putString(RecognizerIntent.DETAILS_META_DATA, LanguageDetails.class.getName());
		pm.addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_WEB_SEARCH), search);
		context.registerReceiver(new LanguageDetails(), new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS), Context.RECEIVER_EXPORTED);
		ShadowTextToSpeech.addLanguageAvailability(Locale.US);
		TabTests.today();
	}

	/** The main menu's "Voice command": the intent of the activity it starts. */
	static Intent fromMenu(Activity main) {
		Menu menu = new MenuBuilder(main);
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(ViewIds.voice_command));
		return shadowOf(main).getNextStartedActivity();
	}

	/** Starts VoiceCommandActivity with the intent and runs the service it starts on what the user says; returns the spoken answer. */
	static String say(Intent voiceCommand, String... heard) throws Exception {
		shadowOf((Application) TabTests.context()).clearStartedServices();
		Robolectric.buildActivity(VoiceCommandActivity.class, voiceCommand).create();
		Intent service = shadowOf((Application) TabTests.context()).getNextStartedService();
		assertEquals(VoiceCommandService.class.getName(), service.getComponent().getClassName());
		return run(service, heard);
	}

	/** Runs VoiceCommandService on the intent until it stops itself; the recognizer hears the texts. */
	static String run(Intent service, String... heard) throws Exception {
		com.gartera.timesheet.extension.RecognitionService.hear(heard);
		ServiceController<VoiceCommandService> controller = Robolectric.buildService(VoiceCommandService.class, service).create();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		controller.startCommand(0, 1);
		TabTests.waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());
		controller.destroy();
		return shadowOf(tts).getLastSpokenText();
	}

	/** Moves the clock on, so that what was begun can end. */
	static void later(int minutes) {
		ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes));
	}
}
