package com.dranevex.yixuedai.activity;

import android.content.DialogInterface;

class BaseActivity$3
  implements DialogInterface.OnClickListener
{
  final BaseActivity activity;

  BaseActivity$3(BaseActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
