/*
 * Stand-in of the app's backend for local runs and tests; the real server is outside the project.
 * This file: the repayment plan of a granted loan, one row a month from the month after the grant,
 * by equal instalments (等额本息) or equal principal (等额本金) at a monthly rate. Money has two
 * decimals; the last period takes what rounding left of the principal. The stand-in records no
 * repayments, so every period answers arrearage "0", which the app reads as not repaid.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RepaymentPlan {

    private RepaymentPlan() {
    }

    /** Months of a period text such as "12", "12个月" or "1年"; 12 when it names none. */
    static int months(String period) {
        Matcher m = Pattern.compile("\\d+").matcher(period == null ? "" : period);
        if (!m.find()) {
            return 12;
        }
        int n = Integer.parseInt(m.group());
        if (period.contains("年")) {
            n *= 12;
        }
        return Math.max(n, 1);
    }

    /** Adds returnPeriod, repaymentDate (the period due next, or the last) and the data rows. */
    static void fill(JsonObject answer, BigDecimal principal, int periods, BigDecimal monthlyRate,
                     boolean equalPrincipal, LocalDate granted, LocalDate today) {
        principal = money(principal);
        BigDecimal instalment = equalPrincipal ? null : instalment(principal, periods, monthlyRate);
        BigDecimal corpusEach = principal.divide(BigDecimal.valueOf(periods), 2, RoundingMode.HALF_UP);
        BigDecimal remaining = principal;
        JsonArray rows = new JsonArray();
        String returnPeriod = null, repaymentDate = null;
        for (int k = 1; k <= periods; k++) {
            LocalDate date = granted.plusMonths(k);
            BigDecimal interest = money(remaining.multiply(monthlyRate));
            BigDecimal corpus;
            if (k == periods) {
                corpus = remaining;
            } else if (equalPrincipal) {
                corpus = corpusEach;
            } else {
                corpus = instalment.subtract(interest);
            }
            BigDecimal amount = corpus.add(interest);
            remaining = remaining.subtract(corpus);

            JsonObject row = new JsonObject();
            row.addProperty("currentPeriod", String.valueOf(k));
            row.addProperty("returnDate", date.toString());
            row.addProperty("amount", amount.toPlainString());
            row.addProperty("corpus", corpus.toPlainString());
            row.addProperty("interest", interest.toPlainString());
            row.addProperty("serviceCharge", "0.00");
            row.addProperty("forfeit", "0.00");
            row.addProperty("penalty", "0.00");
            row.addProperty("arrearage", "0");
            rows.add(row);

            if (returnPeriod == null && (!date.isBefore(today) || k == periods)) {
                returnPeriod = String.valueOf(k);
                repaymentDate = date.toString();
            }
        }
        answer.addProperty("returnPeriod", returnPeriod);
        answer.addProperty("repaymentDate", repaymentDate);
        answer.add("data", rows);
    }

    /** P * r * (1 + r)^n / ((1 + r)^n - 1), or P / n without interest. */
    static BigDecimal instalment(BigDecimal principal, int periods, BigDecimal rate) {
        if (rate.signum() == 0) {
            return principal.divide(BigDecimal.valueOf(periods), 2, RoundingMode.HALF_UP);
        }
        BigDecimal growth = BigDecimal.ONE.add(rate).pow(periods, MathContext.DECIMAL64);
        return money(principal.multiply(rate).multiply(growth)
                .divide(growth.subtract(BigDecimal.ONE), MathContext.DECIMAL64));
    }

    static BigDecimal money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP);
    }
}
