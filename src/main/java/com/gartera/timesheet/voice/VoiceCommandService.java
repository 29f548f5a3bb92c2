/*
 * Started service that turns each start request into one spoken timesheet command. onCreate starts
 * a worker thread, begins three asynchronous setup steps and queues a wait on pendingSteps ahead
 * of any command. Each start counts a request and queues a recognize request to the bound
 * recognizer; its results or errors return through replyMessenger onto the same worker. Results
 * are parsed for the preferred language and applied to the content provider. The outcome is
 * announced by toast plus speech or tone. Each request ends with MSG_FINISH_REQUEST, and the last
 * one stops the service.
 */
package com.gartera.timesheet.voice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.gartera.android.util.CounterLatch;
import com.gartera.android.util.CursorUtils;
import com.gartera.contract.Breaks;
import com.gartera.contract.ProviderContract;
import com.gartera.contract.Projects;
import com.gartera.contract.TaskTags;
import com.gartera.contract.Tags;
import com.gartera.contract.Tasks;
import com.gartera.timesheet.Preferences;
import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.TimeUtils;
import com.gartera.timesheet.TimesheetApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import peg.runtime.PegParser;
import peg.runtime.TextInput;

@SuppressLint("Registered")
public class VoiceCommandService extends Service implements TextToSpeech.OnUtteranceCompletedListener {
  static final String TAG = "VoiceCommandService";

  /**
   * Caps the recognition hypotheses requested; handleResults tries them in the order received.
   */
  private static final int MAX_RESULTS = 3;
  /**
   * Sent to the bound recognizer to start listening; its replies arrive on replyMessenger as
   * MSG_RECOGNITION_RESULTS or MSG_RECOGNITION_ERROR.
   */
  private static final int MSG_START_RECOGNIZER = 1;
  static final int MSG_RECOGNITION_RESULTS = 2;
  static final int MSG_RECOGNITION_ERROR = 3;
  /**
   * Internal codes handled by CommandHandler, kept apart from the recognizer's codes 1 to 3.
   */
  static final int MSG_AWAIT_SETUP = 100;
  static final int MSG_PROCESS_COMMAND = 200;
  static final int MSG_FINISH_REQUEST = 300;
  /**
   * One count per setup step that initialize starts: the recognizer connection, the language
   * preference reply and TTS init. Each callback decrements it once.
   */
  private static final int CHECK_PENDING_STEPS = 3;

  /**
   * Set by RecognizerConnection once connected and cleared on disconnect; sendRecognitionRequest
   * uses it after awaitSetup has passed.
   */
  Messenger recognizerMessenger;
  private boolean bound;
  private ServiceConnection connection = new RecognizerConnection(this);
  TextToSpeech tts;
  /**
   * True only after TTS accepted both the locale and the completion listener; speak and
   * finishRequest skip TTS otherwise.
   */
  boolean ttsReady;
  /**
   * Set by LanguagePreferenceReceiver; sent as EXTRA_LANGUAGE and used to choose the parser.
   */
  String language;
  /**
   * Incremented per queued utterance and decremented per completion, so finishRequest can wait for
   * speech to end.
   */
  private CounterLatch utteranceLatch;
  private int utteranceCount;
  /**
   * Created only when TTS setup fails; playTone does nothing while it is null.
   */
  ToneGenerator toneGenerator;
  /**
   * Created in onCreate, so it is tied to the main thread; showToast posts through it.
   */
  private Handler mainHandler;
  CounterLatch pendingSteps;
  private HandlerThread workerThread;
  private CommandHandler commandHandler;
  private Messenger replyMessenger;
  /**
   * Incremented on the main thread and decremented on the worker, hence atomic.
   */
  private AtomicInteger pendingRequests;

  /**
   * Scans from the end and returns the index of the last equal element, or -1 when it is absent or
   * the array is empty; {4, 7, 4} with 4 gives 2.
   */
  private static int findLastIndex(long[] array, long value) {
    int i = array.length;
    for (--i; i >= 0 && array[i] != value; --i) {

    }
    return i;
  }

  /**
   * Current time floored by the user's preference rules, then cut to whole minutes by integer
   * division; the start columns are stored in minutes.
   */
  private static long getStoredMinutes(SharedPreferences preferences) {
    long time = Preferences.floorTime(preferences, TimeUtils.currentMillis(true));
    time /= DateUtils.MINUTE_IN_MILLIS;
    return time;
  }

  /**
   * Converts a stored start in minutes to milliseconds and lets Preferences round the current time
   * against it. It returns whole minutes; callers refuse a result that is not after the start.
   */
  private static long getAdjustedMinutes(SharedPreferences preferences, long time) {
    time = Preferences.roundTimeInRange(preferences, TimeUtils.currentMillis(false), time * DateUtils.MINUTE_IN_MILLIS);
    time /= DateUtils.MINUTE_IN_MILLIS;
    return time;
  }

  /**
   * A failed bind stops the service at once; bound records success so onDestroy unbinds only what
   * was bound.
   */
  private void bindRecognizer(String packageName, String className) {
    Intent intent = new Intent().setClassName(packageName, className);
    if (bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
      bound = true;
    } else {
      stopSelf();
    }
  }

  /**
   * Setup completes later in TtsInitListener, which counts down one step.
   */
  private void initTts(Locale locale) {
    tts = new TextToSpeech(this, new TtsInitListener(this, locale));
  }

  /**
   * Appends text2 to text1 as a new sentence. "Met team" and "Done." give "Met team. Done.", and
   * "Met team." gives the same. An empty text2 returns text1, and an empty text1 returns text2
   * unchanged.
   */
  private static String joinSentences(String text1, String text2) {
    if (!TextUtils.isEmpty(text1))
      text2 = TextUtils.isEmpty(text2) ? text1 : text1.endsWith(".") ? text1 + " " + text2 : text1 + ". " + text2;
    return text2;
  }

  /**
   * Checks only the language part, so any region of de, en or sv passes; this matches the parser
   * choice in handleResults.
   */
  boolean isSupportedLanguage(Locale locale) {
    return "de".equals(locale.getLanguage())
        || "en".equals(locale.getLanguage())
        || "sv".equals(locale.getLanguage());
  }

  /**
   * Copies into a new array one longer: {3, 5} plus 9 gives {3, 5, 9}.
   */
  private static long[] appendToArray(long[] array, long value) {
    final int prevSize = array.length;
    long[] result = new long[prevSize + 1];
    System.arraycopy(array, 0, result, 0, prevSize);
    result[prevSize] = value;
    return result;
  }

  /**
   * Upper-cases the first character and adds a period unless one ends the text: "fixed login"
   * gives "Fixed login.". Null or empty input returns null, which joinSentences treats as no new
   * text.
   */
  private static String capitalizeSentence(String text) {
    if (text != null) {
      final int length = text.length();
      if (length > 0) {
        StringBuilder sb = new StringBuilder()
            .append(Character.toUpperCase(text.charAt(0)))
            .append(text, 1, length);
        if ('.' != text.charAt(length - 1))
          sb.append('.');
        return sb.toString();
      }
    }
    return null;
  }

  /**
   * Splits on hyphens and underscores: "en" gives Locale("en"), and "en-US" or "en_US" give
   * Locale("en", "US"). Three or more tokens take the second, lower-cased, as variant and the
   * third as country, and drop any further tokens. Null returns null.
   */
  static Locale parseLocale(String language) {
    Locale locale = null;
    if (language != null) {
      StringTokenizer tokens = new StringTokenizer(language, "-_");
      switch (tokens.countTokens()) {
        case 1:
          locale = new Locale(tokens.nextToken());
          break;
        case 2:
          locale = new Locale(tokens.nextToken(), tokens.nextToken());
          break;
        default: {
          // second token is the variant, third the country
          String first = tokens.nextToken();
          String second = tokens.nextToken();
          String third = tokens.nextToken();
          locale = new Locale(first, third, second.toLowerCase(Locale.US));
          break;
        }
      }
    }
    return locale;
  }

  /**
   * Runs first on the worker because onCreate queues it before any command, so every later message
   * waits until the setup callbacks count pendingSteps down. An interrupt stops the service.
   */
  final void awaitSetup() {
    try {
      pendingSteps.await();
    } catch (InterruptedException e) {
      stopSelf();
    }
  }

  /**
   * Runs once per request. When the count reaches zero it waits up to ten seconds for queued
   * utterances to finish, so onDestroy's TTS shutdown comes after the last feedback. Two starts
   * make the count 2; the first finish leaves 1, and the second reaches 0 and stops the service.
   */
  final void finishRequest() {
    if (pendingRequests.decrementAndGet() <= 0) {
      if (ttsReady) {
        try {
          utteranceLatch.tryAwait(10L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
          // Ignore
        }
      }
      stopSelf();
    }
  }

  /**
   * Asks installed recognizers for their voice details via an ordered broadcast whose final result
   * goes to LanguagePreferenceReceiver. A null intent means there is no recognizer, so the service
   * stops.
   */
  private void queryLanguagePreference() {
    Intent intent = RecognizerIntent.getVoiceDetailsIntent(this);
    if (intent == null) {
      announceResource(ResourceIds.toast_no_speech_recognition);
      stopSelf();
    } else {
      sendOrderedBroadcast(intent, null, new LanguagePreferenceReceiver(this), null, Activity.RESULT_OK, null, null);
    }
  }

  /**
   * Starts the three steps counted by CHECK_PENDING_STEPS; TTS uses a locale from resources, not
   * the recognition language.
   */
  protected void initialize() {
    bindRecognizer(getString(ResourceIds.extension_pkg), getString(ResourceIds.class_recognition));
    queryLanguagePreference();
    initTts(parseLocale(getString(ResourceIds.voice_tts_locale)));
  }

  /**
   * Maps recognizer errors to a shown and spoken message with a negative tone. A busy recognizer
   * gets no announcement, but every case still posts the finish for the request.
   */
  protected void handleRecognitionError(int error) {
    switch (error) {
      case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
      case SpeechRecognizer.ERROR_NETWORK:
        announceResult(ResourceIds.toast_network_fail, ToneGenerator.TONE_PROP_NACK);
        break;
      case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
      case SpeechRecognizer.ERROR_NO_MATCH:
        announceResult(ResourceIds.toast_speak_up, ToneGenerator.TONE_PROP_NACK);
        break;
      case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
        break;
      default:
        announceResult(ResourceIds.toast_speech_recognition_fail, ToneGenerator.TONE_PROP_NACK);
        break;
    }
    postFinish();
  }

  protected void announceResult(int messageId, int tone) {
    String message = getString(messageId);
    showToast(message, Toast.LENGTH_SHORT);
    speak(message);
    playTone(tone);
  }

  /**
   * Builds a free-form recognize intent with the preferred language and up to MAX_RESULTS
   * hypotheses. replyTo routes replies back to commandHandler. A send failure is treated as a
   * server error, which announces a failure and posts the finish.
   */
  protected void sendRecognitionRequest(Intent intent) {
    try {
      Message msg = Message.obtain(null, MSG_START_RECOGNIZER, new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
          .putExtra(RecognizerIntent.EXTRA_PROMPT, getString(ResourceIds.voice_prompt))
          .putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName())
          .putExtra(RecognizerIntent.EXTRA_LANGUAGE, language)
          .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
          .putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, MAX_RESULTS));
      msg.replyTo = replyMessenger;
      recognizerMessenger.send(msg);
    } catch (RemoteException e) {
      Log.e(TAG, "recognitionOutgoing.send", e);
      handleRecognitionError(SpeechRecognizer.ERROR_SERVER);
    }
  }

  /**
   * Chooses the parser from the language part of the preferred language and tries each hypothesis
   * lower-cased in that locale. The first one that parses and for which applyCommand returns true
   * ends the method; applyCommand has already posted the finish. If none does, an invalid command
   * is announced and the finish is posted here. Provider RemoteExceptions are rethrown unchecked.
   */
  protected void handleResults(Bundle extras) {
    List<String> texts = extras.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
    if (texts != null) {
      Locale locale = parseLocale(language);
      PegParser parser = null;
      if ("de".equals(locale.getLanguage())) {
        parser = new VoiceCommandParser();
      } else if ("en".equals(locale.getLanguage())) {
        parser = new SpeechCommandParser();
      } else if ("sv".equals(locale.getLanguage())) {
        parser = new SpeechParser();
      }
      if (parser != null) {
        boolean echo = Preferences.isSpeechFeedbackEnabled(PreferenceManager.getDefaultSharedPreferences(this));
        for (String text : texts) {
          // Optional echo of each hypothesis, controlled by the speech feedback preference.
          if (echo)
            showToast(text, Toast.LENGTH_SHORT);
          if (parser.parse(new TextInput(text.toLowerCase(locale)))) {
            Uri baseUri = ProviderContract.getBaseUri(this).build();
            ContentProviderClient client = getContentResolver().acquireContentProviderClient(baseUri);
            try {
              if (applyCommand(client, (CommandState) parser.getContext())) {
                return;
              }
            } catch (RemoteException e) {
              throw new RuntimeException(e);
            } finally {
              // Released on every exit, including the early return.
              client.release();
            } // try
          } // if matches
        } // for each text
      } // if parser
    } // if texts
    announceResult(ResourceIds.toast_invalid_voice_command, ToneGenerator.TONE_PROP_NACK);
    postFinish();
  }

  /**
   * Toasts are shown on the main thread; calls from the worker are posted to mainHandler.
   */
  protected void showToast(CharSequence text, int duration) {
    if (Looper.getMainLooper() == Looper.myLooper()) {
      Toast.makeText(this, text, duration).show();
    } else {
      mainHandler.post(new ToastRunnable(this, text, duration));
    }
  }

  /**
   * Each utterance gets a new id from utteranceCount and queues behind earlier speech. The latch
   * counts it only when speak returns SUCCESS, matching the completion callback that decrements
   * it.
   */
  protected void speak(String text) {
    if (ttsReady) {
      HashMap<String, String> params = new HashMap<>(1);
      params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, Integer.toString(++utteranceCount));
      if (tts.speak(text, TextToSpeech.QUEUE_ADD, params) == TextToSpeech.SUCCESS) {
        utteranceLatch.increment();
      }
    }
  }

  /**
   * Returns false, so handleResults tries the next hypothesis, when no project was parsed or the
   * command code is unknown. Otherwise it matches open projects (pstatus 0) by title, and by
   * client when one was given, using SQL like. It acts on the first row only, posts the finish and
   * returns true even if the project is missing or the action refuses.
   */
  protected boolean applyCommand(ContentProviderClient client, CommandState commandState) throws RemoteException {
    if (TextUtils.isEmpty(commandState.project))
      return false;
    Uri baseUri = Projects.getContentUri(this).build();
    String[] projection = {
        BaseColumns._ID,
        "tasks__id",
        "tstart",
        "tend",
        "summary",
        "breaks__id",
        "bstart",
        "bend",
        "reason",
    };
    String selection;
    String[] selectionArgs;
    if (TextUtils.isEmpty(commandState.client)) {
      selection = "pstatus = 0 and title like ?";
      selectionArgs = new String[]{commandState.project};
    } else {
      selection = "pstatus = 0 and title like ? and client like ?";
      selectionArgs = new String[]{commandState.project, commandState.client};
    }
    Cursor cursor = client.query(baseUri, projection, selection, selectionArgs, null);
    try {
      if (cursor.moveToFirst()) {
        // command codes as set by the parsers
        switch (commandState.command) {
          default:
            return false;
          case 1:
            startTask(client, commandState, cursor);
            break;
          case 2:
            endTask(client, commandState, cursor);
            break;
          case 3:
            endBreak(client, commandState, cursor);
            break;
          case 4:
            startBreak(client, commandState, cursor);
            break;
          case 5:
            updateSummary(client, commandState, cursor);
            break;
          case 6:
            tagTask(client, commandState, cursor);
            break;
        }
      } else {
        announceResult(ResourceIds.toast_project_not_found, ToneGenerator.TONE_PROP_NACK);
      }
      postFinish();
      return true;
    } finally {
      cursor.close();
    } // try
  }

  /**
   * Refuses while the first project row carries a break id or a task id. Otherwise it inserts a
   * task starting at the floored current minute, with the capitalized description as summary.
   */
  protected boolean startTask(ContentProviderClient client, CommandState commandState, Cursor cursor) throws RemoteException {
    TimesheetApplication.getTracker().send(MapBuilder.createEvent("interaction", "voice_command", "begin", null).build());
    int projectIndex = cursor.getColumnIndexOrThrow(BaseColumns._ID);
    int taskIdIndex = cursor.getColumnIndexOrThrow("tasks__id");
    int breakIdIndex = cursor.getColumnIndexOrThrow("breaks__id");
    if (!cursor.isNull(breakIdIndex)) {
      announceResult(ResourceIds.toast_on_break, ToneGenerator.TONE_PROP_NACK);
      return false;
    }
    if (!cursor.isNull(taskIdIndex)) {
      announceResult(ResourceIds.toast_on_task, ToneGenerator.TONE_PROP_NACK);
      return false;
    }
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    Uri uri = Tasks.getContentUri(this, cursor.getLong(projectIndex)).build();
    ContentValues values = new ContentValues();
    values.put("tstart", getStoredMinutes(preferences));
    values.put("summary", capitalizeSentence(commandState.description));
    client.insert(uri, values);
    announceResult(ResourceIds.toast_task_saved, ToneGenerator.TONE_PROP_ACK);
    return true;
  }

  public CounterLatch getPendingSteps() {
    return pendingSteps;
  }

  protected void announceResource(int toastResId) {
    String message = getString(toastResId);
    showToast(message, Toast.LENGTH_SHORT);
  }

  /**
   * Needs a task id on the row. The end is the adjusted current minute against tstart; with start
   * 600 and end 600 it reports the task as too short and writes nothing. Otherwise it sets tend
   * and joins the description onto the summary. The task uri carries the export calendar id from
   * preferences.
   */
  protected boolean endTask(ContentProviderClient client, CommandState commandState, Cursor cursor) throws RemoteException {
    TimesheetApplication.getTracker().send(MapBuilder.createEvent("interaction", "voice_command", "end", null).build());
    int projectIndex = cursor.getColumnIndexOrThrow(BaseColumns._ID);
    int taskIdIndex = cursor.getColumnIndexOrThrow("tasks__id");
    if (cursor.isNull(taskIdIndex)) {
      announceResult(ResourceIds.toast_no_task, ToneGenerator.TONE_PROP_NACK);
      return false;
    }
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    Uri uri = Preferences.appendExportCalendarId(preferences, Tasks.getContentUri(this, cursor.getLong(projectIndex))
        .appendEncodedPath(Long.toString(cursor.getLong(taskIdIndex)))).build();
    long startMin = cursor.getLong(cursor.getColumnIndexOrThrow("tstart"));
    long endMin = getAdjustedMinutes(preferences, startMin);
    String summary = cursor.getString(cursor.getColumnIndexOrThrow("summary"));
    if (startMin >= endMin) {
      announceResult(ResourceIds.toast_task_short, ToneGenerator.TONE_PROP_NACK);
      return false;
    }
    ContentValues values = new ContentValues();
    values.put("tend", endMin);
    values.put("summary", joinSentences(summary, capitalizeSentence(commandState.description)));
    client.update(uri, values, null, null);
    announceResult(ResourceIds.toast_task_saved, ToneGenerator.TONE_PROP_ACK);
    return true;
  }

  /**
   * Queued on the worker rather than called directly, so the finish runs after messages already in
   * the queue.
   */
  protected void postFinish() {
    commandHandler.sendEmptyMessage(MSG_FINISH_REQUEST);
  }

  /**
   * Sounds only when TTS setup failed, since toneGenerator is created only then.
   */
  protected void playTone(int tone) {
    if (toneGenerator != null)
      toneGenerator.startTone(tone);
  }

  /**
   * Requires a task id and no break id on the row. It creates the break under that task, using the
   * floored current minute and the capitalized description as reason.
   */
  protected boolean startBreak(ContentProviderClient client, CommandState commandState, Cursor cursor) throws RemoteException {
    TimesheetApplication.getTracker().send(MapBuilder.createEvent("interaction", "voice_command", "pause", null).build());
    int projectIndex = cursor.getColumnIndexOrThrow(BaseColumns._ID);
    int taskIdIndex = cursor.getColumnIndexOrThrow("tasks__id");
    int breakIdIndex = cursor.getColumnIndexOrThrow("breaks__id");
    if (cursor.isNull(taskIdIndex)) {
      announceResult(ResourceIds.toast_no_task, ToneGenerator.TONE_PROP_NACK);
      return false;
    }
    if (!cursor.isNull(breakIdIndex)) {
      announceResult(ResourceIds.toast_on_break, ToneGenerator.TONE_PROP_NACK);
      return false;
    }
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    Uri uri = Breaks.getContentUri(this, cursor.getLong(projectIndex), cursor.getLong(taskIdIndex)).build();
    ContentValues values = new ContentValues();
    values.put("bstart", getStoredMinutes(preferences));
    values.put("reason", capitalizeSentence(commandState.description));
    client.insert(uri, values);
    announceResult(ResourceIds.toast_break_saved, ToneGenerator.TONE_PROP_ACK);
    return true;
  }

  /**
   * Same timing rule as endTask, applied to bstart: an end not after the start is refused as too
   * short. Otherwise it sets bend and joins the description onto the reason.
   */
  protected boolean endBreak(ContentProviderClient client, CommandState commandState, Cursor cursor) throws RemoteException {
    TimesheetApplication.getTracker().send(MapBuilder.createEvent("interaction", "voice_command", "resume", null).build());
    int projectIndex = cursor.getColumnIndexOrThrow(BaseColumns._ID);
    int taskIdIndex = cursor.getColumnIndexOrThrow("tasks__id");
    int breakIdIndex = cursor.getColumnIndexOrThrow("breaks__id");
    if (cursor.isNull(breakIdIndex)) {
      announceResult(ResourceIds.toast_no_break, ToneGenerator.TONE_PROP_NACK);
      return false;
    }
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    Uri uri = Breaks.getContentUri(this, cursor.getLong(projectIndex), cursor.getLong(taskIdIndex))
        .appendEncodedPath(Long.toString(cursor.getLong(breakIdIndex))).build();
    long startMin = cursor.getLong(cursor.getColumnIndexOrThrow("bstart"));
    long endMin = getAdjustedMinutes(preferences, startMin);
    String reason = cursor.getString(cursor.getColumnIndexOrThrow("reason"));
    if (startMin >= endMin) {
      announceResult(ResourceIds.toast_break_short, ToneGenerator.TONE_PROP_NACK);
      return false;
    }
    ContentValues values = new ContentValues();
    values.put("bend", endMin);
    values.put("reason", joinSentences(reason, capitalizeSentence(commandState.description)));
    client.update(uri, values, null, null);
    announceResult(ResourceIds.toast_break_saved, ToneGenerator.TONE_PROP_ACK);
    return true;
  }

  /**
   * Joins the description onto the summary of the task on the row and leaves its times unchanged.
   */
  protected boolean updateSummary(ContentProviderClient client, CommandState commandState, Cursor cursor) throws RemoteException {
    TimesheetApplication.getTracker().send(MapBuilder.createEvent("interaction", "voice_command", "describe", null).build());
    int projectIndex = cursor.getColumnIndexOrThrow(BaseColumns._ID);
    int taskIdIndex = cursor.getColumnIndexOrThrow("tasks__id");
    if (cursor.isNull(taskIdIndex)) {
      announceResult(ResourceIds.toast_no_task, ToneGenerator.TONE_PROP_NACK);
      return false;
    }
    Uri uri = Tasks.getContentUri(this, cursor.getLong(projectIndex))
        .appendEncodedPath(Long.toString(cursor.getLong(taskIdIndex))).build();
    String summary = cursor.getString(cursor.getColumnIndexOrThrow("summary"));
    ContentValues values = new ContentValues();
    values.put("summary", joinSentences(summary, capitalizeSentence(commandState.description)));
    client.update(uri, values, null, null);
    announceResult(ResourceIds.toast_task_saved, ToneGenerator.TONE_PROP_ACK);
    return true;
  }

  /**
   * Finds the first tag whose title matches with like; -1 is the fallback passed to
   * getFirstLongAndClose and means no tag. If the tag is absent from the task's current ids, it
   * updates the task tags with a selection of all ids, old plus new. A tag already present still
   * gets a positive announcement.
   */
  protected boolean tagTask(ContentProviderClient client, CommandState commandState, Cursor cursor) throws RemoteException {
    TimesheetApplication.getTracker().send(MapBuilder.createEvent("interaction", "voice_command", "tag", null).build());
    int projectIndex = cursor.getColumnIndexOrThrow(BaseColumns._ID);
    int taskIdIndex = cursor.getColumnIndexOrThrow("tasks__id");
    if (cursor.isNull(taskIdIndex)) {
      announceResult(ResourceIds.toast_no_task, ToneGenerator.TONE_PROP_NACK);
      return false;
    }
    Uri uri = Tags.getContentUri(this).build();
    String projection[] = {BaseColumns._ID};
    String selection = "title like ?";
    long tagId = CursorUtils.getFirstLongAndClose(client.query(uri, projection, selection,
        new String[]{commandState.tag}, null), 0, -1L);
    if (tagId == -1L) {
      announceResult(ResourceIds.toast_tag_not_found, ToneGenerator.TONE_PROP_NACK);
      return false;
    }
    Uri taskTagsUri = TaskTags.getContentUri(this, cursor.getLong(projectIndex), cursor.getLong(taskIdIndex)).build();
    long[] taskTags = CursorUtils.getLongsAndClose(client.query(taskTagsUri, projection, null, null, null), 0);
    if (findLastIndex(taskTags, tagId) == -1)
      client.update(taskTagsUri, null, CursorUtils.inSelection(BaseColumns._ID, appendToArray(taskTags, tagId)), null);
    announceResult(ResourceIds.toast_task_saved, ToneGenerator.TONE_PROP_ACK);
    return true;
  }

  /**
   * Used only as a started service; commands arrive through onStartCommand.
   */
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    mainHandler = new Handler();
    workerThread = new HandlerThread(TAG);
    workerThread.start();
    commandHandler = new CommandHandler(this, workerThread.getLooper());
    pendingRequests = new AtomicInteger();
    replyMessenger = new Messenger(commandHandler);
    utteranceLatch = new CounterLatch();
    pendingSteps = new CounterLatch(CHECK_PENDING_STEPS);
    initialize();
    commandHandler.sendEmptyMessage(MSG_AWAIT_SETUP);
  }

  @Override
  public void onDestroy() {
    workerThread.quit();
    // Counts the setup latch down to zero, so a worker still in awaitSetup can return when a setup
    // step never reported.
    while (pendingSteps.getCount() > 0)
      pendingSteps.decrement();
    if (tts != null) {
      tts.shutdown();
      tts = null;
    }
    if (bound) {
      unbindService(connection);
      bound = false;
    }
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Counted before queuing, so finishRequest on the worker cannot reach zero while this request
    // is outstanding.
    pendingRequests.addAndGet(1);
    commandHandler.sendMessage(commandHandler.obtainMessage(MSG_PROCESS_COMMAND, intent));
    return START_NOT_STICKY | START_REDELIVER_INTENT;
  }

  @Override
  public void onUtteranceCompleted(String utteranceId) {
    // Balances the increment in speak; finishRequest waits on this latch.
    utteranceLatch.decrement();
  }

}
