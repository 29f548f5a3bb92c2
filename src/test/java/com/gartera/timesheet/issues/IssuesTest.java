/*
 * Drives the issue tracker screens, opened from the main menu, against a TrackerServer started
 * before each test and stopped after it. The tests cover listing page by page with filters and
 * search, opening an issue with its comments, posting issues and comments, and starring. Posting
 * first asks for an account through a picker dialog; with no account, a mail chooser is offered
 * instead. The shadow account manager swaps an invalidated token for "fresh", the only token the
 * server grants. That lets a test starting with "stale" show that a refused request renews its
 * token and succeeds. Background work is awaited by polling the main looper.
 */
package com.gartera.timesheet.issues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.gartera.timesheet.MainActivity;
import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.ViewIds;
import com.gartera.tracker.TrackerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The feedback tracker from the main menu's "issue", against the tracker stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IssuesTest.RenewingAccountManager.class)
public class IssuesTest {
	/**
	 * Auth tokens are stored and read under this type for ACCOUNT, which both the shadow and the
	 * tests use.
	 */
	static final String TOKEN_TYPE = "oauth2:https://www.googleapis.com/auth/userinfo.email";
	static final Account ACCOUNT = new Account("ann@example.com", "com.google");

	/** Google's authenticator as the account manager reaches it: an invalidated token is replaced by a fresh one. */
	@Implements(AccountManager.class)
	public static class RenewingAccountManager extends ShadowAccountManager {
		@Implementation
		@Override
		protected void invalidateAuthToken(String accountType, String authToken) {
			// After invalidation the next token fetched is "fresh", which startTracker grants on
			// the server, so a retry after a refusal succeeds.
			super.invalidateAuthToken(accountType, authToken);
			setAuthToken(ACCOUNT, TOKEN_TYPE, "fresh");
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();
	private TrackerServer tracker;

	@Before
	public void startTracker() throws Exception {
		// Turns off HTTP keep-alive, so each request opens its own connection and none is reused
		// from a server stopped after an earlier test.
		System.setProperty("http.keepAlive", "false");
		tracker = new TrackerServer(context.getString(ResourceIds.issues_content_uri));
		tracker.grant("fresh", ACCOUNT.name);
		// Written before any activity starts, so the tracker screens see it when created.
		context.getSharedPreferences("issues", Context.MODE_PRIVATE).edit().putBoolean("searchFirst", true).commit();
	}

	@After
	public void stopTracker() {
		tracker.stop();
	}

	/**
	 * Same loop as the shared waitFor, but the timeout message adds the latest alert's text, which
	 * shows any error dialog that stalled the test.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out " + (null == ShadowAlertDialog.getLatestAlertDialog() ? "" : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static <T extends Activity> T start(Intent intent, Class<T> type) {
		// setup() runs the activity through create, start and resume; idling the main looper then
		// runs what those steps posted.
		final T activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** What the list shows once loaded: the adapter loads the next page when its loading row is shown, as a list scrolled to its end does. */
	private static List<String> rows(final ListAdapter adapter) throws Exception {
		waitFor(() -> {
			// A disabled last row is the loading row; getting its view asks for the next page, as
			// scrolling would. The loop ends once the list is empty or its last row is enabled.
			final int last = adapter.getCount() - 1;
			if (last < 0 || adapter.isEnabled(last))
				return true;
			adapter.getView(last, null, null);
			return false;
		});
		final List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(((TextView)adapter.getView(i, null, null)).getText().toString());
		return rows;
	}

	private ActionMenuItem item(int id) {
		return new ActionMenuItem(context, 0, id, 0, 0, null);
	}

	private IssueListActivity openTracker() {
		final MainActivity main = start(new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName()), MainActivity.class);
		main.onOptionsItemSelected(item(ViewIds.issue));
		final Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(IssueListActivity.class.getName(), intent.getComponent().getClassName());
		return start(intent, IssueListActivity.class);
	}

	/** Picks the account in the dialog the posting task shows (or cancels it when the device has none). */
	private static AlertDialog pickAccount(boolean pick) throws Exception {
		// The account picker is recognized by its title, so other dialogs, such as the no-account
		// offer, do not satisfy the wait.
		final String title = RuntimeEnvironment.getApplication().getString(ResourceIds.dialog_account_pick);
		waitFor(() -> null != ShadowAlertDialog.getLatestAlertDialog() && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 is the first account; cancelling instead declines the pick.
		if (pick)
			shadowOf(dialog).clickOnItem(0);
		else
			dialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private void addAccount(String token) {
		shadowOf(AccountManager.get(context)).addAccount(ACCOUNT);
		AccountManager.get(context).setAuthToken(ACCOUNT, TOKEN_TYPE, token);
	}

	@Test
	public void listsPageByPageFiltersAndSearches() throws Exception {
		// Thirty issues: every fifth is closed with the text "fixed crash", the other 24 are open.
		for (int i = 1; i <= 30; i++)
			tracker.addIssue("bob@example.com", "Issue " + i, i % 5 == 0 ? "fixed crash" : "open", i % 5 != 0);
		final IssueListFragment fragment = (IssueListFragment)openTracker().getFragment();
		final List<String> open = rows(fragment.getListAdapter());
		// The default view shows open issues only: 1 to 29 without the multiples of 5, gathered
		// across pages by rows().
		assertEquals(24, open.size());
		assertEquals("Issue 1", open.get(0));
		assertEquals("Issue 29", open.get(23));

		fragment.onOptionsItemSelected(item(ViewIds.show_closed));
		// Show-closed yields exactly the six multiples of five.
		assertEquals(List.of("Issue 5", "Issue 10", "Issue 15", "Issue 20", "Issue 25", "Issue 30"), rows(fragment.getListAdapter()));

		fragment.onOptionsItemSelected(item(ViewIds.show_all));
		fragment.setQuery("crash");
		// With all issues shown, "crash" matches the six closed issues' text.
		assertEquals(6, rows(fragment.getListAdapter()).size());
		fragment.setQuery("Issue 2");
		// "Issue 2" matches Issue 2 and Issues 20 to 29, eleven rows drawn from both open and
		// closed issues.
		assertEquals(List.of("Issue 2", "Issue 20", "Issue 21", "Issue 22", "Issue 23", "Issue 24", "Issue 25", "Issue 26", "Issue 27", "Issue 28", "Issue 29"),
				rows(fragment.getListAdapter()));
	}

	@Test
	public void opensAnIssueWithItsComments() throws Exception {
		// Added first so the issue under test sits at list position 1.
		tracker.addIssue("bob@example.com", "Other", "-", true);
		final long id = tracker.addIssue("bob@example.com", "Report crashes", "The PDF report crashes.", true, "Type-Defect", "Priority-High");
		tracker.addComment(id, "carl@example.com", "Me too");
		tracker.addComment(id, "bob@example.com", "Fixed in 2.1");
		final IssueListActivity list = openTracker();
		final IssueListFragment fragment = (IssueListFragment)list.getFragment();
		rows(fragment.getListAdapter());
		fragment.onListItemClick(fragment.getListView(), null, 1, fragment.getListAdapter().getItemId(1));
		final Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(Uri.parse(context.getString(ResourceIds.issues_content_uri) + "/" + id), intent.getData());

		final IssueViewActivity view = start(intent, IssueViewActivity.class);
		waitFor(() -> ((TextView)view.findViewById(ViewIds.summary)).length() > 0);
		assertEquals("Report crashes", ((TextView)view.findViewById(ViewIds.summary)).getText().toString());
		assertEquals("The PDF report crashes.", ((TextView)view.findViewById(ViewIds.description)).getText().toString());
		assertEquals("Type-Defect, Priority-High", ((TextView)view.findViewById(ViewIds.labels)).getText().toString());
		// The issue has no stars yet.
		assertEquals("0", ((TextView)view.findViewById(ViewIds.stars)).getText().toString());
		assertEquals("bob", ((TextView)view.findViewById(ViewIds.user)).getText().toString());
		assertEquals(context.getString(ResourceIds.format_issue, id), view.getTitle().toString());

		// The view's pager keeps comments on page 1 and details on page 0, found by the pager's
		// fragment tags.
		final CommentListFragment comments = (CommentListFragment)view.getSupportFragmentManager().findFragmentByTag("android:switcher:" + ViewIds.pager + ":1");
		assertEquals(List.of("Me too", "Fixed in 2.1"), rows(comments.getListAdapter()));
	}

	/**
	 * Saving starts a post that shows the account picker, so every caller must answer it with
	 * pickAccount.
	 */
	private IssueEditorActivity newIssue(IssueListActivity list, String summary) {
		list.onOptionsItemSelected(item(ViewIds.new_));
		final IssueEditorActivity editor = start(shadowOf(list).getNextStartedActivity(), IssueEditorActivity.class);
		((EditText)editor.findViewById(ViewIds.summary)).setText(summary);
		editor.onOptionsItemSelected(item(ViewIds.save));
		return editor;
	}

	@Test
	public void reportsANewIssueWithAnAccountOrOffersMail() throws Exception {
		addAccount("fresh");
		final IssueListActivity list = openTracker();
		final IssueEditorActivity editor = newIssue(list, "Export to calendar");
		pickAccount(true);
		waitFor(editor::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		// The new issue gets id 1 because it is the first issue on this test's fresh server.
		assertEquals(Uri.parse(context.getString(ResourceIds.issues_content_uri) + "/1"), shadowOf(editor).getResultIntent().getData());
		assertEquals(context.getString(ResourceIds.toast_issue_saved), ShadowToast.getTextOfLatestToast());
		final IssueListFragment fragment = (IssueListFragment)list.getFragment();
		// Clearing the query makes the list load again and show the newly posted issue.
		fragment.setQuery(null);
		assertEquals(List.of("Export to calendar"), rows(fragment.getListAdapter()));

		shadowOf(AccountManager.get(context)).removeAllAccounts();
		final IssueEditorActivity mail = newIssue(list, "No account");
		// With no account on the device, the picker is cancelled; the editor then offers mail
		// instead of posting.
		pickAccount(false);
		final String noAccount = context.getString(ResourceIds.dialog_no_google_account);
		waitFor(() -> noAccount.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		final AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final Intent chooser = shadowOf(mail).getNextStartedActivity();
		// The chooser wraps a mailto intent whose subject is the typed summary; the list
		// afterwards still shows only the first issue, as nothing was posted.
		final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto", send.getData().getScheme());
		assertEquals("No account", send.getStringExtra(Intent.EXTRA_SUBJECT));
		fragment.setQuery(null);
		assertEquals(List.of("Export to calendar"), rows(fragment.getListAdapter()));
	}

	@Test
	public void commentsAndStarsRenewingARefusedToken() throws Exception {
		final long id = tracker.addIssue("bob@example.com", "Slow start", "-", true);
		// The tracker refuses "stale", so posting must invalidate it and retry with the renewed
		// token.
		addAccount("stale");
		final Uri issue = Uri.parse(context.getString(ResourceIds.issues_content_uri) + "/" + id);
		final IssueViewActivity view = start(new Intent(Intent.ACTION_VIEW, issue, context, IssueViewActivity.class), IssueViewActivity.class);
		final CommentListFragment comments = (CommentListFragment)view.getSupportFragmentManager().findFragmentByTag("android:switcher:" + ViewIds.pager + ":1");
		comments.onOptionsItemSelected(item(ViewIds.new_));
		final Intent request = shadowOf(view).getNextStartedActivity();
		final CommentEditorActivity editor = start(request, CommentEditorActivity.class);
		((EditText)editor.findViewById(ViewIds.content)).setText("Still slow on 2.1");
		editor.onOptionsItemSelected(item(ViewIds.save));
		pickAccount(true);
		waitFor(editor::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		// "fresh" being stored proves the refused token went through invalidation.
		assertEquals("fresh", AccountManager.get(context).peekAuthToken(ACCOUNT, TOKEN_TYPE));
		// Hands the editor's result back to the view activity, after which the comment list shows
		// the new comment.
		shadowOf(view).receiveResult(request, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		assertEquals(List.of("Still slow on 2.1"), rows(comments.getListAdapter()));

		final IssueDetailsFragment details = (IssueDetailsFragment)view.getSupportFragmentManager().findFragmentByTag("android:switcher:" + ViewIds.pager + ":0");
		details.onOptionsItemSelected(item(ViewIds.star));
		pickAccount(true);
		waitFor(() -> context.getString(ResourceIds.toast_issue_starred).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, tracker.getStars(id));
		// A second star gets the "starred already" toast and leaves the count at 1.
		details.onOptionsItemSelected(item(ViewIds.star));
		pickAccount(true);
		waitFor(() -> context.getString(ResourceIds.toast_issue_starred_already).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, tracker.getStars(id));
	}
}
