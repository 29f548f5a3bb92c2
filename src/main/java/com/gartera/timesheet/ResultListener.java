/*
 * Callback an activity implements to receive the Intent ExportTask produces.
 */
package com.gartera.timesheet;

import android.content.Intent;

public interface ResultListener {

	void onResult (Intent intent);

}
