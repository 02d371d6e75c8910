package com.sylera.verticalclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylera.weibojianghu.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 筛选时间适配器: one row per month label. The label whose month is "" (all) comes first, then
 * the months from the newest.
 */
public class DropdownListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private HashMap<String, String> mDataSrc = new HashMap<String, String>();
	private List<String> mLabels = new ArrayList<String>();

	public DropdownListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * @param dataSrc
	 *            label to month "yyyyMM", "" for all
	 */
	public void setDataSrc(HashMap<String, String> dataSrc) {
		mDataSrc = dataSrc;
		mLabels = new ArrayList<String>(dataSrc.keySet());
		Collections.sort(mLabels, new Comparator<String>() {
			public int compare(String a, String b) {
				String ma = mDataSrc.get(a), mb = mDataSrc.get(b);
				return "".equals(ma) ? -1 : "".equals(mb) ? 1 : mb.compareTo(ma);
			}
		});
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mLabels.size();
	}

	@Override
	public Object getItem(int position) {
		return mLabels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dropdownlistview_item, null);
		}
		((TextView) convertView.findViewById(R.id.dropdown_time)).setText(mLabels.get(position));
		// The tick is shown by DropDownView on the picked row only; a reused row drops it.
		convertView.findViewById(R.id.dropdown_img).setVisibility(View.GONE);
		return convertView;
	}
}
