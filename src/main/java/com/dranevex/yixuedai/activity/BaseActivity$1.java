package com.dranevex.yixuedai.activity;

import android.view.View;

class BaseActivity$1
  implements View.OnClickListener
{
  final BaseActivity activity;

  BaseActivity$1(BaseActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    this.activity.finish();
  }
}
