package com.umeng.xp;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app-recommendation (app exchange) ad service, which fills a list with the apps
 * it advertises. No ad network is reachable here: it lists the names of the apps installed on the
 * device instead, one plain row each.
 */
public class ExchangeService {

	public static void fillList(ListView listView) {
		PackageManager pm = listView.getContext().getPackageManager();
		List<String> names = new ArrayList<String>();
		for (ApplicationInfo app : pm.getInstalledApplications(0)) {
			names.add(app.loadLabel(pm).toString());
		}
		listView.setAdapter(new ArrayAdapter<String>(listView.getContext(),
				android.R.layout.simple_list_item_1, names));
	}
}
