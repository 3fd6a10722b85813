package com.dranevex.yixuedai;

public final class BuildConfig {
}
