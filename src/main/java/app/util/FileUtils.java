/*
 * Stores recipes for offline use under the app's download folder, one directory per recipe id
 * holding its JSON and downloaded images. Saving and deleting both resolve the folder through
 * getRecipeDir, so they address the same path.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import app.http.ApiClient;
import app.http.JsonUtil;

import java.io.File;
import java.io.IOException;

import model.Recipe;

import common.StringUtils;

public class FileUtils {

	/**
	 * 递归删除文件、文件夹
	 * @param dir
	 */
	private static void deleteRecursively(File dir){
		// Non-directory or missing paths are ignored; files are deleted and subfolders emptied
		// first, because a folder can only be removed once empty.
		if(dir==null || !dir.exists() || !dir.isDirectory()) return;
		
		for(File file: dir.listFiles()){
			if(file.isFile()){////递归操作将下层文件夹内容删除
				file.delete();
			}else if(file.isDirectory()){
				deleteRecursively(file);
			}
		}
		////清除空目录
		dir.delete();
	}
	
	 public static void saveRecipeFiles(Context context,Recipe recipe) throws IOException {
		 String jsonString = JsonUtil.toJson(recipe);
		 // Layout: <download dir>/<recipe id as file name>/content holds the JSON, and each image is
		 // saved under a name made from its URL.
		 String dir = getRecipeDir(context, recipe.id);

		 File dirFile = new File(dir);
		 if (!dirFile.exists()) {
			 // mkdirs also creates missing parent folders, so the download path need not exist
			 // beforehand.
			 dirFile.mkdirs();
		 }

		 common.FileUtils.writeString(new File(dir+"/content"),jsonString);
		 ApiClient apiClient = new ApiClient(context);

		 apiClient.downloadFile(getCoverPicUrl(recipe),dir+"/"+StringUtils.toFileName(getCoverPicUrl(recipe)));
		 for (int i = 0; i < recipe.steps.size(); i++) {
		 	// Each step's "pic" URL is downloaded beside the cover, under a file name derived from
		 	// that URL.
		 	apiClient.downloadFile(recipe.steps.get(i).get("pic"),dir+"/"+StringUtils.toFileName(recipe.steps.get(i).get("pic")));
		 }
	 }


	/**
	 * 取菜谱封面图
	 * @param recipe
	 * @return
	 */
	public static String getCoverPicUrl(Recipe recipe){

		// Fallback order is the first photo's bigphoto, then its p800_pic, then fcover, c640,
		// cover and tvpic; e.g. no photos and an empty fcover with c640 set returns c640.
		String cover = "";
		if (recipe.photoallpic != null && recipe.photoallpic.size() > 0 && !StringUtils.isEmpty(recipe.photoallpic.get(0).bigphoto)) {
			cover = recipe.photoallpic.get(0).bigphoto;
		}
		if(StringUtils.isEmpty(cover)){
			if(recipe.photoallpic!=null && recipe.photoallpic.size()>0 && !StringUtils.isEmpty(recipe.photoallpic.get(0).p800_pic)){
				cover = recipe.photoallpic.get(0).p800_pic;
			}
		}
		if(StringUtils.isEmpty(cover)){
			cover = recipe.fcover;
		}
		if(StringUtils.isEmpty(cover)){
			cover = recipe.c640;
		}
		if(StringUtils.isEmpty(cover)){
			cover = recipe.cover;
		}
		if(StringUtils.isEmpty(cover)){
			cover = recipe.tvpic;
		}
		return cover;
	}
	
	public static String getDownloadDir(Context context) {
		File fileDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		// A null external files dir falls back to shared storage plus /Android/data; the trailing
		// slash lets getRecipeDir append the folder name directly.
		return (fileDir==null?Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data":fileDir.getPath())+"/"+context.getPackageName()+"/recipe/download/";
	}
	
	 public static void deleteRecipeFiles(Context context,String recipeId) {
		 File dir = new File(getRecipeDir(context, recipeId));
		 deleteRecursively(dir);
	 }

	 public static String getRecipeDir(Context context, String recipeId) {
		 return getDownloadDir(context)+StringUtils.toFileName(recipeId);
	 }

}
