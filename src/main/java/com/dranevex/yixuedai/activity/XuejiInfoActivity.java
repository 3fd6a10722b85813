/*
 * Runs a form for enrollment details: a company field with suggestions from a local database
 * lookup, an enrollment month chosen in a date dialog, and two spinners for level and category. On
 * start it restores a JSON draft kept in SharedData, then asks the server for stored details,
 * which replace the draft when the reply says data exists. Submitting checks that the text fields
 * are filled, copies every field into studentInfo and posts it. On success it sets a completion
 * flag, posts an event on EventBus and closes the screen. Each onStop writes the current form back
 * into the draft, so the next visit starts from it.
 */
package com.dranevex.yixuedai.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dranevex.inject.ContentView;
import com.dranevex.inject.ViewId;
import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.YiXueDaiApplication;
import com.dranevex.yixuedai.database.DBManager;
import com.dranevex.yixuedai.dialog.DateDialog;
import com.dranevex.yixuedai.event.MyEvent;
import com.dranevex.yixuedai.http.XuejiHttper;
import com.dranevex.yixuedai.model.ApplyStudentInfo;
import com.dranevex.yixuedai.util.SharedData;
import com.dranevex.yixuedai.util.TextUtils;
import com.dranevex.yixuedai.util.Util;
import com.dranevex.yixuedai.volley.CommonResponseListener;
import de.greenrobot.event.EventBus;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.List;

/**
 * 学籍认证
 */
@ContentView(layoutId = R.layout.activity_xueji_info)
public class XuejiInfoActivity extends BaseActivity implements View.OnClickListener {

    @ViewId(viewId = R.id.create_submitButton)
    private Button submitButton;

    @ViewId(viewId = R.id.xuejiInfo_workCompanyInput)
    private AutoCompleteTextView workCompanyInput;

    /**
     * Backs the company field's dropdown; the text watcher empties and refills it on each edit.
     */
    ArrayAdapter<String> suggestionAdapter;
    DBManager dbManager;
    /**
     * Single model shared by restore, server fetch, collectInput and submit; restore and fetch
     * replace the whole object rather than merging into it.
     */
    ApplyStudentInfo studentInfo;

    @ViewId(viewId = R.id.xuejiInfo_enrollmentDate)
    TextView enrollmentDateView;

    private DateDialog dateDialog;

    /**
     * Holds the chosen enrollment date. It starts at the current date, moves to a parsed saved
     * date, and gives the date dialog its initial year, month and day.
     */
    Calendar calendar;

    @ViewId(viewId = R.id.xuejiInfo_educational)
    private Spinner educationalSpinner;
    @ViewId(viewId = R.id.xuejiInfo_educationalcategory)
    private Spinner categorySpinner;
    private ArrayAdapter<CharSequence> categoryAdapter;

    private ArrayAdapter<CharSequence> educationalAdapter;

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty field returns early, so the previous suggestions stay in the adapter rather
            // than being cleared.
            if (s.length()==0) {
                return;
            }
            // The lookup runs on every change with the full current text, and its results wholly
            // replace the adapter's contents.
            List<String> results = dbManager.searchSchools(s.toString());
            suggestionAdapter.clear();
            for (String e : results) {
                suggestionAdapter.add(e);
            }
            suggestionAdapter.notifyDataSetChanged();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

    };

    /**
     * Linear search by equals; a null val matches nothing and yields -1, which callers turn into a
     * default selection.
     */
    private int indexOf(String[] array, String val){
    	for (int i=0; i < array.length; i++){
    		if (array[i].equals(val))
    			return i;
    	}
    	return -1;
    }
    
    /**
     * Value arrays read from resources and indexed by spinner position, so each must list its
     * entries in the same order, and at least as many, as the display array its spinner shows.
     */
    String[] educationalLevels;
    String[] educationalCategories;

    private void initViews() {
    	// Opened here and closed in onDestroy; the text watcher queries it for as long as the
    	// screen lives.
    	dbManager = new DBManager(this);
    	dbManager.openDatabase();
    	
    	studentInfo = new ApplyStudentInfo();
    	
        enrollmentDateView.setOnClickListener(this);
        calendar = Calendar.getInstance();
        // Shows the current month until restored or fetched data replaces it.
        enrollmentDateView.setText(Util.formatMonth(calendar.getTime()));
    	

        submitButton.setOnClickListener(this);
        
        educationalLevels = getResources().getStringArray(R.array.educatoionallevels);
        educationalCategories = getResources().getStringArray(R.array.educatoionalcategories);

        educationalAdapter = ArrayAdapter.createFromResource(this,
                R.array.educationals, android.R.layout.simple_spinner_item);
        educationalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        educationalSpinner.setAdapter(educationalAdapter);
        // Position 2 is the default level, matching the fallback in showStudentInfo.
        educationalSpinner.setSelection(2);

        categorySpinner.setPrompt("普通");
        categoryAdapter = ArrayAdapter.createFromResource(this, R.array.educationalcategorys,
                android.R.layout.simple_spinner_item);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(categoryAdapter);
        // Position 0 is the default category, again matching showStudentInfo.
        categorySpinner.setSelection(0);

        suggestionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line);
        workCompanyInput.setAdapter(suggestionAdapter);
        
    	// Draft first, then the server request, so a reply with data overwrites what the draft put
    	// on screen. Adding the watcher last keeps the restored company text from starting a
    	// lookup, though the later server fill can still start one.
    	restoreSavedInfo();
        fetchStudentInfo();
        workCompanyInput.addTextChangedListener(this.textWatcher);
    }



    /**
     * Parses the date only when it is non-empty; otherwise calendar keeps its current value.
     * An empty, missing or unlisted educational or educationalCategory selects the default.
     */
    final void showStudentInfo(){
    	if (studentInfo.dateenrollment!=null && studentInfo.dateenrollment.equals("") == false)    		
    		calendar.setTime(Util.parseMonth(studentInfo.dateenrollment));
    	
    	workCompanyInput.setText(studentInfo.strworkCompany);
    	// A null date leaves the field empty, so isInputValid then fails until a month is picked.
    	enrollmentDateView.setText(studentInfo.dateenrollment);
    	if (indexOf(educationalLevels, studentInfo.educational) == -1)
    		educationalSpinner.setSelection(2);
        else
    		educationalSpinner.setSelection(indexOf(educationalLevels, studentInfo.educational));
    	
    	if (indexOf(educationalCategories, studentInfo.educationalCategory) == -1)
    		categorySpinner.setSelection(0);
    	else
    		categorySpinner.setSelection(indexOf(educationalCategories, studentInfo.educationalCategory));
    }

    private boolean isInputValid() {
        // Only the two text fields are checked, because both spinners always have a selection from
        // initViews.
        boolean ok = !TextUtils.isEmpty(workCompanyInput.getText().toString());
        ok = ok && !TextUtils.isEmpty(this.enrollmentDateView.getText().toString());
        return ok;
    }

    private void collectInput(){
    	// Identity fields come from the application object each time, so they reflect the current
    	// device, user and apply id, not the values a restored draft carried.
    	studentInfo.devUUID = YiXueDaiApplication.uniqueDeviceId;
    	studentInfo.studentUUId = YiXueDaiApplication.getCurrentUser().studentUUId;
    	studentInfo.applyId = YiXueDaiApplication.getApplyId();
    	studentInfo.strworkCompany = workCompanyInput.getText().toString();
    	
    	studentInfo.dateenrollment = this.enrollmentDateView.getText().toString();
    	// Maps the displayed position to the stored value, e.g. selecting position 2 stores
    	// educationalLevels[2].
    	studentInfo.educational = this.educationalLevels[this.educationalSpinner.getSelectedItemPosition()];
    	studentInfo.educationalCategory = this.educationalCategories[this.categorySpinner.getSelectedItemPosition()];
    }
    
    private void restoreSavedInfo(){
    	String oldJson = SharedData.getString("xuejiInfo");

    	// A missing or empty draft, or JSON that Gson turns into null, leaves a fresh empty model
    	// and the form keeps its initViews defaults.
    	if (oldJson!=null && oldJson.length()>0){
    		Gson gson = new Gson();
    		studentInfo = gson.fromJson(oldJson, ApplyStudentInfo.class);
    		if (studentInfo!=null){
    			showStudentInfo();
    		}else{
    			studentInfo = new ApplyStudentInfo();
    		}
    	}else{
    		studentInfo = new ApplyStudentInfo();
    	}    	
    }
    
    private void fetchStudentInfo(){
    	XuejiHttper.loadStudentInfo(new CommonResponseListener(XuejiInfoActivity.this, null) {

            @Override
            public void onError(VolleyError volleyError) {
                super.onError(volleyError);
            }

            @Override
            public void handleSuccess(JSONObject response) {
                super.handleSuccess(response);
                // optInt yields 0 when hasData is absent, so only an explicit 1 replaces the model
                // and redraws the form.
                int hasData = response.optInt("hasData");
                if (hasData == 1) {
                	Gson gson = new Gson();
                    studentInfo = gson.fromJson(response.toString(), ApplyStudentInfo.class);
                    showStudentInfo();
                }
            }
        });
    	    	
    }

    private void submitInfo() {
    	
    	XuejiHttper.submitStudentInfo(studentInfo, new CommonResponseListener(XuejiInfoActivity.this, null) {

            @Override
            public void onError(VolleyError volleyError) {
                super.onError(volleyError);
            }

            @Override
            public void handleSuccess(JSONObject response) {
                super.handleSuccess(response);
                showToast("保存学籍信息成功");
                // Sets the completion flag and posts an event, so a screen listening on EventBus
                // can refresh before this one finishes.
                SharedData.putString("xueji_complete", "0");
                MyEvent<String> event = new MyEvent(MyEvent.EventType.XuejiInfoActivity, "shuaxin");
                EventBus.getDefault().post(event);
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.create_submitButton:
                if (isInputValid()) { 
                    collectInput();
                    submitInfo();
                } else {
                    Toast.makeText(getApplicationContext(), "有未填信息，请完善", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.xuejiInfo_enrollmentDate:
                dateDialog = new DateDialog(this, new DateDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
                        // The dialog opens on the calendar's current values with its day wheel
                        // hidden. The picked values update the calendar, and later dialogs start
                        // from it.
                        calendar.set(year, monthOfYear, dayOfMonth);
                        enrollmentDateView.setText(Util.formatMonth(calendar.getTime()));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dateDialog.setDayWheelVisibility(View.GONE);
                dateDialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBar(R.string.xuejirenzheng, true);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database that initViews opened.
        dbManager.closeDatabase();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, including after a successful submit finishes the screen, copying the
        // form into studentInfo before it is saved as the draft.
        collectInput();
    	Gson gson = new Gson();
    	SharedData.putString("xuejiInfo", gson.toJson(studentInfo));    	
    }
}
