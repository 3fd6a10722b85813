/*
 * Empty class that declares no fields or methods of its own.
 */
package com.dranevex.yixuedai.http;

public class UserHttper {
}
