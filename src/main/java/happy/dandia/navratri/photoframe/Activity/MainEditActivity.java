/*
 * Lets the user place a picture under a frame with gestures and saves what the frame area shows.
 * Every touch on the frame area goes to a scale detector, a rotation detector and a one-finger
 * drag, which change the photo view's scale, rotation and translation. Saving renders the frame
 * area into a bitmap and inserts a media store row. It writes the JPEG through that row, reads
 * back the row's file path and hands both the path and the URI to PreviewActivity.
 */
package happy.dandia.navratri.photoframe.Activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import happy.dandia.navratri.photoframe.MainActivity;
import happy.dandia.navratri.photoframe.R;
import happy.dandia.navratri.photoframe.RotationGestureDetector;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shows the picture of "image_uri" under the frame. One finger moves it, a pinch scales it and two
 * fingers turn it. Save writes the frame area as a JPEG into this app's folder and opens
 * PreviewActivity with "imagepath" and "image_uri".
 */
public class MainEditActivity extends AppCompatActivity implements RotationGestureDetector.OnRotationListener {

    FrameLayout frameArea;
    ImageView photoView;
    RotationGestureDetector rotationDetector;
    ScaleGestureDetector scaleDetector;
    /**
     * Position of pointer index 0 after the previous event. A one-finger move adds the difference
     * from it to the photo's translation.
     */
    float lastX, lastY;
    /**
     * The photo's turn in the detector's sense (counter-clockwise positive), and its value when
     * the current two-finger gesture began. View rotation is clockwise positive, hence the minus.
     */
    float photoTurn, turnAtGestureStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_edit);
        frameArea = findViewById(R.id.frameArea);
        photoView = findViewById(R.id.photo);
        photoView.setImageURI(Uri.parse(getIntent().getStringExtra("image_uri")));

        rotationDetector = new RotationGestureDetector(this);
        scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale compounds on the current value, and X is copied to Y so the picture keeps
                // its aspect ratio. At 1.5, a factor of 1.2 gives 1.8.
                float scale = photoView.getScaleX() * detector.getScaleFactor();
                photoView.setScaleX(scale);
                photoView.setScaleY(scale);
                return true;
            }
        });
        frameArea.setOnTouchListener(this::onFrameTouch);
        findViewById(R.id.save).setOnClickListener(this::savePicture);
    }

    /**
     * Both detectors see every event before the switch, so they track all pointers. Returning true
     * keeps the frame area receiving the rest of the gesture after ACTION_DOWN.
     */
    private boolean onFrameTouch(View view, MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        rotationDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a new rotation gesture. The turn so far is remembered,
                // and the detector's angle for this gesture is added to it.
                turnAtGestureStart = photoTurn;
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging only with one finger keeps pinches and turns from also moving the
                // picture.
                if (event.getPointerCount() == 1) {
                    photoView.setTranslationX(photoView.getTranslationX() + event.getX() - lastX);
                    photoView.setTranslationY(photoView.getTranslationY() + event.getY() - lastY);
                }
                break;
        }
        // These are updated on every event, including DOWN, so the first move of a drag measures
        // from where the finger landed.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    @Override
    public void onRotate(RotationGestureDetector rotationDetector) {
        // For example, a photo already turned 30 with a gesture angle of 15 gives 45, shown as a
        // view rotation of -45.
        photoTurn = turnAtGestureStart + rotationDetector.getAngle();
        photoView.setRotation(-photoTurn);
    }

    private void savePicture(View view) {
        // The bitmap matches the frame area's size, and draw renders its children with their
        // current transforms, so the saved picture is what the frame shows on screen.
        Bitmap bitmap = Bitmap.createBitmap(frameArea.getWidth(), frameArea.getHeight(), Bitmap.Config.ARGB_8888);
        frameArea.draw(new Canvas(bitmap));
        String name = "Frame_" + System.currentTimeMillis() + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // From Android Q the media store places the file by RELATIVE_PATH. Before that, the full
        // file path in DATA decides where it goes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + getString(R.string.app_file_pathnew));
        } else {
            values.put(MediaStore.Images.Media.DATA, new File(MainActivity.photoDir, name).getPath());
        }
        try {
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = getContentResolver().openOutputStream(uri)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            String path;
            // The path is read back from the row because on Q and later the store, not this code,
            // chooses it, and the preview needs both the path and the URI.
            try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                cursor.moveToFirst();
                path = cursor.getString(0);
            }
            Intent intent = new Intent(this, PreviewActivity.class);
            intent.putExtra("imagepath", path);
            intent.putExtra("image_uri", uri.toString());
            startActivity(intent);
        } catch (IOException e) {
            Toast.makeText(this, "Could not save the picture", Toast.LENGTH_LONG).show();
        }
    }
}
