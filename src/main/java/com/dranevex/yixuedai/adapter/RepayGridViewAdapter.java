/*
 * Supplies grid cells for a list of RepayGridViewItem, each showing its period text and a repaid
 * mark.
 */
package com.dranevex.yixuedai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.model.RepayGridViewItem;

import java.util.List;

public class RepayGridViewAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	
	private List<RepayGridViewItem> items;
	
	public RepayGridViewAdapter(Context context, List<RepayGridViewItem> items) {
		// The list is kept by reference, and the count and cells read it on each call.
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new cell is inflated once and its views are cached in a ViewHolder tag; recycled cells
		// reuse that tag instead of searching again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.grid_view_item, null);
			holder.periodView = convertView.findViewById(R.id.period);
			holder.repayedView = convertView.findViewById(R.id.repayed);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		RepayGridViewItem item = items.get(position);
		// INVISIBLE rather than GONE keeps the mark's space, so unpaid cells keep the same layout
		// as paid ones.
		holder.repayedView.setVisibility(item.isRepayed ? View.VISIBLE : View.INVISIBLE);
		holder.periodView.setText(item.numOfPeriods);
		return convertView;
	}

	class ViewHolder {

		TextView periodView;
		
		ImageView repayedView;
		
	}

}
