/*
 * Callback that receives a report's options bundle when it is ready for export.
 */
package com.gartera.timesheet.report;

import android.os.Bundle;

public interface ReportOptionsListener {
	void showReportOptions(Bundle options);
}
