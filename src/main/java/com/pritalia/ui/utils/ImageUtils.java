package com.pritalia.ui.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.webservice.WebserviceUrlBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Static helpers for reading, resizing, rotating, blurring and displaying images, plus screenshots
 * and density conversions.
 */
public class ImageUtils
{
  private static final Logger LOGGER = Logger.getLogger(ImageUtils.class);

	private static final int MAX_SIZE_BITMAP = 1024;
	
	/**
	 * Resolves a picture Uri to a local path. Google Photos content Uris and other content Uris go
	 * through a MediaStore DATA query; "file:" Uris and Uris containing "cache" return early. The
	 * cached case returns the whole Uri string unchanged, which is the form getUriFromCachedBitmap
	 * produces.
	 */
	public static String getFilepathFromURI(Uri data, Context mcontext) {
		
		if (data.toString().startsWith("content://com.google.android.apps.photos.content"))
		{
			data = Uri.parse(data.toString());
		}
		else if (data.toString().startsWith("file:"))
		{
			// The path of a file Uri is already the local path.
			return data.getPath();
		}
		// Si l'uri contient cache, c'est une image mise en cache :
		else if (data.toString().contains("cache"))
		{
			return data.toString();
		}
		String[] filePathColumn = { MediaStore.Images.Media.DATA };

		Cursor cursor = mcontext.getContentResolver().query(data,
				filePathColumn, null, null, null);
		// A missing or empty result gives a null path.
		if (cursor == null)
			return null;
		String picturePath = null;
		try {
			if (cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picturePath = cursor.getString(columnIndex);
			}
		} finally {
			cursor.close();
		}

		return picturePath;

	}
	
	/**
	 * Returns null when the string is not a URL or the stream cannot be opened. The download is
	 * synchronous, so callers must not run it on the main thread.
	 */
	public static Bitmap getBitmapFromUrl(String file_url)
	{
		URL myUrl = null;
		Bitmap image = null;
		try {
			myUrl = new URL(file_url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		if (myUrl != null) {
			try {
				image = BitmapFactory.decodeStream(myUrl.openConnection().getInputStream());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return image;
	}
	
	/**
	 * Writes the bitmap as a JPEG into the cache dir and returns its path as an Uri
	 */
	public static Uri getUriFromCachedBitmap(Context context, String bgImageSuffixName, Bitmap inImage) {
		
		// A fixed name overwrites any earlier file with that name in the cache dir.
		// emptyImageCache deletes these files later.
		File file = new File(context.getCacheDir(),bgImageSuffixName);
        OutputStream fOut;
		try {
			fOut = new FileOutputStream(file);
			
			inImage.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
		
		String path = file.getPath();
		// The plain file path is parsed, not a file Uri, so getFilepathFromURI later takes the
		// "cache" branch and gets this path back as is.
		return Uri.parse(path);
	}
 
	/**
	 * Picks a power-of-two divisor such that half of each dimension, divided by it, stays above
	 * the requested size. Example: a 4000x3000 image with a 1024x1024 request gives halves
	 * 2000x1500. Sample 1 gives 2000>1024 and 1500>1024, so it doubles to 2. Sample 2 gives 1000,
	 * which fails, so the result is 2 and the decode is 2000x1500.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// An image already within the request on both axes keeps a sample size of 1.
		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and
			// width
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	public static Bitmap decodeSampledBitmapFromUri(Uri data, Context mcontext,
			int reqWidth, int reqHeight) 
	{

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options	options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, the first decode only fills outWidth and outHeight, so
		// calculateInSampleSize can run without allocating the full bitmap.
		options.inJustDecodeBounds = true;
		
		String picturePath = getFilepathFromURI(data, mcontext);
		BitmapFactory.decodeFile(picturePath, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		// Adjust the bitmap depending on the Exif Orientation tag
		Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);
		ExifInterface ei = null;
		try {
			ei = new ExifInterface(picturePath);
		} catch (IOException e) {
			e.printStackTrace();
		}

		
		// Rotates only when decoding succeeded and the EXIF orientation tag is present. Flipped or
		// transposed orientations get an angle of 0, which leaves the pixels unchanged.
		if(bitmap != null && ei != null && !StringUtils.isEmpty(ei.getAttribute(ExifInterface.TAG_ORIENTATION)))
		{
		String ind = null;
		if(ei != null)
			ind = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
		
			int orientation = ExifInterface.ORIENTATION_NORMAL;
			if(ind != null)
				orientation = Integer.parseInt(ind);
			int rotationAngle = 0;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;
			
			Matrix matrix = new Matrix();
			matrix.setRotate(rotationAngle, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
			// Creates a new bitmap holding the rotated pixels; a 90 or 270 degree turn swaps width
			// and height.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} 
		//Return the bitmap
		return bitmap;
	}
	
	/**
	 * Decodes an image so that no side is much larger than MAX_SIZE_BITMAP, rotated according to
	 * EXIF. Google Photos Uris cannot be resolved to a file path, so they are fully decoded and
	 * written to the cache first.
	 */
	public static Bitmap getreducedBitmapFromUri(Uri data, Context context) 
	{
		Bitmap bitmap;
		String url = data.toString();
		if (url.startsWith("content://com.google.android.apps.photos.content"))
		{
	        InputStream is;
	        try
	        {
	            is = context.getContentResolver().openInputStream(Uri.parse(url));
	        }
	        catch (FileNotFoundException e)
	        {
	            e.printStackTrace();
	            return null;
	        } 
	        Bitmap img = BitmapFactory.decodeStream(is);
	        if (is != null)
			{
	            try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
	        // Decodes the cached copy from disk so sampling and EXIF rotation take the same path
	        // as other images. The JPEG re-encode drops the original EXIF, so no rotation applies
	        // to this copy.
	        Uri uri = ImageUtils.getUriFromCachedBitmap(context, "background_profile", img);
	        bitmap = ImageUtils.decodeSampledBitmapFromUri(uri, context, MAX_SIZE_BITMAP, MAX_SIZE_BITMAP);
		}
		else
		{
			bitmap = ImageUtils.decodeSampledBitmapFromUri(data, context, MAX_SIZE_BITMAP, MAX_SIZE_BITMAP);
		}
		return bitmap;
	}

	public static InputStream getInputStreamFromUri(Uri data, Context context)
	{
		//Get the bitmap (already resized and rotated if needed)
		Bitmap bitmap = getreducedBitmapFromUri(data, context);
		
		// Create the InputStream
		ByteArrayOutputStream ouput = new ByteArrayOutputStream();
		// The bitmap may be null if decoding failed, and this call then throws. Re-encoding at
		// quality 100 makes the stream hold the resized and rotated pixels.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ouput);
		byte[] bitmapdata = ouput.toByteArray();
		ByteArrayInputStream inputStream = new ByteArrayInputStream(bitmapdata);
		
		return inputStream;
	}
	
	public static Bitmap blurImage(boolean scale, Bitmap in, Context context) 
	{
		final GaussianBlur gaussian = new GaussianBlur(context);
		// The blur works on a downscaled image of at most 120 px, which keeps it cheap. The radius
		// is 10.
		gaussian.setMaxImageSize(120);
		gaussian.setRadius(10);
		return gaussian.render(in, scale);
	}
	
	/**
	 * The percentage is written in hex and used as the alpha byte of the filter colour. Example:
	 * 128 gives "80", so the colour is #80000000. A value below 16 is padded to two digits.
	 */
	public static Bitmap blurImageWithEffect(boolean isDarken, int percentage, boolean scale, Bitmap in, ImageView imageView, Context context) 
	{
		//Blur image
		Bitmap bitmap = blurImage(scale, in, context);

		//Set Ambiant color
		String alpha = String.format("%02x", percentage);
		if(isDarken)
			imageView.setColorFilter(Color.parseColor("#" + alpha + "000000"), PorterDuff.Mode.DARKEN);
		else
			imageView.setColorFilter(Color.parseColor("#" + alpha + "FFFFFF"), PorterDuff.Mode.LIGHTEN);
		if(bitmap != null)
			imageView.setImageBitmap(bitmap);
		
		return bitmap;
	}
	
	public static File createImageFile(Context context) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp;
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);

        // mkdirs does nothing when the directory already exists; its result is ignored here.
        if(!storageDir.isDirectory()) {
            storageDir.mkdirs();
        }

        // createTempFile adds a unique sequence after the timestamp prefix, so two calls in the
        // same second still get distinct files.
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

    }

    public static void loadImageIntoView(Context c, ImageView view, String url)
    {
        loadImageIntoView(c, view, url, 0, (RequestListener<String, GlideDrawable>) null);
    }

    public static void loadImageIntoView(Context c, ImageView view, String url, int placeholderResource)
    {
        loadImageIntoView(c, view, url, placeholderResource, (RequestListener<String, GlideDrawable>) null);
    }

    public static void loadImageIntoView(Context c, ImageView view, String url, int placeholderResource, int errorResource)
    {
        loadImageIntoView(c, view, url, placeholderResource, errorResource, (RequestListener<String, GlideDrawable>) null);
    }

    public static void loadImageIntoView(Context c, ImageView view, String url, int placeholderResource, RequestListener<String, GlideDrawable> callback, Transformation<Bitmap>... bitmapTransformations)
    {
        loadImageIntoView(c, view, url, placeholderResource, 0, callback, bitmapTransformations);
    }

    /**
     * A resource id of 0 means no placeholder or no error image. A null url loads the media base
     * URL from getMediaUrl(""). The URL is built before the null-view check, so that lookup runs
     * even when nothing is loaded.
     */
    public static void loadImageIntoView(Context c, ImageView view, String url, int placeholderResource, int errorResource, RequestListener<String, GlideDrawable> callback, Transformation... bitmapTransformations)
    {
        String s = url == null ? "" : url;
        String urlComplete = WebserviceUrlBuilder.getInstance(c).getMediaUrl(s);

        if(view == null) return;

        DrawableRequestBuilder drawableRequestBuilder = Glide.with(c)
                .load(urlComplete)
                .fitCenter();

        if(bitmapTransformations != null && bitmapTransformations.length > 0)
            drawableRequestBuilder = drawableRequestBuilder.bitmapTransform(bitmapTransformations);

        if(placeholderResource != 0)
            drawableRequestBuilder = drawableRequestBuilder.placeholder(placeholderResource);

        if(errorResource != 0)
            drawableRequestBuilder = drawableRequestBuilder.error(errorResource);

        if(callback != null)
            drawableRequestBuilder = drawableRequestBuilder.listener(callback);

        drawableRequestBuilder.into(view);
    }
    
    /**
     * From the imageviews given, loadProfilePicture
     * @param c
     * @param background
     * @param image
     * @param held
     */
    public static void loadProfilePicture(Context c, ImageView background, ImageView image, ImageView held)
    {
        // Get the profile image when user is connected
        if(ContainerActivity.isUserConnected() && ContainerActivity.getUser().getOriginalPicture() != null)
        {
            String backgroundUrl = ContainerActivity.getUser().getOriginalPicture().getUrl();
            List<Transformation> transformations = new ArrayList<>();
            transformations.add(new BlurTransformation(c, 10));
            transformations.add(new ColorFilterTransformation(c, Color.argb(50, 0, 0, 0)));
            Glide.with(c)
                    .load(backgroundUrl)
                    .fitCenter()
                    .bitmapTransform(transformations.toArray(new Transformation[transformations.size()]))
                    .into(background);
        }

        // Set the default resource depending if the user has a profile
        if(ContainerActivity.isUserConnected() && ContainerActivity.getUser().getProfilePicture() != null)
        {
            // The profile image loads the profile picture URL checked above.
            String profilePictureUrl = ContainerActivity.getUser().getProfilePicture().getUrl();
            Glide.with(c)
                    .load(profilePictureUrl)
                    .fitCenter()
                    .into(image);
            image.setVisibility(View.VISIBLE);
            held.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.GONE);
            held.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empty all the files into the appli file cache dir
     * @param context
     */
    public static void emptyImageCache(Context context)
    {
    	// listFiles returns null if the cache dir cannot be read, and the loop then throws.
    	// Subdirectories are left untouched.
    	File dir = context.getCacheDir();

    	//Get all the cache files in the directory
    	File[] files = dir.listFiles();
    	
    	//Delete them one per one
    	for (File child : files) 
    	{
    		if (!child.isDirectory()) 
    			child.delete();
    	}
    }

    /*
      * cutRoundBitmap and border
      */
    public static Bitmap cutRoundBitmap(Bitmap input)
    {
        // The output canvas is the square's side plus a border on each side. The mask circle's
        // radius is reduced by the border, so with a 20 px stroke centred on that edge the ring
        // covers the band 10 to 30 px inside the outer edge.
        int diameter = Math.min(input.getWidth(), input.getHeight());

        int borderSize = 20;
        Bitmap output = Bitmap.createBitmap(diameter + 2 * borderSize, diameter + 2 * borderSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        //Make the output transparent
        canvas.drawARGB(0, 0, 0, 0);

        //Draw the circle used as a mask
        paint.setColor(0xff424242);
        canvas.drawCircle(diameter / 2 + borderSize, diameter / 2 + borderSize, diameter / 2 - borderSize, paint);
        // With SRC_IN the image is kept only where the grey circle was drawn, and everything
        // outside becomes transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        //Draw the image in the circle
        canvas.drawBitmap(input, (diameter + 2 * borderSize - input.getWidth()) / 2, (diameter + 2 * borderSize - input.getHeight()) / 2, paint);

        //Draw the circle wrapping the image with a border
        paint.setXfermode(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(borderSize);
        canvas.drawCircle(diameter / 2 + borderSize, diameter / 2 + borderSize, diameter / 2 - borderSize, paint);
        return output;
    }


    public static Bitmap getScreenViewBitmap(View v) {
        // A white background is set while capturing so transparent areas are not black in the
        // copy; the view is reset to transparent afterwards, not to its earlier background.
        v.setBackgroundColor(Color.WHITE);
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache(true);
        Bitmap b=null;

        try
        {
            // The drawing cache is copied before caching is disabled, because disabling it
            // releases the cached bitmap. A view with no size gives a null cache, and the
            // exception is logged, so the method returns null.
            b = Bitmap.createBitmap(v.getDrawingCache());
        }
        catch (Exception e)
        {
            LOGGER.e("getScreenViewBitmap", e);
        }
        v.setDrawingCacheEnabled(false);
        v.setBackgroundColor(Color.TRANSPARENT);
        return b;
    }

    /**
     * Get the screenshot of a view and then blur it
     * Then displayed it into another view given in argument
     * @param src
     * @param dest
     */
    public static void showOverlayViewWithBlurredBackground(
            View src, /* All views of the page will be drawn into a screenshot, then blurred and then displayed onto another */
            View dest /* A view that will display only the blurred picture of the screen */
            , Context context
            )
    {
        Bitmap bitmap = ImageUtils.getScreenViewBitmap(src);

        BlurTransformation blurTransformation = new BlurTransformation(context,10);

        // If the capture returned null, the transform receives null.
        bitmap = blurTransformation.transform(bitmap);

        dest.setBackground(new BitmapDrawable(context.getResources(),bitmap));

        src.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Show background
     * @param bmp
     * @param dest
     */
    public static void showOverlayViewWithBlurredBackground(
            Bitmap bmp,
            View dest /* A view that will display the picture */
            , Context context
    )
    {
        BlurTransformation blurTransformation = new BlurTransformation(context,10);
        // The blurred result of transform is shown.
        bmp = blurTransformation.transform(bmp);
        dest.setBackground(new BitmapDrawable(context.getResources(), bmp));
    }

    /**
     * Get the screen density
     * @return
     */
    public static float getDensity(Context context)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        return scale;
    }

    /**
     * Convert an int given in Dip to Pixel
     * @return
     */
    public static int convertDiptoPix(int dip, Context context)
    {
        float scale = getDensity(context);
        // Adds 0.5 before truncating so the value rounds to the nearest pixel. Example: 10 dp at
        // density 1.5 gives 15.5, which truncates to 15.
        return (int) (dip * scale + 0.5f);
    }

    /**
     * Convert an int given in Pixel to Dip
     * @return
     */
    public static int convertPixtoDip(int pixel, Context context)
    {
        float scale = getDensity(context);
        // Subtracts 0.5 before dividing, so this is not the exact inverse of convertDiptoPix.
        // Example: 15 px at density 1.5 gives 9.67, which truncates to 9.
        return (int) ((pixel - 0.5f) / scale);
    }

    public static void takeScreenShot(Context context, View view, String name){
        // A view that has not been laid out has zero width or height, and createBitmap then
        // throws.
        Bitmap screenshotBitmap = Bitmap.createBitmap(view.getWidth(),view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenshotBitmap);
        view.draw(canvas);
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "fr_Carrousel");

        if (! mediaStorageDir.exists()){
            mediaStorageDir.mkdirs();
        }

        String imagePath = mediaStorageDir.getAbsolutePath() + "/" + name +".jpg";
        File imageFile = new File(imagePath);

        FileOutputStream fout;
        try {
            fout = new FileOutputStream(imageFile);
            screenshotBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            fout.flush();
            fout.close();
        }
        catch (IOException e) { e.printStackTrace(); }
    }

    public static Bitmap cutStringFromBitmap(Bitmap bitmap, String str)
    {
        Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas c = new Canvas(mutableBitmap);
        Paint paint = new Paint();
        // The text is 40% of the bitmap height. CLEAR punches the glyphs out as transparent holes
        // instead of painting them.
        paint.setTextSize((c.getHeight())/2.5f);


        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        //calculate position for X and Y
        paint.setTextAlign(Paint.Align.CENTER);
        float xPos = (c.getWidth() / 2f);
        // Offsetting by half of descent plus ascent centres the glyphs vertically on the midline.
        float yPos = (c.getHeight() / 2f) - ((paint.descent() + paint.ascent()) / 2) ;

        //draw the text onto your canvas
        c.drawText(str, xPos, yPos, paint);
        return mutableBitmap;
    }


    /**
     * Resize image to width of screen display
     * @param img
     * @param origWidth
     * @param origHeight
     */
    public static void resizeImageViewHeight(ImageView img, int origWidth, int origHeight)
    {
        DisplayMetrics metrics = img.getContext().getResources().getDisplayMetrics();
        int dpWidth = metrics.widthPixels;

        ViewGroup.LayoutParams params = img.getLayoutParams();
        // Keeps the aspect ratio across the full screen width in pixels. Example: a 1080 px screen
        // with a 600x400 source gives a height of 720. An origWidth of 0 gives infinity, and the
        // int cast of that is Integer.MAX_VALUE.
        params.height = (int)(((float)dpWidth / origWidth) * origHeight);
        img.setLayoutParams(params);
    }
}
