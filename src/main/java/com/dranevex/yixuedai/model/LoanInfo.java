/*
 * The summary values are strings, as received; the history list is in data.
 */
package com.dranevex.yixuedai.model;

import java.util.List;

/**
 * An application's detail: the loan summary and its status history, oldest first.
 */
public class LoanInfo {

    public String loanScheme;

    public String totalLoan;

    public String tuition;

    public String course;

    public List<LoanInfoStatus> data;
}
