package com.umeng.xp;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Stand-in for the app-recommendation (app exchange) ad service, which fills a list with the apps
 * it advertises. No ad network is reachable here, so it serves no apps and the list stays empty.
 */
public class ExchangeService {

	public static void fillList(ListView listView) {
		listView.setAdapter(new ArrayAdapter<String>(listView.getContext(),
				android.R.layout.simple_list_item_1, new ArrayList<String>()));
	}
}
