// Stand-in for the justcode.hxl photoutil library (not served by any registry): only the members this app calls.
package com.justcode.hxl.photoutil_libary.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import com.justcode.hxl.photoutil_libary.compress.CompressConfig;
import com.justcode.hxl.photoutil_libary.model.CropOptions;
import com.justcode.hxl.photoutil_libary.model.TImage;
import com.justcode.hxl.photoutil_libary.model.TResult;
import com.justcode.hxl.photoutil_libary.model.TakePhotoOptions;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the system picker or camera and reports the photos, as files, to the activity's
 * takeSuccess / takeFail / takeCancel on the main thread. Picked content is copied into the cache
 * dir. Crop and compression options are accepted and ignored.
 */
public class TakePhoto {
    private static final int REQUEST_PICK = 0x7A01;
    private static final int REQUEST_PICK_MULTIPLE = 0x7A02;
    private static final int REQUEST_CAPTURE = 0x7A03;
    private static final String STATE_LIMIT = "takephoto.limit";
    private static final String STATE_TARGET = "takephoto.target";
    private static final String STATE_CAMERA_URI = "takephoto.cameraUri";

    private final TakePhotoActivity activity;
    private final Handler main = new Handler(Looper.getMainLooper());
    private int limit = 1;
    /** Where a taken photo is to end up. */
    private String captureTarget;
    /** The media store entry the camera writes to, when it is not captureTarget itself. */
    private Uri cameraUri;

    TakePhoto(TakePhotoActivity activity) {
        this.activity = activity;
    }

    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
    }

    public void setTakePhotoOptions(TakePhotoOptions options) {
    }

    public void onPickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(intent, REQUEST_PICK);
    }

    /**
     * outPutUri and options are ignored: the picked image comes back uncropped, as a cache copy,
     * whereas TakePhoto crops it into outPutUri.
     */
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        onPickFromGallery();
    }

    public void onPickFromDocuments() {
        start(documents(), REQUEST_PICK);
    }

    public void onPickFromDocumentsWithCrop(Uri outPutUri, CropOptions options) {
        onPickFromDocuments();
    }

    public void onPickMultiple(int limit) {
        this.limit = Math.max(1, limit);
        Intent intent = documents();
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        start(intent, REQUEST_PICK_MULTIPLE);
    }

    public void onPickMultipleWithCrop(int limit, CropOptions options) {
        onPickMultiple(limit);
    }

    /** Takes a photo into outPutUri's file (or, if that cannot be written, a file in the cache dir). */
    public void onPickFromCapture(Uri outPutUri) {
        File target = outPutUri != null && "file".equals(outPutUri.getScheme())
                ? new File(outPutUri.getPath()) : newCacheFile(".jpg");
        captureTarget = target.getAbsolutePath();
        cameraUri = null;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(target));
        } else {
            // file:// uris may not leave the app here; the camera writes to a media store entry.
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                cameraUri = activity.getContentResolver()
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (RuntimeException e) {
                cameraUri = null;
            }
            if (cameraUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            }
        }
        start(intent, REQUEST_CAPTURE);
    }

    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        // Only outPutUri is used, so the photo comes back uncropped, unlike TakePhoto, which crops
        // it before reporting.
        onPickFromCapture(outPutUri);
    }

    void save(Bundle out) {
        out.putInt(STATE_LIMIT, limit);
        out.putString(STATE_TARGET, captureTarget);
        out.putParcelable(STATE_CAMERA_URI, cameraUri);
    }

    void restore(Bundle in) {
        if (in != null) {
            limit = in.getInt(STATE_LIMIT, 1);
            captureTarget = in.getString(STATE_TARGET);
            cameraUri = in.getParcelable(STATE_CAMERA_URI);
        }
    }

    void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        if (requestCode != REQUEST_PICK && requestCode != REQUEST_PICK_MULTIPLE
                && requestCode != REQUEST_CAPTURE) {
            return;
        }
        final boolean capture = requestCode == REQUEST_CAPTURE;
        final String target = captureTarget;
        final Uri fromCamera = cameraUri;
        if (resultCode != Activity.RESULT_OK) {
            if (fromCamera != null) {
                deleteQuietly(fromCamera);
            }
            activity.takeCancel();
            return;
        }
        final List<Uri> uris = new ArrayList<>();
        if (!capture && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount() && uris.size() < limit; i++) {
                    if (clip.getItemAt(i).getUri() != null) {
                        uris.add(clip.getItemAt(i).getUri());
                    }
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<TImage> images = new ArrayList<>();
                String error = null;
                try {
                    if (capture) {
                        images.add(new TImage(captured(target, fromCamera, data)));
                    } else {
                        for (Uri uri : uris) {
                            images.add(new TImage(toFile(uri)));
                        }
                    }
                    if (images.isEmpty()) {
                        error = "No photo was returned";
                    }
                } catch (IOException | RuntimeException e) {
                    error = "Could not read the photo: " + e.getMessage();
                }
                final String msg = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (msg == null) {
                            activity.takeSuccess(new TResult(images));
                        } else {
                            activity.takeFail(new TResult(images), msg);
                        }
                    }
                });
            }
        }).start();
    }

    private String captured(String target, Uri fromCamera, Intent data) throws IOException {
        if (fromCamera != null) {
            try {
                return copy(fromCamera, target != null ? new File(target) : null, ".jpg");
            } finally {
                deleteQuietly(fromCamera);
            }
        }
        if (target != null && new File(target).length() > 0) {
            return target;
        }
        // The camera was given nowhere to write, so only its thumbnail came back.
        Bitmap thumbnail = data != null && data.getExtras() != null
                ? (Bitmap) data.getExtras().get("data") : null;
        if (thumbnail == null) {
            throw new IOException("the camera returned no photo");
        }
        File out = newCacheFile(".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 95, os);
        }
        return out.getAbsolutePath();
    }

    private String toFile(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String ext = MimeTypeMap.getSingleton()
                .getExtensionFromMimeType(activity.getContentResolver().getType(uri));
        return copy(uri, null, ext != null ? "." + ext : ".jpg");
    }

    /** Copies uri's content to preferred, or to a new cache file if preferred is null or cannot be written. */
    private String copy(Uri uri, File preferred, String ext) throws IOException {
        if (preferred != null) {
            try {
                writeTo(uri, preferred);
                return preferred.getAbsolutePath();
            } catch (IOException e) {
                preferred.delete();
            }
        }
        File out = newCacheFile(ext);
        writeTo(uri, out);
        return out.getAbsolutePath();
    }

    private void writeTo(Uri uri, File out) throws IOException {
        ContentResolver resolver = activity.getContentResolver();
        try (InputStream in = resolver.openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
        }
    }

    private File newCacheFile(String ext) {
        File dir = new File(activity.getCacheDir(), "takephoto");
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + "_" + System.nanoTime() + ext);
    }

    private void deleteQuietly(Uri uri) {
        try {
            activity.getContentResolver().delete(uri, null, null);
        } catch (RuntimeException ignored) {
            // The entry stays; nothing else depends on it.
        }
    }

    private static Intent documents() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            activity.takeFail(null, "No app can handle " + intent.getAction());
        }
    }
}
