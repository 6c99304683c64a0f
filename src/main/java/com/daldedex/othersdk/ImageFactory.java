/*
 * Loads, downsamples, recompresses and saves JPEG images through static helpers built on
 * BitmapFactory and Bitmap.compress. The two ratio methods first read only the image bounds, pick
 * an integer sample size from the longer side, then decode again. The compressAndGenImage methods
 * lower JPEG quality in steps of 10 until the output fits a kilobyte limit. The instance methods
 * chain these steps: decode or downsample, write to outPath, then optionally delete the source, so
 * the source goes only after the write returns without an exception.
 */
package com.daldedex.othersdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFactory {
 
    /** 
     * Get Bitmap from a file path 
     * @param imgSrc 
     * @return image Bitmap 
     */ 
    public static Bitmap getBitmap(String imgSrc){ 
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decodes the whole image at full size, where RGB_565 takes 2 bytes per pixel and has no
        // alpha; the result is null when the file cannot be decoded.
        opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;  
        opts.inInputShareable= true;  
        opts.inSampleSize = 1; 
        opts.inPreferredConfig = Bitmap.Config.RGB_565;  
        return BitmapFactory.decodeFile(imgSrc, opts); 
    } 
	    
    /** 
     * Store image in to existing paths 
     * @param bitmap 
     * @param newPath 
     * @throws FileNotFoundException 
     */
    public static void storeImage(Bitmap bitmap, String newPath) 
            throws FileNotFoundException { 
        FileOutputStream fOut = new FileOutputStream(newPath); 
        // Quality 100 is the highest JPEG setting, and JPEG drops any alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut); 
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    } 
    

    public static Bitmap ratio(String imgSrc, float pixelW, float pixelH) { 
        BitmapFactory.Options opts = new BitmapFactory.Options();  
        opts.inJustDecodeBounds = true; 
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        // With inJustDecodeBounds set, this decode returns no pixels and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(imgSrc, opts);
        opts.inJustDecodeBounds = false;
        int outWidth = opts.outWidth;
        int outHeight = opts.outHeight;
        int sampleSize = 1; 
        // Example: a 4000x3000 file with pixelW 800 gives 4000/800 = 5, and the decoder rounds
        // sample sizes down to a power of two, giving 1000x750. A square image takes the first
        // branch.
        if(outWidth>=outHeight && outWidth>pixelW){ 
            sampleSize = (int) (opts.outWidth/pixelW); 
        }else if(outWidth<outHeight && outHeight>pixelH){ 
            sampleSize = (int) (opts.outHeight/pixelH); 
        } 
        if(sampleSize<=0) sampleSize = 1;  
        opts.inSampleSize = sampleSize;   
        return BitmapFactory.decodeFile(imgSrc, opts); 
    } 
    

    public static Bitmap ratio(Bitmap image, float pixelW, float pixelH) { 
        ByteArrayOutputStream os = new ByteArrayOutputStream(); 
        image.compress(Bitmap.CompressFormat.JPEG, 100, os); 
        // Sizes are in whole kilobytes; output above 1024 KB is encoded again at quality 50 before
        // the bounds are read.
        if( os.toByteArray().length / 1024>1024){
            os.reset(); 
            image.compress(Bitmap.CompressFormat.JPEG, 50, os); 
        }
        ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray()); 
        BitmapFactory.Options opts = new BitmapFactory.Options();  
        opts.inJustDecodeBounds = true; 
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeStream(is,null,opts);
        opts.inJustDecodeBounds = false;
        int outWidth = opts.outWidth;
        int outHeight = opts.outHeight;
        int sampleSize = 1; 
        if(outWidth>=outHeight && outWidth>pixelW){ 
            sampleSize = (int) (opts.outWidth/pixelW); 
        }else if(outWidth<outHeight && outHeight>pixelH){
            sampleSize = (int) (opts.outHeight/pixelH); 
        } 
        if(sampleSize<=0) sampleSize = 1;  
        opts.inSampleSize = sampleSize;   
        is = new ByteArrayInputStream(os.toByteArray()); 
        return BitmapFactory.decodeStream(is, null, opts); 
    } 
	    
    
    public static void compressAndGenImage(Bitmap image, String outPath, int maxSize) throws IOException { 
        ByteArrayOutputStream os = new ByteArrayOutputStream(); 
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, os); 
        // Each pass drops quality by 10. With maxSize 100, a 103423-byte result counts as 100 KB
        // and ends the loop. If even quality 0 is too large, the next pass asks for -10, which
        // Bitmap.compress rejects with an IllegalArgumentException.
        while( os.toByteArray().length / 1024>maxSize) { 
            os.reset(); 
            quality -= 10; 
            image.compress(Bitmap.CompressFormat.JPEG, quality, os); 
        } 
        // The file is opened only after the loop ends, so an exception above leaves outPath
        // untouched.
        FileOutputStream fos = new FileOutputStream(outPath); 
        try {
            fos.write(os.toByteArray()); 
            fos.flush(); 
        } finally {
            fos.close(); 
        }
    } 
    
    public static byte[] compressAndGenImage(Bitmap image, int maxSize) { 
    	ByteArrayOutputStream os = new ByteArrayOutputStream(); 
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, os); 
        while( os.toByteArray().length / 1024>maxSize) { 
            os.reset(); 
            quality -= 10; 
            image.compress(Bitmap.CompressFormat.JPEG, quality, os); 
        }
        return os.toByteArray();
    }
    
    
    public static void compressAndGenImage(String path, int maxSize) throws IOException { 
    	Bitmap image = getBitmap(path);
		compressAndGenImage(image, path, maxSize);
    }
    
	public void compressAndGenImage(String imgSrc, String outPath, int maxSize, boolean needsDelete) throws IOException { 
	    Bitmap image = getBitmap(imgSrc); 
	    compressAndGenImage(image, outPath, maxSize); 
	    // Deletion happens only after the compressed copy was written; if compression throws, the
	    // source file stays.
	    if(needsDelete) {
            File file = new File(imgSrc); 
            if(file.exists()) {
                file.delete(); 
            } 
        } 
    }
    	
    

    public void ratioAndGenThumb(Bitmap image, String outPath, float pixelW, float pixelH) throws FileNotFoundException { 
        Bitmap bitmap = ratio(image, pixelW, pixelH); 
        storeImage(bitmap, outPath); 
    }
    
	public void ratioAndGenThumb(String imgSrc, String outPath, float pixelW, float pixelH, boolean needsDelete) throws FileNotFoundException { 
        Bitmap bitmap = ratio(imgSrc, pixelW, pixelH); 
        storeImage(bitmap, outPath);
        if(needsDelete) {
            File file = new File(imgSrc); 
            if(file.exists()) {
                file.delete(); 
            } 
        }
    } 
}
