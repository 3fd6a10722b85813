/*
 * The summary fields are strings, as received; data holds the periods in list order.
 */
package com.dranevex.yixuedai.model;

import java.util.List;

/**
 * The repayment plan of a granted loan: the loan summary and one entry per period.
 */
public class Repayment {

    public String returnPeriod;

    public String repaymentDate;

    public String loanScheme;

    public String totalLoan;

    public String tuition;

    public String course;

    public List<RepaymentSchedule> data;
}
