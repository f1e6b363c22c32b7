/*
 * Builds email suggestions from a fixed array of domain suffixes, filtered by what the user types.
 * shown holds the current suggestions, and getView renders each into the given TextView layout.
 * The Filter computes a new list in performFiltering and swaps it in in publishResults, so
 * getCount and getItem reflect the last published filter.
 */
package com.pridavan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮箱输入提示: 以输入的账号名接上各个邮箱后缀 (如 "@qq.com"), 已输入 "@" 时只留下匹配的后缀
 */
public class MyArrayAdapter<T> extends BaseAdapter implements Filterable {

	private final LayoutInflater inflater;
	private final int resource;
	private final T[] suffixes;
	private List<String> shown = new ArrayList<String>();

	public MyArrayAdapter(Context context, int resource, T[] suffixes) {
		this.inflater = LayoutInflater.from(context);
		this.resource = resource;
		this.suffixes = suffixes;
	}

	public int getCount() {
		return shown.size();
	}

	public String getItem(int position) {
		return shown.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(resource, parent, false));
		view.setText(getItem(position));
		return view;
	}

	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				List<String> found = new ArrayList<String>();
				if (constraint != null && constraint.length() > 0) {
					String typed = constraint.toString();
					int at = typed.indexOf('@');
					String name = at < 0 ? typed : typed.substring(0, at);
					String domain = at < 0 ? "" : typed.substring(at);
					for (T suffix : suffixes) {
						if (suffix.toString().startsWith(domain)) {
							found.add(name + suffix);
						}
					}
				}
				FilterResults results = new FilterResults();
				results.values = found;
				results.count = found.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				shown = (List<String>) results.values;
				notifyDataSetChanged();
			}
		};
	}
}
