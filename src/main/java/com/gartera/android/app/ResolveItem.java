/*
 * Mutable holder for a resolved activity's info, label, icon and optional description; the adapter
 * fills in the icon when it first displays the item.
 */
package com.gartera.android.app;

import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

final class ResolveItem {
	public ResolveInfo info;
	public CharSequence label;
	public Drawable icon;
	public CharSequence description;
}
