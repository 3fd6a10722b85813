/*
 * Holds the process-wide application object and three cached values: the current user, an apply id
 * and a loan list. Each sits in a static field and is mirrored into SharedData as text encrypted
 * with AesUtil, using the device id as the key. Each save method replaces the field and then
 * writes or removes the stored entry. Each getter returns the field when it is set, and otherwise
 * decrypts and parses the stored entry, dropping the entry on any failure. The save and get
 * methods lock on instance, so they depend on onCreate having run.
 */
package com.dranevex.yixuedai;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.android.volley.VolleyLog;
import com.dranevex.yixuedai.database.DBManager;
import com.dranevex.yixuedai.model.LoanItem;
import com.dranevex.yixuedai.model.User;
import com.dranevex.yixuedai.util.AesUtil;
import com.dranevex.yixuedai.util.SharedData;
import com.dranevex.yixuedai.util.TextUtils;
import com.dranevex.yixuedai.util.UniqueDeviceIDFactory;
import com.dranevex.yixuedai.volley.RequestManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class YiXueDaiApplication extends Application {

    /**
     * Set at the end of onCreate; every static save and get method synchronizes on it.
     */
    public static YiXueDaiApplication instance;

    /**
     * Key for every encrypt and decrypt call below; stays null in a process whose name is not the
     * package name.
     */
    public static String uniqueDeviceId;

    public static String userAgent;

    private static User user;

    private static String applyId;

    private static List<LoanItem> loanList;

    public DBManager dbManager;

    /**
     * Null clears both the cached user and the "user_se" entry. Otherwise the user is turned into
     * Gson JSON and encrypted. An encryption failure is only printed, so memory holds the new user
     * while storage keeps the old one.
     */
    public static void saveUser(User newUser) {
        synchronized (YiXueDaiApplication.instance) {
            user = newUser;
            if (user == null) {
                SharedData.remove("user_se");
            } else {
                try {
                    SharedData.putString("user_se", AesUtil.encrypt(new Gson().toJson(user),
                                    uniqueDeviceId)
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public static void saveApplyId(String id) {
        synchronized (YiXueDaiApplication.instance) {
            applyId = id;
            // TextUtils.isEmpty means an empty id removes the stored entry, just as null does.
            if (TextUtils.isEmpty(applyId)) {
                SharedData.remove("applyId");
            } else {
                try {
                    SharedData.putString("applyId", AesUtil.encrypt(applyId,
                                    uniqueDeviceId)
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    public static void saveLoanList(List<LoanItem> list) {
        synchronized (YiXueDaiApplication.instance) {
            loanList = list;
            if (loanList == null) {
                SharedData.remove("loanList");
            } else {
                try {
                    SharedData.putString("loanList", AesUtil.encrypt(new Gson().toJson(loanList),
                                    uniqueDeviceId)
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Logged in means a user exists and its studentUUId is not empty; getCurrentUser may first
     * load that user from storage.
     */
    public static boolean isLoggedIn() {
        User user = getCurrentUser();
        return (user != null && !user.studentUUId
                .equals(""));
    }

    public static User getCurrentUser() {
        // A cached user is returned without taking the lock; with nothing stored the result stays
        // null.
        if (user != null) {
            return user;
        } else {
            synchronized (YiXueDaiApplication.instance) {
                try {
                    String userStr = SharedData.getString("user_se");
                    if (!TextUtils.isEmpty(userStr)) {
                        userStr = AesUtil.decrypt(userStr,
                                        uniqueDeviceId
                        );
                        user = new Gson().fromJson(userStr, User.class);
                    }
                } catch (Exception e) {
                    // A stored entry that fails to decrypt or parse is removed, so later calls do
                    // not retry it.
                    SharedData.remove("user_se");
                    e.printStackTrace();
                }
            }
            return user;
        }
    }

    public static String getApplyId() {
        // An empty applyId, like a null one, falls through to a reload from storage.
        if (!TextUtils.isEmpty(applyId)) {
            return applyId;
        } else {
            synchronized (YiXueDaiApplication.instance) {
                try {
                    String applyIdStr = SharedData.getString("applyId");
                    if (!TextUtils.isEmpty(applyIdStr)) {
                        applyId = AesUtil.decrypt(applyIdStr,
                                        uniqueDeviceId
                        );
                    }
                } catch (Exception e) {
                    SharedData.remove("applyId");
                    e.printStackTrace();
                }
            }
            return applyId;
        }
    }

    public static List<LoanItem> getLoanList() {
        if (loanList != null) {
            return loanList;
        } else {
            synchronized (YiXueDaiApplication.instance) {
                try {
                    String loanStr = SharedData.getString("loanList");
                    if (!TextUtils.isEmpty(loanStr)) {
                        loanStr = AesUtil.decrypt(loanStr,
                                        uniqueDeviceId
                        );
                        // The TypeToken carries the generic List<LoanItem> type, which Gson cannot
                        // read from a class literal.
                        loanList = new Gson().fromJson(loanStr,
                                        new TypeToken<List<LoanItem>>() {}.getType()
                        );
                    }
                } catch (Exception e) {
                    SharedData.remove("loanList");
                    e.printStackTrace();
                }
            }
            return loanList;
        }
    }

    /**
     * Sets the Volley log tag, turns off its debug logging, fixes the userAgent string, then
     * initializes RequestManager with the application context.
     */
    private void initNetwork() {
        VolleyLog.setTag("ITU");
        VolleyLog.DEBUG = false;
        userAgent = "volley/0 Android CE ITU/1.0.2";

        RequestManager.initialize(getApplicationContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs DBManager's open and close once at startup; only the dbManager object is kept
        // afterwards.
        dbManager = new DBManager(this);
        dbManager.openDatabase();
        dbManager.closeDatabase();


        // Scans the running processes for this pid. The device id and network are set up only when
        // that process's name equals the package name, ignoring case, so any other process skips
        // both.
        int pid=android.os.Process.myPid();
        String packageName=getApplicationContext().getPackageName();
        ActivityManager mActivityManager = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses())
        {
            if(appProcess.pid==pid){
                if(appProcess.processName.equalsIgnoreCase(packageName)){
                    uniqueDeviceId = UniqueDeviceIDFactory.getDeviceId(getApplicationContext());
                    initNetwork();
                    break;
                }
            }
        }


        // Assigned after setup; the static save and get methods lock on this object.
        instance = this;
    }
}
