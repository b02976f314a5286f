// Stand-in for QuadFlask colorpicker's listener (com.flask.colorpicker, not served by any registry).
package com.flask.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int selectedColor);
}
