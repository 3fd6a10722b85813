package com.dranevex.yixuedai.activity;

import de.greenrobot.event.EventBus;

import android.app.Dialog;

import com.android.volley.VolleyError;
import com.dranevex.yixuedai.event.MyEvent;
import com.dranevex.yixuedai.util.SharedData;
import com.dranevex.yixuedai.volley.CommonResponseListener;

import org.json.JSONObject;

class ContactsInfoActivity$2 extends CommonResponseListener
{
  final ContactsInfoActivity contactsActivity;

  ContactsInfoActivity$2(ContactsInfoActivity contactsActivity, BaseActivity baseActivity, Dialog dialog)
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
    this.contactsActivity.showToast("保存联系人信息成功");
    SharedData.putString("contactsInfo_complete", "0");
    EventBus.getDefault().post(new MyEvent<>(MyEvent.EventType.ContactsInfoActivity, "shuaxin"));
    this.contactsActivity.finish();
  }
}
