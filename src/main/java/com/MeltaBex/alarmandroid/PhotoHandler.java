/*
 * Camera callback that turns captured JPEG data into a rotated, mirrored image and saves it under
 * an AndroidAlarm folder on external storage. After a successful save, the path goes to the
 * "photo_address" preference only when "photomail" is on, and MessageService reads it from there.
 * Failures store "None". Every case that gets past directory creation ends by finishing the owning
 * PictureActivity.
 */
package com.MeltaBex.alarmandroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Take a secret photo
 *
 */
public class PhotoHandler implements PictureCallback {

    private final Context context;
    private final PictureActivity activity;
    private final static String TAG = PhotoHandler.class.getName();

    public PhotoHandler(Context context, PictureActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {

        String filename = null;

        File pictureFileDir = getDir();

        // If the folder cannot be created, the method shows a toast and returns without finishing
        // the activity or changing "photo_address".
        if (!pictureFileDir.exists() && !pictureFileDir.mkdirs()) {

            Log.d("MAKE", "Can't create directory to save image.");
            Toast.makeText(context, "Can't create directory to save image.", Toast.LENGTH_LONG).show();
            return;

        }

        // The timestamp has one-second resolution, so two photos taken in the same second get the
        // same name and the later one overwrites the first.
        String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String photoFile = "Intrusion_" + date + ".jpg";

        filename = pictureFileDir.getPath() + File.separator + photoFile;

        File pictureFile = new File(filename);

        try {

            Bitmap captured = BitmapFactory.decodeByteArray(data, 0, data.length);


            Matrix m = new Matrix();

            Matrix m2 = new Matrix();
            m2.setValues(new float[] {-1, 0, 0, 0, 1, 0, 0, 0, 1}); //m2 est une matrice qui inverse les abscisses:
            m.postConcat(m2);

            // preRotate puts the rotation before the mirror, so each pixel is rotated 270 degrees
            // first and then has its x flipped. The width and height swap, so a 640x480 capture
            // comes out 480x640.
            m.preRotate(270); // rotation de 270 degrés appliquée avant l'inversion des abscisses

            Bitmap rotated = Bitmap.createBitmap(captured, 0, 0, captured.getWidth(), captured.getHeight(), m, true);


            FileOutputStream fos = new FileOutputStream(pictureFile);

            // JPEG quality 85 on a 0 to 100 scale.
            rotated.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            fos.close();


            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            if (preferences.getBoolean("photomail", false)) {
                editor.putString("photo_address", filename);
            } else {
                editor.putString("photo_address", "None");
            }
            editor.apply();


            // The scan adds the file to the media store, so it shows up in gallery apps.
            MediaScannerConnection.scanFile(context, new String[]{filename}, null, null);

        } catch (Exception e) {

            // Undecodable data gives a null bitmap, and any write error also lands here. Either
            // way the failure is logged, no earlier photo is left for the mail, and the activity
            // still finishes.
            Log.e(TAG, "File" + filename + "not saved: " + e.getMessage());
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("photo_address", "None").apply();

        }

        activity.finish();

    }

    /**
     * Builds the path from the external storage root plus "AndroidAlarm". The folder is created by
     * onPictureTaken.
     */
    private File getDir() {

        File sdDir = Environment.getExternalStorageDirectory();

        return new File(sdDir.toString() + File.separator + "AndroidAlarm" + File.separator);
    }

}
