/*
 * Keeps rectangle-listener pairs and, on ACTION_UP only, fires the first registered rectangle that
 * contains the touch point.
 */
package kr.co.sysavan.sspatcher.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 이미지 팝업: 이미지 크기 그대로 표시하고, 영역(이미지 픽셀) 터치 시 해당 리스너 호출
 */
public class ImageDialogView extends ImageView {
    /**
     * Insertion order settles overlaps; putting an equal Rect again swaps its listener but keeps
     * its place.
     */
    private final LinkedHashMap<Rect, View.OnClickListener> listeners = new LinkedHashMap<Rect, View.OnClickListener>();

    public ImageDialogView(Activity activity, Bitmap image) {
        super(activity);

        setImageBitmap(image);
        // Sized to the bitmap so view coordinates equal image pixel coordinates.
        setLayoutParams(new RelativeLayout.LayoutParams(image.getWidth(), image.getHeight()));
    }

    public void setRectListener(Rect rect, View.OnClickListener listener) {
        listeners.put(rect, listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (Map.Entry<Rect, View.OnClickListener> entry : listeners.entrySet()) {
                // Rect.contains excludes the right and bottom edges: with rects (0,0,180,120) and
                // (180,0,240,60), a touch at x=180 hits only the second.
                if (entry.getKey().contains((int) event.getX(), (int) event.getY())) {
                    entry.getValue().onClick(this);
                    break;
                }
            }
        }
        // Consuming ACTION_DOWN is what makes the later ACTION_UP arrive here.
        return true;
    }
}
