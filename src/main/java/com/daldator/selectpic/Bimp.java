/*
 * Keeps the selected images in the shared static lists bmp and drr, alongside the counters max and
 * act_bool. compressImage writes a scaled-down JPEG copy of a picture for upload.
 */
package com.daldator.selectpic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** 已选图片 (bmp / drr) 与上传前的图片压缩 */
public class Bimp {
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> drr = new ArrayList<String>();
	public static int max = 0;
	public static boolean act_bool = true;

	/** 把 path 的图片缩到 1280 像素以内, 以 JPEG 存入 mst/image_cache (上传后调用方删除), 返回新路径; 解不出时返回原路径 */
	public static String compressImage(int index, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample size doubles until both sides are within 1280. For example, a 3000x2000 image
		// gets 4 and decodes to 750x500.
		while (options.outWidth / sample > 1280 || options.outHeight / sample > 1280) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return path;
		}
		File dir = new File(Environment.getExternalStorageDirectory().getPath(), "mst/image_cache");
		dir.mkdirs();
		// Using both the time and the index in the file name keeps copies made in the same
		// millisecond apart.
		File file = new File(dir, System.currentTimeMillis() + "_" + index + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (Exception e) {
			return path;
		} finally {
			// recycle frees the pixels whether or not the write succeeded, since only the file
			// path leaves this method.
			bitmap.recycle();
		}
		return file.getPath();
	}
}
