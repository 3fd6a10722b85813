package com.dranevex.yixuedai.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.dranevex.yixuedai.model.MsgShow;

class BaseActivity$2
  implements DialogInterface.OnClickListener
{
  final BaseActivity activity;
  final MsgShow show;

  BaseActivity$2(BaseActivity activity, MsgShow show)
  {
    this.activity = activity;
    this.show = show;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    if ("h5".equalsIgnoreCase(this.show.confirm_action))
    {
      String url = this.show.confirm_context;
      Intent intent = new Intent(this.activity, WebActivity.class);
      intent.putExtra("url", url);
      this.activity.startActivity(intent);
      return;
    }
    // the login action is recognised but has no handling
    "login".equalsIgnoreCase(this.show.confirm_action);
  }
}
