/*
 * Empty final class with no fields or methods.
 */
package com.gartera.android.resources;

public final class ResourceRoot {}
