// Stand-in for the Pix image picker's ImageQuality (com.fxn.utility): the quality asked for pictures.
package com.fxn.utility;

public enum ImageQuality {
    LOW
}
