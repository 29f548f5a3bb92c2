/*
 * Declares a final class with no fields or methods, so it holds nothing.
 */
package com.gartera.timesheet.resources;

public final class EmptyResources {
}
