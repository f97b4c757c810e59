/*
 * No-op hooks for a running command's start, progress, success, failure and finish.
 */
package com.fennotro.libffmpeg;

public class ExecuteBinaryResponseHandler {
    public void onFailure(String s) {
    }

    public void onFinish() {
    }

    public void onProgress(String s) {
    }

    public void onStart() {
    }

    public void onSuccess(String s) {
    }
}
