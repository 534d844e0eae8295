// Stand-in for the QR code sample library: createQrCode draws a real QR code (zxing core); scanning needs a
// camera, so the activity returns as its result the text handed to it (intent extra or setNextScanResult).
package com.lg.qrcode.sample;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity
{
    /** Intent extra carrying the text this "scan" returns. */
    public static final String EXTRA_SCAN_TEXT = "scan_text";
    /** Result extra with the scanned text. */
    public static final String RESULT_KEY = "result";

    private static volatile String nextScanResult;

    /** The text the next scan returns (for runs without a camera); null to cancel. */
    public static void setNextScanResult(String text)
    {
        nextScanResult = text;
    }

    /** The intent that starts a scan. */
    public static Intent a(Context context)
    {
        return new Intent(context, CaptureActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String text = getIntent() == null ? null : getIntent().getStringExtra(EXTRA_SCAN_TEXT);
        if (text == null)
        {
            text = nextScanResult;
            nextScanResult = null;
        }
        if (text != null)
        {
            Intent data = new Intent();
            data.putExtra(RESULT_KEY, text);
            setResult(RESULT_OK, data);
        }
        else
        {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * A square QR code of the content, size × size pixels, dark modules in the colour on white;
     * the logo (may be null) is drawn in the middle. Returns null for empty content.
     *
     * @throws WriterException when the content cannot be encoded
     */
    public static Bitmap createQrCode(String content, int size, Bitmap logo, int color) throws WriterException
    {
        if (content == null || content.length() == 0 || size <= 0)
            return null;
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, logo == null ? ErrorCorrectionLevel.M : ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++)
        {
            for (int x = 0; x < w; x++)
                pixels[y * w + x] = matrix.get(x, y) ? color : Color.WHITE;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        if (logo != null)
        {
            int logoSize = w / 5;
            int left = (w - logoSize) / 2;
            int top = (h - logoSize) / 2;
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + logoSize, top + logoSize), null);
        }
        return bitmap;
    }
}
