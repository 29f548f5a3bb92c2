/*
 * Background task that geocodes a search string behind a searching dialog. On a single match it
 * moves the SearchMapActivity that started it to that address.
 */
package com.gartera.timesheet.map;

import android.content.Context;
import android.location.Address;

import com.gartera.android.util.DialogAsyncTask;
import com.gartera.timesheet.ResourceIds;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

class GeocodeTask extends DialogAsyncTask {

	public GeocodeTask(Context context) {
		super(context, ResourceIds.dialog_searching, true);
	}

	protected Address geocode(String... params) throws IOException {
		Address address = null;

		// only an unambiguous single match is used
		List<Address> result = new FallbackGeocoder(getContext(),
				Locale.getDefault()).geocode(params[0], 2);
		// Asking for up to two results is what exposes ambiguity: two matches, like none or a null
		// list, leave the address null.
		if ((null != result) && (result.size() == 1)) {
			address = result.get(0);
		}
		
		return address;
	}

	@Override
	protected Object tryInBackground(Object... params) throws IOException {
		return geocode((String[])params);
	}

	protected void onResult(Address address) {
		super.onResult(address);

		if (null != address) {
			// The context must be a SearchMapActivity; a finishing activity is skipped so no map
			// move runs after it closes.
			SearchMapActivity activity = (SearchMapActivity)getContext();
			if (!activity.isFinishing()) {
				activity.moveToAddress(address);
			}
		}
	}

	@Override
	protected void onResult(Object result) {
		onResult((Address)result);
	}

}
