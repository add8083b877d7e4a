package com.lanrozo.datamanager;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.LruCache;
import android.util.Log;

import com.lanrozo.GlobalApplication;
import com.lanrozo.data.images.Images;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Caches decoded bitmaps by image id in an LRU cache whose limit is counted in kilobytes.
 */
public class ImageManager {
    private FileManager fileMgr = null;
    private LruCache<Long, Bitmap> imageCache;
    private static final String LOG_TAG = ImageManager.class.getSimpleName();
    private Future<?> future;
    private ImageProcessorThread imageProcessor;

    public ImageManager(FileManager fileManager) {
        this.fileMgr = fileManager;

        // Example: a 256 MB heap is 262144 KB, which gives a 32768 KB cache.
        final int mMaxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Kilobytes will be used as units.  1/8th of maximum memory available to the app
        final int mCacheSize = mMaxMemory / 8;

        imageCache = new LruCache<Long, Bitmap>(mCacheSize) {
            // Integer division means a bitmap under 1024 bytes counts as 0 KB and adds nothing
            // toward the limit.
            @Override
            protected int sizeOf(Long key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return getBitmapSize(bitmap) / 1024;
            }
        };
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    // For SDK >= 12
    private static int getBitmapSize(final Bitmap bitmap) {
        // Both branches give the same total. For example, a 100×100 ARGB_8888 bitmap has 400 row
        // bytes × 100 = 40000 bytes, about 39 KB in the cache.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        } else {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    }

    /**
     * Gets the imageIds and starts the image processing
     *
     * @param images the images to be processed
     */
    public void startImageProcessor(Images images) {
        //start the imageProcessor in a separate thread
        if(images != null){
            // The calling thread waits until the processor task ends. Task failures are logged and
            // an interrupt is kept on the thread. Null images does nothing and keeps the earlier future.
            imageProcessor = new ImageProcessorThread(images);
            future = GlobalApplication.executorService.submit(imageProcessor);
            try {
                // Block to make sure the View is setup with all images
                future.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                Log.e(LOG_TAG, "Interrupted while waiting for image processing", e);
            } catch (ExecutionException e) {
                Log.e(LOG_TAG, "Image processing failed", e);
            }
        }
    }

    /**
     * An id of -1 means no image and returns null. Otherwise the steps are: cache, then file, then
     * a second file read after the processor is done.
     */
    public Bitmap getImage(long imageId) {
        Bitmap Image = null;
        // Checking in the ImageCollector
        if (imageId != -1) {
            // Attempt to get the image from memory
            Image = getFromCollector(imageId);
            // If image not exist in memory, attempt to read it from file directly
            if (Image == null) {
                // The file name is the id plus ".png", so 42 reads "42.png". A null result is not
                // cached.
                Image = retrieveImage(String.valueOf(imageId) + ".png");
                // Push the image into the cache
                putInImageCollector(imageId,Image);
            }
            // If image not exist in memory. Check if we have processing thread
            if (Image == null && future != null && !future.isDone()) {
                //This while loop is checking if the imageProcessor is processing same file that is being asked for
                //if it is we wait here
                while (!future.isDone() && imageProcessor.getCurImageId() == imageId){
                }
                // This second read runs only once the processor is no longer working on this same
                // id.
                Image =  retrieveImage(String.valueOf(imageId) + ".png");
            }
        }
        return Image;
    }

    /**
     * Retrieves the image with the given file name and converts the data
     * stored in the file stream to a bitmap image.
     *
     * @param imageName - name of the image file.
     * @return returns the bitmap
     */
    private Bitmap retrieveImage(String imageName) {
        // Returns null if the name is null, no stream is available, or decoding runs out of
        // memory.
        Bitmap tempBitmap = null;
        if (imageName != null) {
            // As we just need an input stream, we can get away with directly
            // passing the relative name of the file and excluding Supportfile
            // manager.
            InputStream in = fileMgr.getFileStream(imageName, "image");
            if (in != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at full size with no density scaling, so the cache holds the image at
                // its stored pixel size.
                options.inSampleSize = 1;
                options.inScaled = false;
                try {
                    tempBitmap = BitmapFactory.decodeStream(in, null, options);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.w(LOG_TAG, "Could not close image stream", e);
                    }
                }

                //get the current memory info and see if we are running out of memory
                ActivityManager activityManager = (ActivityManager) GlobalApplication.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(mi);

                //if the current memory falls below the threshold, we force garbage collection
                if(mi.availMem <= mi.threshold){
                    // Runs only when available memory is at or below the system threshold.
                    System.gc();
                }
            }
        }

        return tempBitmap;
    }

    /**
     * Returns the bitmap of the image from the cache
     *
     * @param imageId - ID of the image
     * @return the cached bitmap. NULL if not found
     */
    public Bitmap getFromCollector(Long imageId) {
        // A miss is logged at debug level and returns null.
        Bitmap x = imageCache.get(imageId);
        if (x == null) {
            Log.d(LOG_TAG, "Cache Missed for Image ID : " + imageId.toString());
        }
        return x;
    }

    /**
     * Puts the image into the cache
     *
     * @param imageId - ID of the image
     * @param image - the bitmap to cache
     */
    public void putInImageCollector(Long imageId, Bitmap image) {
        // Null ids or bitmaps are ignored. The log shows fill as size / maxSize × 100, so 8192 of
        // 32768 KB prints 25.0.
        if (imageId != null && image != null) {
            imageCache.put(imageId, image);
            Log.d(LOG_TAG, "Cache is " + String.valueOf((double) imageCache.size() / (double) imageCache.maxSize() * 100) + "% full");
        }
    }
}
