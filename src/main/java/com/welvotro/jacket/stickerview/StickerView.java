/*
 * Keeps a list of stickers in drawing order over the layout's children and turns touches into
 * changes of their matrices. A press tests the current sticker's icons first, then the stickers
 * from the top. The hit sets a mode (icon, drag, or zoom once a second finger lands) and copies
 * the sticker's matrix, and each move rebuilds the matrix from that copy. Releases report clicks,
 * double taps and drag ends to the listener, while icons act through their own touch listeners.
 */
package com.welvotro.jacket.stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds stickers drawn over its children (so a snapshot of a parent holds them), with icons at the
 * corners of the current one. Touch moves, scales and turns the sticker under the finger; a touch
 * on no sticker and no icon is left to the views behind.
 */
public class StickerView extends FrameLayout {
    /**
     * The gesture in progress: NONE ignores moves, DRAG moves the current sticker, ZOOM pinches
     * it, and ICON passes events to the pressed icon.
     */
    private static final int NONE = 0, DRAG = 1, ZOOM = 2, ICON = 3;

    /**
     * List order is drawing order: the last sticker is drawn on top and found first by
     * findStickerAt.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    // Added before the view had a size: placed in onSizeChanged.
    private final List<Sticker> unplaced = new ArrayList<>();
    /**
     * The current sticker's matrix at the start of the gesture; each move rebuilds from it instead
     * of adding up small steps.
     */
    private final Matrix downMatrix = new Matrix();
    private final PointF mid = new PointF();
    /**
     * 15 dp in pixels, for example 30 px at density 2, which makes each icon 60 px across.
     */
    private final float iconRadius;
    private final int touchSlop;
    private List<StickerIcon> icons;
    private Sticker currentSticker, lastTapped;
    private StickerIcon currentIcon;
    private StickerActionListener listener;
    private boolean locked, constrained, moved;
    private int mode = NONE;
    private float downX, downY, startDistance, startAngle;
    private long lastTapTime;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iconRadius = 15 * getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSticker(Sticker sticker) {
        // Before layout the view has no size, so placing waits for onSizeChanged.
        if (getWidth() > 0) {
            place(sticker);
        } else {
            unplaced.add(sticker);
        }
        stickers.add(sticker);
        currentSticker = sticker;
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
    }

    /** Centres the sticker and scales it to fit the view. */
    private void place(Sticker sticker) {
        // Example: for a 1080 by 1080 view and a 200 by 100 sticker, scale is min(5.4, 10.8) =
        // 5.4. The translate puts the sticker's corner at 440, 490, and scaling about the view
        // centre makes it 1080 by 540, still centred. Small stickers grow just as large ones
        // shrink.
        float w = sticker.getWidth(), h = sticker.getHeight();
        float scale = Math.min(getWidth() / w, getHeight() / h);
        Matrix m = sticker.getMatrix();
        m.setTranslate((getWidth() - w) / 2f, (getHeight() - h) / 2f);
        m.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only stickers still waiting are placed; later size changes leave placed stickers as they
        // are.
        for (Sticker sticker : unplaced) {
            place(sticker);
        }
        unplaced.clear();
    }

    public void remove(Sticker sticker) {
        if (!stickers.remove(sticker)) {
            return;
        }
        unplaced.remove(sticker);
        if (currentSticker == sticker) {
            currentSticker = null;
        }
        if (listener != null) {
            listener.onStickerDeleted(sticker);
        }
        invalidate();
    }

    public void removeAllStickers() {
        // Unlike remove, this sends no onStickerDeleted for the cleared stickers.
        stickers.clear();
        unplaced.clear();
        currentSticker = null;
        invalidate();
    }

    public void flipCurrentSticker() {
        if (currentSticker == null) {
            return;
        }
        currentSticker.flip();
        if (listener != null) {
            listener.onStickerFlipped(currentSticker);
        }
        invalidate();
    }

    public int getStickerCount() {
        return stickers.size();
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    /** Null hides the icons. */
    public void setIcons(List<StickerIcon> icons) {
        this.icons = icons;
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setStickerActionListener(StickerActionListener listener) {
        this.listener = listener;
    }

    public StickerActionListener getOnStickerOperationListener() {
        return listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, then stickers in list order, then icons. Icons are placed
        // again on every draw because the sticker may have moved.
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (currentSticker != null && icons != null) {
            for (StickerIcon icon : icons) {
                icon.place(currentSticker, iconRadius);
                icon.draw(canvas);
            }
        }
    }

    /** The topmost sticker on (x, y), or null. */
    public Sticker findStickerAt(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    /** The shown icon of the current sticker on (x, y), or null. */
    public StickerIcon findIconAt(float x, float y) {
        if (currentSticker != null && icons != null) {
            // Icons are placed afresh because a press can come before any draw; where icons
            // overlap, the first in the list wins.
            for (StickerIcon icon : icons) {
                icon.place(currentSticker, iconRadius);
                if (icon.contains(x, y)) {
                    return icon;
                }
            }
        }
        return null;
    }

    /** When constrained, moves the sticker back so its centre lies inside the view. */
    public void constrain(Sticker sticker) {
        if (!constrained) {
            return;
        }
        // Example: in a 100 by 100 view, a centre at (-20, 50) clamps to (0, 50), so the sticker
        // moves 20 to the right.
        PointF c = sticker.getCenterPoint();
        float x = Math.max(0, Math.min(getWidth(), c.x));
        float y = Math.max(0, Math.min(getHeight(), c.y));
        sticker.getMatrix().postTranslate(x - c.x, y - c.y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked no touch is handled, and answering false to the down keeps the rest of that
        // gesture away too.
        if (locked) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(event);
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch starts only from a drag with exactly two fingers down, so a second
                // finger during an icon press, or a third finger, is ignored. A zero distance
                // would make onMove divide by zero.
                if (mode == DRAG && event.getPointerCount() == 2 && distance(event) > 0) {
                    downMatrix.set(currentSticker.getMatrix());
                    // The midpoint is fixed at the start, so scaling and turning pivot there even
                    // as the fingers move.
                    mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    startDistance = distance(event);
                    startAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                onMove(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a finger ends the zoom; the one left does not drag.
                if (mode == ZOOM) {
                    mode = NONE;
                    if (listener != null) {
                        listener.onStickerZoomFinished(currentSticker);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                onUp(event);
                break;
            // A cancel only resets the mode; no icon or listener callback runs.
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        return true;
    }

    private boolean onDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        moved = false;
        mode = NONE;
        // Icons come before stickers, so a press on an icon lying over another sticker works the
        // icon.
        currentIcon = findIconAt(downX, downY);
        if (currentIcon != null) {
            downMatrix.set(currentSticker.getMatrix());
            mode = ICON;
            currentIcon.getIconEvent().onDown(this, event);
            return true;
        }
        Sticker sticker = findStickerAt(downX, downY);
        if (sticker == null) {
            // A press on empty space keeps the current sticker and lets the touch through to the
            // views behind.
            return false;
        }
        // Pressing makes a sticker current but does not raise it in drawing order.
        currentSticker = sticker;
        downMatrix.set(sticker.getMatrix());
        mode = DRAG;
        if (listener != null) {
            listener.onStickerTouchedDown(sticker);
        }
        invalidate();
        return true;
    }

    private void onMove(MotionEvent event) {
        if (mode == ICON) {
            currentIcon.getIconEvent().onMove(this, event);
        } else if (mode == DRAG) {
            float dx = event.getX() - downX, dy = event.getY() - downY;
            // Example: with a slop of 8 px, a move of (5, 6) gives 61 ≤ 64 and is ignored. Once a
            // move gets past the slop the check is skipped, so later small moves count.
            if (!moved && dx * dx + dy * dy <= touchSlop * touchSlop) {
                return;
            }
            moved = true;
            // The offset is measured from the down point, so resetting to downMatrix first applies
            // the whole move rather than a sum of steps.
            currentSticker.getMatrix().set(downMatrix);
            currentSticker.getMatrix().postTranslate(dx, dy);
            constrain(currentSticker);
            invalidate();
        } else if (mode == ZOOM && event.getPointerCount() >= 2) {
            // Example: fingers 100 px apart at the start and 150 px apart now give scale 1.5; the
            // turn is the change in angle of the line between them.
            float scale = distance(event) / startDistance;
            Matrix m = currentSticker.getMatrix();
            m.set(downMatrix);
            m.postScale(scale, scale, mid.x, mid.y);
            m.postRotate(angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) - startAngle, mid.x, mid.y);
            constrain(currentSticker);
            invalidate();
        }
    }

    private void onUp(MotionEvent event) {
        if (mode == ICON) {
            currentIcon.getIconEvent().onUp(this, event);
        } else if (mode == DRAG) {
            Sticker sticker = currentSticker;
            if (moved) {
                // A drag breaks any pending double tap.
                lastTapped = null;
                if (listener != null) {
                    listener.onStickerDragFinished(sticker);
                }
            } else if (sticker == lastTapped && event.getDownTime() - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
                lastTapped = null;
                if (listener != null) {
                    listener.onStickerDoubleTapped(sticker);
                }
            } else {
                lastTapped = sticker;
                lastTapTime = event.getEventTime();
                if (listener != null) {
                    listener.onStickerClicked(sticker);
                }
            }
        }
        mode = NONE;
    }

    /**
     * Turns and scales the current sticker about its centre so the point pressed at the down
     * follows the finger (the scale icon).
     */
    public void handleTouchMove(MotionEvent event) {
        if (currentSticker == null) {
            return;
        }
        // Scale is the finger's distance from the centre now over its distance at the down, so
        // pressing 100 px away and moving to 150 px gives 1.5. The down point and matrix come from
        // onDown, so this only fits an icon press, and it never calls constrain.
        PointF c = currentSticker.getCenterPoint();
        float scale = (float) (Math.hypot(event.getX() - c.x, event.getY() - c.y) / Math.hypot(downX - c.x, downY - c.y));
        Matrix m = currentSticker.getMatrix();
        m.set(downMatrix);
        m.postScale(scale, scale, c.x, c.y);
        m.postRotate(angle(c.x, c.y, event.getX(), event.getY()) - angle(c.x, c.y, downX, downY), c.x, c.y);
        invalidate();
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(float x0, float y0, float x1, float y1) {
        // atan2 gives degrees from -180 to 180; with y growing downward, a positive change means
        // clockwise on screen, as postRotate expects.
        return (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
    }

    /**
     * Fired as the view acts: added from addSticker, deleted from remove, touched down on a press,
     * then clicked, double tapped or drag finished on release, zoom finished when a pinch ends.
     */
    public interface StickerActionListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);
    }
}
