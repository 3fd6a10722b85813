package com.dranevex.yixuedai.activity;

import android.app.Dialog;

import com.android.volley.VolleyError;
import com.dranevex.yixuedai.model.ApplyContacts;
import com.dranevex.yixuedai.volley.CommonResponseListener;
import com.google.gson.Gson;

import org.json.JSONObject;

class ContactsInfoActivity$1 extends CommonResponseListener
{
  final ContactsInfoActivity contactsActivity;

  ContactsInfoActivity$1(ContactsInfoActivity contactsActivity, BaseActivity baseActivity, Dialog dialog)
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
    if (object.optInt("hasData") == 1)
    {
      Gson gson = new Gson();
      this.contactsActivity.applyContacts = gson.fromJson(object.toString(), ApplyContacts.class);
      this.contactsActivity.fillForm(this.contactsActivity.applyContacts);
    }
  }
}
