package com.gartera.timesheet;

/**
 * Declares an empty final class with no fields or methods.
 */
public final class ReservedResources {
}
