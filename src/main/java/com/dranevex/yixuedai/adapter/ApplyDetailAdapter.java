/*
 * Feeds a RecyclerView showing one loan's details. Position 0 is a summary of the LoanInfo,
 * position 1 a status header with an optional clickable prompt, and each later position one entry
 * of loanInfo.data. The view type for a position is the layout resource itself, which
 * onCreateViewHolder inflates and maps to a holder class. Every holder implements Bindable, so
 * onBindViewHolder casts it and passes it the summary, the prompt text or the whole status list.
 * Clicks on the prompt go back through ApplyDetailHandler.
 */
package com.dranevex.yixuedai.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.model.LoanInfo;
import com.dranevex.yixuedai.model.LoanInfoStatus;
import com.dranevex.yixuedai.util.TextUtils;

import java.util.List;

public class ApplyDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	private int[] statusIcons = new int[] { R.drawable.apply_status_finished,
			R.drawable.apply_status_todo, R.drawable.apply_status_reviewed,
			R.drawable.apply_status_repayed, R.drawable.apply_status_credited,
			R.drawable.apply_status_loaned};
	
	private ApplyDetailHandler handler;
	
	/**
	 * Number of rows before the status entries; StatusHolder subtracts it to turn an adapter
	 * position into a list index.
	 */
	private int headerCount;
	
	public ApplyDetailAdapter(ApplyDetailHandler handler) {
		this.handler = handler;
		headerCount = 2;
	}
	
	private LoanInfo loanInfo;

	@Override
	public int getItemCount() {
		// loanInfo and its data list must be set through setLoanInfo before the RecyclerView asks
		// for the count; three statuses give 5 rows.
		return loanInfo.data.size() + headerCount;
	}
	
	@Override
	public int getItemViewType(int position) {
		if (position == 0) return R.layout.apply_detail_header;
		else if (position == 1) return R.layout.status_header;
		else return R.layout.status_item;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int resource) {
		View v = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
		switch (resource) {
		case R.layout.apply_detail_header:
			return new ApplyDetailHeaderHolder(v, handler);
		case R.layout.status_item:
			return new StatusHolder(v, headerCount);
		case R.layout.status_header:
			return new StatusHeaderHolder(v, handler);
		default: return null;
		}
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		Bindable bindable = (Bindable) holder;
		if (position == 0) {
			bindable.bind(loanInfo, position);
		} else {
			List<LoanInfoStatus> loanInfoStatuses = loanInfo.data;
			if (position == 1) {
				// The prompt appears only when the last status in the list has code "2". Otherwise
				// an empty string makes the header hide its message.
				if (loanInfoStatuses != null && loanInfoStatuses.size() > 0 &&
						loanInfoStatuses.get(loanInfoStatuses.size() - 1).statusCode.equals("2")) {
					bindable.bind("点此补充资料", position);
				} else {
					bindable.bind("", position);
				}
			} else {
				bindable.bind(loanInfo.data, position);
			}
		}
	}
	
	public void setLoanInfo(LoanInfo loanInfo) {
		// A null argument is ignored and the previous data stays on screen.
		if (loanInfo != null) {
			this.loanInfo = loanInfo;
			notifyDataSetChanged();
		}
	}

	public interface ApplyDetailHandler {

		void onMessageClick();
		
	}

	public static class ApplyDetailHeaderHolder extends RecyclerView.ViewHolder implements Bindable<LoanInfo>{
		
		private ApplyDetailHandler handler;
		
		public TextView schemeView;
		
		public TextView totalLoanView;
		
		public TextView tuitionView;
		
		public TextView courseView;
		
		public ApplyDetailHeaderHolder(View itemView, ApplyDetailHandler handler) {
			super(itemView);
			this.handler = handler;
			schemeView = itemView.findViewById(R.id.loan_scheme);
			totalLoanView = itemView.findViewById(R.id.total_loan);
			tuitionView = itemView.findViewById(R.id.tuition);
			courseView = itemView.findViewById(R.id.course_name);
		}

		@Override
		public void bind(LoanInfo loanInfo, int position) {
			schemeView.setText(loanInfo.loanScheme);
			totalLoanView.setText("￥" + loanInfo.totalLoan);
			tuitionView.setText("￥" + loanInfo.tuition);
			courseView.setText(loanInfo.course);
		}

	}

	public static class StatusHeaderHolder extends RecyclerView.ViewHolder implements Bindable<String>{

		TextView messageView;
		
		ApplyDetailHandler handler;
		
		public StatusHeaderHolder(View itemView, ApplyDetailHandler handler) {
			super(itemView);
			this.handler = handler;
			messageView = itemView.findViewById(R.id.message);
		}

		@Override
		public void bind(String msg, int position) {
			// Empty text hides the message view; the click listener is set again on each non-empty
			// bind.
			if (TextUtils.isEmpty(msg)) {
				messageView.setVisibility(View.GONE);
			} else {
				messageView.setVisibility(View.VISIBLE);
				messageView.setText(msg);
				messageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handler.onMessageClick();
					}
				});
			}
			
		}

	}

	public static class StatusHolder extends RecyclerView.ViewHolder implements Bindable<List<LoanInfoStatus>>{

		TextView statusTextView;
		
		TextView timeView;
		
		TextView remarkView;
		
		ImageView topLineView;
		
		ImageView bottomLineView;
		
		ImageView iconView;
		
		ImageView extraLineView;
		
		int offset;
		
		public StatusHolder(View itemView, int offset) {
			super(itemView);
			this.offset = offset;
			statusTextView = itemView.findViewById(R.id.status_text);
			timeView = itemView.findViewById(R.id.status_time);
			remarkView = itemView.findViewById(R.id.status_remark);
			topLineView = itemView.findViewById(R.id.status_upline);
			bottomLineView = itemView.findViewById(R.id.status_downline);
			iconView = itemView.findViewById(R.id.status_icon);
			extraLineView = itemView.findViewById(R.id.status_extra_line);
		}

		@Override
		public void bind(List<LoanInfoStatus> loanInfoStatusList, int position) {
			// Position 2 maps to index 0, the first status.
			LoanInfoStatus loanInfoStatus = loanInfoStatusList.get(position - offset);
			statusTextView.setText(loanInfoStatus.statusText);
			timeView.setText(loanInfoStatus.opttime);
			// A null remark clears the text a recycled row may still hold.
			if (loanInfoStatus.statusRemark != null) {
				remarkView.setText(loanInfoStatus.statusRemark);
			} else {
				remarkView.setText("");
			}
			// The top line is hidden on the first entry and the bottom and extra lines on the
			// last, so connecting lines run only between entries; a single entry shows none.
			topLineView.setVisibility(position - offset == 0 ? View.INVISIBLE : View.VISIBLE);
			bottomLineView.setVisibility(position - offset == loanInfoStatusList.size() - 1 ?
					View.INVISIBLE : View.VISIBLE);
			extraLineView.setVisibility(position - offset == loanInfoStatusList.size() - 1 ?
					View.INVISIBLE : View.VISIBLE);
			
			// Codes 4 and 7 share one icon. A code outside 1 to 7 sets no image, so a recycled row
			// keeps its previous icon.
			int statusCode = Integer.parseInt(loanInfoStatus.statusCode);
			if (statusCode == 1) {
				iconView.setImageResource(R.drawable.apply_status_finished);
			} else if (statusCode == 2) {
				iconView.setImageResource(R.drawable.apply_status_todo);
			} else if (statusCode == 3) {
				iconView.setImageResource(R.drawable.apply_status_reviewed);
			} else if (statusCode == 4 || statusCode == 7) {
				iconView.setImageResource(R.drawable.apply_status_credited);
			} else if (statusCode == 5) {
				iconView.setImageResource(R.drawable.apply_status_repayed);
			} else if (statusCode == 6) {
				iconView.setImageResource(R.drawable.apply_status_loaned);
			}
		}

	}
}
