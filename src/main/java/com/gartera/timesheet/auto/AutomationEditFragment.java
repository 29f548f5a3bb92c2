/*
 * Edits one automation record and saves it through AutomationEditQueryHandler. onActivityCreated
 * either loads the stored automation, when the URI ends in an id, or shows the values passed in
 * the arguments. The package-private methods setProject, setOriginalValues, showValues,
 * onInserted, onUpdated and onNotFound take the results of the queries started through the
 * handler. The type spinner's position is the stored type and also picks the ViewFlipper page, and
 * collectValues keeps only the fields of that type. Saving validates first, and after an insert or
 * update a QR automation also writes its code page to the files store.
 */
package com.gartera.timesheet.auto;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.gartera.android.util.UriUtils;
import com.gartera.android.util.ViewHelper;
import com.gartera.contract.Files;
import com.gartera.contract.Projects;
import com.gartera.timesheet.ArrayResources;
import com.gartera.timesheet.EditorFragment;
import com.gartera.timesheet.LayoutIds;
import com.gartera.timesheet.ResourceIds;
import com.gartera.timesheet.TimesheetFormats;
import com.gartera.timesheet.ViewIds;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Edits an automation: the project whose task it starts and ends, and what starts it: a Wi-Fi network
 * (type 0), a place (1), a QR code (2) or an NFC tag (3).
 */
public class AutomationEditFragment extends EditorFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	static final String QR_URI_PREFIX = "http://apps.example/timesheet/qr1/";

	private AutomationEditQueryHandler queryHandler;
	/**
	 * -1 means no project is chosen yet; collectValues then leaves project_id out and validate
	 * refuses to save.
	 */
	private long projectId = -1;
	private TextView projectView, status1View, status2View;
	private Spinner typeView;
	private ViewFlipper flipper;
	private EditText ssidView, bssidView, latitudeView, longitudeView, radiusView, uuid1View, uuid2View;

	private Uri getDataUri () {
		// "_data" is either a collection URI, for an insert, or one ending in an id, for an edit.
		return getArguments().getParcelable("_data");
	}

	void setProject (long id, String title, String client) {
		projectId = id;
		projectView.setText(TimesheetFormats.formatProject(getActivity(), title, client));
	}

	void setOriginalValues (ContentValues values) {
		setInitialValues(values);
	}

	/** The values the editor was started with (the intent's extras), which overlay the stored ones. */
	ContentValues getChanges () {
		final ContentValues values = getArguments().getParcelable("_contentValues");
		// Missing arguments give an empty set, so callers never get null.
		return null != values ? values : new ContentValues();
	}

	private static void setText (TextView view, Object value) {
		view.setText(null != value ? value.toString() : null);
	}

	void showValues (ContentValues values) {
		final Integer type = values.getAsInteger("type");
		// A missing type selects the first entry, Wi-Fi.
		typeView.setSelection(null != type ? type : 0);
		setText(ssidView, values.get("ssid"));
		setText(bssidView, values.get("bssid"));
		setText(latitudeView, values.get("latitude"));
		setText(longitudeView, values.get("longitude"));
		setText(radiusView, values.get("radius"));
		// The uuid goes only to the field of its own type, so a QR uuid never appears in the NFC
		// field or the other way round.
		if (null != type && 2 == type)
			setText(uuid1View, values.get("uuid"));
		else if (null != type && 3 == type)
			setText(uuid2View, values.get("uuid"));
	}

	void onNotFound (Intent intent) {
		Toast.makeText(getActivity(), ResourceIds.toast_project_not_found, Toast.LENGTH_SHORT).show();
		notifyCancelled(intent);
	}

	private static boolean isUuid (String text) {
		try {
			// Comparing the round-trip string rejects short forms that UUID.fromString can still
			// accept, such as 1-2-3-4-5, which comes back zero-padded; the case-insensitive
			// compare lets upper-case hex through.
			return null != text && UUID.fromString(text).toString().equalsIgnoreCase(text);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	private int getUuidStatus (String uuid) {
		// 0 means the text is a well-formed uuid; each caller shows its own OK label in that case.
		return null == uuid ? ResourceIds.label_automation_no_uuid : !isUuid(uuid) ? ResourceIds.label_automation_invalid_uuid : 0;
	}

	void onFirstTextChanged () {
		final int status = getUuidStatus(ViewHelper.getTextOr(uuid1View, (String)null));
		status1View.setText(0 != status ? status : ResourceIds.label_automation_ok_qrcode);
	}

	void onSecondTextChanged () {
		int status = getUuidStatus(ViewHelper.getTextOr(uuid2View, (String)null));
		final NfcAdapter nfc = NfcAdapter.getDefaultAdapter(getActivity());
		// NFC problems are reported only once the uuid itself is fine, so a uuid error takes
		// precedence.
		if (0 == status && null == nfc) {
			status = ResourceIds.label_automation_no_nfc;
		} else if (0 == status && !nfc.isEnabled()) {
			final SpannableString text = new SpannableString(getText(ResourceIds.label_automation_nfc_disabled));
			// The whole message becomes a link; status2View's LinkMovementMethod, set in
			// onViewCreated, makes it tappable, and the early return keeps this text from being
			// overwritten.
			text.setSpan(new NfcSettingsLinkSpan(this), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			status2View.setText(text);
			return;
		}
		status2View.setText(0 != status ? status : ResourceIds.label_automation_ok_nfc);
	}

	private ContentValues collectValues () {
		final ContentValues values = new ContentValues();
		final int type = typeView.getSelectedItemPosition();
		// Without a chosen project the key is left out entirely, which validate treats as an
		// error.
		if (0 <= projectId)
			values.put("project_id", projectId);
		values.put("type", type);
		// Fields of the other types are stored as null, so switching the type clears the old
		// type's values.
		values.put("ssid", 0 == type ? ViewHelper.getTextOr(ssidView, (String)null) : null);
		values.put("bssid", 0 == type ? ViewHelper.getTextOr(bssidView, (String)null) : null);
		values.put("latitude", 1 == type ? parseDouble(latitudeView) : null);
		values.put("longitude", 1 == type ? parseDouble(longitudeView) : null);
		// For example "150" becomes 150.0f; empty or non-numeric text gives null, which validate
		// rejects for a place.
		values.put("radius", 1 == type && null != parseDouble(radiusView) ? parseDouble(radiusView).floatValue() : null);
		values.put("uuid", 2 == type ? ViewHelper.getTextOr(uuid1View, (String)null) : 3 == type ? ViewHelper.getTextOr(uuid2View, (String)null) : null);
		return values;
	}

	private static Double parseDouble (TextView view) {
		try {
			return Double.valueOf(view.getText().toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private boolean validate (ContentValues values) {
		final int type = values.getAsInteger("type");
		int error = 0;
		// The checks run in order and stop at the first failure, so only one toast shows.
		if (!values.containsKey("project_id"))
			error = ResourceIds.toast_no_project;
		else if (0 == type && null == values.get("ssid") && null == values.get("bssid"))
			error = ResourceIds.toast_no_ssid_bssid;
		else if (1 == type && null == values.get("latitude"))
			error = ResourceIds.toast_no_latitude;
		else if (1 == type && null == values.get("longitude"))
			error = ResourceIds.toast_no_longitude;
		else if (1 == type && null == values.get("radius"))
			error = ResourceIds.toast_no_radius;
		else if (1 < type && !isUuid(values.getAsString("uuid")))
			error = ResourceIds.toast_no_uuid;
		if (0 != error)
			Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
		return 0 == error;
	}

	@Override
	public void requestDiscard (Intent launchIntent) {
		final ContentValues initial = getInitialValues();
		// With no initial values, leaving without asking is allowed only while no project is
		// picked; otherwise the form must equal the initial values exactly, since ContentValues
		// equality compares every key and value.
		if (null == initial ? 0 > projectId : collectValues().equals(initial))
			notifyCancelled(launchIntent);
		else
			showDiscardConfirmation(launchIntent);
	}

	@Override
	public void applyChanges (Intent launchIntent) {
		final ContentValues values = collectValues();
		if (!validate(values))
			return;
		final Uri uri = getDataUri();
		// A URI ending in an id updates that automation, otherwise a new row is inserted into the
		// collection URI; the launch intent is passed along with the request so the callbacks
		// receive it.
		if (UriUtils.isLastSegmentNumeric(uri))
			queryHandler.startUpdate(1, launchIntent.setData(uri), uri, values, null, null);
		else
			queryHandler.startInsert(1, launchIntent, uri, values);
	}

	void onInserted (Intent launchIntent, Uri uri) {
		// The QR page is written before the save is reported; a failure there only shows a toast
		// and the save still completes.
		writeQrCode();
		saveWithUri(launchIntent, uri);
	}

	void onUpdated (Intent launchIntent) {
		writeQrCode();
		notifyFinished(launchIntent);
	}

	/** A QR automation's code, as an HTML page with its image, goes into the files store. */
	private void writeQrCode () {
		// Only QR automations (type 2) have a code to write.
		if (2 != typeView.getSelectedItemPosition())
			return;
		final Context context = getActivity();
		try {
			final ByteArrayOutputStream payload = new ByteArrayOutputStream();
			PayloadActivity.writePayload(ViewHelper.getTextOr(uuid1View, (String)null), payload);
			final QrHtmlWriter writer = new QrHtmlWriter(context);
			// The 16-byte payload encodes to 22 URL-safe characters with no padding or line
			// breaks, so it can end the link.
			final File html = writer.writeHtml(QR_URI_PREFIX + Base64.encodeToString(payload.toByteArray(),
					Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP));
			// A null file is turned into an IOException so that it shares the failure toast below.
			if (null == html)
				throw new IOException("QR code not written");
			final ContentValues file = new ContentValues();
			file.put("_display_name", html.getName());
			file.put("mime_type", writer.getContentType());
			final Uri uri = context.getContentResolver().insert(Files.getContentUri(context).build(), file);
			final InputStream in = new FileInputStream(html);
			final OutputStream out = context.getContentResolver().openOutputStream(uri);
			try {
				final byte[] buffer = new byte[8192];
				// Copies until read returns -1 at the end of the file; both streams are closed in
				// finally even if the copy fails.
				for (int n; 0 < (n = in.read(buffer));)
					out.write(buffer, 0, n);
			} finally {
				in.close();
				out.close();
			}
		} catch (IOException e) {
			Toast.makeText(context, ResourceIds.toast_qrcode_create_failure, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick (View view) {
		final int id = view.getId();
		if (ViewIds.project == id) {
			// Request codes: 1 picks a project, 2 a network and 3 a location, and onActivityResult
			// dispatches on them.
			startActivityForResult(new Intent(Intent.ACTION_PICK, Projects.getContentUri(getActivity()).build()), 1);
		} else if (ViewIds.pick_network == id) {
			startActivityForResult(new Intent(getActivity(), PickNetworkActivity.class), 2);
		} else if (ViewIds.pick_location == id) {
			final Intent intent = new Intent(getActivity(), PickPositionActivity.class);
			final Double latitude = parseDouble(latitudeView), longitude = parseDouble(longitudeView), radius = parseDouble(radiusView);
			// Coordinates are passed only as a pair, so the picker gets both or neither.
			if (null != latitude && null != longitude)
				intent.putExtra("latitude", latitude).putExtra("longitude", longitude);
			if (null != radius)
				intent.putExtra("radius", radius.floatValue());
			startActivityForResult(intent, 3);
		} else if (ViewIds.make_uuid1 == id) {
			// setText fires the text watcher attached in onViewCreated.
			uuid1View.setText(UUID.randomUUID().toString());
		} else if (ViewIds.make_uuid2 == id) {
			uuid2View.setText(UUID.randomUUID().toString());
		}
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		// Request 4 is checked before the result code, so any return from it re-reads the NFC
		// state.
		if (4 == requestCode) {
			onSecondTextChanged();
		} else if (Activity.RESULT_OK != resultCode || null == data) {
			// Cancelled or empty results go to the base class and leave the fields untouched.
			super.onActivityResult(requestCode, resultCode, data);
		} else if (1 == requestCode) {
			// The id at the end of the returned URI goes to loadItem, the same call used for a
			// project passed in the arguments.
			queryHandler.loadItem(ContentUris.parseId(data.getData()));
		} else if (2 == requestCode) {
			ssidView.setText(data.getStringExtra("ssid"));
			bssidView.setText(data.getStringExtra("bssid"));
		} else if (3 == requestCode) {
			latitudeView.setText(Double.toString(data.getDoubleExtra("latitude", 0)));
			longitudeView.setText(Double.toString(data.getDoubleExtra("longitude", 0)));
			radiusView.setText(Float.toString(data.getFloatExtra("radius", 0)));
		}
	}

	@Override
	public void onItemSelected (AdapterView<?> parent, View view, int position, long id) {
		// The spinner position doubles as the flipper page index, so the automation_types array
		// and the flipper's children must be in the same order.
		flipper.setDisplayedChild(position);
	}

	@Override
	public void onNothingSelected (AdapterView<?> parent) {
	}

	@Override
	public void onAttach (Activity activity) {
		super.onAttach(activity);
		// The handler is given this fragment, created on attach and dropped on detach.
		queryHandler = new AutomationEditQueryHandler(this, activity.getContentResolver());
	}

	@Override
	public void onDetach () {
		super.onDetach();
		queryHandler = null;
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(LayoutIds.automation_edit_fragment, container, false);
	}

	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		projectView = (TextView)view.findViewById(ViewIds.project);
		typeView = (Spinner)view.findViewById(ViewIds.type);
		flipper = (ViewFlipper)view.findViewById(ViewIds.flipper);
		ssidView = (EditText)view.findViewById(ViewIds.ssid);
		bssidView = (EditText)view.findViewById(ViewIds.bssid);
		latitudeView = (EditText)view.findViewById(ViewIds.latitude);
		longitudeView = (EditText)view.findViewById(ViewIds.longitude);
		radiusView = (EditText)view.findViewById(ViewIds.radius);
		uuid1View = (EditText)view.findViewById(ViewIds.uuid1);
		uuid2View = (EditText)view.findViewById(ViewIds.uuid2);
		status1View = (TextView)view.findViewById(ViewIds.status1);
		status2View = (TextView)view.findViewById(ViewIds.status2);
		status2View.setMovementMethod(LinkMovementMethod.getInstance());
		final ArrayAdapter<CharSequence> types = ArrayAdapter.createFromResource(getActivity(), ArrayResources.automation_types,
				android.R.layout.simple_spinner_item);
		types.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeView.setAdapter(types);
		typeView.setOnItemSelectedListener(this);
		// One listener serves all five buttons; onClick tells them apart by id.
		for (int id : new int[] { ViewIds.project, ViewIds.pick_network, ViewIds.pick_location, ViewIds.make_uuid1, ViewIds.make_uuid2 })
			view.findViewById(id).setOnClickListener(this);
		uuid1View.addTextChangedListener(new AutomationEditWatcher(this));
		uuid2View.addTextChangedListener(new AutomationEditSecondWatcher(this));
		// Runs once so that both status lines describe the fields before any typing.
		onFirstTextChanged();
		onSecondTextChanged();
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only on a fresh start; after recreation the views keep their restored contents.
		if (null == savedInstanceState) {
			final Uri uri = getDataUri();
			if (UriUtils.isLastSegmentNumeric(uri)) {
				queryHandler.loadAutomations(uri);
			} else {
				final ContentValues values = getChanges();
				showValues(values);
				if (values.containsKey("project_id"))
					queryHandler.loadItem(values.getAsLong("project_id"));
			}
		}
	}
}
