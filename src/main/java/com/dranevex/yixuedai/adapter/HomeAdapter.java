/*
 * Feeds the home RecyclerView, with a layout that depends on login state read from the application
 * on each call. When logged in, position 0 is a header and each following position shows one
 * LoanItem. When logged out, exactly two header rows appear, the first with apply content and the
 * second with logout content. View types are layout resource ids inflated directly. Status labels
 * come from a resource string array that setLoanItems loads into a static field, and item rows
 * index it by each item's numeric applyStatus.
 */
package com.dranevex.yixuedai.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.YiXueDaiApplication;
import com.dranevex.yixuedai.model.LoanItem;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	private List<LoanItem> loanItems;
	
	private HomeHandler handler;
	
	private Context context;
	
	/**
	 * Static, so all instances share it and MyViewHolder reads it without an adapter reference; it
	 * stays null until setLoanItems first runs with a non-null list.
	 */
	static String[] statusTexts;
	
	public HomeAdapter(Context context, HomeHandler handler) {
		this.handler = handler;
		this.context = context;
	}
	
	@Override
	public int getItemCount() {
		if (YiXueDaiApplication.isLoggedIn()) {
			// Logged in with no list yet gives 1 row, the header; three items give 4.
			return loanItems == null ? 1 : 1 + loanItems.size();
		} else {
			return 2;
		}
	}

	@Override
	public int getItemViewType(int position) {
		if (!YiXueDaiApplication.isLoggedIn() || position == 0) {
			return R.layout.header_item;
		}
		return R.layout.item_view_apply_list;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int resource) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(resource, viewGroup, false);
		switch (resource) {
		case R.layout.item_view_apply_list:
			return new MyViewHolder(v, handler);
		case R.layout.header_item:
			return new HeaderViewHolder(v, handler);
		default:
			return null;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		Bindable binder = (Bindable) viewHolder;
		if (YiXueDaiApplication.isLoggedIn()) {
			if (position == 0) {
				// Position 0 always gets the apply header; when logged out, position 1 gets the
				// logout one.
				binder.bind(false, 0);
			} else {
				binder.bind(loanItems, position);
			}
		} else {
			if (position == 0) {
				binder.bind(false, 0);
			} else {
				binder.bind(true, 1);
			}
		}
	}
	
	public void setLoanItems(List<LoanItem> loanItems) {
		if (loanItems != null) {
			this.loanItems = loanItems;
			statusTexts = context.getResources().getStringArray(R.array.ling_status);
			notifyDataSetChanged();
		}
	}

	public interface HomeHandler {

		void onItemClick(LoanItem loanItem);
		
		void onHeaderClick();
	}

	public static class HeaderViewHolder extends RecyclerView.ViewHolder implements Bindable<Boolean> {
		
		public ImageView iconView;
		
		public TextView textView;
		
		HomeHandler handler;

		public HeaderViewHolder(View itemView, HomeHandler handler) {
			super(itemView);
			this.handler = handler;
			iconView = itemView.findViewById(R.id.logined_icon);
			textView = itemView.findViewById(R.id.logined_txt);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HeaderViewHolder.this.handler.onHeaderClick();
				}
			});
		}

		@Override
		public void bind(Boolean data, int position) {
			// false sets the layout's own "apply" content again, since a recycled holder may have
			// been bound with true.
			if (data) {
				iconView.setImageResource(R.drawable.list_icon_logout);
				textView.setText(R.string.logout);
			} else {
				iconView.setImageResource(R.drawable.list_icon_apply);
				textView.setText(R.string.home_apply);
			}
		}
	}

	public static class MyViewHolder extends RecyclerView.ViewHolder implements Bindable<List<LoanItem>>{
		
		public TextView creditSumView;
		
		public TextView courseView;
		
		public TextView timeView;
		
		public TextView statusView;
		
		LoanItem loanItem;
		
		HomeHandler handler;

		public MyViewHolder(View itemView, HomeHandler handler) {
			super(itemView);
			this.handler = handler;
			creditSumView = itemView.findViewById(R.id.credit_sum);
			courseView = itemView.findViewById(R.id.course);
			timeView = itemView.findViewById(R.id.time);
			statusView = itemView.findViewById(R.id.apply_status);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reports whichever item this holder was bound to last.
					MyViewHolder.this.handler.onItemClick(loanItem);
				}
			});
		}
		
		@Override
		public void bind(List<LoanItem> loanItems, int position) {
			// Position 1 maps to the first item, after the header.
			loanItem = loanItems.get(position - 1);
			creditSumView.setText(loanItem.strCreditSum);
			courseView.setText(loanItem.course);
			if (loanItem.applyTime != null) {
				// Values longer than 9 characters show only their first 10, so a 19-character
				// value keeps 10. A null applyTime leaves the view's old text.
				if (loanItem.applyTime.length() > 9) {
					timeView.setText(loanItem.applyTime.substring(0, 10));
				} else {
					timeView.setText(loanItem.applyTime);
				}
			}
			int code = Integer.parseInt(loanItem.applyStatus);
			// applyStatus must parse to an index within statusTexts.
			statusView.setText(HomeAdapter.statusTexts[code]);
		}
	}
	
}
