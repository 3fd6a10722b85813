/*
 * Shared base for the app's screens. onCreate injects the annotated views and creates a Handler,
 * the title-bar helpers then act on the injected bar, and resume and pause report the page to
 * PageTracker. Volley failures go through handleError into showServerMessage, which picks a toast
 * or a dialog from the response's msg_show block and otherwise falls back to one generic network
 * toast. A tap outside a focused EditText clears its focus and hides the keyboard. Subclasses must
 * call super.onCreate before using titleBar or handler, because both are set there.
 */
package com.dranevex.yixuedai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.talmetec.agent.PageTracker;
import com.dranevex.inject.ActivityInjector;
import com.dranevex.inject.ViewId;
import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.model.MsgShow;
import com.dranevex.yixuedai.util.DialogUtil;
import com.dranevex.yixuedai.util.Log;
import com.google.gson.Gson;

import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {
	/**
	 * Stays null when the layout has no view with this id, and then both title helpers do nothing.
	 */
	@ViewId(viewId = R.id.title_bar)
	public View titleBar;

	/**
	 * When isshow is true, the back button is shown and finishes this activity on click. With
	 * false it is set to GONE, so it also gives up its space in the layout.
	 */
	protected void setTitleBar(int resId, boolean isshow) {
		if (titleBar != null) {
			((TextView) findViewById(R.id.title_name)).setText(resId);
			ImageButton backBtn=findViewById(R.id.imageBtn_back);
			if (isshow == true) {
				backBtn.setVisibility(View.VISIBLE);
				backBtn.setOnClickListener(new BackClickListener(this));
			} else{
				backBtn.setVisibility(View.GONE);
			}
		}
	}

	protected void setTitleVisible(boolean flag) {
		if (titleBar != null) {
			if (flag)
				titleBar.setVisibility(View.VISIBLE);
			else
				titleBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Picks the presentation from show.type, ignoring case. "toast", a null type or any unknown
	 * type gives a toast. "dialog" gives a one-button dialog, or a two-button one only when
	 * cancel_label is non-empty. An empty confirm_label falls back to the common OK string.
	 */
	private void showMessage(String msg, MsgShow show) {
		if ("toast".equalsIgnoreCase(show.type)) {
			showToast(msg);
		} else if ("dialog".equalsIgnoreCase(show.type)) {
			String confirmLabel = "";
			if (!TextUtils.isEmpty(show.confirm_label)) {
				confirmLabel = show.confirm_label;
			} else {
				confirmLabel = getString(R.string.common_ok);
			}
			DialogInterface.OnClickListener confirmListener = new MessageConfirmListener(this, show);

			if (!TextUtils.isEmpty(show.cancel_label)) {

				String cancelLabel = "";
				if (!TextUtils.isEmpty(show.cancel_label)) {
					cancelLabel = show.cancel_label;
				} else {
					cancelLabel = getString(R.string.common_cancel);
				}
				DialogUtil.showChoiceDialog(this, show.title, msg, confirmLabel, cancelLabel,
						confirmListener,
						new MessageCancelListener(this));
			} else {
				DialogUtil.showDialog(this, show.title, msg, confirmLabel,
						confirmListener);
			}

		} else {
			showToast(msg);
		}
	}

	/**
	 * One Toast is reused for every message, so a new message replaces the text of one already
	 * showing instead of queueing behind it.
	 */
	private Toast toast;
	protected Handler handler;

	/**
	 * Tries to show the server's own message from the error body. It falls back to the generic
	 * network toast when there is no error, no response, a body that is not JSON, or no msgInfo.
	 */
	public void handleError(VolleyError err) {
		if (err == null) {
			showNetworkError();
			return;
		}
		if (err != null) {
			if (err.networkResponse != null) {
				try {
					// Any decode or parse exception is caught below, and control then reaches the
					// generic toast.
					String dataString = new String(err.networkResponse.data, "UTF-8");
					Log.debug("请求错误，返回的数据 " + dataString);
					JSONObject json = new JSONObject(dataString);
					showServerMessage(json);
					// A message of the server's own stands alone; the generic error would replace it.
					if (!TextUtils.isEmpty(json.optString("msgInfo"))) {
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		showNetworkError();
	}

	private void showNetworkError() {
		showToastRes(R.string.toast_internet_error);
	}

	public void openActivity(Class<? extends Activity> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	/**
	 * Does nothing when msgInfo is missing or empty. With a msg_show block the message is shown as
	 * that block describes; otherwise it is a plain toast.
	 */
	public void showServerMessage(JSONObject json) {
		String msgInfo = json.optString("msgInfo");
		if (!TextUtils.isEmpty(msgInfo)) {
			if(json.has("msg_show")) {
				Gson gson = new Gson();
				MsgShow msgShow = gson.fromJson(json.optJSONObject("msg_show").toString(), MsgShow.class);
				showMessage(msgInfo, msgShow);
			} else {
				showToast(msgInfo);
			}
		}
	}

	public void showToast(String msg) {
		if (toast == null) {
			// Only the first call builds and centres the toast; later calls just swap its text.
			toast = Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	public void showToastRes(int msgRes) {
		showToast(getString(msgRes));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before a subclass touches any injected field such as titleBar.
		ActivityInjector.inject(this);
		handler = new Handler();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPause(this);
	}

	/**
	 * Returns true only when the focused view is an EditText, the touch lies outside it, and its
	 * focus has been cleared. The bounds are strict: an EditText at window position (20,100) sized
	 * 300x50 keeps focus only for 20<x<320 and 100<y<150, so a touch exactly on an edge counts as
	 * outside.
	 */
	public boolean clearFocusOutside(View curFocus, MotionEvent event) {
		if (curFocus != null && curFocus instanceof EditText) {
			int[] location = new int[2];
			int left, top, right, bottom;
			curFocus.getLocationInWindow(location);
			left = location[0];
			top = location[1];
			right = left + curFocus.getWidth();
			bottom = top + curFocus.getHeight();
			if (event.getX() > left 
					&& event.getX() < right
					&& event.getY() > top 
					&& event.getY() < bottom) {
				// do nothing because touched the editText
			} else {
				curFocus.clearFocus();
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Focus is checked only on the down event of a gesture, and the keyboard is hidden only
		// when focus was actually cleared.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (clearFocusOutside(v, event)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null)
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			return super.dispatchTouchEvent(event);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(event)) {
			return true;
		}
		return onTouchEvent(event);
	}

	public Handler getHandler() {
		return handler;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar up arrow closes the screen, the same as the title bar's back button.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	static class BackClickListener
		implements View.OnClickListener
	{
		final BaseActivity activity;

		BackClickListener(BaseActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View view)
		{
			this.activity.finish();
		}
	}

	static class MessageConfirmListener
		implements DialogInterface.OnClickListener
	{
		final BaseActivity activity;
		final MsgShow show;

		MessageConfirmListener(BaseActivity activity, MsgShow show)
		{
			this.activity = activity;
			this.show = show;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
			// The dialog is dismissed in every case. An "h5" action then opens WebActivity with
			// confirm_context passed as its "url" extra.
			if ("h5".equalsIgnoreCase(this.show.confirm_action))
			{
				String url = this.show.confirm_context;
				Intent intent = new Intent(this.activity, WebActivity.class);
				intent.putExtra("url", url);
				this.activity.startActivity(intent);
				return;
			}
			// the login action is recognised but has no handling
			"login".equalsIgnoreCase(this.show.confirm_action);
		}
	}

	static class MessageCancelListener
		implements DialogInterface.OnClickListener
	{
		final BaseActivity activity;

		MessageCancelListener(BaseActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
		}
	}
}
