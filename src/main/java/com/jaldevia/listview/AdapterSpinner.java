/*
 * Feeds a list of Ftag entries to a spinner, one card_spinner row per entry showing its item text
 * and hint. Item ids are simply the positions.
 */
package com.jaldevia.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldevia.sclass.Ftag;
import com.jaldevia.yundali.R;

import java.util.List;

/**
 * 下拉框：每行显示分类名与说明（card_spinner）
 */
public class AdapterSpinner extends BaseAdapter {
	/**
	 * Held by reference, so getCount and getView always read the caller's current list.
	 */
	private List<Ftag> mList;
	private LayoutInflater mInflater;

	public AdapterSpinner(Context context, List<Ftag> list) {
		this.mList = list;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused when a convertView is supplied, and both text fields are set on every
		// call so that a recycled row never keeps the previous entry's text.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.card_spinner, null);
		}
		TextView txtitem = (TextView) convertView.findViewById(R.id.txtitem);
		TextView txthint = (TextView) convertView.findViewById(R.id.txthint);
		txtitem.setText(mList.get(position).getFtagItem());
		txthint.setText(mList.get(position).getFtagHint());
		return convertView;
	}
}
