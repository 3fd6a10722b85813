/*
 * Public fields with no logic; each boolean has a matching Url field for the same photo.
 */
package com.dranevex.yixuedai.model;

/**
 * Which of the three photos are uploaded, and their server addresses.
 */
public class ApplyImageAll {

    public boolean identityFront;

    public boolean identityBack;

    public boolean bankFront;

    public String identityFrontUrl;

    public String identityBackUrl;

    public String bankFrontUrl;
}
