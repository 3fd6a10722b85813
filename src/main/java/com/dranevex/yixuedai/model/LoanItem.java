/*
 * MainActivity parses a list of these from dataList with Gson and saves it as the cached loan
 * list.
 */
package com.dranevex.yixuedai.model;

/**
 * One application in the home list (dataList of the student's applications).
 */
public class LoanItem {

    public String applyId;

    public String applyStatus;

    public String strCreditSum;

    public String course;

    public String applyTime;
}
