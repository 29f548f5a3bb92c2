/*
 * Lists nearby Wi-Fi networks from the latest scan, strongest signal first, so the user can pick
 * one. While the fragment is started, a receiver for scan-result broadcasts calls updateResults,
 * which rebuilds the adapter from WifiManager. A tap reports the network's SSID and BSSID to the
 * host activity. On first creation, the fragment offers to enable Wi-Fi if it is off.
 */
package com.gartera.timesheet.auto;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.gartera.android.util.DialogFragments;
import com.gartera.timesheet.ResourceIds;

import java.util.Comparator;
import java.util.List;

public class WifiListFragment extends SherlockListFragment
{
	private WifiManager wifiManager;
	private OnNetworkSelectedListener listener;

	private final BroadcastReceiver scanReceiver = new ScanResultReceiver(this);
	private static final Comparator levelComparator = new SignalLevelComparator();

	/**
	 * Needs the adapter set in onViewCreated. With no WifiManager or no results, the list stays
	 * empty and shows the empty text.
	 */
	final void updateResults ()
	{
		WifiListAdapter adapter = (WifiListAdapter)getListAdapter();
		adapter.clear();
		if (wifiManager != null)
		{
			List<ScanResult> results = wifiManager.getScanResults();
			if (results != null)
			{
				for (ScanResult result : results)
				{
					if (!TextUtils.isEmpty(result.SSID))
						adapter.add(result);
				}
			}
		}
		// Notifies once after clear, add and sort, because the adapter has automatic notification
		// turned off.
		adapter.sort(levelComparator);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// A null saved state limits the prompt to the first creation, so it is not shown again
		// after a configuration change.
		if (savedInstanceState==null && wifiManager!=null && !wifiManager.isWifiEnabled())
			DialogFragments.showDialogFragment(this, EnableWifiDialogFragment.class, null);
	}

	@Override
	public void onAttach (Activity activity)
	{
		super.onAttach(activity);
		wifiManager = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
		if (activity instanceof OnNetworkSelectedListener)
			listener = (OnNetworkSelectedListener)activity;
	}

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onDetach ()
	{
		super.onDetach();
		listener = null;
	}

	@Override
	public void onListItemClick (ListView l, View v, int position, long id)
	{
		WifiListAdapter adapter = (WifiListAdapter)getListAdapter();
		ScanResult w = (ScanResult)adapter.getItem(position);
		listener.onNetworkSelected(w.SSID, w.BSSID);
	}

	@Override
	public void onStart ()
	{
		super.onStart();
		updateResults();
		// Refreshes once from the current results, then listens for new scans; onStop unregisters
		// the same receiver.
		getActivity().registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}

	@Override
	public void onStop ()
	{
		getActivity().unregisterReceiver(scanReceiver);
		super.onStop();
	}

	@Override
	public void onViewCreated (View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		setListAdapter(new WifiListAdapter(getActivity()));
		setEmptyText(getText(ResourceIds.label_no_networks));
	}
}
