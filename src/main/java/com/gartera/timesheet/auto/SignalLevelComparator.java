/*
 * Comparator over Wi-Fi scan results, keyed on their level field.
 */
package com.gartera.timesheet.auto;

import android.net.wifi.ScanResult;

import java.util.Comparator;

class SignalLevelComparator implements Comparator
{
	// strongest signal first
	public int compareLevels (ScanResult scanResult1, ScanResult scanResult2)
	{
		// For example, levels -40 and -70 return -1, which places -40 first.
		return scanResult2.level < scanResult1.level ? -1 : scanResult2.level > scanResult1.level ? 1 : 0;
	}

	@Override
	public int compare (Object lhs, Object rhs)
	{
		return compareLevels((ScanResult)lhs, (ScanResult)rhs);
	}
}
