/*
 * Track encryption box with the type code tenc; its parsing and writing come from
 * AbstractTrackEncryptionBox.
 */
package app.mp4.encryption;

import com.googlecode.mp4parser.boxes.AbstractTrackEncryptionBox;

public class TencBox extends AbstractTrackEncryptionBox {

    public TencBox(){super("tenc");}

}
