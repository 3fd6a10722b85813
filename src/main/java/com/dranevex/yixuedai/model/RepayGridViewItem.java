/*
 * A period label and whether that period counts as repayed.
 */
package com.dranevex.yixuedai.model;

/**
 * One cell of the repayment grid.
 */
public class RepayGridViewItem {

    public String numOfPeriods;

    public boolean isRepayed;
}
