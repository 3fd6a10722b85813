/*
 * The fields carry the slot numbers 1, 6 and 3 in their names, so each contact's type, name and
 * phone go together by suffix, next to the three request ids.
 */
package com.dranevex.yixuedai.model;

/**
 * The contacts section: family (1), other (6) and urgent (3) contact, each with type, name and a
 * Des3-encrypted phone number.
 */
public class ApplyContacts {

    public String devUUID;

    public String studentUUId;

    public String applyId;

    public String strtype1;

    public String strname1;

    public String strtel1;

    public String strtype6;

    public String strname6;

    public String strtel6;

    public String strtype3;

    public String strname3;

    public String strtel3;
}
