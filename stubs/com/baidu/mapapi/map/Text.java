// Stand-in for the Baidu map SDK's text overlay: a label drawn at a map position.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Text extends Overlay {
    final String text;
    final LatLng position;
    final int fontSize;
    final int fontColor;
    final int bgColor;
    final float rotate;

    Text(String text, LatLng position, int fontSize, int fontColor, int bgColor, float rotate) {
        this.text = text;
        this.position = position;
        this.fontSize = fontSize;
        this.fontColor = fontColor;
        this.bgColor = bgColor;
        this.rotate = rotate;
    }

    public String getText() {
        return text;
    }
}
