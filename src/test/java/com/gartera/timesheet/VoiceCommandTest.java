package com.gartera.timesheet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.gartera.contract.Breaks;
import com.gartera.contract.Tags;
import com.gartera.contract.TaskTags;
import com.gartera.contract.Tasks;
import com.gartera.timesheet.voice.MediaButtonReceiver;
import com.gartera.timesheet.voice.VoiceCommandActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VoiceCommandTest {

	private long project;
	private Activity main;

	/** Speech in the language, the project Alpha of Acme, the app started: the intent of the main menu's "Voice command". */
	private Intent fromMainMenu(String language) throws Exception {
		VoiceTests.installSpeech(language);
		project = TabTests.insertProject("Alpha", "Acme", "10");
		main = TabTests.startTab("projects");
		return VoiceTests.fromMenu(main);
	}

	private static String[] row(android.net.Uri.Builder uri, String... columns) {
		try (Cursor c = TabTests.context().getContentResolver().query(uri.build(), columns, null, null, null)) {
			if (!c.moveToLast())
				return null;
			String[] values = new String[columns.length];
			for (int i = 0; i < columns.length; i++)
				values[i] = c.getString(i);
			return values;
		}
	}

	/** J1: in English, from the main menu: begin a task on a project of a client, begin and end a break, end the task. */
	@Test
	public void englishCommands() throws Exception {
		Intent voice = fromMainMenu("en-US");
		assertEquals("Task saved", VoiceTests.say(voice, "Start work on project Alpha for client Acme"));
		String[] task = row(Tasks.getContentUri(main, project), "_id", "tstart", "tend");
		assertNotNull(task);
		assertNull(task[2]);
		long taskId = Long.parseLong(task[0]);
		VoiceTests.later(10);
		assertEquals("Break saved", VoiceTests.say(voice, "pause project alpha"));
		VoiceTests.later(5);
		assertEquals("Break saved", VoiceTests.say(voice, "resume project alpha"));
		String[] pause = row(Breaks.getContentUri(main, project, taskId), "bstart", "bend");
		assertEquals(5, Long.parseLong(pause[1]) - Long.parseLong(pause[0]));
		VoiceTests.later(20);
		assertEquals("Task saved", VoiceTests.say(voice, "stop work on project alpha"));
		task = row(Tasks.getContentUri(main, project), "tstart", "tend");
		assertEquals(35, Long.parseLong(task[1]) - Long.parseLong(task[0]));
	}

	/** J2: the same commands in German and in Swedish, as the recognizer's language preference says. */
	@Test
	public void germanAndSwedishCommands() throws Exception {
		fromMainMenu("de-DE");
		String[][] languages = {
				{ "de-DE", "Starte Projekt Alpha für Kunde Acme", "Pause Projekt Alpha", "Weiter mit Projekt Alpha", "Beende Projekt Alpha" },
				{ "sv-SE", "Starta projekt Alpha för kund Acme", "Paus projekt Alpha", "Fortsätt med projekt Alpha", "Stoppa projekt Alpha" } };
		for (String[] phrases : languages) {
			VoiceTests.language = phrases[0];
			String[] answers = { "Task saved", "Break saved", "Break saved", "Task saved" };
			for (int i = 0; i < 4; i++) {
				VoiceTests.later(10);
				assertEquals(phrases[i + 1], answers[i], VoiceTests.say(VoiceTests.fromMenu(main), phrases[i + 1]));
			}
			String[] task = row(Tasks.getContentUri(main, project), "_id", "tstart", "tend");
			assertEquals(30, Long.parseLong(task[2]) - Long.parseLong(task[1]));
			String[] pause = row(Breaks.getContentUri(main, project, Long.parseLong(task[0])), "bstart", "bend");
			assertEquals(10, Long.parseLong(pause[1]) - Long.parseLong(pause[0]));
		}
	}

	/** J3: a description and a tag said for the running task are stored on it. */
	@Test
	public void describeAndTagTheRunningTask() throws Exception {
		Intent voice = fromMainMenu("en-US");
		TabTests.insert(Tags.getContentUri(TabTests.context()), "title", "Urgent");
		VoiceTests.say(voice, "start project alpha with description painted the walls");
		assertEquals("Task saved", VoiceTests.say(voice, "describe project alpha with cleaned up"));
		String[] task = row(Tasks.getContentUri(main, project), "_id", "summary");
		assertEquals("Painted the walls. Cleaned up.", task[1]);
		assertEquals("Task saved", VoiceTests.say(voice, "tag project alpha as urgent"));
		String[] tag = row(TaskTags.getContentUri(main, project, Long.parseLong(task[0])), "title");
		assertEquals("Urgent", tag[0]);
	}

	/** J4: an unknown project or a phrase the grammar refuses gets the "not understood" answer and changes nothing. */
	@Test
	public void notUnderstood() throws Exception {
		Intent voice = fromMainMenu("en-US");
		assertEquals("Sorry, the project was not understood", VoiceTests.say(voice, "start work on project gamma"));
		assertEquals("Sorry, the command was not understood", VoiceTests.say(voice, "play some music"));
		assertEquals("Sorry, the command was not understood", ShadowToast.getTextOfLatestToast());
		assertNull(row(Tasks.getContentUri(main, project), "_id"));
	}

	/** J5: with the preference on, the headset button starts a voice command. */
	@Test
	public void headsetButtonStartsCommand() throws Exception {
		VoiceTests.installSpeech("en-US");
		project = TabTests.insertProject("Alpha", "Acme", "10");
		PackageManager pm = TabTests.context().getPackageManager();
		ComponentName receiver = new ComponentName(TabTests.context(), MediaButtonReceiver.class);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(receiver));
		PreferenceManager.getDefaultSharedPreferences(TabTests.context()).edit().putBoolean("mediaButton", true).commit();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(receiver));
		ShadowApplication app = shadowOf((Application) TabTests.context());
		app.clearStartedServices();
		TabTests.context().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Task saved", VoiceTests.run(app.getNextStartedService(), "start project alpha"));
		assertNotNull(row(Tasks.getContentUri(TabTests.context(), project), "_id"));
	}

	/** A command that does not fit what runs is refused with its reason, and the data stay as they were. */
	@Test
	public void refusesWhatDoesNotFit() throws Exception {
		Intent voice = fromMainMenu("en-US");
		assertEquals("No task is running", VoiceTests.say(voice, "stop project alpha"));
		assertEquals("No task is running", VoiceTests.say(voice, "pause project alpha"));
		assertEquals("Task saved", VoiceTests.say(voice, "start project alpha"));
		assertEquals("A task is already running", VoiceTests.say(voice, "start project alpha"));
		assertEquals("No break is running", VoiceTests.say(voice, "resume project alpha"));
		assertEquals("Tag not found", VoiceTests.say(voice, "tag project alpha as urgent"));
		assertEquals("The task is too short", VoiceTests.say(voice, "stop project alpha"));
		assertEquals("Break saved", VoiceTests.say(voice, "pause project alpha"));
		assertEquals("A break is already running", VoiceTests.say(voice, "start project alpha"));
		String[] task = row(Tasks.getContentUri(main, project), "_id", "tend");
		assertNull(task[1]);
		assertNull(row(TaskTags.getContentUri(main, project, Long.parseLong(task[0])), "title"));
	}

	/** Recognition: each result is tried in turn, from a clean state, until one is a command; nothing heard asks to speak up; an unsupported language stops before listening. */
	@Test
	public void recognitionResults() throws Exception {
		Intent voice = fromMainMenu("en-US");
		assertEquals("Please speak up", VoiceTests.say(voice));
		assertEquals("Task saved", VoiceTests.say(voice, "describe project alpha for client zeta", "start project alpha"));
		VoiceTests.language = "fr-FR";
		assertNull(VoiceTests.say(voice, "stop project alpha"));
		assertEquals("The language of speech recognition is not supported", ShadowToast.getTextOfLatestToast());
		assertNull(row(Tasks.getContentUri(main, project), "tend")[0]);
	}

	/** Without a speech recognizer on the device the command is refused before the extension is asked. */
	@Test
	public void noRecognizerNoCommand() throws Exception {
		shadowOf((Application) TabTests.context()).clearStartedServices();
		Robolectric.buildActivity(VoiceCommandActivity.class).create();
		assertEquals("Speech recognition is not available", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf((Application) TabTests.context()).getNextStartedService());
	}
}
