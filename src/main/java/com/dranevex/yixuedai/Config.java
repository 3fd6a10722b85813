/*
 * Declares an empty public class that has no fields or methods.
 */
package com.dranevex.yixuedai;

public class Config {
}
