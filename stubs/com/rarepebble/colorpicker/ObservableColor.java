// Stand-in for the rarepebble colorpicker's ObservableColor: the colour being picked, telling its
// observers of each change.
package com.rarepebble.colorpicker;

import java.util.ArrayList;
import java.util.List;

public class ObservableColor {
    private final List<ColorObserver> observers = new ArrayList<>();
    private int color;

    ObservableColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    void addObserver(ColorObserver observer) {
        observers.add(observer);
    }

    void setColor(int color) {
        this.color = color;
        for (ColorObserver observer : new ArrayList<>(observers)) {
            observer.updateColor(this);
        }
    }
}
