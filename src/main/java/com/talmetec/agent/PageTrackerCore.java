/*
 * Holds the tracking state for one process. Resume and pause times decide session boundaries, and
 * a map from name to start time times pages. Every method is synchronized on this object, so
 * callbacks from different threads see the same state. Output goes only through log, which stays
 * silent unless AnalyticsConfig.debugMode is set.
 */
package com.talmetec.agent;

import android.content.Context;

import common.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Local session and page tracking behind PageTracker. Nothing is sent anywhere: sessions are counted
 * in AnalyticsConfig.sessionCount, and sessions, pauses, page times and errors are logged when
 * AnalyticsConfig.debugMode is on.
 */
class PageTrackerCore {

    private static final String TAG = "MobclickAgent";

    /** False until the first resume starts the first session. */
    private boolean inSession = false;
    private long lastResumeTime;
    private long lastPauseTime;

    /** Start time of each page begun and not yet ended, by name. */
    private final Map<String, Long> pageStartTimes = new HashMap<String, Long>();

    /** The error last given to reportError. */
    private String lastError;

    /**
     * A resume more than AnalyticsConfig.sessionTimeout ms after the last pause starts a new
     * session; a quicker one goes on with the current session.
     */
    synchronized void onResume(Context context) {
        if (context == null) {
            log("unexpected null context in onResume");
            return;
        }
        long now = System.currentTimeMillis();
        // Example: with a sessionTimeout of 30000, a resume 10 s after the last pause continues
        // the session and one 40 s after starts session n+1. The first resume always starts a
        // session because inSession is false.
        if (!inSession || now - lastPauseTime > AnalyticsConfig.sessionTimeout) {
            inSession = true;
            AnalyticsConfig.sessionCount++;
            log("session " + AnalyticsConfig.sessionCount + " started");
        }
        lastResumeTime = now;
    }

    synchronized void onPause(Context context) {
        lastPauseTime = System.currentTimeMillis();
        log("paused after " + (lastPauseTime - lastResumeTime) + " ms");
    }

    synchronized void beginPage(String pageName) {
        // A second begin of the same name replaces the earlier start time, so only the latest
        // begin is timed.
        pageStartTimes.put(pageName, System.currentTimeMillis());
    }

    /**
     * Logs the time since beginPage of the same name. An end with no begin is logged and dropped.
     */
    synchronized void endPage(String pageName) {
        // remove both reads and clears the entry, so a repeated endPage is logged as having no
        // begin.
        Long start = pageStartTimes.remove(pageName);
        if (start == null) {
            log("endPage(" + pageName + ") without beginPage");
            return;
        }
        log("page " + pageName + ": " + (System.currentTimeMillis() - start) + " ms");
    }

    synchronized void reportError(Context context, String error) {
        lastError = error;
        log("error: " + lastError);
    }

    private static void log(String text) {
        if (AnalyticsConfig.debugMode) {
            Logger.log(TAG, text);
        }
    }
}
