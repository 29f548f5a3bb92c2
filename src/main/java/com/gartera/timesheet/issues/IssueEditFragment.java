/*
 * Edits a new issue's summary and description and either submits it through CreateIssueTask or, on
 * a dialog's positive button, offers the text to an email app through a chooser. applyChanges
 * checks both fields, then posts to the URI stored under "_data" in the fragment arguments; a
 * created URI comes back through saveWithUri. The chooser is started with request code 1, and
 * onActivityResult closes the activity with RESULT_OK when that returns OK. The description starts
 * prefilled with a footer of package name, version name and device build details.
 */
package com.gartera.timesheet.issues;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gartera.android.util.ViewHelper;
import com.gartera.timesheet.EditorFragment;
import com.gartera.timesheet.LayoutIds;
import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.ViewIds;

public class IssueEditFragment extends EditorFragment implements DialogInterface.OnClickListener
{
	private EditText summaryView;
	private EditText descriptionView;

	public IssueEditFragment()
	{
	}

	private Uri getDataUri()
	{
		return getArguments().getParcelable("_data");
	}

	@Override
	public void applyChanges(Intent intent)
	{
		Issue issue = new Issue();
		// When getTextOr returns the null fallback, submission stops, the field gets focus and a
		// toast explains why; the description is only checked once the summary passes.
		issue.summary = ViewHelper.getTextOr((TextView)summaryView, (String)null);
		if (issue.summary == null)
		{
			summaryView.requestFocus();
			Toast.makeText(getActivity(), ResourceIds.toast_no_summary, Toast.LENGTH_SHORT)
					.show();
		}
		else
		{
			issue.description = ViewHelper.getTextOr((TextView)descriptionView, (String)null);
			if (issue.description == null)
			{
				descriptionView.requestFocus();
				Toast.makeText(getActivity(), ResourceIds.toast_no_description, Toast.LENGTH_SHORT)
						.show();
			}
			else
			{
				// The parameter order must match CreateIssueTask.postComment, which reads the URI
				// at index 0 and the Issue at index 1.
				new CreateIssueTask(this, intent).execute(getDataUri(), issue);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		case 1:
			// Request code 1 is the one the email chooser is started with in onClick.
			if (Activity.RESULT_OK == resultCode)
			{
				getActivity().setResult(Activity.RESULT_OK, null);
				getActivity().finish();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch (which)
		{
		case DialogInterface.BUTTON_POSITIVE:
			final String address = getString(ResourceIds.issues_email);
			// Without a summary the application name becomes the subject; without a description
			// the body is empty. Both go into the mailto query and also into the intent extras.
			String subject = ViewHelper.getTextOr(summaryView, getString(ResourceIds.application_name));
			String body = ViewHelper.getTextOr(descriptionView, "");
			try
			{
				Uri uri = Uri.parse("mailto:" + address + "?subject=" + Uri.encode(subject) + "&body=" + Uri.encode(body));
				startActivityForResult(
					Intent.createChooser(
						new Intent(Intent.ACTION_VIEW, uri)
								.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
									| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
									| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
								.putExtra(Intent.EXTRA_SUBJECT, subject)
								.putExtra(Intent.EXTRA_TEXT, body),
						getText(ResourceIds.dialog_send_with)),
					1);
			}
			catch (Exception ex)
			{
				Toast.makeText(getActivity(), ResourceIds.toast_no_email_client, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(LayoutIds.issue_edit_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		summaryView = (EditText)view.findViewById(ViewIds.summary);
		descriptionView = (EditText)view.findViewById(ViewIds.description);
		// On NameNotFoundException the description is left as inflated, with no footer.
		try
		{
			Context context = getActivity();
			String pkgName = context.getPackageName();
			PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
			descriptionView.setText(context.getResources().getString(
					ResourceIds.format_issue_description_footer,
					pkgName, pkgInfo.versionName,
					Build.MODEL, Build.FINGERPRINT));
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
	}
}
