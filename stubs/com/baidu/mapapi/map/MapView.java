// Stand-in for the Baidu map SDK's MapView: a plain View (usable in layouts) that owns a BaiduMap,
// draws its overlays (circles, markers as dots, text labels) with the BaiduMap's projection and
// hands every touch to it (see BaiduMap for taps and the projection).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean zoomControlsShown = true;
    private boolean paused;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
        invalidate();
    }

    public final void onResume() {
        paused = false;
        invalidate();
    }

    public final void onPause() {
        paused = true;
    }

    public final void onDestroy() {
        map.clear();
        map.setOnMarkerClickListener(null);
        map.setOnMapClickListener(null);
        map.setOnMapTouchListener(null);
        map.setOnMapStatusChangeListener(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.onTouch(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (paused) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        List<Overlay> overlays = new ArrayList<>(map.getOverlays());
        // Higher zIndex on top; equal ones in the order they were added.
        Collections.sort(overlays, (a, b) -> Integer.compare(a.zIndex, b.zIndex));
        for (Overlay overlay : overlays) {
            if (overlay instanceof Circle) {
                Circle c = (Circle) overlay;
                PointF p = map.toScreen(c.center);
                float r = (float) (c.radius / map.metresPerPixel());
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(c.fillColor);
                canvas.drawCircle(p.x, p.y, r, paint);
                if (c.stroke != null) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(c.stroke.strokeWidth);
                    paint.setColor(c.stroke.color);
                    canvas.drawCircle(p.x, p.y, r, paint);
                }
            } else if (overlay instanceof Marker) {
                PointF p = map.toScreen(((Marker) overlay).position);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.RED);
                canvas.drawCircle(p.x, p.y, 6 * density, paint);
            } else if (overlay instanceof Text) {
                Text t = (Text) overlay;
                PointF p = map.toScreen(t.position);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(t.fontSize);
                canvas.save();
                canvas.rotate(t.rotate, p.x, p.y);
                paint.setColor(t.bgColor);
                canvas.drawRect(p.x, p.y - t.fontSize, p.x + paint.measureText(t.text), p.y, paint);
                paint.setColor(t.fontColor);
                canvas.drawText(t.text, p.x, p.y, paint);
                canvas.restore();
            }
        }
        if (zoomControlsShown) {
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(18 * density);
            canvas.drawText("+  -", getWidth() - 60 * density, getHeight() - 20 * density, paint);
        }
    }
}
