/*
 * Holds only the student id and the phone number, both as strings.
 */
package com.dranevex.yixuedai.model;

/**
 * The logged-in student, as the login answer gives it. phonenuber is Des3 text.
 */
public class User {

    public String studentUUId;

    public String phonenuber;
}
