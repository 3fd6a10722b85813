/*
 * Shows a page with two entries: checking for an app update and calling customer service. Tapping
 * update, for a logged-in user, sends the installed version name to the server. The returned
 * versionFlag picks a toast, an optional update dialog or a forced one, and the confirm button of
 * either dialog leads to downloadApk. PageTracker pages are opened in onResume and closed in
 * onPause, so each visit is paired. The host activity is captured in initViews and must be a
 * BaseActivity, since every toast and dialog goes through it.
 */
package com.dranevex.yixuedai.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.talmetec.agent.PageTracker;
import com.dranevex.inject.ContentView;
import com.dranevex.inject.ViewId;
import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.YiXueDaiApplication;
import com.dranevex.yixuedai.dialog.ProgressDialog;
import com.dranevex.yixuedai.http.LoginHttper;
import com.dranevex.yixuedai.util.DialogUtil;
import com.dranevex.yixuedai.util.FileUtil;
import com.dranevex.yixuedai.util.VersionUtil;
import com.dranevex.yixuedai.volley.CommonResponseListener;

import org.json.JSONObject;

@ContentView(layoutId = R.layout.activity_more_fragment)
public class MoreFragment extends BaseFragment implements View.OnClickListener {
    BaseActivity activity;

    @ViewId(viewId = R.id.updateText)
    private TextView updateText;//版本更新
    @ViewId(viewId = R.id.callText)
    private TextView callText;//给我致电

    private ProgressDialog progressDialog;
    private String servicePhone = "400-0000-000";//客服电话

    /**
     * Needs an SD card file path and a non-empty URL; if either is missing, a toast is shown and
     * no download starts. Escaped slashes from the JSON text are turned into plain ones, so
     * a\/b.apk becomes a/b.apk.
     */
    private void downloadApk(String downloadUrl) {
        String localFile = FileUtil.getSdCardFilePath("example-release.apk");
        if (localFile == null) {
            activity.showToast("请检查是否有sd卡");
            return;
        }
        if (downloadUrl == null || downloadUrl.equals("")) {
            activity.showToast("系统异常，获取不到app地址");
            return;
        }
        activity.showToast("正在下载apk...");
        downloadUrl = downloadUrl.replaceAll("\\\\/", "/");
        VersionUtil.downloadApk(activity, downloadUrl, localFile, null);
    }

    private void showUpdateDialog(final String downloadUrl) {
        DialogUtil.showConfirmDialog(activity, "版本更新", "是否更新到新版本", "确定","取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                downloadApk(downloadUrl);
                dialogInterface.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });
    }

    /**
     * Has a single confirm button, and that button starts the download.
     */
    private void showForceUpdateDialog(final String downloadUrl) {
        DialogUtil.showTipDialog(activity, "版本更新", "请更新到新版本，以便您更好的使用我们的示例应用", "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                downloadApk(downloadUrl);
                dialogInterface.dismiss();
            }
        });
    }

    @Override
    public void initViews() {
        activity = (BaseActivity) getActivity();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("正在下载app，请等待...");
        updateText.setOnClickListener(this);
        callText.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        PageTracker.beginPage("MoreFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        PageTracker.endPage("MoreFragment");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.updateText:
                // Guests cannot check for updates and get a toast instead.
                if (!YiXueDaiApplication.isLoggedIn()) {
                    activity.showToast("请登录后再更新");
                    break;
                }
                String cacheVersion = VersionUtil.getVersionName(activity);
                // If the version name is empty, no request is sent.
                if (cacheVersion.equals("")) {
                    break;
                }
                LoginHttper.checkVersion(cacheVersion, new
                        CommonResponseListener(activity, null) {
                            @Override
                            public void onError(VolleyError error) {
                                super.onError(error);
                            }

                            @Override
                            public void handleSuccess(JSONObject response) {
                                super.handleSuccess(response);
                                String downloadUrl = response.optString("downloadUrl");
                                // optInt yields 0 when the field is missing. Both 0 and any flag
                                // other than 2, 3 or 4 produce no feedback at all.
                                int versionFlag = response.optInt("versionFlag");
                                if (versionFlag == 2) {
                                    activity.showToast("您的示例应用已经是最新版本");
                                } else if (versionFlag == 3) {
                                    //是否下载新版本
                                    showUpdateDialog(downloadUrl);
                                } else if (versionFlag == 4) {
                                    //强制更新
                                    showForceUpdateDialog(downloadUrl);
                                }
                            }
                        });
                break;
            case R.id.callText:
                // ACTION_CALL places the call directly, without showing the dialer, and requires
                // the CALL_PHONE permission.
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + servicePhone)));
                break;
        }
    }
}
