/*
 * Stand-in for the camera QR scanner activity (com.mining.qr_codescan.MipcaActivityCapture).
 * There is no camera: it decodes the QR image file (PNG or JPEG) named by the system property
 * "qr.image" with zxing core and finishes RESULT_OK with the text in the "result" extra; with no
 * such property, or no code in the file, it finishes RESULT_CANCELED.
 */
package com.mining.qr_codescan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class MipcaActivityCapture extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		String path = System.getProperty("qr.image");
		if (path != null) {
			try {
				BufferedImage image = ImageIO.read(new File(path));
				int w = image.getWidth();
				int h = image.getHeight();
				int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
				String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
						new RGBLuminanceSource(w, h, pixels)))).getText();
				Intent intent = new Intent();
				intent.putExtra("result", text);
				setResult(RESULT_OK, intent);
			} catch (Exception e) {
				Log.w("MipcaActivityCapture", "no QR code read from " + path, e);
			}
		}
		finish();
	}
}
