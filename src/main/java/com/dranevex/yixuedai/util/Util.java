/*
 * Static helpers for three UI jobs: turning dates into fixed-pattern text and back, preparing
 * WebViews that show app pages, and wiring a pull-to-refresh frame to a material-style header. The
 * date formatters are single static instances, so every caller shares the same pattern objects.
 */
package com.dranevex.yixuedai.util;

import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dranevex.yixuedai.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;
import in.srain.cube.views.ptr.util.PtrLocalDisplay;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {

    private static DecimalFormat decimalFormat = new DecimalFormat("#0.00");

    public static String formatDate(Date date) {
        // Produces year-month-day text with a zero-padded month and day. The static field
        // initializers below have all run before any static method can be called, so the field
        // order is harmless.
        return dateFormat.format(date);
    }

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static String formatMonth(Date date) {
        return monthFormat.format(date);
    }

    /**
     * The date is set to the current time before the try. If the text does not match yyyy-MM, the
     * exception is only printed and that current time is returned, so callers can't tell a failed
     * parse from a good one.
     */
    public static Date parseMonth(String str) {
        Date date = new Date();
        try {
            date = monthFormat.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    private static SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");

    private static DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");


    /**
     * Reads whatever agent string the settings hold now and appends to it, so calling this twice
     * on one WebView adds the suffix twice.
     */
    public static void appendAppUserAgent(WebView webView) {
        // 设置一个标识
        String appendUserAgent = webView.getSettings().getUserAgentString() + " Android Puhui/1.0.2";
        // 设置前端可判断
        webView.getSettings().setUserAgentString(appendUserAgent);
    }

    public static void configureWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        // setDisplayZoomControls exists only from API 11 (HONEYCOMB), so older devices skip the
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }
    }

    /**
     * 配置标准样式的refreshHeader
     */
    public static void setupRefreshHeader(PtrFrameLayout frame, Context context, PtrHandler handler) {
        MaterialHeader header = new MaterialHeader(context);
        // Header colours come from a resource integer array and are used as the spinner's colour
        // scheme.
        int[] colors = context.getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, PtrLocalDisplay.dp2px(15), 0, PtrLocalDisplay.dp2px(10));
        // The header is both the frame's header view and one of its UI handlers, so it redraws
        // itself from the frame's pull and refresh callbacks.
        header.setPtrFrameLayout(frame);
        // The spinner stays for at least 1000 ms even if the handler finishes sooner, and the
        // header then takes 500 ms to close.
        frame.setLoadingMinTime(1000);
        frame.setDurationToCloseHeader(500);
        frame.setHeaderView(header);
        frame.addPtrUIHandler(header);
        frame.setPtrHandler(handler);
        frame.setKeepHeaderWhenRefresh(true);
    }

}
