/*
 * The code, text, time and remark of one status step, all strings.
 */
package com.dranevex.yixuedai.model;

/**
 * One entry of an application's status history.
 */
public class LoanInfoStatus {

    public String statusCode;

    public String statusText;

    public String opttime;

    public String statusRemark;
}
