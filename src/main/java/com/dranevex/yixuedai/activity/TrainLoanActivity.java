/*
 * Runs a training-loan application form. It first restores a locally saved draft, then asks the
 * server for any stored application, and when one exists it replaces the draft with it and refills
 * the views. Typing a 9-character institution code sends the code for checking. A positive reply
 * copies institution details into the shared ApplyLoanInfo, enables the course picker and sets
 * orgCodeValid. Submitting copies the views into that model, validates it and uploads it, and the
 * screen finishes on success. Whenever the screen stops, the views are copied into the model again
 * and saved as JSON, so the draft survives leaving the form.
 */
package com.dranevex.yixuedai.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dranevex.inject.ContentView;
import com.dranevex.inject.ViewId;
import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.YiXueDaiApplication;
import com.dranevex.yixuedai.dialog.CourseWheelDialog;
import com.dranevex.yixuedai.dialog.ProgressDialog;
import com.dranevex.yixuedai.event.MyEvent;
import com.dranevex.yixuedai.http.LoanInfoHttper;
import com.dranevex.yixuedai.model.ApplyLoanInfo;
import com.dranevex.yixuedai.model.ApplyOrgCode;
import com.dranevex.yixuedai.model.ResponseOrgCode;
import com.dranevex.yixuedai.util.SharedData;
import com.dranevex.yixuedai.util.TextUtils;
import com.dranevex.yixuedai.util.Util;
import com.dranevex.yixuedai.volley.CommonResponseListener;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.Calendar;

import de.greenrobot.event.EventBus;

@ContentView(layoutId = R.layout.activity_train_loan)
public class TrainLoanActivity extends BaseActivity implements View.OnClickListener {

    @ViewId(viewId = R.id.submitButton)
    private Button submitButton;
    @ViewId(viewId = R.id.orgCodeInput)
    private EditText orgCodeInput;
    @ViewId(viewId = R.id.orgNameView)
    TextView orgNameView;
    @ViewId(viewId = R.id.schoolZoneView)
    TextView schoolZoneView;
    @ViewId(viewId = R.id.loanPlanView)
    TextView loanPlanView;
    @ViewId(viewId = R.id.courseView)
    TextView courseView;
    @ViewId(viewId = R.id.tuitionInput)
    private EditText tuitionInput;
    @ViewId(viewId = R.id.creditSumInput)
    EditText creditSumInput;
    @ViewId(viewId = R.id.periodSpinner)
    private Spinner periodSpinner;
    /**
     * Stored values for the period spinner, matched by position to the displayed R.array.periods
     * labels. fillFields and collectInput use this array to translate between a spinner position
     * and a stored value.
     */
    private String[] periodOptions;
    private ArrayAdapter<CharSequence> periodAdapter;
    @ViewId(viewId = R.id.startTimeView)
    TextView startTimeView;

    ProgressDialog progressDialog;
    /**
     * The single model shared by all steps. The draft load, the server fill, the code check and
     * collectInput write it, and validation, submission and saveInfo read it. fetchLoanInfo
     * replaces the object outright.
     */
    ApplyLoanInfo loanInfo;
    /**
     * Result of the last institution-code check. Typing a code of any other length sends no
     * request and leaves this flag unchanged, which is why validateInput also checks the current
     * code length.
     */
    boolean orgCodeValid = false;

    /**
     * Linear search that returns the first position whose entry equals key, or -1 if none does.
     * For example, key "12" in {"6","12"} gives 1. A null key yields -1 because
     * String.equals(null) is false.
     */
    private int findIndex(String[] array, String key) {
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(key)) {
                return i;
            }
        }
        return -1;
    }

    private void initViews() {
        setTitleBar(R.string.train_loan_title, true);
        courseView.setOnClickListener(this);
        // Course selection stays disabled until an institution code passes the server check.
        courseView.setEnabled(false);

        periodOptions = getResources().getStringArray(R.array.period_values);
        periodAdapter = ArrayAdapter.createFromResource(this, R.array.periods,
                android.R.layout.simple_spinner_dropdown_item);
        periodSpinner.setAdapter(periodAdapter);
        periodSpinner.setPrompt("请选择");

        startTimeView.setOnClickListener(this);
        // The calendar must exist before loadSavedInfo runs, because fillFields sets it from a
        // saved start time. It starts at the current date.
        calendar = Calendar.getInstance();
        startTimeView.setText(Util.formatDate(calendar.getTime()));
        submitButton.setOnClickListener(this);

        progressDialog = new ProgressDialog(this);

        // The org-code watcher is attached first, so a restored draft's code is checked again like
        // the server fill's; the other watchers come after the draft is filled in.
        orgCodeInput.addTextChangedListener(orgCodeWatcher);
        loadSavedInfo();
        tuitionInput.addTextChangedListener(tuitionWatcher);
        creditSumInput.addTextChangedListener(creditSumWatcher);

        // This is only a warning. Leaving the field with a value outside 4000 to 20000 shows a
        // toast but keeps the value; validateInput enforces the same range at submit.
        creditSumInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    String value = creditSumInput.getText().toString();
                    // Skips parsing an empty field or a lone decimal point, both of which
                    // Double.parseDouble would reject.
                    if (value.length() > 0 && !value.equals(".")) {
                        double sum = Double.parseDouble(value);
                        if (sum > 20000 || sum < 4000) {
                            showToast("申请授信额度需要在4000~20000之间");
                        }
                    }
                }
            }
        });
        // Runs after the draft is shown, so a server record that has data overwrites the draft
        // fields when its reply arrives.
        fetchLoanInfo();
    }

    /**
     * Restores the draft that saveInfo wrote under "trainLoanInfo". Without one, it starts from an
     * empty ApplyLoanInfo so that later code always has a model.
     */
    private void loadSavedInfo() {
        Gson gson = new Gson();
        String jsonText = SharedData.getString("trainLoanInfo");
        if (jsonText != null && (jsonText.length() > 0)) {
            loanInfo = gson.fromJson(jsonText, ApplyLoanInfo.class);
            fillFields();
        } else {
            loanInfo = new ApplyLoanInfo();
        }
    }

    private void fetchLoanInfo() {
        progressDialog.setMessage("加载中");
        progressDialog.show();
        LoanInfoHttper.loadLoanInfo(new CommonResponseListener(this, progressDialog) {
            @Override
            public void onError(VolleyError error) {
                super.onError(error);
            }

            @Override
            public void handleSuccess(JSONObject jsonObject) {
                super.handleSuccess(jsonObject);
                // optInt gives 0 when hasData is missing, so only an explicit 1 replaces the
                // current model; otherwise the draft stays on screen.
                int hasData = jsonObject.optInt("hasData");

                if (hasData == 1) {
                    Gson gson = new Gson();
                    // The whole reply becomes the new model, discarding any draft values, and
                    // fillFields then rewrites every field from it.
                    loanInfo = gson.fromJson(jsonObject.toString(), ApplyLoanInfo.class);
                    fillFields();
                }
            }
        });
    }

    Calendar calendar;
    private DatePickerDialog dateDialog;

    private TextWatcher tuitionWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Warns on each keystroke once the amount exceeds 500000. The value itself is not
            // changed, and validateInput rejects it at submit.
            if (charSequence.length() > 0 && !charSequence.toString().equals(".")) {
                double sum = Double.parseDouble(charSequence.toString());
                if (sum > 500000) {
                    showToast("课程费用不能大于50万");
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Keep at most two decimal places
            String s = editable.toString();
            int pos = s.indexOf(".");
            // When a point follows at least one digit and more than two digits come after it, the
            // third decimal is removed. For example, "12.345" has pos 2 and three decimals, so
            // delete(5, 6) leaves "12.34". The edit calls this watcher again, so a longer pasted
            // tail is cut one character per pass until two decimals remain. A leading point (pos
            // 0) is left alone.
            if (pos > 0 && (s.length() - pos - 1) > 2) {
                editable.delete(pos + 3, pos + 4);
            }
        }
    };

    /**
     * Copies loanInfo into every view. The calendar is moved only when a start time is present, so
     * the date picker opens on that date.
     */
    final void fillFields() {
        if (loanInfo.startTime != null && !loanInfo.startTime.equals("")) {
            calendar.setTime(Util.parseMonth(loanInfo.startTime));
        }
        orgCodeInput.setText(loanInfo.orgCode);
        orgNameView.setText(loanInfo.orgName);
        schoolZoneView.setText(loanInfo.schoolZone);
        loanPlanView.setText(loanInfo.loanPlan);
        courseView.setText(loanInfo.course);
        tuitionInput.setText(loanInfo.tuition);
        creditSumInput.setText(loanInfo.strCreditSum);
        // A missing or unlisted period selects the first one, as on a fresh form.
        periodSpinner.setSelection(Math.max(0, findIndex(periodOptions, loanInfo.period)));
        startTimeView.setText(loanInfo.startTime);

        // Course selection stays disabled for an empty code. For any other code, the enabled state
        // is left to the institution-code check.
        if (orgCodeInput.getText().toString().equals("")) {
            courseView.setEnabled(false);
        }
    }

    private TextWatcher creditSumWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Keep at most two decimal places
            String s = editable.toString();
            int pos = s.indexOf(".");
            // Same two-decimal trimming as the tuition watcher, applied to the requested credit
            // amount.
            if (pos > 0 && (s.length() - pos - 1) > 2) {
                editable.delete(pos + 3, pos + 4);
            }
        }
    };
    private TextWatcher orgCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Checks only when the text reaches exactly 9 characters. Each such change sends its
            // own request, including a programmatic setText from fillFields.
            if (charSequence.length() == 9) {
                ApplyOrgCode applyOrgCode = new ApplyOrgCode();
                applyOrgCode.devUUID = YiXueDaiApplication.uniqueDeviceId;
                applyOrgCode.studentUUId = YiXueDaiApplication.getCurrentUser().studentUUId;
                applyOrgCode.applyId = YiXueDaiApplication.getApplyId();
                applyOrgCode.orgCode = charSequence.toString();
                progressDialog.setMessage("校验机构验证码...");
                progressDialog.show();
                // The request serializes the device, student and application identifiers together
                // with the code as JSON.
                LoanInfoHttper.updateLoanInfo(new Gson().toJson(applyOrgCode),
                        new CommonResponseListener(TrainLoanActivity.this, progressDialog) {
                            @Override
                            public void onError(VolleyError error) {
                                super.onError(error);
                                // A failed request counts as an invalid code: course selection is
                                // locked and submit will be refused.
                                courseView.setEnabled(false);
                                orgCodeValid = false;
                            }

                            @Override
                            public void handleSuccess(JSONObject jsonObject) {
                                String json = jsonObject.toString();
                                Gson gson = new Gson();
                                ResponseOrgCode response = gson.fromJson(json, ResponseOrgCode.class);
                                // Here hasData arrives as the string "1", unlike the integer read
                                // in fetchLoanInfo. The institution details and the customer and
                                // product ids are stored in loanInfo, so they travel with the
                                // submission and the saved draft.
                                if (response.hasData.equals("1")) {
                                    loanInfo.orgName = response.orgName;
                                    loanInfo.schoolZone = response.schoolZone;
                                    loanInfo.loanPlan = response.loanPlan;
                                    loanInfo.cusId = response.cusId;
                                    loanInfo.productId = response.productId;

                                    orgNameView.setText(loanInfo.orgName);
                                    schoolZoneView.setText(loanInfo.schoolZone);
                                    loanPlanView.setText(loanInfo.loanPlan);

                                    courseView.setEnabled(true);
                                    orgCodeValid = true;
                                } else {
                                    showToast("机构验证码校验失败");
                                    courseView.setEnabled(false);
                                    orgCodeValid = false;
                                }
                            }
                        });
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.startTimeView:
                // The picker opens on the calendar's date. Both the picker and Calendar use
                // zero-based months, so the values pass through unchanged. The chosen date is kept
                // in the calendar for the next opening.
                dateDialog = new DatePickerDialog(TrainLoanActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        calendar.set(year, month, day);
                        startTimeView.setText(Util.formatDate(calendar.getTime()));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dateDialog.show();
                break;
            case R.id.courseView:
                final CourseWheelDialog dialog = new CourseWheelDialog(this);
                dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The wheel's selection replaces the placeholder text, and collectInput
                        // later reads it back from the view.
                        String text = dialog.getSelectedText();
                        courseView.setText(text);
                    }
                });
                dialog.show();
                break;
            case R.id.submitButton:
                // collectInput must run first, because validateInput reads only loanInfo and not
                // the views.
                collectInput();
                if (validateInput()) {
                    submitApply();
                }
                break;
        }

    }

    /**
     * Checks run in order, and the first failure shows its toast and returns false. For example,
     * tuition 10000 with credit 8000 passes. Credit 12000 fails the not-above-tuition check, and
     * credit 3000 fails the 4000 to 20000 range check before reaching it.
     */
    private boolean validateInput() {
        if (!orgCodeValid || loanInfo.orgCode.length() != 9) {
            showToast("请填写正确的机构验证码");
            return false;
        }
        if (loanInfo.course.length() == 0) {
            showToast("请选择课程");
            return false;
        }

        double tuition = Double.parseDouble(loanInfo.tuition);
        double creditSum = Double.parseDouble(loanInfo.strCreditSum);
        if (tuition == 0) {
            showToast("请填写课程费用");
            return false;
        }
        if (tuition > 500000) {
            showToast("课程费用不能大于50万");
            return false;
        }

        if (creditSum == 0) {
            showToast("请填写申请授信额度");
            return false;
        }
        if (creditSum > 20000 || creditSum < 4000) {
            showToast("申请授信额度需要在4000~20000之间");
            return false;
        }
        if (creditSum > tuition) {
            showToast("申请授信额度不能大于课程费用");
            return false;
        }

        if (loanInfo.period.length() == 0) {
            showToast("请选择培训期长");
            return false;
        }
        if (loanInfo.startTime.length() == 0) {
            showToast("请选择开课时间");
            return false;
        }
        return true;
    }

    /**
     * Copies the views into loanInfo, so both submission and the onStop draft save see the current
     * input.
     */
    private void collectInput() {
        loanInfo.orgCode = orgCodeInput.getText().toString();
        loanInfo.course = courseView.getText().toString();

        // The placeholder text counts as no course chosen, which validateInput then rejects.
        if (loanInfo.course.equals("请选择")) {
            loanInfo.course = "";
        }

        double tuition = 0.0;
        // A lone decimal point counts as an empty field.
        if (!TextUtils.isEmpty(tuitionInput.getText().toString()) && !tuitionInput.getText().toString().equals(".")) {
            tuition = Double.parseDouble(tuitionInput.getText().toString());
        }

        double creditSum = 0.0;
        if (!TextUtils.isEmpty(creditSumInput.getText().toString()) && !creditSumInput.getText().toString().equals(".")) {
            creditSum = Double.parseDouble(creditSumInput.getText().toString());
        }

        // This is the part paid by the student. Tuition 10000 and credit 8000 give payed "2000.0",
        // since String.valueOf on a double always includes a fractional part.
        double payed = tuition - creditSum;
        // Zero amounts do not overwrite the model, so an empty field keeps whatever tuition or
        // credit value loanInfo already held.
        if (tuition > 0) {
            loanInfo.tuition = String.valueOf(tuition);
        }
        if (creditSum > 0) {
            loanInfo.strCreditSum = String.valueOf(creditSum);
        }
        loanInfo.payed = String.valueOf(payed);
        // The spinner position indexes the stored-value array, not the displayed labels.
        loanInfo.period = periodOptions[periodSpinner.getSelectedItemPosition()];
        loanInfo.startTime = startTimeView.getText().toString();
    }

    /**
     * Writes the whole model, identifiers included, under the key that loadSavedInfo reads.
     */
    private void saveInfo() {
        Gson gson = new Gson();
        String jsonText = gson.toJson(loanInfo);
        SharedData.putString("trainLoanInfo", jsonText);
    }

    private void submitApply() {
        // Identity fields are stamped just before serialization, so they reflect the current user
        // and application.
        loanInfo.devUUID = YiXueDaiApplication.uniqueDeviceId;
        loanInfo.studentUUId = YiXueDaiApplication.getCurrentUser().studentUUId;
        loanInfo.applyId = YiXueDaiApplication.getApplyId();
        String jsonText = new Gson().toJson(loanInfo);

        progressDialog.setMessage("上传中...");
        progressDialog.show();
        LoanInfoHttper.submitLoanInfo(jsonText, new CommonResponseListener(TrainLoanActivity.this, progressDialog) {
            @Override
            public void onError(VolleyError error) {
                super.onError(error);
            }

            @Override
            public void handleSuccess(JSONObject jsonObject) {
                showToast("数据上传成功");
                // Marks completion state under a separate key and notifies other screens through
                // EventBus before closing. Finishing still runs onStop, which saves the submitted
                // model as the draft.
                SharedData.putString("trainLoanInfo_complete", "0");
                EventBus.getDefault().post(new MyEvent<String>(MyEvent.EventType.TrainLoanActivity, "shuaxin"));
                TrainLoanActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Runs whenever the screen leaves view, including after finish. Collecting before saving keeps
     * the draft in step with the views.
     */
    @Override
    protected void onStop() {
        collectInput();
        saveInfo();
        super.onStop();
    }
}
