// Stand-in for the video-compression library's MediaController. No served package compresses
// video, so this plain stand-in converts nothing: convertVideo reports failure and the caller
// sends the original file; cachedFile stays null.
package com.rudresh.videocompression.videocompression;

import java.io.File;

public final class MediaController {
    private static final MediaController INSTANCE = new MediaController();

    /** Where a converted video would be written. */
    public static File cachedFile;

    private MediaController() {
    }

    public static MediaController getInstance() {
        return INSTANCE;
    }

    /** Returns whether the video at the path was converted; here never. */
    public boolean convertVideo(String path) {
        return false;
    }
}
