/*
 * Base for fragments whose layout and fields come from FragmentInjector. onCreateView inflates the
 * layout; onViewCreated injects fields from saved state, arguments and the host intent's extras,
 * takes the host's Handler, and only then calls initViews.
 */
package com.dranevex.yixuedai.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranevex.inject.FragmentInjector;

public abstract class BaseFragment extends Fragment
{
  protected Handler handler;

  /**
   * Called once per view creation, after injection, so injected fields are ready here.
   */
  public abstract void initViews();

  // creates the fragment's view through the injector
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return FragmentInjector.inflateLayout(this, inflater, container, savedInstanceState);
  }

  // view is ready: inject fields with the activity's extras, then set up the views
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    Bundle extras = (getActivity() != null) && (getActivity().getIntent() != null) ? getActivity().getIntent().getExtras() : null;
    FragmentInjector.inject(this, view, savedInstanceState, getArguments(), extras);
    if (getActivity() != null)
      this.handler = ((BaseActivity)getActivity()).getHandler();
    initViews();
  }

  protected void openActivity(Class<? extends Activity> cls)
  {
    BaseActivity activity = (BaseActivity)getActivity();
    // A detached fragment opens nothing.
    if (activity != null)
      activity.openActivity(cls);
  }
}
