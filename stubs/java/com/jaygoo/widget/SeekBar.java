// Small stand-in for RangeSeekBar's SeekBar (library com.jaygoo.widget, which no registry here serves):
// one thumb of a RangeSeekBar, with its value and the text shown above it.
package com.jaygoo.widget;

public class SeekBar {

    private final RangeSeekBar owner;
    private float progress;
    private String indicatorText;

    SeekBar(RangeSeekBar owner) {
        this.owner = owner;
    }

    public void setIndicatorText(String text) {
        indicatorText = text;
        owner.invalidate();
    }

    String getIndicatorText() {
        return indicatorText;
    }

    public float getProgress() {
        return progress;
    }

    void setProgressValue(float progress) {
        this.progress = progress;
    }
}
