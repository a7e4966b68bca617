// Stand-in for FFmpegAndroid's LoadBinaryResponseHandler: the served AAR's ffmpeg executables are
// built for Android and can't run here, so the whole library is replaced (see FFmpeg).
// Callers override the calls they need; all are made on the main looper.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onSuccess() {
    }

    public void onFailure() {
    }
}
