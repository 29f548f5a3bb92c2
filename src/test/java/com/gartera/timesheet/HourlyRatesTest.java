/*
 * Imports hourly rates from a CSV file written to the cache directory and checks the stored rows.
 * It then exports them as an Excel sheet and imports that sheet back into an emptied table.
 */
package com.gartera.timesheet;

import static com.gartera.timesheet.EditorsTestSupport.*;
import static com.gartera.timesheet.ListsTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.ListFragment;

import com.gartera.contract.HourlyRates;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HourlyRatesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final Uri rates = HourlyRates.getContentUri(context).build();

	@Test
	public void importCsvExportXls() throws Exception {
		final File csv = new File(context.getCacheDir(), "rates.csv");
		final FileWriter writer = new FileWriter(csv);
		writer.write("Name,Type,StartTime,EndTime,Weekdays,MinTime,MaxTime,Group,Period,StartDate,EndDate,Tag,Percent,Amount\n"
				+ "Billable,tagged,,,,,,,,,,billable,0,5\n"
				+ "Overtime,amount-of-time,,,,8:00:00.00,,project,day,,,,25,0\n");
		writer.close();
		// Emptying the rates first makes the counts and contents below depend only on the import.
		resolver.delete(rates, null, null);
		final Activity list = ExpenseUnitsTest.startList("HourlyRateListActivity");
		final ListFragment fragment = listOf(list);
		ExpenseUnitsTest.importFile(list, Uri.fromFile(csv));
		waitFor(() -> rows(fragment).size() == 2);
		// Columns are joined with '|'; the Overtime row's Percent 25 is stored as factor 0.25 and
		// its MinTime 8:00:00.00 as 480 minutes in low.
		assertEquals(List.of("3|billable|5|0|null|null", "1|null|0|0.25|480|null"),
				table(rates, "type", "tag_title", "amount", "factor", "low", "high"));

		final Uri xls = ExpenseUnitsTest.exportFile(list, 1);
		assertEquals(List.of("hourly-rates.xls|application/vnd.ms-excel"), table(xls, "_display_name", "mime_type"));
		// Emptied again, so the two rows shown afterwards can only come from the exported sheet.
		resolver.delete(rates, null, null);
		ExpenseUnitsTest.importFile(list, xls);
		waitFor(() -> rows(fragment).size() == 2);
		assertEquals(List.of("Billable|", "Overtime|"), rows(fragment));
	}
}
