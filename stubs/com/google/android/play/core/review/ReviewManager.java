/*
 * Stand-in for the in-app review library: the review service is not rebuilt here. Both steps
 * complete at once and nothing is shown.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo());
    }

    /**
     * The reviewInfo argument is ignored.
     */
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.d("ReviewManager", "review flow done");
        return new Task<>(null);
    }
}
