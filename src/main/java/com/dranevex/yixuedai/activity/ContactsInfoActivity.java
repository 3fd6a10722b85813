/*
 * Form for three application contacts (family, other and urgent), each with a type spinner, a name
 * and a phone. onCreate wires the widgets, fills the form from the JSON draft in SharedData, then
 * requests the server copy, which replaces the draft when hasData is 1. The system contact picker
 * can fill one row, chosen by pickTarget. onStop folds the widgets back into applyContacts and
 * saves it as the draft. Submit validates, encrypts the phones with Des3 and posts them, and
 * success closes the screen.
 */
package com.dranevex.yixuedai.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.android.volley.VolleyError;
import com.dranevex.inject.ContentView;
import com.dranevex.inject.ViewId;
import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.YiXueDaiApplication;
import com.dranevex.yixuedai.dialog.ProgressDialog;
import com.dranevex.yixuedai.encrypt.Des3;
import com.dranevex.yixuedai.event.MyEvent;
import com.dranevex.yixuedai.http.ContactsHttper;
import com.dranevex.yixuedai.model.ApplyContacts;
import com.dranevex.yixuedai.util.DialogUtil;
import com.dranevex.yixuedai.util.RuleUtil;
import com.dranevex.yixuedai.util.SharedData;
import com.dranevex.yixuedai.util.TextUtils;
import com.dranevex.yixuedai.volley.CommonResponseListener;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ContentView(layoutId=R.layout.activity_apply_contacts)
public class ContactsInfoActivity extends BaseActivity implements View.OnClickListener{
	
	public static String TAG = ContactsInfoActivity.class.getSimpleName();
	
	@ViewId(viewId=R.id.acs_family_spinner)
	private Spinner familySpinner;
	@ViewId(viewId=R.id.acs_family_arrow)
	private ImageView familyArrow;
	@ViewId(viewId=R.id.acs_family_tel_pick)
	private Button familyPickButton;
	@ViewId(viewId=R.id.acs_family_tel_edit)
	private EditText familyPhoneEdit;
	@ViewId(viewId=R.id.acs_family_name_pick)
	private EditText familyNameEdit;
	@ViewId(viewId=R.id.acs_other_spinner)
	private Spinner otherSpinner;
	@ViewId(viewId=R.id.acs_other_arrow)
	private ImageView otherArrow;
	@ViewId(viewId=R.id.acs_other_tel_pick)
	private Button otherPickButton;
	@ViewId(viewId=R.id.acs_other_tel_edit)
	private EditText otherPhoneEdit;
	@ViewId(viewId=R.id.acs_other_name_pick)
	private EditText otherNameEdit;
	@ViewId(viewId=R.id.acs_urgent_spinner)
	private Spinner urgentSpinner;
	@ViewId(viewId=R.id.acs_urgent_arrow)
	private ImageView urgentArrow;
	@ViewId(viewId=R.id.acs_urgent_tel_pick)
	private Button urgentPickButton;
	@ViewId(viewId=R.id.acs_urgent_tel_edit)
	private EditText urgentPhoneEdit;
	@ViewId(viewId=R.id.acs_urgent_name_pick)
	private EditText urgentNameEdit;
	@ViewId(viewId=R.id.apply_contcts_next_button)
	private Button submitButton;
	
	/**
	 * strtype1/strname1/strtel1 hold the family row, suffix 6 the other row and suffix 3 the
	 * urgent row. The model is null until loadSavedContacts runs in onCreate.
	 */
	ApplyContacts applyContacts;
	
	/**
	 * Row the next contact pick fills: 0 is family, 1 other and 2 urgent. The value -1 matches no
	 * row, so a pick result then changes nothing on screen.
	 */
	int pickTarget = -1;
	/**
	 * Stored codes, used with the spinner position as a direct index. They must keep the same
	 * order and length as the display arrays the spinners show.
	 */
	String[] familyTypes;
	String[] otherTypes;
	String[] urgentTypes;
	/**
	 * Hold the most recent picker result; for the number, this is the last one the loop saw.
	 */
	String contactName;
	String contactNumber;
	
	private ArrayAdapter<CharSequence> familyAdapter;
	private ArrayAdapter<CharSequence> otherAdapter;
	private ArrayAdapter<CharSequence> urgentAdapter;
	
	/**
	 * Linear search by exact equality. It returns the first match, or -1; this includes a null
	 * str, since equals(null) is false.
	 */
	private int indexOf(String[] arr, String str) {
		int res = -1;
		for(int i = 0; i < arr.length; i++) {
			if(arr[i].equals(str)) {
				res = i;
				break;
			}
		}
		return res;
	}
	
	// A missing or unlisted contact type selects the first one.
	void fillForm(ApplyContacts applyContacts) {
		familySpinner.setSelection(Math.max(0, indexOf(familyTypes, applyContacts.strtype1)));
		familyNameEdit.setText(applyContacts.strname1);
		otherSpinner.setSelection(Math.max(0, indexOf(otherTypes, applyContacts.strtype6)));
		otherNameEdit.setText(applyContacts.strname6);
		urgentSpinner.setSelection(Math.max(0, indexOf(urgentTypes, applyContacts.strtype3)));
		urgentNameEdit.setText(applyContacts.strname3);
		// The numbers are stored encrypted. If one decrypt throws, the numbers after it in this
		// block keep their old text.
		try {
			familyPhoneEdit.setText(Des3.decrypt(applyContacts.strtel1));
			otherPhoneEdit.setText(Des3.decrypt(applyContacts.strtel6));
			urgentPhoneEdit.setText(Des3.decrypt(applyContacts.strtel3));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Keeps only ASCII digits, so "(010) 123-45" becomes "01012345". An empty or all-symbol input
	 * gives an empty string.
	 */
	private String digitsOnly(String s) {
		StringBuffer buffer = new StringBuffer();
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] >= '0' && chars[i] <= '9') {
				buffer.append(chars[i]);
			}
		}
		return buffer.toString();
	}
	

	/**
	 * Removes / : * ? < > | " newline and tab, so "Li:Ming?" becomes "LiMing". The backslash in
	 * the pattern escapes the colon, so a backslash in the text is kept.
	 */
	final String filterName(String strDes) {
		String strReStr = null;  
		String strReg = "[/\\:*?<>|\"\n\t]";  
		Pattern p = Pattern.compile(strReg); 
		Matcher m = p.matcher(strDes);  
		strReStr = m.replaceAll("");  
		return strReStr;  
	}
	
	/**
	 * The draft is whatever onStop last wrote. With none saved, an empty model is used and the
	 * form keeps its defaults.
	 */
	private void loadSavedContacts() {
		Gson gson = new Gson();
		String saved = SharedData.getString("contactsInfo");
		if (saved != null && saved.length() > 0) {
			applyContacts = gson.fromJson(saved, ApplyContacts.class);
			fillForm(applyContacts);
		} else {
			applyContacts = new ApplyContacts();
		}
	}

	private void requestContacts() {
		final ProgressDialog dialog = DialogUtil.showProgressDialog(this);
		// Sent after the draft is loaded, so a response with hasData 1 overwrites both the draft
		// model and the form.
		ContactsHttper.loadContacts(new ContactsLoadListener(this, this, dialog));
	}
	
	/**
	 * Copies every widget into applyContacts, replacing values written by the picker or the
	 * spinner listener. Phones are stripped to digits and encrypted, names are taken as typed, and
	 * types are looked up by spinner position. If one encryption throws, the phone fields after it
	 * keep their earlier values.
	 */
	private void collectFormData() {
		// The identity fields are read from application state each time, at the moment of
		// collection.
		applyContacts.applyId = YiXueDaiApplication.getApplyId(); 
		applyContacts.studentUUId = YiXueDaiApplication.getCurrentUser().studentUUId;
		applyContacts.devUUID = (YiXueDaiApplication.uniqueDeviceId);
		try {
			applyContacts.strtel1 = (Des3.encrypt(digitsOnly(familyPhoneEdit.getText().toString())));
			applyContacts.strtel6 = (Des3.encrypt(digitsOnly(otherPhoneEdit.getText().toString())));
			applyContacts.strtel3 = (Des3.encrypt(digitsOnly(urgentPhoneEdit.getText().toString())));
		} catch (Exception e) {
			e.printStackTrace();
		}
		applyContacts.strname1 = familyNameEdit.getText().toString();
		applyContacts.strtype1 = familyTypes[familySpinner.getSelectedItemPosition()];
		applyContacts.strname6 = otherNameEdit.getText().toString();
		applyContacts.strtype6 = otherTypes[otherSpinner.getSelectedItemPosition()];
		applyContacts.strname3 = urgentNameEdit.getText().toString();
		applyContacts.strtype3 = urgentTypes[urgentSpinner.getSelectedItemPosition()];
	}
	
	/**
	 * Spinners show the display arrays, while the code arrays loaded afterwards are what gets
	 * stored. One listener serves all three spinners and tells them apart by view id.
	 */
	private void initSpinners() {
		SpinnerItemSelectedListener listener = new SpinnerItemSelectedListener(this);
		
		familySpinner.setPrompt("家庭联系人");
		familyAdapter = ArrayAdapter.createFromResource(this, R.array.array_contacts_family_display, android.R.layout.simple_spinner_item);
		familyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		familySpinner.setAdapter(familyAdapter);
		familySpinner.setOnItemSelectedListener(listener);
		otherSpinner.setPrompt("其他联系人");
		otherAdapter = ArrayAdapter.createFromResource(this, R.array.array_contacts_other_display, android.R.layout.simple_spinner_item);
		otherAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		otherSpinner.setAdapter(otherAdapter);
		otherSpinner.setOnItemSelectedListener(listener);
		urgentSpinner.setPrompt("紧急联系人");
		urgentAdapter = ArrayAdapter.createFromResource(this, R.array.array_contacts_urgent_display, android.R.layout.simple_spinner_item);
		urgentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		urgentSpinner.setAdapter(urgentAdapter);
		urgentSpinner.setOnItemSelectedListener(listener);
		
		familyTypes = getResources().getStringArray(R.array.array_contacts_family); 
		otherTypes = getResources().getStringArray(R.array.array_contacts_other);
		urgentTypes = getResources().getStringArray(R.array.array_contacts_urgent);
		
		familyArrow.setOnClickListener(this);
		otherArrow.setOnClickListener(this);
		urgentArrow.setOnClickListener(this);
		familyPickButton.setOnClickListener(this);
		otherPickButton.setOnClickListener(this);
		urgentPickButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		// Each name box gets its own watcher bound to that same box.
		familyNameEdit.addTextChangedListener(new NameTextWatcher(this, familyNameEdit));
		otherNameEdit.addTextChangedListener(new NameTextWatcher(this, otherNameEdit));
		urgentNameEdit.addTextChangedListener(new NameTextWatcher(this, urgentNameEdit));
	}
	
	/**
	 * Every check runs even after a failure, so several toasts can fire. Because showToast reuses
	 * one Toast, only the last message stays visible: a blank urgent name plus an invalid family
	 * phone both fail, and the phone message is the one seen. Two blank names count as equal, and
	 * only the first matching duplicate pair is reported.
	 */
	private boolean validateForm() {
		boolean complete = true;
		if (TextUtils.isBlank(familyNameEdit.getText().toString())) {
			complete = false;
		}
		if (TextUtils.isBlank(familyPhoneEdit.getText().toString())) {
			complete = false;
		}
		if (TextUtils.isBlank(otherNameEdit.getText().toString())) {
			complete = false;
		}
		if (TextUtils.isBlank(otherPhoneEdit.getText().toString())) {
			complete = false;
		}
		if (TextUtils.isBlank(urgentNameEdit.getText().toString())) {
			complete = false;
		}
		if (TextUtils.isBlank(urgentPhoneEdit.getText().toString())) {
			complete = false;
		}		
		
		/**
		 * 紧急联系人、其他联系人、家庭联系人的姓名不能相同
		 * */
		if(familyNameEdit.getText().toString().equals(otherNameEdit.getText().toString())){
			showToast("家庭联系人不能与其他联系人相同");
			complete = false;
		}else if(familyNameEdit.getText().toString().equals(urgentNameEdit.getText().toString())){
			showToast("家庭联系人不能与紧急联系人相同");
			complete = false;
		}else if(urgentNameEdit.getText().toString().equals(otherNameEdit.getText().toString())){
			showToast("其他联系人不能与紧急联系人相同");
			complete = false;
		}
		
		
		
		if(!RuleUtil.isValidPhone(familyPhoneEdit.getText().toString())){
			showToast("家庭联系人电话无效");
			complete = false;
		}
		if(!RuleUtil.isValidPhone(otherPhoneEdit.getText().toString())){
			showToast("其他联系人电话无效");
			complete = false;
		}
		if(!RuleUtil.isValidPhone(urgentPhoneEdit.getText().toString())){
			showToast("紧急联系人电话无效");
			complete = false;
		}
	
		/**
		 * 紧急联系人、其他联系人、家庭联系人的电话号码不能相同
		 * */
		if(familyPhoneEdit.getText().toString().equals(otherPhoneEdit.getText().toString())){
			showToast("家庭联系人电话不能与其他联系人电话相同");
			complete = false;
		}else if(familyPhoneEdit.getText().toString().equals(urgentPhoneEdit.getText().toString())){
			showToast("家庭联系人电话不能与紧急联系人电话相同");
			complete = false;
		}else if(otherPhoneEdit.getText().toString().equals(urgentPhoneEdit.getText().toString())){
			showToast("其他联系人电话不能与紧急联系人电话相同");
			complete = false;
		}
		
		return complete;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the form untouched.
		if(resultCode == Activity.RESULT_OK) {
			ContentResolver resolver = getContentResolver();  
	        // The picked contact's display name and id are read from the first row at the returned
	        // URI.
	        Cursor cursor = managedQuery(data.getData(), null, null, null, null);  
	        cursor.moveToFirst();  
	          
	        contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));  
	          
	        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));  
	          
	        Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,   
	                null,   
	                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);  
	        // Every phone number of the contact is visited and each overwrites the row, so the
	        // last one wins. A contact with no numbers leaves the row unchanged. The plain digits
	        // written into applyContacts are replaced by encrypted values when collectFormData
	        // next runs.
	        while (phones.moveToNext()) { 
	        	contactNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));  
	            switch(pickTarget) {
	            case 0:
	            	familyPhoneEdit.setText(digitsOnly(contactNumber));
	            	familyNameEdit.setText(contactName);
	            	applyContacts.strtel1 = digitsOnly(contactNumber);
	            	applyContacts.strname1 = contactName;
	            	break;
	            case 1:
	            	otherPhoneEdit.setText(digitsOnly(contactNumber));
	            	otherNameEdit.setText(contactName);
	            	applyContacts.strtel6 = digitsOnly(contactNumber);
	            	applyContacts.strname6 = contactName;
	            	break;
	            case 2:
	            	urgentPhoneEdit.setText(digitsOnly(contactNumber));
	            	urgentNameEdit.setText(contactName);
	            	applyContacts.strtel3 = digitsOnly(contactNumber);
	            	applyContacts.strname3 = contactName;
	            	break;
	            }
	         }
	        phones.close();
		}
	}

	@Override
	public void onClick(View v) {
		// Arrows open their spinner's list. Pick buttons set pickTarget before launching the
		// picker, all with request code 0, so only pickTarget tells onActivityResult which row to
		// fill.
		switch(v.getId()) {
		case R.id.acs_family_arrow:
			familySpinner.performClick();
			break;
		case R.id.acs_other_arrow:
			otherSpinner.performClick();
			break;
		case R.id.acs_urgent_arrow:
			urgentSpinner.performClick();
			break;
		case R.id.acs_family_tel_pick:
			pickTarget = 0;
			startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 0);
			break;
		case R.id.acs_other_tel_pick:
			pickTarget = 1;
			startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 0);
			break;
		case R.id.acs_urgent_tel_pick:
			pickTarget = 2;
			startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 0);
			break;
		case R.id.apply_contcts_next_button:
			// Nothing is sent until validation passes. Phones are encrypted only in
			// collectFormData, so the request must come after it.
			if(validateForm()) {
				collectFormData();
				Log.v(TAG, TAG+applyContacts);
				final ProgressDialog loadingDialog = DialogUtil.showProgressDialog(ContactsInfoActivity.this);
				ContactsHttper.submitContacts(applyContacts, new ContactsSubmitListener(this, this, loadingDialog));
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // initSpinners must come before loadSavedContacts, because fillForm needs the code arrays.
	    // requestContacts comes last, so server data can override the draft.
	    setTitleBar(R.string.apply_add_contacts, true);
		initSpinners();
		loadSavedContacts();
		requestContacts();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Skipped when onCreate never built the model. This also runs after a successful submit,
		// since finish leads here, so the draft then holds the submitted values.
		if (applyContacts != null) {
			collectFormData();
			Gson gson = new Gson();
			SharedData.putString("contactsInfo",
					gson.toJson(applyContacts, ApplyContacts.class));
		}
	}

	static class ContactsLoadListener extends CommonResponseListener
	{
		final ContactsInfoActivity contactsActivity;

		ContactsLoadListener(ContactsInfoActivity contactsActivity, BaseActivity baseActivity, Dialog dialog)
		{
			super(baseActivity, dialog);
			this.contactsActivity = contactsActivity;
		}

		@Override
		public void onError(VolleyError error)
		{
			super.onError(error);
		}

		@Override
		public void handleSuccess(JSONObject object)
		{
			super.handleSuccess(object);
			// Only hasData 1 replaces the model. The whole response is parsed as ApplyContacts, so
			// its keys must match the model's field names.
			if (object.optInt("hasData") == 1)
			{
				Gson gson = new Gson();
				this.contactsActivity.applyContacts = gson.fromJson(object.toString(), ApplyContacts.class);
				this.contactsActivity.fillForm(this.contactsActivity.applyContacts);
			}
		}
	}

	static class ContactsSubmitListener extends CommonResponseListener
	{
		final ContactsInfoActivity contactsActivity;

		ContactsSubmitListener(ContactsInfoActivity contactsActivity, BaseActivity baseActivity, Dialog dialog)
		{
			super(baseActivity, dialog);
			this.contactsActivity = contactsActivity;
		}

		@Override
		public void onError(VolleyError error)
		{
			super.onError(error);
		}

		@Override
		public void handleSuccess(JSONObject object)
		{
			// After the base handling, sets contactsInfo_complete to "0", posts a
			// ContactsInfoActivity event to subscribers and closes the screen.
			super.handleSuccess(object);
			this.contactsActivity.showToast("保存联系人信息成功");
			SharedData.putString("contactsInfo_complete", "0");
			EventBus.getDefault().post(new MyEvent<>(MyEvent.EventType.ContactsInfoActivity, "shuaxin"));
			this.contactsActivity.finish();
		}
	}

	static class NameTextWatcher
		implements TextWatcher
	{
		ContactsInfoActivity activity;
		private EditText editText;

		NameTextWatcher(ContactsInfoActivity activity, EditText editText)
		{
			this.activity = activity;
			this.editText = editText;
		}

		@Override
		public void afterTextChanged(Editable editable)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence text, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence text, int start, int before, int count)
		{
			Log.v(ContactsInfoActivity.TAG, ContactsInfoActivity.TAG + this.editText + " text changed");
			String current = this.editText.getText().toString();
			String filtered = this.activity.filterName(current);
			// This setText fires onTextChanged again, but the text is already filtered, so the
			// nested call changes nothing and the chain stops after one round.
			if (!current.equals(filtered))
				this.editText.setText(filtered);
			// The cursor is moved to the end on every change, even when typing in the middle.
			this.editText.setSelection(this.editText.length());
		}
	}

	static class SpinnerItemSelectedListener
		implements AdapterView.OnItemSelectedListener
	{
		final ContactsInfoActivity activity;

		SpinnerItemSelectedListener(ContactsInfoActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// The row is identified by the spinner's view id, and position indexes that row's code
			// array.
			switch (parent.getId())
			{
			case R.id.acs_family_spinner:
				this.activity.applyContacts.strtype1 = this.activity.familyTypes[position];
				break;
			case R.id.acs_other_spinner:
				this.activity.applyContacts.strtype6 = this.activity.otherTypes[position];
				break;
			case R.id.acs_urgent_spinner:
				this.activity.applyContacts.strtype3 = this.activity.urgentTypes[position];
				break;
			default:
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	}
}
