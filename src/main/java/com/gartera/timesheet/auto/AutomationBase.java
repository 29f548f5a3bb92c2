/*
 * Shared fields for an automation record: its row id and an attached Span.
 */
package com.gartera.timesheet.auto;

class AutomationBase
{
	public long id;
	public Span span;
}
