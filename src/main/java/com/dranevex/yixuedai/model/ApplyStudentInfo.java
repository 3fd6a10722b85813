/*
 * Holds the three request ids and the school record; every value, the enrollment date too, is a
 * string.
 */
package com.dranevex.yixuedai.model;

/**
 * The school record section. educational and educationalCategory start as "" (none chosen),
 * since the form compares them with equals.
 */
public class ApplyStudentInfo {

    public String devUUID;

    public String studentUUId;

    public String applyId;

    public String strworkCompany;

    public String dateenrollment;

    public String educational = "";

    public String educationalCategory = "";
}
