/*
 * Produces barcode encoders for loyalty codes and renders codes for display. The all-zero code is
 * reported through ServiceProxy.sendLogs with the user's origin and email. generateBarcode picks
 * EAN13 or EAN8 by code length. generateEAN13Barcode derives the code from the signed-in user and
 * redirects away when none comes back. encodeDataMatrixAsBitmap scales a ZXing Data Matrix into a
 * square bitmap. The ServiceProxy arrives through the injected constructor.
 */
package com.pritalia.ui.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.User;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.LoyaltyActivity;
import com.pritalia.ui.fragment.homepage.HomePageFragment;
import com.pritalia.webservice.service.ServiceProxy;

import javax.inject.Inject;

public class BarCodeHelper {

    private ServiceProxy mServiceProxy;

    @Inject
    BarCodeHelper(ServiceProxy serviceProxy) {
        mServiceProxy = serviceProxy;
    }

    /**
     * @param code The barcode code
     * @return The encoder for the code, EAN13 if longer than 8 digits, EAN8 otherwise
     */
    public BarCodeEncoder generateBarcode(String code) {

        BarCodeEncoder encoder;

        // Length decides the symbology: a 12- or 13-character code takes EAN13 and an 8-character
        // one takes EAN8. code must be non-null because length() is called on it.
        if (code.length() > 8) {
            encoder = new BarCodeEncoder(code, BarCodeEncoder.SymbologyType.EAN13);
        } else {
            encoder = new BarCodeEncoder(code, BarCodeEncoder.SymbologyType.EAN8);
        }

        // an all-zero code is the error barcode: report it
        if (encoder.getCode().equals("0000000000000")) {
            // With no connected user, both origin and email are empty, giving a log text of
            // "origin:, email:".
            String userMail = "";
            if (ContainerActivity.isUserConnected())
                userMail = ContainerActivity.getUser().getEmail();
            String origin = ContainerActivity.isUserConnected() ? ContainerActivity.getUser().getOrigin() : "";
            String messageToDisplay = "origin:" + origin + ", email:" + userMail;
            mServiceProxy.sendLogs("BC01", messageToDisplay);
        }

        return encoder;
    }

    public BarCodeEncoder generateEAN13Barcode(Activity mactivity) {
        User user = ContainerActivity.getUser();
        final BarCodeEncoder encoder = new BarCodeEncoder(user);
        final String lastCodeGenerated = encoder.getCode();

        if (StringUtils.isEmpty(lastCodeGenerated)) {
            user.setBarCode(lastCodeGenerated);
        }

        // An empty code sends the user to LoyaltyActivity in a new task when the configured key is
        // non-empty, and otherwise back to the home page; the encoder is returned either way.
        if (StringUtils.isEmpty(lastCodeGenerated)) {

            if (StringUtils.isNotEmpty(Centre.getInstance().getConfig().getGigyaKey())) {

                Intent intent = new Intent(mactivity, LoyaltyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mactivity.startActivity(intent);
            } else {
                ((ContainerActivity) mactivity).changeMainFragment(new HomePageFragment(), false, false);
            }

        } else if (lastCodeGenerated.equals("0000000000000")) { // an all-zero code is the error barcode: report it
            String userMail = "";
            if (ContainerActivity.isUserConnected())
                userMail = ContainerActivity.getUser().getEmail();
            String origin = ContainerActivity.isUserConnected() ? ContainerActivity.getUser().getOrigin() : "";
            String messageToDisplay = "origin:" + origin + ", email:" + userMail;
            mServiceProxy.sendLogs("BC01", messageToDisplay);
        }
        return encoder;
    }

    public void displayBarcode(Activity mactivity, String encode, TextView barCodeNumber) {

        // The font is loaded from assets on every call, then applied before the text is set.
        Typeface font = Typeface.createFromAsset(mactivity.getAssets(), "fonts/EanP72Tt Normal.Ttf");
        barCodeNumber.setTypeface(font);
        barCodeNumber.setText(encode);
    }

    public Bitmap encodeDataMatrixAsBitmap(Resources r, String str, int width_in_dp)
            throws WriterException {
        // Both sides come from width_in_dp, so the target area is always square.
        int width_in_pixels = Utils.convertDpToPixels(width_in_dp, r);
        int height_in_pixels = Utils.convertDpToPixels(width_in_dp, r);

        BitMatrix result;
        Bitmap bitmap = null;
        // Only IllegalArgumentException is caught, returning null; a WriterException reaches the
        // caller. The loops below use the matrix's own width and height, not the 128 requested
        // here.
        try {
            result = new MultiFormatWriter().encode(str,
                    BarcodeFormat.DATA_MATRIX, 128, 128, null);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return bitmap;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        // Module size is the smaller of the two integer ratios, so every module becomes a square
        // block of pixelsize that fits both sides. For 300 px and a 128-wide matrix, pixelsize is
        // 300 / 128 = 2 and the drawn code is 256 px.
        int pixelsize = width_in_pixels / w;
        if (pixelsize > height_in_pixels / h) {
            pixelsize = height_in_pixels / h;
        }

        int[] pixels = new int[width_in_pixels * height_in_pixels];
        for (int y = 0; y < h; y++) {
            // pixels is laid out with a stride of width_in_pixels. offset starts at the first
            // pixel row of module row y and moves down one row per ysub pass.
            int offset = y * width_in_pixels * pixelsize;
            for (int ysub = 0; ysub < pixelsize; ysub++) {
                for (int x = 0; x < w; x++) {
                    int color = result.get(x, y) ? Color.BLACK : Color.WHITE;
                    for (int xsub = 0; xsub < pixelsize; xsub++) {
                        pixels[offset + (x * pixelsize) + xsub] = color;
                    }
                }
                offset += width_in_pixels;
            }
        }

        bitmap = Bitmap.createBitmap(width_in_pixels, height_in_pixels, Bitmap.Config.ARGB_8888);
        // Copies only the drawn area of w*pixelsize by h*pixelsize, placed at half the leftover
        // margin to centre it. With 300 px and w = 128 it starts at 300 % 128 / 2 = 22, leaving 22
        // px on each side. Pixels outside that area keep the new bitmap's initial value.
        bitmap.setPixels(pixels, 0, width_in_pixels, width_in_pixels % w / 2,
                height_in_pixels % h / 2, w * pixelsize, h * pixelsize);

        return bitmap;
    }

}
