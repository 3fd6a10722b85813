/*
 * The three ids every request carries, plus the code to look up.
 */
package com.dranevex.yixuedai.model;

/**
 * The org-code check request.
 */
public class ApplyOrgCode {

    public String devUUID;

    public String studentUUId;

    public String applyId;

    public String orgCode;
}
