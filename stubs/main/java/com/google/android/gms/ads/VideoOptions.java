// Stand-in for Google Mobile Ads' VideoOptions (native ad video settings; none used here).
package com.google.android.gms.ads;

public class VideoOptions {
    public static class Builder {
        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
