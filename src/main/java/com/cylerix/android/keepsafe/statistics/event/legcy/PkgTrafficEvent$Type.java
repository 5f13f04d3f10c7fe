package com.cylerix.android.keepsafe.statistics.event.legcy;

public @interface PkgTrafficEvent$Type {
}
