package com.cylerix.android.keepsafe;

public final class BuildConfig {
}
