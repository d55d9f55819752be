/*
 * Scans a QR code from live camera frames or from an image the user picks, and finishes with the
 * first decoded text as the activity result. onCreate makes the activity its preview surface's
 * callback. surfaceCreated stores the holder and opens the camera once CAMERA permission is held,
 * asking for it otherwise; surfaceDestroyed or onDestroy release the camera. Each preview frame
 * and each picked image becomes a ZXing luminance source passed to decode, which sets the result
 * and finishes on the first success; after that, the isFinishing check drops any later frames.
 */
package com.rendavex.transgate;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;

/**
 * Decodes a QR code from the camera preview (previewView) or from an image picked with
 * gallery_button, and returns its text as the extra "SCAN_RESULT" with RESULT_OK.
 */
@SuppressWarnings("deprecation") // the framework camera API: CameraX is not available to this build
public class BarcodeScannerActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    private static final String TAG = "BarcodeScanner";
    /**
     * Set only between surfaceCreated and surfaceDestroyed, and startCamera needs it non-null, so
     * a permission grant that arrives after the surface is gone opens no camera.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * Non-null while a camera is held; startCamera checks it so it never opens twice, and
     * stopCamera checks it so it releases only once.
     */
    private Camera camera;

    /**
     * A denied permission does nothing, so the preview stays blank while the gallery button still
     * works.
     */
    private final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), granted -> {
                if (granted) {
                    startCamera();
                }
            });

    /**
     * GetContent hands decodeImage a null Uri when the picker is cancelled.
     */
    private final ActivityResultLauncher<String> galleryLauncher = registerForActivityResult(
            new ActivityResultContracts.GetContent(), this::decodeImage);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scanner);
        SurfaceView previewView = findViewById(R.id.previewView);
        previewView.getHolder().addCallback(this);
        findViewById(R.id.gallery_button).setOnClickListener(v -> galleryLauncher.launch("image/*"));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            permissionLauncher.launch(Manifest.permission.CAMERA);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        stopCamera();
    }

    private void startCamera() {
        // Both surfaceCreated and the permission result call this, so whichever comes second
        // returns here; without a surface there is nothing to preview on.
        if (camera != null || surfaceHolder == null) {
            return;
        }
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(surfaceHolder);
            // Runs once for each preview frame; because open was called on the main thread, frames
            // arrive there, and so decode and finish run there too.
            camera.setPreviewCallback((data, cam) -> {
                Camera.Size size = cam.getParameters().getPreviewSize();
                // NV21 frames: the first width * height bytes are the luminance plane.
                decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false));
            });
            camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "Camera unavailable: " + e);
            // Releases a camera that opened but failed to attach or start, leaving camera null so
            // a later surfaceCreated can try again.
            stopCamera();
        }
    }

    private void stopCamera() {
        if (camera != null) {
            // The frame callback is cleared before the preview stops and the camera is released,
            // so no further frame reaches decode.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        // stopCamera does nothing when camera is already null, so calling it from both here and
        // surfaceDestroyed is harmless.
        stopCamera();
        super.onDestroy();
    }

    private void decodeImage(Uri uri) {
        if (uri == null) {
            return;
        }
        // The stream is closed by try-with-resources; an unreadable Uri or an undecodable image is
        // only logged, and the activity stays open.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                // ARGB pixels row by row with a stride equal to the width; a 640 x 480 image needs
                // 307200 ints.
                int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels));
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not read the image: " + e);
        }
    }

    /** Returns the first QR code found; a source without one changes nothing. */
    private void decode(LuminanceSource source) {
        // Once finish has been called, later frames or images are ignored, so the first result set
        // is the one returned.
        if (isFinishing()) {
            return;
        }
        try {
            // HybridBinarizer turns the luminance into black and white; QRCodeReader throws a
            // ReaderException subtype (not found, checksum or format) when the source holds no
            // readable code.
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
            finish();
        } catch (ReaderException e) {
            // no code in this frame or image
        }
    }
}
