package com.dranevex.yixuedai.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.dranevex.inject.ContentView;
import com.dranevex.inject.ViewId;
import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.event.MyEvent;

import de.greenrobot.event.EventBus;

/**
 * Tab host of the home, info, account and more fragments. All four are added at once and the tab
 * bar shows one and hides the others, so each keeps its views and its EventBus registration.
 */
@ContentView(layoutId = R.layout.activity_main)
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	@ViewId(viewId = R.id.main_tabs)
	private RadioGroup tabGroup;

	// Tab i shows fragments[i].
	private int[] tabIds = {R.id.main_tab_home, R.id.main_tab_info, R.id.main_tab_account, R.id.main_tab_more};

	private Fragment[] fragments = new Fragment[4];

	private void showTab(FragmentTransaction transaction, int checkedId) {
		for (int i = 0; i < fragments.length; i++) {
			if (tabIds[i] == checkedId) {
				transaction.show(fragments[i]);
			} else {
				transaction.hide(fragments[i]);
			}
		}
		transaction.commit();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		showTab(getSupportFragmentManager().beginTransaction(), checkedId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		// On a re-creation the fragment manager has brought the fragments back under their tags.
		Fragment[] created = {new HomeFragment(), new InfoFragment(), new AccountFragment(), new MoreFragment()};
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			fragments[i] = manager.findFragmentByTag("tab" + i);
			if (fragments[i] == null) {
				fragments[i] = created[i];
				transaction.add(R.id.main_container, fragments[i], "tab" + i);
			}
		}
		showTab(transaction, tabGroup.getCheckedRadioButtonId());
		tabGroup.setOnCheckedChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * LOGIN (LoginWithVerifycodeActivity) becomes MAINACTIVITY, on which the home and account tabs
	 * show the logged-in student.
	 */
	public void onEventMainThread(MyEvent<String> event) {
		if (event.type == MyEvent.EventType.LOGIN) {
			EventBus.getDefault().post(new MyEvent<String>(MyEvent.EventType.MAINACTIVITY, "shuaxin"));
		}
	}
}
