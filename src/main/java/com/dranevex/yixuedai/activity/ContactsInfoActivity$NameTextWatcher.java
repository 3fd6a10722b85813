package com.dranevex.yixuedai.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

class ContactsInfoActivity$NameTextWatcher
  implements TextWatcher
{
  ContactsInfoActivity activity;
  private EditText editText;

  ContactsInfoActivity$NameTextWatcher(ContactsInfoActivity activity, EditText editText)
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
    if (!current.equals(filtered))
      this.editText.setText(filtered);
    this.editText.setSelection(this.editText.length());
  }
}
