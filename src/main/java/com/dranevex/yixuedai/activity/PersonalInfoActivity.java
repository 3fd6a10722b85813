/*
 * Lets the user pick a home area on three linked wheels, fed from the local city database, and
 * type a street address, then submits both with the application ids. The chosen names live in the
 * province, city and district fields: showInfo fills them from the draft or the server, and
 * onDataSet fills them from the dialog. collectInput turns them back into JSON, both for the
 * submit and for the draft. The wheel lists are loaded again from DBManager on every opening of
 * the dialog and on every wheel change.
 */
package com.dranevex.yixuedai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dranevex.inject.ContentView;
import com.dranevex.inject.ViewId;
import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.YiXueDaiApplication;
import com.dranevex.yixuedai.database.DBManager;
import com.dranevex.yixuedai.dialog.DictionaryDialog;
import com.dranevex.yixuedai.event.MyEvent;
import com.dranevex.yixuedai.http.PersonalInfoHttper;
import com.dranevex.yixuedai.model.Province;
import com.dranevex.yixuedai.util.DialogUtil;
import com.dranevex.yixuedai.util.SharedData;
import com.dranevex.yixuedai.util.TextUtils;
import com.dranevex.yixuedai.volley.CommonResponseListener;

import org.json.JSONObject;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 个人信息: the home address, picked by province, city and district, plus the street address.
 * Like the other section screens it shows the saved draft, then the server copy when there is one,
 * and saves the draft on every stop.
 */
@ContentView(layoutId = R.layout.activity_personal_info)
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener,
        DictionaryDialog.OnDataSetListener {

    @ViewId(viewId = R.id.personalInfo_areaView)
    TextView areaView;
    @ViewId(viewId = R.id.personalInfo_addressInput)
    private EditText addressInput;
    @ViewId(viewId = R.id.personalInfo_submitButton)
    private Button submitButton;

    /**
     * Opened in onCreate and closed in onDestroy; every wheel query goes through it.
     */
    DBManager dbManager;
    private DictionaryDialog areaDialog;
    // What the three wheels show; cities follow the province wheel, districts the city wheel.
    private List<Province> provinces, cities, districts;

    /**
     * Names, not codes, are kept and sent; an empty string means not chosen, and the submit check
     * refuses an empty province.
     */
    String province = "", city = "", district = "";

    /**
     * The range check lets an empty wheel, whose only entry is index 0 of an empty list, give an
     * empty name rather than throw.
     */
    private String nameAt(List<Province> list, int index) {
        return index >= 0 && index < list.size() ? list.get(index).cityName : "";
    }

    /**
     * null for an empty wheel, for which DBManager answers an empty list.
     */
    private String codeAt(List<Province> list, int index) {
        return index >= 0 && index < list.size() ? list.get(index).cityCode : null;
    }

    // An empty list shows one empty item, so a wheel always has an entry.
    private String[] names(List<Province> list) {
        // names[0] is set before the loop, which overwrites it whenever the list has items; for
        // example three cities give three names, while zero cities give the single entry "".
        String[] names = new String[Math.max(list.size(), 1)];
        names[0] = "";
        for (int i = 0; i < list.size(); i++) {
            names[i] = list.get(i).cityName;
        }
        return names;
    }

    /**
     * Loads the cities of the province at provinceIndex, then the districts of the new list's
     * first city, so the three wheels never mix provinces.
     */
    private void fillCities(int provinceIndex) {
        cities = dbManager.getCitiesByProvince(codeAt(provinces, provinceIndex));
        areaDialog.setWheelItems(1, names(cities));
        fillDistricts(0);
    }

    private void fillDistricts(int cityIndex) {
        districts = dbManager.getDistrictsByCity(codeAt(cities, cityIndex));
        areaDialog.setWheelItems(2, names(districts));
    }

    @Override
    public void onWheelChanged(int wheelIndex, int[] selectedValues) {
        if (wheelIndex == 0) {
            fillCities(areaDialog.getCurrentItem(0));
        } else if (wheelIndex == 1) {
            fillDistricts(areaDialog.getCurrentItem(1));
        }
    }

    @Override
    public void onDataSet(int[] selectedValues) {
        // The indexes point into the lists last loaded, which are the ones the wheels showed; an
        // index out of range gives an empty name.
        province = nameAt(provinces, selectedValues[0]);
        city = nameAt(cities, selectedValues[1]);
        district = nameAt(districts, selectedValues[2]);
        showArea();
    }

    private void showArea() {
        // trim drops the spaces left by empty trailing parts: a province with no city or district
        // shows as the province alone.
        areaView.setText((province + " " + city + " " + district).trim());
    }

    private void showInfo(JSONObject info) {
        // optString gives "" for a missing key, so a partial record clears the parts it lacks
        // instead of keeping the old ones.
        province = info.optString("province");
        city = info.optString("city");
        district = info.optString("district");
        addressInput.setText(info.optString("address"));
        showArea();
    }

    /**
     * The form, then the student, application and device ids; a missing user leaves the ids out.
     */
    private JSONObject collectInput() {
        // The keys are the ones showInfo reads, so a saved draft comes back into the same fields.
        JSONObject info = new JSONObject();
        try {
            info.put("province", province);
            info.put("city", city);
            info.put("district", district);
            info.put("address", addressInput.getText().toString());
            info.put("applyId", YiXueDaiApplication.getApplyId());
            info.put("devUUID", YiXueDaiApplication.uniqueDeviceId);
            // If this line throws, the catch still returns the object with every key put before
            // it.
            info.put("studentUUId", YiXueDaiApplication.getCurrentUser().studentUUId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    private void restoreSavedInfo() {
        // Written by the last onStop; null or an empty string means there is no draft.
        String saved = SharedData.getString("personalInfo");
        if (saved != null && saved.length() > 0) {
            try {
                // A malformed draft is logged and skipped, and the form stays empty.
                showInfo(new JSONObject(saved));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void fetchPersonalInfo() {
        // Runs after restoreSavedInfo; the draft shows at once, and a server copy with data
        // overwrites it when the answer comes.
        PersonalInfoHttper.loadPersonalInfo(new CommonResponseListener(this, null) {
            @Override
            public void handleSuccess(JSONObject response) {
                super.handleSuccess(response);
                // Only hasData 1 replaces the draft.
                if (response.optInt("hasData") == 1) {
                    showInfo(response);
                }
            }
        });
    }

    private void submitInfo() {
        // A progress dialog is shown for the request and handed to the listener.
        PersonalInfoHttper.submitPersonalInfo(collectInput().toString(),
                new CommonResponseListener(this, DialogUtil.showProgressDialog(this)) {
                    @Override
                    public void handleSuccess(JSONObject response) {
                        super.handleSuccess(response);
                        showToast("保存个人信息成功");
                        SharedData.putString("personalInfo_complete", "0");
                        // Posted before finish, so handlers of PersonalInfoActivity events hear of
                        // the submit while this screen is still open.
                        EventBus.getDefault().post(new MyEvent<String>(MyEvent.EventType.PersonalInfoActivity, "shuaxin"));
                        // finish leads to onStop, which also saves the submitted values as the
                        // draft.
                        finish();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.personalInfo_areaView:
                // The dialog and its lists are built again on every tap, starting from the first
                // province and city, not from the current choice.
                provinces = dbManager.getProvinces();
                areaDialog = new DictionaryDialog(this, 3, this);
                areaDialog.setWheelItems(0, names(provinces));
                fillCities(0);
                areaDialog.show();
                break;
            case R.id.personalInfo_submitButton:
                // Only the province and the address are checked; city and district may stay empty,
                // as they do when a wheel has no entries.
                if (TextUtils.isBlank(province) || TextUtils.isBlank(addressInput.getText().toString())) {
                    showToast("有未填信息，请完善");
                } else {
                    submitInfo();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBar(R.string.personalinfo_title, true);
        dbManager = new DBManager(this);
        // Must be open before any tap reaches getProvinces.
        dbManager.openDatabase();
        areaView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        restoreSavedInfo();
        fetchPersonalInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dbManager.closeDatabase();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The draft, read back by restoreSavedInfo next time.
        SharedData.putString("personalInfo", collectInput().toString());
    }
}
