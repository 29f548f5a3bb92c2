/*
 * Mutable holder for one issue's fields, shown by IssueDetailsFragment.
 */
package com.gartera.timesheet.issues;

import java.util.List;

public class Issue {

	public long id;
	public String summary;
	public String description;
	public List labels;

	public long when;

	public String user;

	public long stars;

}
