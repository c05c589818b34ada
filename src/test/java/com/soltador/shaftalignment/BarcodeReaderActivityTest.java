/*
 * Drives the barcode reader activity under Robolectric, with native graphics so the bitmap holds
 * real pixels. On start the activity asks the camera for a picture for a result. The test answers
 * with a bitmap and reads back the result the activity sets. A picture holding a QR code must come
 * back as OK with the decoded text, and a blank picture must come back as cancelled.
 */
package com.soltador.shaftalignment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.soltador.common.activity.BarcodeReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeReaderActivityTest {

    /**
     * Each call starts a fresh activity. It answers the first for-result request, which must be
     * the image-capture action, with the bitmap in the "data" extra.
     */
    private static ShadowActivity answerCamera(Bitmap picture) {
        Activity reader = Robolectric.setupActivity(BarcodeReaderActivity.class);
        ShadowActivity shadow = shadowOf(reader);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        return shadow;
    }

    @Test
    public void theQrCodeInThePictureIsAnswered() throws Exception {
        // The 200×200 matrix is copied module by module into black and white pixels, so the
        // decoder reads an ordinary photo bitmap.
        BitMatrix code = new QRCodeWriter().encode("MACHINE-42", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                picture.setPixel(x, y, code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        ShadowActivity reader = answerCamera(picture);
        assertEquals(Activity.RESULT_OK, reader.getResultCode());
        // The decoded code comes back as a Play Services vision Barcode under the
        // EXTRA_BARCODE_KEY extra.
        assertEquals("MACHINE-42", ((Barcode) reader.getResultIntent().getParcelableExtra("EXTRA_BARCODE_KEY")).rawValue);

        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xFFFFFFFF);
        // A white picture holds no code, so the reader gives up with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, answerCamera(blank).getResultCode());
    }
}
