package com.google.android.play.core.review;

/** Stand-in for the Play in-app review library's ReviewInfo (an app-store service: the real one needs the Play Store): a ticket for one review flow. */
public class ReviewInfo {
    ReviewInfo() {
    }
}
