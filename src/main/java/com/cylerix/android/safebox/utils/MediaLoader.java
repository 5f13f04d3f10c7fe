/*
 * Finds, counts and moves media between public storage and the safe dir under external storage.
 * Each loader runs a directory scan or MediaStore query on the io scheduler and emits one list.
 * That list reaches the caller on the main thread, grouped into MediaFolder objects by parent
 * directory name; errors are only logged. Safe-dir results drop paths that LockFileDaoHelper
 * returns as deleted for the matching type (1 image, 2 video). Moves copy the file and ask
 * MediaScannerConnection to scan the copy; only in the scan callback is the source deleted and its
 * old path rescanned.
 */
package com.cylerix.android.safebox.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.cylerix.android.safebox.R;
import com.cylerix.android.safebox.data.local.helper.LockFileDaoHelper;
import com.cylerix.android.safebox.data.model.MediaFolder;
import com.cylerix.android.safebox.data.model.LockFile;
import com.cylerix.android.safebox.data.model.Media;
import com.blankj.utilcode.util.ObjectUtils;
import com.pelrivik.android.base.common.SystemActionUtil;
import app.storage.FileUtil;
import com.pelrivik.android.base.utils.L;
import com.blankj.utilcode.util.PathUtils;
import com.pelrivik.android.base.utils.SPHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MediaLoader {

	/**
	 * Accumulators filled by the recursive scanners. Each getter clears its list before scanning
	 * so a rescan does not duplicate entries. The same list object is returned to callers, so
	 * loads on one instance should not overlap.
	 */
	List<String> imagePaths;
	List<String> videoPaths;
	List<String> otherPaths;

	public MediaLoader() {
		imagePaths = new ArrayList<>();
		new ArrayList<>();
		videoPaths = new ArrayList<>();
		otherPaths = new ArrayList<>();
	}

	/**
	 * load the images kept in the safe dir, grouped by folder
	 * 
	 * @param callback
	 *            callback to get data
	 */
	public void loadImages(DataCallback<Media> callback) {
		// Runs emitUnlockedImages on the io scheduler and hands the grouped list to callback on
		// the main thread; on an error the message is logged and callback is not called.
		Observable.create((Subscriber<? super ArrayList<Media>> subscriber) -> emitUnlockedImages(subscriber))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe((ArrayList<Media> medias) -> {
					// The stored count changes for every result, so an emptied safe stores zero.
					if (medias != null) {
						// The count is of files before grouping: 12 images spread over 3 folders
						// stores 12.
						SPHelper.getInstance().putInt("count_safe_imgs", medias.size());
					}
					callback.onFoldersLoaded(groupByFolder(medias));
				}, (Throwable e) -> L.log(e.getMessage()));
	}

	/**
	 * load the videos kept in the safe dir, grouped by folder
	 *
	 * @param callback
	 *            callback to get data
	 */
	public void loadVideos(DataCallback<Media> callback) {
		// Same flow as loadImages, but it scans for videos and stores the count under
		// count_safe_videos.
		Observable
				.create((Subscriber<? super ArrayList<Media>> subscriber) -> emitUnlockedVideos(subscriber))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe((ArrayList<Media> medias) -> {
					if (medias != null) {
						SPHelper.getInstance().putInt("count_safe_videos", medias.size());
					}
					callback.onFoldersLoaded(groupByFolder(medias));
				}, (Throwable e) -> L.log(e.getMessage()));
	}

	/**
	 * load device video
	 *
	 * @param context
	 *            context
	 * @param callback
	 *            callback to get data
	 */
	public static void loadDeviceVideos(Context context, DataCallback callback) {
		// Unlike the safe-dir loaders, the device loaders are static, read the MediaStore instead
		// of the file system, and store no count.
		Observable
				.create((Subscriber<? super ArrayList<Media>> subscriber) -> queryDeviceVideos(context, subscriber))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe((ArrayList<Media> medias) -> callback.onFoldersLoaded(groupByFolder(medias)),
						(Throwable e) -> L.log(e.getMessage()));
	}

	/**
	 * load device images
	 *
	 * @param context
	 *            context
	 * @param callback
	 *            callback to get data
	 */
	public static void loadDeviceImages(Context context, DataCallback<Media> callback) {
		Observable
				.create((Subscriber<? super ArrayList<Media>> subscriber) -> queryDeviceImages(context, subscriber))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe((ArrayList<Media> medias) -> callback.onFoldersLoaded(groupByFolder(medias)),
						(Throwable e) -> L.log(e.getMessage()));
	}

	/**
	 * Rows come sorted by date_added ascending and are reversed at the end, so the newest video
	 * comes first. A null resolver or cursor emits an empty list.
	 */
	private static void queryDeviceVideos(Context context, Subscriber<? super ArrayList<Media>> subscriber) {
		Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;
		if (cr != null) {
			cursor = cr.query(uri,
					new String[]{"_data", "_display_name", "date_added", "_id", "mime_type", "_size", "duration"},
					null, null, "date_added");
		}

		ArrayList<Media> medias = new ArrayList<>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Every column read here is in the projection above, so getColumnIndex finds each
				// one.
				long id = cursor.getLong(cursor.getColumnIndex("_id"));
				String path = cursor.getString(cursor.getColumnIndex("_data"));
				String displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
				long dateAdded = cursor.getLong(cursor.getColumnIndex("date_added"));
				String mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
				long size = cursor.getLong(cursor.getColumnIndex("_size"));
				long duration = cursor.getLong(cursor.getColumnIndex("duration"));
				// skip unfinished downloads and files that no longer exist
				if (!"downloading".equals(getFileExtension(path)) && fileExists(path)) {
					medias.add(new Media(id, path, dateAdded, displayName, mimeType, size, duration));
				}
			}
			cursor.close();
		}
		// Rows added at times 100, 200 and 300 are emitted as 300, 200, 100.
		Collections.reverse(medias);
		subscriber.onNext(medias);
	}

	/**
	 * Mirrors queryDeviceVideos for the image table, without the duration column.
	 */
	private static void queryDeviceImages(Context context, Subscriber<? super ArrayList<Media>> subscriber) {
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;
		if (cr != null) {
			cursor = cr.query(uri,
					new String[]{"_data", "_display_name", "date_added", "_size", "_id", "mime_type"},
					null, null, "date_added");
		}

		ArrayList<Media> medias = new ArrayList<>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				long id = cursor.getLong(cursor.getColumnIndex("_id"));
				String path = cursor.getString(cursor.getColumnIndex("_data"));
				String displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
				long dateAdded = cursor.getLong(cursor.getColumnIndex("date_added"));
				long size = cursor.getLong(cursor.getColumnIndex("_size"));
				String mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
				// skip unfinished downloads and files that no longer exist
				if (!"downloading".equals(getFileExtension(path)) && fileExists(path)) {
					// Images have no duration, so -1 fills that field.
					medias.add(new Media(id, path, dateAdded, displayName, mimeType, size, -1L));
				}
			}
			cursor.close();
		}
		Collections.reverse(medias);
		subscriber.onNext(medias);
	}

	/**
	 * Strips the external storage root from the parent dir and appends a separator. With root
	 * /storage/emulated/0, the path /storage/emulated/0/DCIM/a.jpg gives /DCIM/. A path with no
	 * parent makes getParent return null and throws.
	 */
	private static String getRelativeParentPath(String oldPath) {
		File file = new File(oldPath);
		return file.getParent().replace(PathUtils.getExternalStoragePath(), "") + File.separator;
	}

	/**
	 * Strips the storage root plus the safe dir from the parent, so a file at DCIM/a.jpg inside
	 * the safe dir gives /DCIM/.
	 */
	private static String getRelativeDir(String oldPath, int type) {
		File file = new File(oldPath);
		String safeDir = file.getParent();
		safeDir = safeDir.replace(PathUtils.getExternalStoragePath() + File.separator + ".se2ur1tyh1de", "");

		safeDir = safeDir + File.separator;

		L.log("remove parent path: " + safeDir);
		return safeDir;
	}

	/**
	 * get intact dir path, creating it when missing
	 * 
	 * @param type
	 *            file type
	 * @return dir path
	 */
	private static String getSafeDir(int type) {
		// Returns the safe dir path ending in a separator, creating the directory first when
		// absent. The result of mkdirs is not checked, so the path is returned either way.
		String uriDir = PathUtils.getExternalStoragePath() + File.separator + ".se2ur1tyh1de" + File.separator;
		File file = new File(uriDir);
		if (!file.exists()) {
			file.mkdirs();
		}

		return uriDir;
	}

	// move a file into the safe dir, keeping its relative parent path
	public static String moveFileBack(String oldPath, String mimeType, Context context) {
		// An empty string is the failure result. It is returned when the copy is missing
		// afterwards or any step throws.
		String newFileUri = "";
		try {
			int fileType = getFileType(oldPath);

			// The source's directory under the storage root is recreated inside the safe dir, so a
			// file in DCIM lands in a DCIM folder inside the safe dir.
			String folderPath = getSafeDir(fileType) + getRelativeParentPath(oldPath);
			File folder = new File(folderPath);
			if (!folder.exists()){
				folder.mkdirs();
			}
			newFileUri = folderPath + new File(oldPath).getName();

			// The source is deleted only later, in the scan callback, so a non-empty result does
			// not mean the original is already gone.
			copyAndScan(oldPath, mimeType, context, newFileUri);
			if (!fileExists(newFileUri)) {
				newFileUri = "";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return newFileUri;
	}

	//unlock images and videos
	public static void unlockMedia(String oldPath, String mimeType, Context context){
		try{
			// The destination mirrors the file's place inside the safe dir back under the storage
			// root; prepareDestPath creates the folders.
			String newFileUri = prepareDestPath(oldPath);

			// If the copy fails, nothing is scanned or deleted and the source stays; the caller
			// gets no result either way.
			if (FileUtil.copyFile(oldPath, newFileUri)){
				L.log("UNLOCK copy media >>> " + newFileUri);
				scanMediaFile(context, newFileUri, mimeType, (scannedPath, uri) -> {
					// Deleting inside the scan callback keeps the source until the copy is
					// indexed. The old path is then rescanned so the media store can update its
					// entry.
					if (FileUtil.deleteFile(oldPath)) {
						L.log("UNLOCK delete media >>> " + oldPath);
						broadcastMediaScan(context, oldPath);
					}
				});
			}

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * With root /storage/emulated/0 and relative dir /DCIM/, a.jpg maps to
	 * /storage/emulated/0/DCIM/a.jpg.
	 */
	public static String prepareDestPath(String oldPath){
		String destDir = PathUtils.getExternalStoragePath() + getRelativeDir(oldPath, 0);
		File folder = new File(destDir);
		if (!folder.exists()) {
			folder.mkdirs();
		}

		return destDir + new File(oldPath).getName();
	}

	public static void unlockMedias(Context context, ArrayList<Media> medias, OnMediaCallBack mediaCallBack){
		Observable.create((Subscriber<? super ArrayList<Media>> subscriber) -> unlockAll(medias, context, subscriber))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe((ArrayList<Media> mediaArrayList) -> mediaCallBack.onMediaLoaded(mediaArrayList),
						(Throwable e) -> L.log(e.getMessage()));
	}

	/**
	 * Unlocks each item in turn on the io thread, then emits the same input list whatever each
	 * move's outcome. Source deletions may still be pending when the callback runs.
	 */
	private static void unlockAll(ArrayList<Media> medias, Context context, Subscriber<? super ArrayList<Media>> subscriber) {
		for (Media media : medias){
			unlockMedia(media.getPath(), media.getMimeType(), context);
		}
		subscriber.onNext(medias);
	}

	// delete a file and broadcast a media scan for it
	public static void deleteMediaFile(String videoUri, Context context){
		// The scan runs only after a successful delete, so a failed delete leaves the media store
		// as it was.
		if (FileUtil.deleteFile(videoUri)){
			L.log("RecycleBinService delete success >>>" + videoUri);
			broadcastMediaScan(context, videoUri);
		}else{
			L.log("RecycleBinService delete fail >>>" + videoUri);
		}
	}

	public interface LoadCountCallback {

		void onCount(Integer integer);

	}

	public interface OnMediaCallBack {

		void onMediaLoaded(ArrayList<Media> medias);

	}

	public interface DataCallback<T> {

		void onFoldersLoaded(ArrayList<MediaFolder<T>> folders);

	}

	/**
	 * The count is delivered on the main thread; an error is only logged.
	 */
	public void loadVideoCount(LoadCountCallback loadCountCallback){
		Observable.create((Subscriber<? super Integer> subscriber) -> countUnlockedVideos(subscriber))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe((Integer count) -> loadCountCallback.onCount(count),
						(Throwable e) -> L.log(e.getMessage()));

	}

	public void loadImageCount(LoadCountCallback loadCountCallback){
		Observable.create((Subscriber<? super Integer> subscriber) -> countUnlockedImages(subscriber))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe((Integer count) -> loadCountCallback.onCount(count),
						(Throwable e) -> L.log(e.getMessage()));

	}


	/**---------------------------------------------------------------------**/
	/******************************Util Code********************************/
	/**---------------------------------------------------------------------**/
	public void emitUnlockedVideos(Subscriber subscriber){
		// Scans the safe dir for video paths, then leaves out any path equal to getNewPath of a
		// type-2 record from queryDeletedByType. Matching is exact string equality.
		List<String> allPaths = getVideoPaths();
		List<String> deletedPaths = new ArrayList<>();

		ArrayList<Media> medias = new ArrayList<>();
		LockFileDaoHelper daoHelper = new LockFileDaoHelper();
		List<LockFile> deletedFiles = daoHelper.queryDeletedByType(2);
		for (LockFile lockFile : deletedFiles){
			deletedPaths.add(lockFile.getNewPath());
		}

		// List.contains makes this filter cost files times records.
		for (String path : allPaths){
			if (!deletedPaths.contains(path)){
				medias.add(new Media(path));
			}
		}
		// Reverses the scan order before emitting.
		Collections.reverse(medias);

		subscriber.onNext(medias);
	}

	public void emitUnlockedImages(Subscriber subscriber) {
		// Image version of emitUnlockedVideos, using record type 1.
		List<String> allPaths = getImagePaths();
		List<String> deletedPaths = new ArrayList<>();

		ArrayList<Media> medias = new ArrayList<>();
		LockFileDaoHelper daoHelper = new LockFileDaoHelper();
		List<LockFile> deletedFiles = daoHelper.queryDeletedByType(1);
		for (LockFile lockFile : deletedFiles){
			deletedPaths.add(lockFile.getNewPath());
		}

		for (String path : allPaths){
			if (!deletedPaths.contains(path)){
				medias.add(new Media(path));
			}
		}
		Collections.reverse(medias);

		subscriber.onNext(medias);
	}

	public void countUnlockedVideos(Subscriber subscriber){
		// Subtracts the record count from the file count without matching paths: 10 video files
		// and 3 type-2 records give 7.
		int count = getVideoPaths().size();

		LockFileDaoHelper daoHelper = new LockFileDaoHelper();
		int deleteCount = daoHelper.countDeletedByType(2);
		subscriber.onNext(count - deleteCount);
	}

	public void countUnlockedImages(Subscriber subscriber) {
		// Same arithmetic as countUnlockedVideos, with type 1.
		int count = getImagePaths().size();

		LockFileDaoHelper daoHelper = new LockFileDaoHelper();
		int mask = 7 | 1;
		int deleteCount = daoHelper.countDeletedByType(1);
		subscriber.onNext(count - deleteCount);
	}

	/**
	 * Clears the shared list before the recursive scan so repeated calls don't accumulate entries.
	 */
	public List<String> getOtherPaths() {
		String videoSafeDir = PathUtils.getExternalStoragePath() + File.separator + ".se2ur1tyh1de";
		if (otherPaths != null) {
			otherPaths.clear();
		}

		return scanOtherFiles(videoSafeDir);
	}

	/**
	 * Recurses into subdirectories, appending every file whose name is neither image nor video.
	 * The recursive calls' return values are ignored because every level fills the same otherPaths
	 * list.
	 */
	public List<String> scanOtherFiles(String dir) {
		File file = new File(dir);
		// listFiles gives null for a missing dir or a plain file; isNotEmpty skips both null and
		// an empty array.
		File[] files = file.listFiles();

		// 将所有的文件存入ArrayList中
		if (ObjectUtils.isNotEmpty(files)) {
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				if (f.isDirectory()) {
					scanOtherFiles(f.getPath());
				} else {
					if (!isVideoFile(f.getName()) && !isImageFile(f.getName())){
						otherPaths.add(f.getPath());
					}
				}
			}
		}

		return otherPaths;
	}

	private List<String> getVideoPaths() {
		String videoSafeDir = PathUtils.getExternalStoragePath() + File.separator + ".se2ur1tyh1de";
		if (videoPaths != null) {
			videoPaths.clear();
		}

		return scanVideos(videoSafeDir);
	}

	private List<String> getImagePaths() {
		String videoSafeDir = PathUtils.getExternalStoragePath() + File.separator + ".se2ur1tyh1de";
		if (imagePaths != null) {
			imagePaths.clear();
		}

		return scanImages(videoSafeDir);
	}

	/**
	 * Same recursion as scanOtherFiles, collecting into videoPaths the files whose suffix
	 * isVideoFile accepts.
	 */
	public List<String> scanVideos(String dir) {
		File file = new File(dir);
		File[] files = file.listFiles();

		// 将所有的文件存入ArrayList中
		if (ObjectUtils.isNotEmpty(files)) {
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				if (f.isDirectory()) {
					scanVideos(f.getPath());
				} else {
					if (isVideoFile(f.getPath())) {
						videoPaths.add(f.getPath());
					}
				}
			}
		}

		return videoPaths;
	}

	/**
	 * Same recursion, collecting into imagePaths the files whose suffix isImageFile accepts.
	 */
	public List<String> scanImages(String dir) {
		File file = new File(dir);
		File[] files = file.listFiles();

		// 将所有的文件存入ArrayList中
		if (ObjectUtils.isNotEmpty(files)) {
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				if (f.isDirectory()) {
					scanImages(f.getPath());
				} else {
					if (isImageFile(f.getPath())) {
						imagePaths.add(f.getPath());
					}
				}
			}
		}

		return imagePaths;
	}

	private static boolean fileExists(String path) {
		boolean result = false;
		File file = new File(path);
		if (file.exists()) {
			result = true;
		}

		return result;
	}

	// copy a file to the given path, then delete the source once the copy is scanned
	public static boolean copyFileToDest(String oldPath, String newFileUri, String mimeType, Context context){
		// Returns true once the copy succeeds. Deleting the source waits for the scan callback, so
		// true does not mean the source is gone.
		boolean flag = false;
		try {
			if (FileUtil.copyFile(oldPath, newFileUri)) {
				flag = true;
				L.log("UNLOCK copy file >>> " + newFileUri);
				scanMediaFile(context, newFileUri, mimeType, (scannedPath, uri) -> {
					if (FileUtil.deleteFile(oldPath)) {
						L.log("UNLOCK delete file >>> " + oldPath);
						broadcastMediaScan(context, oldPath);
					}
				});
				flag = true;

			}
		} catch (Exception e) {
			e.printStackTrace();
			L.log("UNLOCK error " + e.toString());
		}

		return flag;
	}

	/**
	 * Called after each delete in this class; asks the media store to rescan one path and swallows
	 * any exception.
	 */
	private static void broadcastMediaScan(Context context, String filePath) {
		try{
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File file = new File(filePath);
			Uri uri = Uri.fromFile(file);
			intent.setData(uri);
			// From API 26 the path is handed to the scanner directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				MediaScannerConnection.scanFile(context, new String[]{filePath}, null, null);
			} else {
				context.sendBroadcast(intent);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Same copy, scan, then delete order as unlockMedia, without logging.
	 */
	private static void copyAndScan(String oldPath, String mimeType, Context context, String newFileUri) {
		if (FileUtil.copyFile(oldPath, newFileUri)) {
			scanMediaFile(context, newFileUri, mimeType, (scannedPath, uri) -> {
				if (FileUtil.deleteFile(oldPath)) {
					broadcastMediaScan(context, oldPath);
				}
			});
		}
	}

	/**
	 * mimeType is the scanner hint for the single path; the listener receives the scanned path and
	 * its content Uri.
	 */
	private static void scanMediaFile(Context context, String newFileUri, String mimeType, MediaScannerConnection.OnScanCompletedListener onScanCompletedListener) {
		MediaScannerConnection.scanFile(context, new String[]{newFileUri}, new String[]{mimeType}, onScanCompletedListener);
	}

	public static boolean isImageFile(String path) {
		// The suffix is the text after the last dot, lowercased, so photo.JPG gives jpg. With no
		// dot the whole string is compared, so a name that is exactly png counts.
		String suffix = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
		return suffix.equals("jpg")
				|| suffix.equals("png")
				|| suffix.equals("gif")
				|| suffix.equals("jpeg")
				|| suffix.equals("bmp");
	}

	public static boolean isVideoFile(String filename) {
		// Same suffix rule as isImageFile, checked against a fixed set of video extensions.
		String suffix = filename.substring(filename.lastIndexOf(".") + 1).toLowerCase();
		return suffix.equals("mpeg")
				|| suffix.equals("mp4")
				|| suffix.equals("mov")
				|| suffix.equals("3gp")
				|| suffix.equals("3g2")
				|| suffix.equals("mkv")
				|| suffix.equals("webm")
				|| suffix.equals("ts")
				|| suffix.equals("avi");
	}

	public static boolean isAudioFile(String filename) {
		boolean result = false;
		if (filename.contains(".")) {
			// Unlike isImageFile, the suffix keeps its dot: song.MP3 gives .MP3, compared
			// case-insensitively.
			String suffix = filename.substring(filename.lastIndexOf("."));
			for (String ext : SystemActionUtil.AUDIO_SUFFIXES) {
				if (ext.equalsIgnoreCase(suffix)) {
					return true;
				}
			}
		}
		return result;
	}

	public static boolean isApkFile(String filename) {
		boolean result = false;
		if (filename.contains(".")) {
			// The suffix keeps its dot and is matched case-insensitively, so APP.APK counts.
			String suffix = filename.substring(filename.lastIndexOf("."));
			if (".apk".equalsIgnoreCase(suffix)) {
				return true;
			}
		}
		return result;
	}

	public static boolean isArchiveFile(String filename) {
		boolean result = false;
		if (filename.contains(".")) {
			String suffix = filename.substring(filename.lastIndexOf("."));
			// Only .zip and .rar count, in any case.
			if (".zip".equalsIgnoreCase(suffix) || ".rar".equalsIgnoreCase(suffix)) {
				return true;
			}
		}
		return result;
	}

	public static String getFileExtension(String filename) {
		String result = "";
		if (filename != null && filename.length() > 0) {
			// 46 is the char code of a dot. No dot or a trailing dot yields empty: a. gives empty,
			// .nomedia gives nomedia, x.tar.gz gives gz.
			int index = filename.lastIndexOf(46);
			if (index > -1 && index < filename.length() - 1) {
				result = filename.substring(index + 1);
			}
		}
		return result;
	}

	public static String getDownloadDir() {
		return PathUtils.getExternalStoragePath() + File.separator
				+ "Download";
	}

	public static int getFileIconRes(String filename) {
		// The first match wins in the order audio, apk, archive; any other name keeps the generic
		// icon.
		int iconRes = R.drawable.ic_download_file;
		if (MediaLoader.isAudioFile(filename)) {
			iconRes = R.drawable.ic_download_audio;
		} else if (MediaLoader.isApkFile(filename)) {
			iconRes = R.drawable.ic_download_application;
		} else if (MediaLoader.isArchiveFile(filename)) {
			iconRes = R.drawable.ic_download_zip;
		}
		return iconRes;
	}

	public static boolean isNotEmpty(String filename) {

		return filename != null && filename.length() > 0;
	}

	// whether the dir tree holds any file that is neither an image nor a video
	private static boolean hasNonMediaFile(String path) {
		boolean result = false;
		File file = new File(path);
		File[] files = file.listFiles();

		if (ObjectUtils.isNotEmpty(files)) {
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				// Directories and media files both recurse. listFiles on a plain file gives null,
				// so a media file yields false and the loop goes on. Any other file ends the
				// search with true.
				if (f.isDirectory() || isVideoFile(f.getName()) || isImageFile(f.getName())) {
					result =  hasNonMediaFile(f.getPath());
					if (result) {
						break;
					}
				}else{
					result = true;
					break;
				}
			}
		}
		return result;
	}

	public static boolean hasLockedFiles() {
		// An absent or empty safe dir gives false.
		return hasNonMediaFile(PathUtils.getExternalStoragePath() + File.separator + ".se2ur1tyh1de");
	}

	/**
	 * group the list of Media by Folder name
	 *
	 * @param medias
	 *            list of Media
	 * @return list of Folder of Media
	 */
	private static ArrayList<MediaFolder<Media>> groupByFolder(ArrayList<Media> medias) {
		// Folders keep the order in which their names first appear; media whose parent name is
		// empty are dropped.
		ArrayList<MediaFolder<Media>> groups = new ArrayList<MediaFolder<Media>>();
		if (medias != null && !medias.isEmpty()) {
			for (int i = 0, j = medias.size(); i < j; i++) {
                String parentFolderName = getParentFolderName(medias.get(i).getPath());
                if (isNotEmpty(parentFolderName)) {
					findOrCreateFolder(parentFolderName, groups).addItem(medias.get(i));
				}
			}
		}
		return groups;
	}

	/**
	 * find Folder by Name or create a new Folder and add it to folders
	 *
	 * @param folderName folder name
	 * @param folders list of Folder
	 * @return a Folder by the name of folderName
	 */
	private static MediaFolder<Media> findOrCreateFolder(String folderName, List<MediaFolder<Media>> folders) {
		// Folders match by name only, so /a/Camera/x.jpg and /b/Camera/y.jpg share one Camera
		// folder. The linear search makes grouping cost items times folders.
		if (!folders.isEmpty()) {
			for (int i = 0, j = folders.size(); i < j; i++) {
				MediaFolder<Media> folder = folders.get(i);
				String name = folder.getName();
				if (folderName.equals(name)) {
					return folder;
				}
			}
		}

		MediaFolder<Media> newFolder = new MediaFolder<Media>(folderName);
		folders.add(newFolder);
		return newFolder;
	}

	/**
	 * get the name of the parent dir
	 *
	 * @param fullName e.g etc/hosts
	 * @return the name of the parent dir
	 */
	private static String getParentFolderName(String fullName) {
		String parentFolderName = "";
		if (isNotEmpty(fullName)) {
			// /storage/emulated/0/DCIM/Camera/a.jpg gives Camera; /a.jpg splits into an empty
			// first segment and a.jpg, giving empty.
			String[] names = fullName.split(File.separator);
			if (names.length >= 2) {
				parentFolderName = names[names.length - 2];
			}
		}
		return parentFolderName;
	}

	// 1 image, 2 video, 3 audio, 5 apk, 6 archive, 4 anything else
	public static int getFileType(String path){
		// Image is tested before video. Types 1 and 2 are the record types used by the
		// deleted-record queries above.
		if (MediaLoader.isImageFile(path)) {
			return 1;
		} else if (MediaLoader.isVideoFile(path)) {
			return 2;
		} else if (MediaLoader.isAudioFile(path)) {
			return 3;
		} else if (MediaLoader.isApkFile(path)) {
			return 5;
		} else if (MediaLoader.isArchiveFile(path)) {
			return 6;
		} else {
			return 4;
		}
	}

}
