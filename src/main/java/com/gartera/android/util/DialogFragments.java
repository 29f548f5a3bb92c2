/*
 * Shows a DialogFragment of a given class. It creates the dialog with the class's no-argument
 * constructor, attaches the optional arguments, and adds it in a transaction tagged with the class
 * name. Any fragment already under that tag is removed in the same transaction, so a repeat call
 * replaces the earlier dialog. The Fragment overload also sets the caller as target fragment. The
 * AllowingStateLoss variants commit even after state is saved. Reflection failures are rethrown as
 * Fragment.InstantiationException.
 */
package com.gartera.android.util;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public final class DialogFragments
{
	public static final DialogFragment showDialogFragment(
			Fragment fragment, Class dialogClass, Bundle args) {
		// The class name doubles as the fragment tag, which is how an earlier instance is found
		// and replaced.
		final String tag = dialogClass.getName();
		try {
			final FragmentManager manager = fragment.getFragmentManager();
			final DialogFragment dialog = (DialogFragment) dialogClass.newInstance();
			if (args != null) {
				dialog.setArguments(args);
			}
			// Request code 0; the dialog can reach the caller through getTargetFragment.
			dialog.setTargetFragment(fragment, 0);
			final FragmentTransaction ft = manager.beginTransaction();
			final Fragment prev = manager.findFragmentByTag(tag);
			if (prev != null) {
				ft.remove(prev);
			}
			// commit runs asynchronously and throws if the host has already saved its state; the
			// AllowingStateLoss variants avoid that.
			ft.add(dialog, tag).commit();
			return dialog;
		} catch (InstantiationException e) {
			throw new Fragment.InstantiationException(tag, e);
		} catch (IllegalAccessException e) {
			throw new Fragment.InstantiationException(tag, e);
		}
	}

	public static final DialogFragment showDialogFragment(
			FragmentActivity activity, Class dialogClass, Bundle args) {
		// Uses the activity's support manager and sets no target fragment.
		return showDialogFragment(activity.getSupportFragmentManager(), dialogClass, args);
	}

	public static final DialogFragment showDialogFragment(
			FragmentManager manager, Class dialogClass, Bundle args) {
		final String tag = dialogClass.getName();
		try {
			final DialogFragment dialog = (DialogFragment) dialogClass.newInstance();
			if (args != null) {
				dialog.setArguments(args);
			}
			final FragmentTransaction ft = manager.beginTransaction();
			final Fragment prev = manager.findFragmentByTag(tag);
			if (prev != null) {
				ft.remove(prev);
			}
			ft.add(dialog, tag).commit();
			return dialog;
		} catch (InstantiationException e) {
			throw new Fragment.InstantiationException(tag, e);
		} catch (IllegalAccessException e) {
			throw new Fragment.InstantiationException(tag, e);
		}
	}
	
	public static final DialogFragment showDialogFragmentAllowingStateLoss(
			FragmentActivity activity, Class dialogClass, Bundle args) {
		return showDialogFragmentAllowingStateLoss(activity.getSupportFragmentManager(), dialogClass, args);
	}

	public static final DialogFragment showDialogFragmentAllowingStateLoss(
			FragmentManager manager, Class dialogClass, Bundle args) {
		final String tag = dialogClass.getName();
		try {
			final DialogFragment dialog = (DialogFragment) dialogClass.newInstance();
			if (args != null) {
				dialog.setArguments(args);
			}
			final FragmentTransaction ft = manager.beginTransaction();
			final Fragment prev = manager.findFragmentByTag(tag);
			if (prev != null) {
				ft.remove(prev);
			}
			ft.add(dialog, tag).commitAllowingStateLoss();
			return dialog;
		} catch (InstantiationException e) {
			throw new Fragment.InstantiationException(tag, e);
		} catch (IllegalAccessException e) {
			throw new Fragment.InstantiationException(tag, e);
		}
	}
}
