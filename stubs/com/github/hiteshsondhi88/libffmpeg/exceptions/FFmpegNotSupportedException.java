// Stand-in for FFmpegAndroid's FFmpegNotSupportedException: the served AAR's ffmpeg
// executables are built for Android and can't run here, so the whole library is replaced (see FFmpeg).
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {

    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
