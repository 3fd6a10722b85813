/*
 * Shows a three-page auto-advancing image banner above a pull-to-refresh list of loan
 * applications, and routes taps on the list header and items to other screens. initViews builds
 * the banner and the list. If the user is logged in, it also triggers a refresh whose
 * onRefreshBegin fetches the list from the server; parsed items go both to the adapter and to
 * application-wide storage. A Handler-posted runnable advances the banner between onStart and
 * onStop. MyEvent messages received between onCreate and onDestroy either reload the list from the
 * server or redisplay the stored copy.
 */
package com.dranevex.yixuedai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.talmetec.agent.PageTracker;
import com.dranevex.inject.ContentView;
import com.dranevex.inject.ViewId;
import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.YiXueDaiApplication;
import com.dranevex.yixuedai.adapter.HomeAdapter;
import com.dranevex.yixuedai.dialog.ProgressDialog;
import com.dranevex.yixuedai.event.MyEvent;
import com.dranevex.yixuedai.http.ApplyHttper;
import com.dranevex.yixuedai.model.LoanItem;
import com.dranevex.yixuedai.util.Log;
import com.dranevex.yixuedai.util.Util;
import com.dranevex.yixuedai.volley.CommonResponseListener;
import com.dranevex.yixuedai.widget.ChildViewPager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HomeAdapter.HomeHandler receives header and item taps from the list, and PtrHandler lets
 * refreshLayout ask whether a pull may start and what to do when it does.
 */
@ContentView(layoutId = R.layout.fragment_home)
public class HomeFragment extends BaseFragment implements HomeAdapter.HomeHandler, PtrHandler {

    @ViewId(viewId = R.id.pager_banner)
    ChildViewPager bannerPager;
    /**
     * Drawable ids of the banner pages; initBanner reads indexes 0, 1 and 2 directly, so the array
     * must hold at least three entries.
     */
    private int[] bannerImages;

    @ViewId(viewId = R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewId(viewId = R.id.refreshLayout)
    PtrFrameLayout refreshLayout;

    BaseActivity activity;
    HomeAdapter adapter;
    /**
     * Last list parsed from the server; it stays null until a load succeeds in this instance, and
     * initViews hands it to the adapter when the user is logged out.
     */
    List<LoanItem> loanItems;
    /**
     * Set only in initBanner, so onStart() and onStop() check it for null.
     */
    Handler bannerHandler;
    /**
     * Created together with bannerHandler in initBanner; onStart posts it and onStop removes it.
     */
    private Runnable bannerRunnable;

    public HomeFragment() {
        bannerImages = new int[]{R.drawable.bn1, R.drawable.bn2, R.drawable.bn3};
    }

    /**
     * Wraps one ImageView per drawable in a PagerAdapter whose page count is the list size, then
     * shows page 0. It creates the handler and runnable for auto-advance but does not post them;
     * onStart does.
     */
    private void initBanner() {
        ImageView innerView = new ImageView(activity);
        innerView.setImageResource(bannerImages[0]);
        ImageView innerView2 = new ImageView(activity);
        innerView2.setImageResource(bannerImages[1]);
        ImageView innerView3 = new ImageView(activity);
        innerView3.setImageResource(bannerImages[2]);

        final ArrayList<ImageView> views = new ArrayList<>();

        views.add(innerView);
        views.add(innerView2);
        views.add(innerView3);

        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same ImageView instances are reused, so destroyItem() must remove each one before it
                // can be added again.
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(views.get(position));
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so identity
                // comparison is enough to match a view to its page.
                return view == object;
            }

            @Override
            public int getCount() {
                return views.size();
            }
        };
        bannerPager.setAdapter(adapter);
        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });
        bannerPager.setCurrentItem(0);
        bannerHandler = new Handler();
        // Advances the banner to the next page every five seconds
        bannerRunnable = new Runnable() {
            @Override
            public void run() {
                // Reposts itself first so the cycle keeps running. Only removeCallbacks in onStop()
                // stops it.
                bannerHandler.postDelayed(this, 5000);
                // The modulus wraps the last page back to the first: from page 2, (2 + 1) % 3 = 0.
                // The 3 matches the three views added above.
                bannerPager.setCurrentItem((bannerPager.getCurrentItem() + 1) % 3);
            }
        };
    }

    /**
     * Fetches the applicant list; both callbacks call refreshComplete, so the pull-to-refresh
     * header closes whether the request succeeds or fails.
     */
    private void loadApplyList() {

        Log.debug("home fragment getApplyList");
        // No dialog is passed here, unlike applyLoan, which passes its ProgressDialog.
        ApplyHttper.loadApplyStudent(new CommonResponseListener(activity, null) {
            @Override
            public void onError(VolleyError error) {
                refreshLayout.refreshComplete();
                activity.handleError(error);
            }


            @Override
            public void handleSuccess(JSONObject jobj) {
                super.handleSuccess(jobj);
                refreshLayout.refreshComplete();
                // optJSONArray gives null when "dataList" is absent or not an array; then the
                // stored list is cleared, but the adapter keeps showing its previous items.
                JSONArray jsonArray = jobj.optJSONArray("dataList");
                if (jsonArray != null) {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic type List<LoanItem>, so
                    // Gson builds LoanItem elements rather than generic maps.
                    loanItems = gson.fromJson(jsonArray.toString(), new TypeToken<List<LoanItem>>() {
                    }.getType());
                    // The MAINACTIVITY event later re-reads this stored copy through getLoanList.
                    YiXueDaiApplication.saveLoanList(loanItems);
                    adapter.setLoanItems(loanItems);
                } else
                    YiXueDaiApplication.saveLoanList(null);
            }
        });
    }

    /**
     * Shows a progress dialog and asks the server for the user's application info. Only hasData
     * nonzero with applyStatus "0" opens ApplyInfoActivity; every other outcome shows a toast.
     */
    private void applyLoan() {
        final ProgressDialog mDialog = new ProgressDialog(activity);
        mDialog.setMessage("正在申请id...");
        mDialog.show();

        ApplyHttper.loadApplyInfo(new CommonResponseListener(activity, mDialog) {
            @Override
            public void onError(VolleyError error) {
                super.onError(error);
            }

            @Override
            public void handleSuccess(JSONObject jobj) {
                // optInt yields 0 when "hasData" is missing, so a missing field gets the same
                // toast as an explicit 0.
                int hasData = jobj.optInt("hasData");
                if (hasData == 0) {
                    activity.showToast("您未达到借款要求，请查看您的借款信息");
                } else {
                    String applyId = jobj.optString("applyId");

                    String applyStatus = jobj.optString("applyStatus");
                    // A missing applyStatus comes back from optString as an empty string, matches
                    // neither "0" nor "2", and reaches the final toast.
                    if (applyStatus.equals("0")) {
                        // The id is stored before ApplyInfoActivity is opened.
                        YiXueDaiApplication.saveApplyId(applyId);
                        openActivity(ApplyInfoActivity.class);
                    } else if (applyStatus.equals("2")) {
                        activity.showToast("您有一条借款申请需要补充资料");
                    } else {
                        activity.showToast("您未达到借款要求，请查看您的借款信息");
                    }
                }
            }
        });

    }

    @Override
    public void initViews() {
        // Set first because initBanner and the HomeAdapter constructor both use it as their
        // context.
        activity = (BaseActivity) getActivity();

        initBanner();

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new HomeAdapter(activity, this);

        recyclerView.setAdapter(adapter);

        Util.setupRefreshHeader(refreshLayout, activity, this);

        // Logged in: autoRefresh leads to onRefreshBegin and then loadApplyList. Logged out: the
        // adapter gets loanItems, which is null on a fresh instance.
        if (YiXueDaiApplication.isLoggedIn()) {
            refreshLayout.autoRefresh();
        } else
            adapter.setLoanItems(loanItems);
    }

    @Override
    public void onHeaderClick() {
        // Guests are sent to verification-code login instead of starting an application.
        if (YiXueDaiApplication.isLoggedIn()) {
            applyLoan();
        } else {
            openActivity(LoginWithVerifycodeActivity.class);
        }

    }

    @Override
    public void onItemClick(LoanItem loanItem) {
        // Statuses "8", "9" and "10" open MyLoanInfoActivity; every other status opens
        // ApplyDetailActivity. Both get the item's applyId as the "applyId" extra.
        if (loanItem.applyStatus.equals("8") || loanItem.applyStatus.equals("9") || loanItem.applyStatus.equals("10")) {
            Intent intent = new Intent(activity, MyLoanInfoActivity.class);
            intent.putExtra("applyId", loanItem.applyId);
            startActivity(intent);
        } else {
            Intent intent = new Intent(activity, ApplyDetailActivity.class);
            intent.putExtra("applyId", loanItem.applyId);
            startActivity(intent);
        }

    }

    @Override
    public void onRefreshBegin(final PtrFrameLayout frame) {
        // Reached only after checkCanDoRefresh has returned true, or through autoRefresh in
        // initViews.
        loadApplyList();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

        if (YiXueDaiApplication.isLoggedIn()) {
            // The cast holds because initViews installs a LinearLayoutManager.
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();

            // Refresh is allowed only while manager.findFirstCompletelyVisibleItemPosition() returns 0 or less.
            return manager.findFirstCompletelyVisibleItemPosition() <= 0;
        }

        // Logged-out users can never start a pull-to-refresh.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the EventBus call in onDestroy(). Keep both so this fragment stops receiving MyEvent
        // after onDestroy().
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts the banner cycle (initViews runs before the first onStart) and restarts it after
        // onStop() cancels it. Both fields stay null until initBanner has run.
        if (bannerHandler != null && bannerRunnable != null)
            bannerHandler.postDelayed(bannerRunnable, 5000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with endPage in onPause under the same page name, so one tracked visit spans each
        // resume/pause cycle.
        PageTracker.beginPage("HomeFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        PageTracker.endPage("HomeFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
        if (bannerHandler != null && bannerRunnable != null)
            bannerHandler.removeCallbacks(bannerRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers MyEvent to this method on the main thread because of its onEventMainThread
     * name. MAINACTIVITY redisplays the stored list without a request, ApplyInfoActivity reloads
     * from the server, and other types are ignored.
     */
    public void onEventMainThread(MyEvent<String> event) {
        switch (event.type) {
            case MAINACTIVITY:

                adapter.setLoanItems(YiXueDaiApplication.getLoanList());
                break;
            case ApplyInfoActivity:
                loadApplyList();
                break;
        }
    }
}
