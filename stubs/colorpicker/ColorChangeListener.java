// Stand-in for the colour-line library's listener (uz.shift LineColorPicker, not served): told the
// colour a tap on the line picked.
package colorpicker;

public interface ColorChangeListener {
    void onColorChanged(int color);
}
