/*
 * Plain holder of two long bounds and an int state that defaults to 0.
 */
package com.gartera.timesheet.auto;

class Span
{
	public long start;
	public long end;
	public int state = 0;
}
