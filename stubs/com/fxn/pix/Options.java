// Stand-in for the Pix image picker's Options (com.fxn.pix): what a Pix.start call asks for. The
// camera settings (front-facing, image quality, save path) are kept but unused, as this stand-in
// picks existing pictures only.
package com.fxn.pix;

import com.fxn.utility.ImageQuality;

import java.io.Serializable;

public class Options implements Serializable {
    int requestCode;
    int count = 1;
    boolean frontfacing;
    ImageQuality imageQuality;
    int screenOrientation = -1;
    String path;

    private Options() {
    }

    public static Options init() {
        return new Options();
    }

    public Options setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** The most pictures that may be picked. */
    public Options setCount(int count) {
        this.count = count;
        return this;
    }

    public Options setFrontfacing(boolean frontfacing) {
        this.frontfacing = frontfacing;
        return this;
    }

    public Options setImageQuality(ImageQuality imageQuality) {
        this.imageQuality = imageQuality;
        return this;
    }

    /** An ActivityInfo.SCREEN_ORIENTATION_* value for the picker screen. */
    public Options setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
        return this;
    }

    public Options setPath(String path) {
        this.path = path;
        return this;
    }
}
