/*
 * Holds one int constant that is assigned at class initialization, not inlined by the compiler.
 */
package com.gartera.timesheet.resources;

public final class StringIds {
	public static final int editor_options;

	static {
		editor_options=2131755013;
	}
}
