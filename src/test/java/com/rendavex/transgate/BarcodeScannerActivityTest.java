/*
 * Checks the barcode scanner's two input paths and what the list screen does with a scanned value.
 * The camera test feeds YUV 4:2:0 frames (a luma plane, then half as many chroma bytes) straight
 * into the camera's preview callback. It first sends a plain white frame that must leave the
 * scanner open, then the same buffer with a QR code drawn in. The gallery test answers the
 * scanner's content picker with a PNG served from a registered content URI. Both expect the
 * scanner to finish with LINK in SCAN_RESULT, and the third test feeds such results to
 * AttestationsActivity and reads the extras of the HooksActivity intent it starts.
 */
package com.rendavex.transgate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/** A verification link scanned from the camera or the gallery, and AttestationsActivity acting on it. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScannerActivityTest {
    /**
     * Encoded into every QR code here and expected back unchanged as SCAN_RESULT; callback_url is
     * percent-encoded in the link, so the last test expects its decoded form in the extra.
     */
    static final String LINK = "transgate://verify?app_id=app-1&schema_id=schema-account-age&chain_type=evm"
            + "&account=0xabc&task_id=task-9&callback_url=https%3A%2F%2Fdev.callback.example%2Fcallback";

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
    }

    /**
     * Builds a size-by-size matrix for LINK in which get(x, y) is true for a dark pixel; both
     * image tests turn it into pixels.
     */
    static BitMatrix qr(int size) throws Exception {
        return new QRCodeWriter().encode(LINK, BarcodeFormat.QR_CODE, size, size);
    }

    /**
     * A successful scan finishes the scanner with RESULT_OK and the decoded text, byte for byte
     * LINK, under the SCAN_RESULT extra.
     */
    static void assertReturnsLink(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(LINK, shadowOf(activity).getResultIntent().getStringExtra("SCAN_RESULT"));
    }

    @Test
    public void cameraFrameWithCodeReturnsItAndBlankFrameDoesNot() throws Exception {
        // Granted before setup(), so the activity is created with camera access already in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BarcodeScannerActivity activity = Robolectric.buildActivity(BarcodeScannerActivity.class).setup().get();
        SurfaceView preview = activity.findViewById(R.id.previewView);
        // Robolectric creates no real surface, so each callback registered on the preview's holder
        // is driven by hand: surfaceCreated first, then surfaceChanged at 640x480, in the order
        // the platform uses.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
            cb.surfaceChanged(preview.getHolder(), PixelFormat.RGBA_8888, 640, 480);
        }
        // The activity's own camera, read from its field by name, so the frames below reach the
        // preview callback it registered.
        Camera camera = TestSupport.field(activity, "camera");
        // The frame is sized from the camera's reported preview size rather than the 640x480
        // passed above, since the buffer has to match what the camera says it delivers.
        int w = camera.getParameters().getPreviewSize().width, h = camera.getParameters().getPreviewSize().height;
        // A 4:2:0 frame holds w*h luma bytes followed by w*h/2 chroma bytes; for a 640x480 preview
        // that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        // Luma all 255 gives a white picture, and the chroma part set to 128 is neutral, so the
        // frame carries no color and no code.
        Arrays.fill(frame, (byte) 255);
        Arrays.fill(frame, w * h, frame.length, (byte) 128);
        // A copy is handed over, so drawing the QR code into frame afterwards cannot change the
        // bytes given for this blank frame.
        shadowOf(camera).invokePreviewCallback(frame.clone());
        // With nothing to decode, the scanner keeps running and sets no result.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());

        // The code is drawn as a square as large as the shorter side, centered in the luma plane.
        // For 640x480, side is 480, the column offset is (640-480)/2 = 80 and the row offset is 0,
        // so module (x, y) lands at index y*640 + x + 80.
        int side = Math.min(w, h);
        BitMatrix m = qr(side);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Dark modules become 0 (black) and light ones 255; only luma is written, so the
                // chroma stays neutral.
                frame[(y + (h - side) / 2) * w + x + (w - side) / 2] = (byte) (m.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertReturnsLink(activity);
    }

    @Test
    public void galleryImageWithCodeReturnsIt() throws Exception {
        BarcodeScannerActivity activity = Robolectric.buildActivity(BarcodeScannerActivity.class).setup().get();
        // The gallery button must start a content picker for a result; pick keeps that request so
        // its answer can be delivered below.
        activity.findViewById(R.id.gallery_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        int side = 300;
        BitMatrix m = qr(side);
        int[] pixels = new int[side * side];
        // Pixels are row-major: index i is column i % side and row i / side, so with side 300, i =
        // 301 is (1, 1). Dark modules become opaque black and light ones opaque white.
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = m.get(i % side, i / side) ? 0xFF000000 : 0xFFFFFFFF;
        }
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, side, 0, 0, side, side);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect and decoding gets back
        // exactly these pixels.
        assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, png));
        Uri uri = Uri.parse("content://media/external/images/media/1");
        // The supplier makes a fresh stream on every call, so each time the activity opens the URI
        // it reads the whole PNG from the start.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));

        // Answers the picker as if the user chose this image; the scanner decodes it from the URI
        // and must finish just as a camera scan does.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertReturnsLink(activity);
    }

    @Test
    public void scanResultOpensHooksWithTheLinksParameters() {
        AttestationsActivity activity = Robolectric.buildActivity(AttestationsActivity.class).setup().get();
        // The scan button must start BarcodeScannerActivity for a result; the returned intent is
        // the request that the results below answer.
        activity.findViewById(R.id.scan).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BarcodeScannerActivity.class.getName(), scan.getComponent().getClassName());
        // an ordinary QR code that is no link, such as a phone number, opens nothing
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "tel:+15550100"));
        TestSupport.waitUntil(() -> true);
        assertEquals(scan.getComponent(), shadowOf(activity).peekNextStartedActivity().getComponent()); // still the scanner: nothing started after it
        activity.findViewById(R.id.scan).performClick();
        scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", LINK));

        // A one-element array lets the lambda below store the intent it found, since a lambda may
        // only capture effectively final locals.
        Intent[] hooks = new Intent[1];
        // Waits until the next started activity is HooksActivity, keeping that intent in hooks[0].
        TestSupport.waitUntil(() -> (hooks[0] = shadowOf(activity).peekNextStartedActivity()) != null
                && hooks[0].getComponent().getClassName().equals(HooksActivity.class.getName()));
        // Keys and expected values alternate in pairs; callback_url is expected decoded from the
        // link's percent-encoding.
        String[] expected = {"app_id", "app-1", "schema_id", "schema-account-age", "chain_type", "evm", "account", "0xabc",
                "task_id", "task-9", "callback_url", "https://dev.callback.example/callback"};
        for (int i = 0; i < expected.length; i += 2) {
            // The key is the assertion message, so a failure names the extra that differs.
            assertEquals(expected[i], expected[i + 1], hooks[0].getStringExtra(expected[i]));
        }
    }
}
