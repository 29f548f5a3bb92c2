/*
 * Mutable holder for one comment, parsed from JSON or filled before posting.
 */
package com.gartera.timesheet.issues;

public class Comment {

	public long id;
	public long sequence;

	public long when;

	public String user;

	public String content;
	public String label;

}
