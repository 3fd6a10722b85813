/*
 * Holds strings only; nothing here acts on type or confirm_action, which the caller reads.
 */
package com.dranevex.yixuedai.model;

/**
 * How the server wants its message shown: type "toast" or "dialog", with the dialog's labels and
 * what its confirm button does (confirm_action "h5" opens confirm_context as a web page).
 */
public class MsgShow {

    public String type;

    public String title;

    public String confirm_label;

    public String cancel_label;

    public String confirm_action;

    public String confirm_context;
}
