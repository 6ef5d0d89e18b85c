// Stand-in for ExoPlayer (not served; a media player): plain, it keeps what it is given and logs
// what it would play.
package com.google.android.exoplayer2;

import java.util.UUID;

public final class C {
    public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    private C() {
    }
}
