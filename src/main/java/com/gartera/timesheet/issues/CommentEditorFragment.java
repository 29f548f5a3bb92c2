/*
 * Edits the text of a new comment and, on save, posts it in the background through
 * CommentPostTask. applyChanges builds a Comment from the content field and hands the "_data" URI
 * and the comment to the task, which reports the created URI back through the fragment's
 * saveWithUri.
 */
package com.gartera.timesheet.issues;

import android.content.Intent;
import android.net.Uri;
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

public class CommentEditorFragment extends EditorFragment {

	private EditText contentField;

	public CommentEditorFragment() {
	}

	private Uri getCommentUri() {
		return (Uri)getArguments().getParcelable("_data");
	}

	@Override
	public void applyChanges(Intent intent) {
		Comment comment = new Comment();
		comment.content = ViewHelper.getTextOr((TextView)contentField, (String)null);
		// A null from the helper means no content was entered; the field gets focus, a toast
		// explains, and nothing is posted.
		if (null == comment.content) {
			contentField.requestFocus();
			Toast.makeText(getActivity(), ResourceIds.toast_no_content, Toast.LENGTH_SHORT).show();
			return;
		}

		new CommentPostTask(this, intent).execute(getCommentUri(), comment);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		return inflater.inflate(LayoutIds.comment_edit_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedState) {
		super.onViewCreated(view, savedState);

		contentField = (EditText)view.findViewById(ViewIds.content);
	}

}
