/*
 * Gathers the full paths of entries in image folders configured on AsyncTaskFactory, choosing the
 * folders by a type flag. It only lists the paths and deletes nothing.
 */
package com.pridavan.util;

import java.io.File;
import java.util.ArrayList;

public class PictureClear {
	/**
	 * One day in milliseconds: 24*60*60*1000 = 86,400,000.
	 */
	private static final long PRE_DAY = 24 * 60 * 60 * 1000 ;//一般为1天前
	/**
	 * Captured once when the class loads, not on each call.
	 */
	private static final long CURRENT_TIME =  System.currentTimeMillis(); 
	
	public static ArrayList<String> listFiles(){
		ArrayList<String> clearFiles = new ArrayList<String>();
		long currentTimeMillis = System.currentTimeMillis(); 
		long l_file_lastModified = System.currentTimeMillis(); 
		return clearFiles;
	}
	
	/**
	 * Appends path + separator + name for every direct entry, subdirectories included, without
	 * recursing; a directory that does not exist adds nothing.
	 */
	public static void addFileToList(String filePath,ArrayList<String> clearFiles){
		File headDir = new File(filePath);
		if(headDir.exists()){
			String path = headDir.getPath();
			String[] filenames = headDir.list();
			for (int i = 0; i < filenames.length; i++) {
				String fileName = new StringBuffer().append(path)
						.append(File.separator).append(filenames[i])
						.toString();
				clearFiles.add(fileName);
			}
		}
	}
	
	public static ArrayList<String> getClears(int type){
		ArrayList<String> clears = new ArrayList<String> ();
		// Type 0 selects folderPiaotu; any other value selects folder and folderCircle.
		if(type == 0){
			addFileToList(AsyncTaskFactory.getInstance().folderPiaotu,clears);
			addFileToList(AsyncTaskFactory.getInstance().folderPiaotu,clears);
		}else{
			addFileToList(AsyncTaskFactory.getInstance().folder,clears);
			addFileToList(AsyncTaskFactory.getInstance().folderCircle,clears);
		}
		return clears;
	}
}
