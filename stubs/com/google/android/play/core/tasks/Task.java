/*
 * Stand-in for the in-app review library's task: the review service is not rebuilt here. A task
 * is complete and successful when it is made, so listeners run as they are added.
 */
package com.google.android.play.core.tasks;

public class Task<ResultT> {
    private final ResultT result;

    public interface OnCompleteListener<ResultT> {
        void onComplete(Task<ResultT> task);
    }

    public interface OnFailureListener {
        void onFailure(Exception e);
    }

    public Task(ResultT result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return true;
    }

    public ResultT getResult() {
        return result;
    }

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        listener.onComplete(this);
        return this;
    }

    public Task<ResultT> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
