/*
 * Checks the rotation detector's angle sign and wrap-around with synthetic touch streams, then
 * drives the editor through a quarter turn and a save. The helpers build two-pointer MotionEvents,
 * and turn sends DOWN, a second pointer down and one MOVE, so every gesture starts fresh at the
 * detector. The editor test reads the saved row back from the media store to check its folder,
 * path and size, then finds it in the saved-pictures grid.
 */
package happy.dandia.navratri.photoframe.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import happy.dandia.navratri.photoframe.Host;
import happy.dandia.navratri.photoframe.R;
import happy.dandia.navratri.photoframe.RotationGestureDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainEditActivityTest {

    /** A two-finger event: pointer 0 at (x0, y0), pointer 1 at (x1, y1). */
    private static MotionEvent twoFingers(int action, float x0, float y0, float x1, float y1) {
        return twoFingers(action, 0, x0, y0, 1, x1, y1);
    }

    /** A two-finger event: the pointer with id0 at (x0, y0), the one with id1 at (x1, y1). */
    private static MotionEvent twoFingers(int action, int id0, float x0, float y0, int id1, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[0].id = id0;
        properties[1].id = id1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        long now = SystemClock.uptimeMillis();
        // Meta, button, device, edge, source and flag fields are zero and precision is 1. Only the
        // action, ids and coordinates matter here.
        return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Turns pointer 1 around pointer 0 from the start angle to the end angle (degrees, screen axes). */
    private static void turn(Consumer<MotionEvent> target, double from, double to) {
        // Pointer 0 stays at the centre, and pointer 1 sits on a circle of radius 100 around it.
        // With y pointing down, a growing angle is a clockwise turn on screen.
        float cx = 200, cy = 200, r = 100;
        float sx = cx + (float) (r * Math.cos(Math.toRadians(from))), sy = cy + (float) (r * Math.sin(Math.toRadians(from)));
        long now = SystemClock.uptimeMillis();
        target.accept(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cx, cy, 0));
        // The index shift marks pointer index 1 as the one going down.
        target.accept(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, sx, sy));
        target.accept(twoFingers(MotionEvent.ACTION_MOVE, cx, cy,
                cx + (float) (r * Math.cos(Math.toRadians(to))), cy + (float) (r * Math.sin(Math.toRadians(to)))));
    }

    @Test
    public void rotationAcrossTheHalfTurnLineIsReportedWithinHalfATurn() {
        RotationGestureDetector detector = new RotationGestureDetector(null);
        // Going from 170 to -170 crosses the half-turn line by 20 degrees clockwise on screen. The
        // detector reports this as -20, because its angles count counter-clockwise, and not as a
        // near-full turn.
        turn(detector::onTouchEvent, 170, -170);
        assertEquals(-20, detector.getAngle(), 0.01);
        turn(detector::onTouchEvent, -170, 170);
        assertEquals(20, detector.getAngle(), 0.01);
    }

    @Test
    public void aFingerThatReplacesTheFirstOneTurnsAroundTheFingerThatStayed() {
        RotationGestureDetector detector = new RotationGestureDetector(null);
        turn(detector::onTouchEvent, 0, 0);
        // Without an index shift, the pointer at index 0, the one with id 0, is the one that
        // lifts.
        detector.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP, 200, 200, 300, 200));
        detector.onTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 1, 300, 200, 2, 200, 200));
        // The new finger moves from (200,200) to (200,300) around the one that stayed at
        // (300,200). Its direction goes from 180 to 135 screen degrees, a 45-degree
        // counter-clockwise turn, reported as +45.
        detector.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 1, 300, 200, 2, 200, 300));
        assertEquals(45, detector.getAngle(), 0.01);
    }

    @Test
    public void editorTurnsThePhotoAndSavesTheFrameAreaIntoTheAppsFolder() throws Exception {
        Host.install();
        Uri picture = Host.savePicture("DCIM/Camera/", 100);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainEditActivity.class)
                .putExtra("image_uri", picture.toString()).putExtra("index", 1);
        MainEditActivity editor = Robolectric.buildActivity(MainEditActivity.class, intent).setup().get();
        assertTrue(editor.photoView.getDrawable() != null);

        // Going from 0 to 90 screen degrees is a clockwise quarter turn. The detector gives -90,
        // and onRotate sets the view rotation to 90.
        turn(editor.frameArea::dispatchTouchEvent, 0, 90);
        assertEquals(-90, editor.rotationDetector.getAngle(), 0.01);
        assertEquals(90, editor.photoView.getRotation(), 0.01);

        editor.findViewById(R.id.save).performClick();
        Intent preview = shadowOf(editor).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        Uri saved = Uri.parse(preview.getStringExtra("image_uri"));
        try (Cursor row = editor.getContentResolver().query(saved,
                new String[]{MediaStore.Images.Media.RELATIVE_PATH, MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("Pictures/NavratriPhotoFrame/", row.getString(0));
            assertEquals(row.getString(1), preview.getStringExtra("imagepath"));
            Bitmap file = BitmapFactory.decodeFile(row.getString(1));
            // The JPEG's dimensions equal the frame area's, showing the whole frame area was
            // captured and nothing more.
            assertEquals(editor.frameArea.getWidth(), file.getWidth());
            assertEquals(editor.frameArea.getHeight(), file.getHeight());
        }

        SaveFramesActivity grid = Robolectric.buildActivity(SaveFramesActivity.class).setup().get();
        assertEquals(saved.toString(), grid.pictures.get(0));
    }
}
