/*
 * All amounts are kept as strings, as received; nothing here parses or adds them.
 */
package com.dranevex.yixuedai.model;

/**
 * One period of a repayment plan. MyLoanInfoActivity marks a period repayed when its arrearage is not "0".
 */
public class RepaymentSchedule {

    public String currentPeriod;

    public String returnDate;

    public String amount;

    public String corpus;

    public String interest;

    public String serviceCharge;

    public String forfeit;

    public String penalty;

    public String arrearage;
}
