/*
 * Stand-in for the in-app review library's review token: the review service is not rebuilt here.
 */
package com.google.android.play.core.review;

public class ReviewInfo {
}
