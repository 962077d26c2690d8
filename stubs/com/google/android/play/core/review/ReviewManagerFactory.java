/*
 * Stand-in for the in-app review library's factory: the review service is not rebuilt here.
 */
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {

    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
