// Replacement for the image chooser library: picks or captures a picture into a folder, with a thumbnail.
package com.beanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * choose() starts the gallery (request 291) or the camera (request 294) for a result; the
 * activity hands that result to submit(), which saves the picture in the folder named at
 * construction (under external storage), makes the thumbnail and calls the listener.
 */
public class ImageChooserManager {

    private static final int PICK_PICTURE = 291;
    private static final int CAPTURE_PICTURE = 294;
    private static final int THUMBNAIL_SIZE = 512;

    private final Activity activity;
    private final int type;
    private final File folder;
    private final boolean shouldCreateThumbnails;
    private ImageChooserListener listener;
    private String capturePath;

    public ImageChooserManager(Activity activity, int type, String foldername,
            boolean shouldCreateThumbnails) {
        this.activity = activity;
        this.type = type;
        this.folder = new File(Environment.getExternalStorageDirectory(), foldername);
        this.shouldCreateThumbnails = shouldCreateThumbnails;
    }

    public void setImageChooserListener(ImageChooserListener listener) {
        this.listener = listener;
    }

    /** Starts the chooser; returns the file the camera is to write, null for the gallery. */
    public String choose() throws Exception {
        if (type == PICK_PICTURE) {
            activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), type);
            return null;
        }
        if (type != CAPTURE_PICTURE) {
            throw new IllegalArgumentException("Unknown chooser type " + type);
        }
        capturePath = newFile().getPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath)));
        activity.startActivityForResult(intent, type);
        return capturePath;
    }

    /** Restores the capture file of a chooser started before the activity was re-created. */
    public void reinitialize(String path) {
        capturePath = path;
    }

    /**
     * Here all the work runs on the calling thread and the listener is called before this returns;
     * the library processes the chosen picture on a background thread.
     */
    public void submit(int requestCode, Intent data) {
        try {
            File picture;
            if (requestCode == PICK_PICTURE) {
                if (data == null || data.getData() == null) {
                    listener.onError("No picture was chosen");
                    return;
                }
                picture = newFile();
                copy(activity.getContentResolver().openInputStream(data.getData()), picture);
            } else {
                picture = capturePath == null ? null : new File(capturePath);
                if (picture == null || picture.length() == 0) {
                    listener.onError("No picture was taken");
                    return;
                }
            }
            String thumbnail = shouldCreateThumbnails ? createThumbnail(picture) : null;
            listener.onImageChosen(new ChosenImage(picture.getPath(), thumbnail));
        } catch (IOException e) {
            listener.onError("Could not save the picture: " + e.getMessage());
        }
    }

    private File newFile() throws IOException {
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        return new File(folder, System.currentTimeMillis() + ".jpg");
    }

    private static void copy(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /** Saves the picture, scaled to fit THUMBNAIL_SIZE, as name_thumb.jpg beside it. */
    private static String createThumbnail(File picture) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture.getPath(), options);
        int longest = Math.max(options.outWidth, options.outHeight);
        if (longest <= 0) {
            throw new IOException("not a picture");
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (longest / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath(), options);
        if (bitmap == null) {
            throw new IOException("not a picture");
        }
        float scale = Math.min(1f, (float) THUMBNAIL_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        File thumbnail = new File(picture.getParent(), picture.getName().replace(".jpg", "_thumb.jpg"));
        OutputStream out = new FileOutputStream(thumbnail);
        try {
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return thumbnail.getPath();
    }
}
