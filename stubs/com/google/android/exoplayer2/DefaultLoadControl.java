// Stand-in for ExoPlayer (not served; a media player): plain, it keeps what it is given and logs
// what it would play.
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}
