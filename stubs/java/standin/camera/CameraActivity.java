/*
 * Stand-in for the phone's camera app: it answers MediaStore.ACTION_IMAGE_CAPTURE the way a camera
 * does when no output file is asked for, with the picture as the "data" Bitmap. The picture it
 * "takes" is the image file the setting camera.picture names; with none, or one that can't be
 * read, it is left without a picture (RESULT_CANCELED).
 */
package standin.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

public class CameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = System.getProperty("camera.picture");
        Bitmap picture = path == null ? null : BitmapFactory.decodeFile(path);
        if (picture == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("data", picture));
        }
        finish();
    }
}
