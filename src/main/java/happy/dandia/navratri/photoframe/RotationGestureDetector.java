/*
 * Tracks two pointers and reports how far the line between them has turned since the second finger
 * went down. The owner passes each touch event to onTouchEvent. On every move with both pointers
 * set, the detector recomputes angle and calls the listener, which reads it through getAngle.
 * Pointer ids are stored instead of indexes because indexes shift as fingers come and go.
 */
package happy.dandia.navratri.photoframe;

import android.view.MotionEvent;

public class RotationGestureDetector {
    public interface OnRotationListener {
        void onRotate(RotationGestureDetector rotationDetector);
    }

    /**
     * Marks an empty pointer slot; MotionEvent pointer ids are never negative.
     */
    private static final int INVALID_POINTER_ID = -1;
    /**
     * Degrees in [-180, 180], measured from the start positions rather than from the previous
     * move.
     */
    private float angle;
    private final OnRotationListener listener;
    private int secondaryPointerId;
    private int primaryPointerId;
    /**
     * Start coordinates of both fingers, captured once when the second finger goes down.
     */
    private float primaryStartX;
    private float primaryStartY;
    private float secondaryStartY;
    private float secondaryStartX;

    public RotationGestureDetector(OnRotationListener listener) {
        this.listener = listener;
        primaryPointerId = INVALID_POINTER_ID;
        secondaryPointerId = INVALID_POINTER_ID;
    }

    /**
     * Takes the direction of the line from the second point to the first, as atan2 of dy and dx,
     * at the start and now, and returns start minus now in degrees. For example, a start line
     * along +x (0°) and a current line along +y (90°) give -90. A start of 170° and a current
     * -170° give 340, which is folded to -20.
     */
    private float computeAngle(float fx, float fy, float sx, float sy, float nfx, float nfy, float nsx, float nsy) {
        float angle1 = (float) Math.atan2((fy - sy), (fx - sx));
        float angle2 = (float) Math.atan2((nfy - nsy), (nfx - nsx));
        float angle = ((float) Math.toDegrees(angle1 - angle2)) % 360;
        // Keep the result within [-180, 180]
        if (angle < -180.f) {
            angle += 360.0f;
        }
        if (angle > 180.f) {
            angle -= 360.0f;
        }
        return angle;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The first finger down becomes the primary pointer.
                primaryPointerId = event.getPointerId(event.getActionIndex());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                secondaryPointerId = event.getPointerId(event.getActionIndex());
                // ACTION_MOVE pairs the secondary and primary pointers the same way, so both lines
                // point the same direction.
                primaryStartX = event.getX(event.findPointerIndex(primaryPointerId));
                primaryStartY = event.getY(event.findPointerIndex(primaryPointerId));

                secondaryStartX = event.getX(event.findPointerIndex(secondaryPointerId));
                secondaryStartY = event.getY(event.findPointerIndex(secondaryPointerId));
                break;
            case MotionEvent.ACTION_MOVE:
                if (primaryPointerId != INVALID_POINTER_ID && secondaryPointerId != INVALID_POINTER_ID) {
                    float primaryX = event.getX(event.findPointerIndex(primaryPointerId));
                    float primaryY = event.getY(event.findPointerIndex(primaryPointerId));

                    float secondaryX = event.getX(event.findPointerIndex(secondaryPointerId));
                    float secondaryY = event.getY(event.findPointerIndex(secondaryPointerId));

                    // This argument order makes the line run from primary to secondary. With y
                    // growing downward on screen, a clockwise turn gives a negative angle:
                    // secondary moving from (10,0) to (0,10) around a primary at (0,0) yields -90.
                    angle = computeAngle(secondaryStartX, secondaryStartY, primaryStartX, primaryStartY, secondaryX, secondaryY, primaryX, primaryY);
                    if (listener != null) {
                        listener.onRotate(this);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Any pointer lifting while others remain clears the secondary id. Rotation then
                // stops until another finger comes down, and angle keeps its last value. A lifted
                // primary hands its role to a finger that stays down.
                if (event.getPointerId(event.getActionIndex()) == primaryPointerId) {
                    primaryPointerId = event.getPointerId(event.getActionIndex() == 0 ? 1 : 0);
                }
                secondaryPointerId = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_UP:
                // Only the primary needs clearing here, because the secondary was already cleared
                // by the POINTER_UP that came before.
                primaryPointerId = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_CANCEL:
                primaryPointerId = INVALID_POINTER_ID;
                secondaryPointerId = INVALID_POINTER_ID;
                break;
        }
        // Returns true for every action.
        return true;
    }

}
