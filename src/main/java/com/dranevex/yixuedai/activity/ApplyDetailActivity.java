/*
 * Shows the detail of one loan application, whose id arrives in the applyId extra, in a
 * RecyclerView under a pull-to-refresh header. The detail is fetched on create, on each pull and
 * whenever an ApplyInfoActivity event arrives. Each success parses the response into LoanInfo and
 * hands it to the adapter. The adapter calls back onMessageClick, which opens ApplyInfoActivity
 * with the latest status remark.
 */
package com.dranevex.yixuedai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import de.greenrobot.event.EventBus;

import com.android.volley.VolleyError;
import com.dranevex.inject.ContentView;
import com.dranevex.inject.Extra;
import com.dranevex.inject.ViewId;
import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.adapter.ApplyDetailAdapter;
import com.dranevex.yixuedai.adapter.ApplyDetailAdapter.ApplyDetailHandler;
import com.dranevex.yixuedai.event.MyEvent;
import com.dranevex.yixuedai.http.ApplyHttper;
import com.dranevex.yixuedai.model.LoanInfo;
import com.dranevex.yixuedai.model.LoanInfoStatus;
import com.dranevex.yixuedai.util.Util;
import com.dranevex.yixuedai.volley.CommonResponseListener;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.json.JSONObject;

import java.util.List;

@ContentView(layoutId = R.layout.activity_apply_detail)
public class ApplyDetailActivity extends BaseActivity implements
		ApplyDetailHandler, PtrHandler {

	@ViewId(viewId = R.id.refresh_layout)
	PtrFrameLayout refreshLayout;

	@ViewId(viewId = R.id.recycler_view)
	RecyclerView recyclerView;

	ApplyDetailAdapter adapter;

	/**
	 * Null until the first successful load; onMessageClick reads it.
	 */
	LoanInfo loanInfo;

	@Extra(key = "applyId")
	private String applyId;

	/**
	 * A null or empty id sends no request. The refresh header is closed on every outcome.
	 */
	private void loadApplyDetail(String applyId) {
	    if (applyId != null && !applyId.equals("")) {
	    	ApplyHttper.loadApplyDetail(applyId,
	                    new CommonResponseListener(this, null) {
	                        @Override
	                        public void onError(VolleyError error) {
	                            super.onError(error);
	                            refreshLayout.refreshComplete();
	                        }

	                        @Override
	                        public void handleSuccess(JSONObject response) {
	                            super.handleSuccess(response);
	                            refreshLayout.refreshComplete();
	                            loanInfo = new Gson().fromJson(response.toString(),
	                                    LoanInfo.class);
	                            adapter.setLoanInfo(loanInfo);
	                            // The RecyclerView has no adapter until a load succeeds, so the
	                            // list stays empty before then.
	                            recyclerView.setAdapter(adapter);
	                        }
	                    }
	            );
	    } else {
	    	refreshLayout.refreshComplete();
	    }
		
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		loadApplyDetail(applyId);
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
			View header) {
		LinearLayoutManager manager = (LinearLayoutManager) recyclerView
				.getLayoutManager();
		// Allows a pull only at the top of the list: position 0, or -1, which the layout manager
		// returns when no item is fully visible, such as with an empty list.
		return manager.findFirstCompletelyVisibleItemPosition() <= 0;
	}

	@Override
	public void onMessageClick() {
		// Takes the last entry of loanInfo.data, so it needs a loaded LoanInfo with at least one
		// status. The remark travels in the "demo" extra, which ApplyInfoActivity shows with a "*"
		// prefix.
		List<LoanInfoStatus> statusList = loanInfo.data;
		LoanInfoStatus lastStatus = statusList.get(statusList
				.size() - 1);
		Intent intent = new Intent(
				ApplyDetailActivity.this,
				ApplyInfoActivity.class);
		intent.putExtra("demo", lastStatus.statusRemark);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBar(R.string.loan_data, true);

		adapter = new ApplyDetailAdapter(this);
		
		recyclerView
				.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		// Passes this activity as the PtrHandler so pulls reach onRefreshBegin and
		// checkCanDoRefresh.
		Util.setupRefreshHeader(refreshLayout, this, this);

		loadApplyDetail(applyId);
		// Registered after the first load request is sent and unregistered in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(MyEvent<String> event) {
		switch (event.type) {
		// ApplyInfoActivity posts this type after a successful submit, so the detail reloads.
		case ApplyInfoActivity:
			if (applyId != null && applyId.length() > 0) {
				loadApplyDetail(applyId);
			}
			break;
		}
	}

}
