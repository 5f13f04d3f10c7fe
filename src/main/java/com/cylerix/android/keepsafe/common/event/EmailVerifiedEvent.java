package com.cylerix.android.keepsafe.common.event;

/**
 * Posted once a security email has been stored. Has no fields; only its type carries meaning to
 * receivers.
 */
public class EmailVerifiedEvent {
}
