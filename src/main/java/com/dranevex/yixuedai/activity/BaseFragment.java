package com.dranevex.yixuedai.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.l;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranevex.inject.FragmentInjector;

public abstract class BaseFragment extends l
{
  protected Handler handler;

  public abstract void initViews();

  // creates the fragment's view through the injector
  @Override
  public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return FragmentInjector.inflateLayout(this, inflater, container, savedInstanceState);
  }

  // view is ready: inject fields with the activity's extras, then set up the views
  @Override
  public void a(View view, Bundle savedInstanceState)
  {
    super.a(view, savedInstanceState);
    Bundle extras = (c() != null) && (c().getIntent() != null) ? c().getIntent().getExtras() : null;
    FragmentInjector.inject(this, view, savedInstanceState, b(), extras);
    if (c() != null)
      this.handler = ((BaseActivity)c()).getHandler();
    initViews();
  }

  protected void openActivity(Class<? extends Activity> cls)
  {
    BaseActivity activity = (BaseActivity)c();
    if (activity != null)
      activity.openActivity(cls);
  }
}
