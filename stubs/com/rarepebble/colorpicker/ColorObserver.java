// Stand-in for the rarepebble colorpicker's ColorObserver: told of each change of an ObservableColor.
package com.rarepebble.colorpicker;

public interface ColorObserver {
    void updateColor(ObservableColor observableColor);
}
