package com.google.android.play.core.review;

/** Stand-in for the Play in-app review library's ReviewInfo (Google Maven only): a ticket for one review flow. */
public class ReviewInfo {
    ReviewInfo() {
    }
}
