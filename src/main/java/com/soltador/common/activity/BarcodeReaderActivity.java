package com.soltador.common.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;

/**
 * Takes a picture through the camera and answers the QR code found in it as a Barcode under
 * "EXTRA_BARCODE_KEY". A picture without a readable code cancels.
 */
public class BarcodeReaderActivity extends AppCompatActivity {

    private static final int TAKE_PICTURE = 1;

    private File mPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPicture = new File(getCacheDir(), "qr_code.jpeg");
        if (savedInstanceState == null) {
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPicture));
            startActivityForResult(camera, TAKE_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != TAKE_PICTURE) {
            return;
        }
        String text = null;
        if (resultCode == RESULT_OK) {
            // The camera answers a small picture in "data", or writes the full one to the file.
            Bitmap picture = (data != null && data.getExtras() != null) ? (Bitmap) data.getExtras().get("data") : null;
            if (picture == null) {
                picture = BitmapFactory.decodeFile(mPicture.getAbsolutePath());
            }
            text = decode(picture);
        }
        if (text != null) {
            Barcode barcode = new Barcode();
            barcode.rawValue = text;
            setResult(RESULT_OK, new Intent().putExtra("EXTRA_BARCODE_KEY", barcode));
        }
        finish();
    }

    private static String decode(Bitmap picture) {
        if (picture == null) {
            return null;
        }
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
