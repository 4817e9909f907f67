/*
 * Keeps decoded image thumbnails in a static list keyed by file path and converts dp to pixels.
 * loadBitmap searches the list and, on a miss, decodes the file, centre-crops it to 105 by 90 dp
 * and stores the result. bitmapCache is only created by getBitmapCache, so that must run before
 * loadBitmap. An empty or null key returns null.
 */
package com.veltetor.fileexplorer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailCache {
		public static List<BitmapEntry> bitmapCache = null;
		public static FileExplorerViewFragment fragment;
		
		public static List<BitmapEntry> getBitmapCache(){
			if(bitmapCache == null){
				bitmapCache = new ArrayList<BitmapEntry>();
			}
			return bitmapCache;
		}
   
		public static Bitmap loadBitmap(Context context, String key){
			if(!TextUtils.isEmpty(key)){
				Log.v("bitmap", key);
				Bitmap bitmap = null;
				// Linear search; the first entry whose path equals key wins.
				for(int i = 0; i < bitmapCache.size(); i++){
					BitmapEntry entry = bitmapCache.get(i);
					if(key.equals(entry.path)){
						bitmap = entry.bitmap;
						break;
					}
				}
				if(bitmap == null ){
		   			BitmapEntry entry = new BitmapEntry();
		   			BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 1;
					// RGB_565 stores 2 bytes per pixel with no alpha, half of ARGB_8888.
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inJustDecodeBounds = false;
					Bitmap decoded;
				    try {
				    	decoded = BitmapFactory.decodeFile(key, options);
		    		 } catch (OutOfMemoryError e) {
		    			 decoded = null;
		    			 System.gc();
		    			 e.printStackTrace();
		    		 }
		    		 if(decoded!=null){
		    			 // Scales and centre-crops to the target size, e.g. 210x180 px at density
		    			 // 2; the full-size decode is then recycled.
		    			 bitmap = ThumbnailUtils.extractThumbnail(decoded, dpToPx(context,105), dpToPx(context, 90));
		    			 decoded.recycle();
		    		 }
		    		 entry.bitmap = bitmap;
		    		 entry.path = key;
		    		 bitmapCache.add(entry);
    			}
	    		return bitmap;
			}
    		return null;
    	}
    
    	public static class BitmapEntry {
    		Bitmap bitmap;
    		String path;
    	}
    	
    public static int dpToPx(Context context, float dp) {
    	// Rounds to nearest: 3 dp at density 2.75 is 8.25, and adding 0.5 truncates to 8.
    	float value = dp * context.getResources().getDisplayMetrics().density;
		return (int) (value + 0.5f);
	}
}
