/*
 * Builds lists of FileItem entries from two sources: MediaStore queries and walks through folders
 * on external storage. Audio, video and image queries drop rows whose file no longer exists on
 * disk. Folder scans match file names against extension lists joined with "/". File, audio and
 * video entries get an id equal to their list position when added, and a sort order chosen by the
 * caller. formatSize and formatDate turn raw sizes and timestamps in seconds into display strings.
 * The class keeps no state, but loadBucketImages and deleteBucketImages expect an item whose name
 * is a bucket name, as loadImageBuckets produces.
 */
package com.veltetor.fileexplorer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.veltetor.downloadprovider.downloads.DownloadUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class FileScanner {
	
	/**
	 * Turns a string of seconds since the epoch into "yyyy-MM-dd HH:mm" in the device's default
	 * time zone. A null, blank or "0" value gives an empty string, and a non-numeric value makes
	 * Long.parseLong throw. For example, "90" becomes 90000 ms.
	 */
	public String formatDate(String timestamp){		
		String returnvalue = "";
		if(timestamp !=null && !timestamp.trim().equals("") && !timestamp.equals("0")){
			Date loaddate = new Date();
			loaddate.setTime(Long.parseLong(timestamp)*1000);
			SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm");				
			returnvalue = s.format(loaddate);
		}
		return returnvalue;
	}
	
	/**
	 * Picks the largest binary unit the value reaches and keeps two decimals: 1536 gives 1.5 and
	 * so "1.50K", and 500 gives "500.00B". The "#" makes the integer part optional, so 0 comes out
	 * as ".00B".
	 */
	public String formatSize(long size) {		
		DecimalFormat dft = new DecimalFormat("#.00");
		if (size < 1024)
			return dft.format(size) + "B";
		else if (size < 1048576)
			return dft.format(size / 1024d) + "K";
		else if (size < 1073741824)
			return dft.format(size / 1048576d) + "M";
		else
			return dft.format(size / 1073741824d) + "G";		
	}
		
	/**
	 * Lists music files on external storage through MediaStore, keeping only rows whose file still
	 * exists; a null context gives an empty list.
	 */
	public List<FileItem> getAudioFiles(Context context) {
		List<FileItem> items = null;
		
		if(context==null) {
			return new ArrayList<FileItem>(0);
		}
		
		items = new ArrayList<FileItem>();
		
		ContentResolver myCR = context.getContentResolver();   
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] columns = new String[] {   
        		MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA,   
                MediaStore.Audio.Media.SIZE,MediaStore.Audio.Media.DATE_MODIFIED   
        };
        
        try{
	        // Only rows with is_music equal to 1 come back. If the query returns null, moveToNext
	        // throws and the catch returns the still empty list.
	        Cursor cursor = myCR.query(uri, columns, "is_music=?",new String[] { String.valueOf(1) }, null);
	     
	        while (cursor.moveToNext()) {
	        	
	        	// An exception in any row, such as a null size passed to Long.parseLong, ends the
	        	// loop and returns the items gathered so far, and the close call is skipped.
	        	File file = new File(cursor.getString(1));
	        	if( file.exists() ){
	    		
		        	FileItem item = new FileItem();
		        	item.name = cursor.getString(0);		
					item.path = cursor.getString(1);
					item.date =  formatSize(Long.parseLong(cursor.getString(2)));					
					item.size = formatDate(cursor.getString(3));
					item.selected = false;
					// Ids follow insertion order (0, 1, 2 and so on), so they equal list positions
					// as long as nothing is removed.
					item.setId(items.size());
					item.setSortOrder(-1);
					items.add(item);
	        	}     	
	        }		
	        cursor.close();
        }catch(Exception ex){
        	ex.printStackTrace();        	
        }
		return items;
	}
	
	/**
	 * Works like getAudioFiles but reads all videos, and a null context returns null rather than
	 * an empty list.
	 */
	public List<FileItem> getVideoFiles(Context context) {
		List<FileItem> items = null;
		
		if(context == null) return items;
		
		items = new ArrayList<FileItem>();
		
		ContentResolver myCR = context.getContentResolver();   
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] columns = new String[] {   
        		MediaStore.Video.Media.DISPLAY_NAME,MediaStore.Video.Media.DATA,   
                MediaStore.Video.Media.SIZE,MediaStore.Video.Media.DATE_MODIFIED   
        };
        
        try{
	        // The empty selection puts no filter on the rows, so every video entry is read.
	        Cursor cursor = myCR.query(uri, columns, "", null, null);	     
	        while (cursor.moveToNext()) {
	        	
	        	File file = new File(cursor.getString(1));
	        	if( file.exists() ){
	    		
		        	FileItem item = new FileItem();
		        	item.name = cursor.getString(0);		
					item.path = cursor.getString(1);
					item.date =  formatSize(Long.parseLong(cursor.getString(2)));					
					item.size = formatDate(cursor.getString(3));
					item.selected = false;
					item.setId(items.size());
					item.setSortOrder(-1);
					items.add(item);
	        	}     	
	        }		
	        cursor.close();
        }catch(Exception ex){
        	ex.printStackTrace();
        }
		return items;
	}
	
	/**
	 * Returns the DATA path of the first thumbnail row for the given image id, or an empty string
	 * when there is no row or the query fails. The context must be non-null, because it is used
	 * before the try.
	 */
	public String getThumbnailPath(String origID,Context context) {
		String path = "";
		
	    ContentResolver resolver = context.getContentResolver();

	    Cursor cursor;
	    String[] cols = {MediaStore.Images.Thumbnails.DATA,
	    				 MediaStore.Images.Thumbnails.KIND,
	    				 MediaStore.Images.Thumbnails.WIDTH,
	    				 MediaStore.Images.Thumbnails.HEIGHT};
	    try{
	    	cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,cols,"image_id=?",new String[]{origID},null);
		    if (cursor.moveToNext()) {
		    	path = cursor.getString(0);
		    	cursor.getInt(1);
		    	cursor.getInt(2);
		    	cursor.getInt(3);
		    }
		    cursor.close();
	    }catch(Exception ex){
	    	ex.printStackTrace();
	    }
	    return path;	
	}
	
	/**
	 * Fetches the thumbnails of many images in one query and maps each image id to a thumbnail
	 * path. When several thumbnails share an image id, the last row read wins.
	 */
	private HashMap<String, String> queryThumbnails(List<String> origIDList,Context context) {
        HashMap<String, String> filePath = new HashMap<String, String>();
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{MediaStore.Images.Thumbnails.DATA, MediaStore.Images.Thumbnails.IMAGE_ID};
        // Ids 1, 2 and 3 become ('1','2','3'); the comma is left off after the last id.
        StringBuilder format = new StringBuilder("(");
        for(int i=0;i<origIDList.size();i++)
        {
        	String origID = origIDList.get(i);
	        format.append("'").append(origID).append("'");
	        if (i < origIDList.size() - 1)
	            format.append(",");
        }
        format.append(")");

        Cursor cursor;
        try{
        	// The ids are quoted into an IN list; each result row is keyed under its own image id.
        	cursor = resolver.query(uri,projection, MediaStore.Images.Thumbnails.IMAGE_ID +" in " + format, null, null);
        	while (cursor.moveToNext()) {
                filePath.put(cursor.getString(1), cursor.getString(0));
            }
        	cursor.close();
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        return filePath;
    }
   
	/**
	 * Clears items and refills it with one entry per image bucket. Returns how many existing image
	 * files were seen across all buckets.
	 */
	public int loadImageBuckets(List<FileItem> items,Context context) {
		int count = 0;
		
        ContentResolver cr = context.getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
        		MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
        		MediaStore.Images.Media._ID,
        		MediaStore.Images.Media.DATA,
        		MediaStore.Images.Media.ORIENTATION
        };
        // Holds the bucket being built; its name stays null until the first existing file is
        // found.
        FileItem item = new FileItem();
        Cursor cursor = null;
        try{
        	// Rows come sorted by bucket name and then id, so each bucket's images arrive
        	// together. The grouping below depends on this order; without it, one bucket would be
        	// split into several entries. Paths that begin with three slashes are left out.
        	cursor = cr.query(uri,projection, MediaStore.Images.Media.DATA + " not like ?",new String[]{"///%"} ,MediaStore.Images.Media.BUCKET_DISPLAY_NAME+","+MediaStore.Images.Media._ID);
        	// The list is cleared only after the query call returns, so an exception thrown by the
        	// query leaves the caller's items untouched.
        	items.clear();
        	while (cursor.moveToNext()) {
        		File file = new File(cursor.getString(2));
        		if(file.exists()){
        			count++;
        			// Each bucket entry reuses fields: date holds the first image id, size the
        			// comma-joined ids, id the image count, and path a thumbnail or else the first
        			// image. For example, bucket A with ids 5 and 7 gives date "5", size "5,7" and
        			// id 2.
        			if(item.name==null) {
        				item.name=cursor.getString(0);
        				item.setId(1);
        				item.date=cursor.getString(1);
        				item.size=cursor.getString(1);
        				item.path = getThumbnailPath(item.date,context);
        				if(item.path.equals("")){
        					item.path = cursor.getString(2);
        				}        				
        			} else {
        				// A new bucket name closes the current entry, which is added to the list
        				// before a fresh one starts.
        				if(!item.name.equals(cursor.getString(0))) {
        					items.add(item);
				        	item = new FileItem();
				        	item.name=cursor.getString(0);
				        	item.setId(1);
				        	item.date=cursor.getString(1);
        				    item.size=cursor.getString(1);
        				    item.path = getThumbnailPath(item.date,context);
        				    if(item.path.equals("")){
            					item.path = cursor.getString(2);
            				}
        				} else {
        					item.size=item.size+","+cursor.getString(1);
                			item.setId(item.getId()+1);
        				}        				
        			}
        		}
	        }
	        // No name change closes the last bucket, so it is added here; when no file existed,
	        // nothing is added.
	        if (item.name != null){
	        	items.add(item); 
	        }	        
	        cursor.close();
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        return count;
	}
	
	/**
	 * Appends each existing image in the bucket named item.name, newest first, then swaps in real
	 * thumbnail files where they exist. Returns true only when no exception occurred, and false at
	 * once for a null context.
	 */
	public boolean loadBucketImages(List<FileItem> items,FileItem item, Context context) {
		boolean result = false;		
		if( context == null){
			return result;
		}
        ContentResolver cr = context.getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
        		MediaStore.Images.Media.DISPLAY_NAME,
        		MediaStore.Images.Media._ID,
        		MediaStore.Images.Media.DATA
        };      
        Cursor cursor = null;
        try{
        	cursor = cr.query(uri,projection, MediaStore.Images.Media.BUCKET_DISPLAY_NAME+"=? and "+
        			MediaStore.Images.Media.DATA + " not like ?",new String[]{item.name,"///%"},MediaStore.Images.Media.DATE_MODIFIED+" desc");
        	List<String> origIDList = new ArrayList<String>();
        	while (cursor.moveToNext()) {
        		File file = new File(cursor.getString(2));
        		if(file.exists()){
	        		FileItem item2 = new FileItem();
		        	item2.name = cursor.getString(0);  
		        	// The id is the MediaStore image id, which later serves as the key into the
		        	// thumbnail map.
		        	item2.setId(cursor.getInt(1));	
		        	item2.path = cursor.getString(2);    
		        	origIDList.add(cursor.getString(1));
		        	// The path defaults to the image itself, so an item with no thumbnail still
		        	// has a picture to show.
		        	item2.thumbnailPath = cursor.getString(2);
		        	items.add(item2);
        		}
            }
        	// The loop below walks the whole list, including any items it held before this call.
        	HashMap<String, String> hash = queryThumbnails(origIDList,context);
	        for (int i = 0; i < items.size(); i++) {
	        	FileItem item2 = items.get(i);
	        	String thumfilePath = "";
	        	// Each item is looked up by its id as a string, matching the map keys.
	        	if(!hash.isEmpty()){
	        		thumfilePath = (String)hash.get(String.valueOf(item2.getId()));
	        		if(thumfilePath!=null){
	        			File file = new File(thumfilePath);	        			
	        			// A thumbnail path replaces the default only when it names an existing
	        			// regular file.
	        			if(file !=null && file.isFile() && file.exists()){
	        				item2.thumbnailPath =	thumfilePath;
	        			}
	        		}	        			        		
	        	}	            
	        }
        	cursor.close();
        	result = true;
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        return result;
	}
	
	/**
	 * Deletes from disk each existing image file in the bucket named item.name; no MediaStore row
	 * is changed here. A null context throws before the try.
	 */
	public void deleteBucketImages(FileItem item, Context context) {
		ContentResolver cr = context.getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {
        		MediaStore.Images.Media.DATA
        }; 
        Cursor cursor = null;
        try{
        	cursor = cr.query(uri,projection,MediaStore.Images.Media.BUCKET_DISPLAY_NAME+"=? and "+
        			MediaStore.Images.Media.DATA + " not like ?",new String[]{item.name,"///%"} , null);
        	while (cursor.moveToNext()) {
        		File file = new File(cursor.getString(0));
        		if(file.exists()){
        			file.delete();
        		}
        	}
        	cursor.close(); 
        }catch(Exception ex){
        	ex.printStackTrace();
        }
	}
	
	/**
	 * Collects document files in the browser download folder and all its subfolders, with sort
	 * order 0.
	 */
	public void scanDocuments(List<FileItem> items) {
		String path = DownloadUtils.getBrowserDirectory();
		String format = ".txt/.doc/.docx/.ppt/.pptx/.xls/.xlsx/.csv/.pdf";
		scanDirectory(format,new File(path),null,items,0,false);
	}
	
	/**
	 * These items get a sort order one past the list size at the start of the call.
	 */
	public void scanAllDocuments(List<FileItem> items) {
		String path = DownloadUtils.getBrowserDirectory();
		String format = ".txt/.doc/.docx/.ppt/.pptx/.xls/.xlsx/.csv/.pdf";
		// The whole external storage is scanned, skipping the downloads folder itself, and
		// items get a sort order past the current list size.
		scanDirectory(format,Environment.getExternalStorageDirectory(),new File(path),items, items.size() + 1,false);
	}
	
	/**
	 * Collects APK files under the download folder, then sorts the whole list, including items
	 * that were already in it.
	 */
	public void scanApks(List<FileItem> items) {
		String path = DownloadUtils.getBrowserDirectory();
		String format = ".apk";
		scanDirectory(format,new File(path),null,items,0,true);
		
		Collections.sort(items, new Comparator() {  
            
            public int compare(Object o1, Object o2) {  
                FileItem m1 = (FileItem)o1;  
                FileItem m2 = (FileItem)o2;  
                  
                return compareByDateDesc(m1, m2);  
            }  

            public int compareByDateDesc(FileItem first, FileItem second) {
                // Compares the size field, which scanDirectory fills from formatDate. Comparing
                // these "yyyy-MM-dd HH:mm" strings in reverse puts the newest first, and an empty
                // date sorts last.
                return second.size.compareTo(first.size);
            }
        });    
		
	}
	
	/**
	 * Works like scanAllDocuments but for APK files, and applies no sorting.
	 */
	public void scanAllApks(List<FileItem> items) {
		String path = DownloadUtils.getBrowserDirectory();
		String format = ".apk";
		scanDirectory(format,Environment.getExternalStorageDirectory(),new File(path),items, items.size() + 1,true);
	}
	
	public List<FileItem> getAllFiles() {
		List<FileItem> items = new ArrayList<FileItem>();
		String exclude = DownloadUtils.getBrowserDirectory();
		
		String format = ".txt/.doc/.docx/.ppt/.pptx/.xls/.xlsx/.csv/.pdf/.apk/" +
				".avi/.rmvb/.rm/.asf/.divx/.mpg/.mpeg/.mpe/.wmv/.mp4/.mkv/.vob/.mov/" +
				".mp3/.wma/.aac/.ac3/.ogg/.flac/.ape/.m4a/.amr/.wav/.pcm" +
				"/.midi/.mid/.mka/.mpc/.cda/.voc/.aif/.svx/.snd/.vqf" +
				"/.bmp/.jpg/.jpeg/.png/.gif/.tif/.tiff/.psd";
		// The download folder is where the walk starts, not a folder to skip. Because exclude is
		// null, every readable subfolder is entered.
		scanDirectoryRecursive(format,new File(exclude),null,items,0,false);
		
		return items;
	}
	
	/**
	 * Matches lower-cased names against the filters, so "Report.PDF" ends with ".pdf". A null or
	 * empty filter array matches every file.
	 */
	private boolean matchesExtension(File file,String[] filters) {
		boolean isMatch = true;
		
		if ((filters != null) && (filters.length > 0)) {
			isMatch = false;
			for (String filter : filters) {
				if (file.getName().toLowerCase().endsWith(filter)) {
					isMatch = true;
					break;
				}
			}
		}
		return isMatch;
	}
	
	// currently accepts every directory
	private boolean isScannable(File file) {
		boolean scannable = true;
		
		if (file != null) {
			String path = file.getPath();
			if ((path == null) || path.startsWith(".") || (path.toLowerCase().contains("cache")) || (file.isHidden())){
					scannable = true;	
			}	
		}
		return scannable;
	}
	
	/**
	 * Returns without adding anything when storage is not mounted or the start path is missing.
	 * Ids continue from the current list size.
	 */
	public void scanDirectory(String searchPattern, File path, File exclude,List<FileItem> items, int sortOrder,boolean isSort) {
		
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		
		if (!path.exists()) return;
		
		// The start directory, its own files included, and its subdirectories are searched,
		// breadth first.
		LinkedList<File> files = new LinkedList<File>();
		files.add(path);
		
		while (!files.isEmpty()) {
			File folder = files.removeFirst();
			if(folder!=null){
			// listFiles returns null for a folder that cannot be listed, and that folder is
			// skipped.
			File[] allFiles = folder.listFiles();
			if(allFiles!=null){
				for (File file : allFiles) {
					if (file.isDirectory()) {
						boolean enqueueFolder = true;
						// The excluded folder is matched by absolute path, ignoring case;
						// unreadable folders are not queued.
						if ((exclude != null) && (file.getAbsolutePath().toLowerCase().equals(exclude.getAbsolutePath().toLowerCase()))) {
							enqueueFolder = false;
						}
						if (enqueueFolder && (file.canRead())) {
							files.add(file);
						}
					} else {
						String[] filters = null;
						// A pattern with a "/" after its first character is split into filters.
						// Otherwise the whole pattern is the only filter, so ".apk" gives
						// {".apk"}.
						if (searchPattern.indexOf("/") > 0) {
							filters = searchPattern.split("/");
						}
						if ((filters == null) || (filters.length <= 0) || (searchPattern.indexOf("/") < 0)) {
							filters = new String[] { searchPattern }; 
						}
						if (matchesExtension(file,filters)) {
				        		FileItem item = new FileItem();
					        	item.name = file.getName();		
								item.path = file.getPath();
								item.date =  formatSize(file.length());					
								// lastModified is in milliseconds, so dividing by 1000 gives the
								// seconds formatDate expects. A time of 0 becomes "0" and so an
								// empty date.
								item.size = formatDate(Long.toString(file.lastModified() / 1000));
								item.selected = false;
								item.setId(items.size());	
								item.setSortOrder(sortOrder);	
								items.add(item);
						}
					}
				}
			  }
			}
		}
	}

	// collects files whose extension is not in the search pattern
	public void scanDirectoryRecursive(String searchPattern, File path, File exclude, List<FileItem> items, int sortOrder, boolean isUsb) {

		// Goes depth first, one call per folder. A null path or list, or unmounted storage, ends
		// the call with nothing added.
		try {
			if (path == null || items == null) {
				return;
			}
		
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				return;
			}
			
			String[] filters = null;
			filters = searchPattern.split("/");
			if ((filters == null) || (filters.length == 0)) {
				filters = new String[] { searchPattern };
			}
			
			File[] allFiles = path.listFiles();
			if (allFiles != null) {
				for (File file : allFiles) {
					if (file.isDirectory()) {
						// Unlike scanDirectory, the excluded path is compared with case kept.
						if (isScannable(file) 
								&& ((exclude == null) || (!file.getAbsolutePath().equals(exclude.getAbsolutePath()))) 
								&& (file.canRead())) {
							scanDirectoryRecursive(searchPattern, file,exclude, items, sortOrder, isUsb);									
						}
					} else {
						try {
							if (!matchesExtension(file, filters)) {
								FileItem fileItem = new FileItem();
								fileItem.name = file.getName();
								fileItem.path = file.getPath();
								fileItem.date = formatSize(file.length());
								fileItem.size = formatDate(Long.toString(file.lastModified() / 1000));
								fileItem.selected = false;
								fileItem.setId(items.size());
								fileItem.setSortOrder(sortOrder);
								items.add(fileItem);
							}
						} catch (Exception ce) {
							// skip this file and go on with the rest
						}
					}
				}
			}

		} catch (Exception e) {
			// An exception ends only this folder's call; the parent call catches nothing from it
			// and carries on with its remaining entries.
			e.printStackTrace();
		}
	}


}
