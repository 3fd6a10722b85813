package com.dranevex.yixuedai.activity;

import android.view.View;
import android.widget.AdapterView;

import com.dranevex.yixuedai.R;

class ContactsInfoActivity$SpinnerItemSelectedListener
  implements AdapterView.OnItemSelectedListener
{
  final ContactsInfoActivity activity;

  ContactsInfoActivity$SpinnerItemSelectedListener(ContactsInfoActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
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
