/*
 * Switches four fragments in one container from a RadioGroup: the checked tab's fragment is
 * attached and the rest detached, all in one transaction. onCreate reuses the fragments the
 * manager restored under the tags tab0 to tab3 and adds only the missing ones, and onPostCreate
 * then shows the checked tab. The activity also listens on the EventBus for the whole of its life,
 * not only while visible.
 */
package com.dranevex.yixuedai.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.dranevex.inject.ContentView;
import com.dranevex.inject.ViewId;
import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.YiXueDaiApplication;
import com.dranevex.yixuedai.event.MyEvent;
import com.dranevex.yixuedai.http.ApplyHttper;
import com.dranevex.yixuedai.model.LoanItem;
import com.dranevex.yixuedai.volley.CommonResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tab host of the home, info, account and more fragments. All four are added at once, so each keeps
 * its EventBus registration; the tab bar attaches the shown one and detaches the others, so only the
 * shown tab has a view and is resumed.
 */
@ContentView(layoutId = R.layout.activity_main)
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	@ViewId(viewId = R.id.main_tabs)
	private RadioGroup tabGroup;

	// Tab i shows fragments[i].
	private int[] tabIds = {R.id.main_tab_home, R.id.main_tab_info, R.id.main_tab_account, R.id.main_tab_more};

	/**
	 * Filled in onCreate, by index in step with tabIds.
	 */
	private Fragment[] fragments = new Fragment[4];

	/**
	 * Attaches the fragment whose tab id matches and detaches every other one; an id that matches
	 * none, such as -1 when no button is checked, detaches all four.
	 */
	private void showTab(int checkedId) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (tabIds[i] == checkedId) {
				transaction.attach(fragments[i]);
			} else {
				transaction.detach(fragments[i]);
			}
		}
		// commitNow applies the change before it returns, so the chosen fragment is attached by
		// the time showTab ends.
		transaction.commitNow();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		showTab(checkedId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so the LOGIN event reaches the activity
		// whichever tab is shown.
		EventBus.getDefault().register(this);
		// On a re-creation the fragment manager has brought the fragments back under their tags.
		Fragment[] created = {new HomeFragment(), new InfoFragment(), new AccountFragment(), new MoreFragment()};
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			// The tag is what finds a restored fragment again; a new one is used only when no
			// fragment carries the tag, so restored fragments keep their state.
			fragments[i] = manager.findFragmentByTag("tab" + i);
			if (fragments[i] == null) {
				fragments[i] = created[i];
				transaction.add(R.id.main_container, fragments[i], "tab" + i);
			}
		}
		// commit only schedules the adds; they are not done when this line returns.
		transaction.commit();
		// Set only after every slot of fragments is filled, so a check change can't reach showTab
		// with null slots.
		tabGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * The four tabs have made their views once (the tabs' events use them); now the tabs not shown are
	 * detached, before any is resumed.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		showTab(tabGroup.getCheckedRadioButtonId());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * LOGIN (LoginWithVerifycodeActivity) becomes MAINACTIVITY, on which the home and account tabs
	 * show the cached loan list; so the logged-in student's list is loaded and saved first.
	 */
	public void onEventMainThread(MyEvent<String> event) {
		if (event.type == MyEvent.EventType.LOGIN) {
			// No progress dialog (null) goes with this request.
			ApplyHttper.loadApplyStudent(new CommonResponseListener(this, null) {
				@Override
				public void handleSuccess(JSONObject jobj) {
					// optJSONArray gives null when dataList is missing or is not an array; null is
					// then saved in place of a list.
					JSONArray jsonArray = jobj.optJSONArray("dataList");
					// The TypeToken carries the element type LoanItem into Gson, since a plain
					// List class would lose it to type erasure.
					YiXueDaiApplication.saveLoanList(jsonArray == null ? null : new Gson().<List<LoanItem>>fromJson(
							jsonArray.toString(), new TypeToken<List<LoanItem>>() {
							}.getType()));
					// Posted only after the save, so every handler of MAINACTIVITY reads the new
					// list.
					EventBus.getDefault().post(new MyEvent<String>(MyEvent.EventType.MAINACTIVITY, "shuaxin"));
				}
			});
		}
	}
}
