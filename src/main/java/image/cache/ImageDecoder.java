/*
 * Turns an image source (byte array, content or file URI, or a cache entry) into a Bitmap scaled
 * down toward a requested size. A static factory picks a private subclass that knows how to open
 * its source, and each subclass feeds one shared BitmapFactory.Options to BitmapFactory. Decoding
 * takes two passes. A bounds-only pass fills in the image width, height and MIME type, and it runs
 * at most once per decoder. Then a full pass uses a sample size worked out from those bounds and
 * the key's target width and height.
 */
package image.cache;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.welviro.sdk.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an image based on the supplied ImageKey.
 */
public abstract class ImageDecoder {
	
	/**
	 * When options.inJustDecodeBounds is true, BitmapFactory only fills outWidth, outHeight and
	 * outMimeType and returns null.
	 */
	protected abstract Bitmap decodeBitmap(BitmapFactory.Options options) throws IOException;
	
	/**
	 * Shared by the bounds pass and the full decode, because the sizes measured in the first pass
	 * drive the sample size in the second.
	 */
	private final BitmapFactory.Options decodeOptions;
	private boolean boundsRead = false;
	
	public static ImageDecoder fromBytes(byte[] bytes) {
		return new BytesDecoder(bytes);
	}
	
	/**
	 * An id starting with "content:" is opened through the resolver; anything else, including null
	 * or a "file:" id, becomes a FileDecoder that uses the URI's path.
	 */
	public static ImageDecoder fromUri(String id, ContentResolver resolver) {
		if (id != null && id.startsWith("content:")) {
			return new UriDecoder(id, resolver);
		}
		else {
			return new FileDecoder(id);
		}
	}
	
	/**
	 * A null id gives false, as do ids with any other scheme or no scheme at all.
	 */
	public static boolean isFileOrContentUri(String id) {
		boolean isFileUri = id != null && id.startsWith("file:");
		boolean isContentUri = id != null && id.startsWith("content:");
		
		return isFileUri || isContentUri;
	}
	
	public static ImageDecoder fromSource(ImageCache.KeyHandle source) {
		return new ProviderDecoder(source);
	}
	
	private ImageDecoder() {
		decodeOptions = new BitmapFactory.Options();
		// Sizes of -1 and a null MIME type mark the bounds as unknown, so hasValidBounds stays
		// false until a bounds pass succeeds.
		resetOptions();
	}

	protected void readBounds() {
		if (!boundsRead) {
			// The flag is set before trying, so a bounds pass that throws is not retried on later
			// calls.
			boundsRead = true;
			try {
				decodeOptions.inJustDecodeBounds = true;
				decodeBitmap(decodeOptions);
				decodeOptions.inJustDecodeBounds = false;
			}
			catch (Exception e) {
				// A failed bounds pass puts the sizes back to -1, so calculateInSampleSize returns
				// 1 and hasValidBounds returns false.
				resetOptions();
			}
		}
	}
	
	/**
	 * Returns the decoded image, sampled down toward the key's target size,
	 * or null if decoding fails.
	 */
	public Bitmap decode(ImageKey key) {
		
		// The bounds must be known before the sample size can be worked out.
		readBounds();
		
		Bitmap bitmap = null;
		try {
			decodeOptions.inJustDecodeBounds = false;
			decodeOptions.inSampleSize = calculateInSampleSize(key);
			bitmap = decodeBitmap(decodeOptions);
		}
		catch(Exception ignore) {
		}
		
		return bitmap;
	}
	
	/**
	 * Scales by the ratio of the image's shorter side to the matching target side. For example, a
	 * 4000x3000 image with an 800x600 target is wider than it is tall, so the result is
	 * round(3000/600) = 5. Unknown bounds (-1), a target of zero or less, or an image already
	 * inside the target all give 1. A ratio under 0.5 rounds to 0: a 1000x80 image with a 50x200
	 * target gives round(0.4) = 0.
	 */
	private int calculateInSampleSize(ImageKey key) {
		final int height = decodeOptions.outHeight;
	    final int width = decodeOptions.outWidth;
	    
	    int inSampleSize = 1;
	    
	    int targetWidth = key.width;
	    int targetHeight = key.height;
	    
	    if (targetWidth > 0 && targetHeight > 0 && (height > targetHeight || width > targetWidth)) {
	        if (width > height) {
	            inSampleSize = Math.round((float)height / (float)targetHeight);
	        } else {
	            inSampleSize = Math.round((float)width / (float)targetWidth);
	        }
	    }
	    
	    return inSampleSize;
	}
	
	/**
	 * Returns true if this decoder has valid image bounds.
	 */
	public boolean hasValidBounds() {
		
		readBounds();
		
		// Needs both sizes to be non-negative and a MIME type, which only a successful bounds pass
		// supplies.
		return decodeOptions.outWidth >= 0 && decodeOptions.outHeight >= 0 && decodeOptions.outMimeType != null;
	}
	
	/**
	 * Resets the decoder's bounds data.
	 */
	public void reset() {
		resetOptions();
	}
	
	private void resetOptions() {
		decodeOptions.outWidth = -1;
		decodeOptions.outHeight = -1;
		decodeOptions.outMimeType = null;
		decodeOptions.inSampleSize = 0;
	}
	
	private static class UriDecoder extends ImageDecoder {
		
		private Uri uri;
		private ContentResolver resolver;
		
		public UriDecoder(String imageUri,ContentResolver resolver) {
			super();
			
			this.resolver = resolver;
			// A null or empty id leaves uri null, so decodeBitmap returns null without calling the
			// resolver.
			if (StringUtils.isNullOrEmpty(imageUri))
				uri = null;
			else 
				uri = Uri.parse(imageUri);
		}
		
		@Override
		protected Bitmap decodeBitmap(BitmapFactory.Options options) throws IOException {
			if (uri == null) {
				return null;
			}
			
			InputStream is = null;
			
			try {
				is = this.resolver.openInputStream(uri);
				return BitmapFactory.decodeStream(is, null, options);
			}
			finally {
				// The stream is closed even when decoding throws.
				if (is != null)
					is.close();
			}
		}
		
	}
	
	private static class FileDecoder extends ImageDecoder {

		private final File file;
		
		public FileDecoder(String imageUri) {
			super();
			
			if (StringUtils.isNullOrEmpty(imageUri))
				file = null;
			else {
				// get a file handle from the URI's path
				file = new File(Uri.parse(imageUri).getPath());
			}
		}
		
		@Override
		protected Bitmap decodeBitmap(BitmapFactory.Options options) throws IOException {
			// A missing file yields null instead of an exception, so its bounds stay at -1.
			if (file == null || !file.exists()) {
				return null;
			}
			else {
				return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			}
		}
		
	}
	
	private static class BytesDecoder extends ImageDecoder {

		private final byte[] bytes;
		
		public BytesDecoder(byte[] bytes) {
			super();
			
			this.bytes = bytes;
		}
		
		@Override
		public Bitmap decodeBitmap(BitmapFactory.Options options)
				throws IOException {
			
			if (this.bytes == null) {
				return null;
			}
			else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			}
		}
		
	}
	
	private static class ProviderDecoder extends ImageDecoder {

		private final ImageCache.KeyHandle provider;
		
		public ProviderDecoder(ImageCache.KeyHandle handle) {
			super();
			
			this.provider = handle;
		}
		
		@Override
		protected Bitmap decodeBitmap(BitmapFactory.Options options)
				throws IOException {
			Bitmap result = null;
			
			// A null editor means there is no stored entry, and the result stays null.
			DiskLruCache.Editor editor = provider.openEditor();
			if (editor != null) {
				try {
					// The image data is read from entry index 0.
					InputStream inputStream = editor.newInputStream(0);
					result = BitmapFactory.decodeStream(inputStream, null, options);
				}
				catch (Exception e) {
					// a failed decode leaves the result null
				}
				finally {
					try {
						// The editor is closed after every attempt, so the bounds pass and the
						// full decode each open their own.
						editor.close();
					} catch (IOException e) {
						
					}
				}
			}
			
			return result;
		}

		@Override
		public Bitmap decode(ImageKey key) {
			// A ready bitmap from the provider for this key is used first; the stored stream is
			// decoded only when it returns null.
			Bitmap bitmap = provider.getBitmap(key);
			
			if (bitmap == null) {
				bitmap = super.decode(key);
			}
			
			return bitmap;
		}

		@Override
		public boolean hasValidBounds() {
			// If there are variants, we have some valid bounds!
			if (this.provider.hasVariants()) {
				return true;
			}
			
			return super.hasValidBounds();
		}
		
		
	}

}
