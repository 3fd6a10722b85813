/*
 * hasData is a string, so it is compared as text; the other fields have the names ApplyLoanInfo
 * uses.
 */
package com.dranevex.yixuedai.model;

/**
 * The org-code check answer: hasData "1" when the code names a training organisation.
 */
public class ResponseOrgCode {

    public String hasData;

    public String orgName;

    public String schoolZone;

    public String loanPlan;

    public String cusId;

    public String productId;
}
