// Stand-in for the Baidu panorama SDK's PanoramaView: a View (usable in layouts) that, having no
// street imagery, shows as text the position and image level it was given. The same text is its
// content description.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Keeps the position and image level and turns them into one line of text; the text is dropped by
 * destroy() and not drawn while paused.
 */
public class PanoramaView extends View {
    public enum ImageDefinition {
        ImageDefinitionHigh
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double longitude = Double.NaN;
    private double latitude = Double.NaN;
    private ImageDefinition level;
    private boolean paused;

    public PanoramaView(Context context) {
        super(context);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanorama(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
        update();
    }

    public void setPanoramaImageLevel(ImageDefinition level) {
        this.level = level;
        update();
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
        invalidate();
    }

    public void destroy() {
        longitude = Double.NaN;
        latitude = Double.NaN;
        update();
    }

    private void update() {
        setContentDescription(Double.isNaN(longitude) ? null
                : "全景 经度：" + longitude + " 纬度：" + latitude + (level == null ? "" : " " + level.name()));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CharSequence text = getContentDescription();
        if (paused || text == null) {
            return;
        }
        paint.setColor(Color.BLACK);
        paint.setTextSize(16 * getResources().getDisplayMetrics().density);
        canvas.drawText(text.toString(), 10, getHeight() / 2f, paint);
    }
}
