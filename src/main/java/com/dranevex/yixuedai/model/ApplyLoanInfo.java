/*
 * Carries the three ids every request sends, the organisation fields named as in ResponseOrgCode,
 * and the course and money fields the form fills, all as strings.
 */
package com.dranevex.yixuedai.model;

/**
 * The training loan section. tuition and strCreditSum start as "0" (not filled), since the form
 * parses them as numbers.
 */
public class ApplyLoanInfo {

    public String devUUID;

    public String studentUUId;

    public String applyId;

    public String orgCode;

    public String orgName;

    public String schoolZone;

    public String loanPlan;

    public String cusId;

    public String productId;

    public String course;

    public String tuition = "0";

    public String strCreditSum = "0";

    public String payed;

    public String period;

    public String startTime;
}
