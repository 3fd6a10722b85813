/*
 * PersonalInfoActivity shows cityName on its wheels and passes cityCode on to load the next level.
 */
package com.dranevex.yixuedai.model;

/**
 * A row of tm_city: a province, city or district.
 */
public class Province {

    public int cityId;

    public String cityName;

    public String cityCode;
}
