/*
 * Lets a script choose a base picture, then draws an optional scaled image and a line of text onto
 * a copy of it and saves the result as a JPEG in a cache subfolder. jsmethod_getPictureSize
 * decodes the picture into globalBmp and reports its size; it has to run first, because mark
 * reports status false while globalBmp is null. jsmethod_mark queues each request on a thread
 * pool, but mark is synchronized, so requests on one module draw one at a time. Each request
 * starts again from the unchanged globalBmp. Results go back through statusCallback,
 * jsmethod_clearCache empties the folder on a new thread, and onClean stops the pool.
 */
package com.dorrobex.pictureWarterMark;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.text.TextUtils;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class WarterMarkModule extends UZModule {
	/**
	 * Static, so it is shared by every module instance, and each new instance sets it again from
	 * its own context.
	 */
	private static String SAVE_DIR;
	/**
	 * The pool has three threads, but the synchronized mark still lets only one request draw at a
	 * time per module.
	 */
	private ScheduledExecutorService scheduledThreadPool = Executors.newScheduledThreadPool(3);
	
	public WarterMarkModule(UZWebView webView) {
		super(webView);
		// The folder is made once here; mark writes into it and clearCache empties it.
		SAVE_DIR = mContext.getExternalCacheDir().getAbsolutePath() + "/wartermark";
		File file = new File(SAVE_DIR);
		if(!file.exists()) {
			file.mkdirs();
		}
	}
	
	/**
	 * 当样式被修改后，图片就会被重绘，globalBmp是存储初始图片的，是为了保证每次修改都是在原始图片的基础上进行修改
	 */
	private Bitmap globalBmp;
	
	/**
	 * 选择图片完成
	 * @param moduleContext
	 */
	public void jsmethod_getPictureSize(final UZModuleContext moduleContext){
		String path = moduleContext.optString("path");
		try {
			// The decoded bitmap becomes the base for every later mark call. If decoding gives
			// null, the caller gets no callback at all; a picture that can't be opened gets
			// status false.
			InputStream input = UZUtility.guessInputStream(
					moduleContext.makeRealPath(path));
			globalBmp = BitmapFactory.decodeStream(input);
			input.close();
			if(globalBmp != null) {
				callback(moduleContext, globalBmp.getWidth(), globalBmp.getHeight());
			}
		} catch (IOException e) {
			e.printStackTrace();
			statusCallback(moduleContext, false, null);
		}
	}
	
	/**
	 * Sends the size as {"w": width, "h": height}, e.g. {"w": 1080, "h": 720}.
	 */
	public void callback(UZModuleContext moduleContext, int w, int h) {
		JSONObject ret = new JSONObject();
		try {
			ret.put("w", w);
			ret.put("h", h);
			moduleContext.success(ret, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void jsmethod_mark(final UZModuleContext uzContext) {
		scheduledThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				mark(uzContext);
			}
		});
	}
	
	/**
	 * 处理图片水印
	 * @param moduleContext
	 */
	public synchronized void mark(UZModuleContext moduleContext){
		try {
			// No base picture has been decoded yet, or the last decode failed.
			if(globalBmp == null) {
				this.statusCallback(moduleContext, false, null);
				return;
			}
			// 获取到watermark对应的json对象
			JSONObject watermark = moduleContext.optJSONObject("watermark");
			// With no "watermark" object, nothing is drawn and no callback is sent.
			if(watermark != null) {
				// 生成的是下面印在水印画布上面的文字
				String text = watermark.optString("text");
				int textSize = 14;// 文本字体大小
				int textColor = UZUtility.parseCssColor("#FFF");// 字体颜色
				
				int textX = 0;
				int textY = 0;
				JSONObject textAttribute = watermark.optJSONObject("textAttribute");
				if(textAttribute != null) {
					// 可以不设置
					JSONObject point = textAttribute.optJSONObject("point");
					if(point != null) {
						textX = point.optInt("x");
						textY = point.optInt("y");
					}
					// 可以不设置
					textSize = textAttribute.optInt("textSize", 14);
					// 可以不设置
					textColor = UZUtility.parseCssColor(textAttribute.optString("textColor", "#FFF"));
				}
				
				int imgX = 0;// 该位置是下层水印图片的x坐标
				int imgY = 0;
				int imgW = 50;// 该变量是水印的width
				int imgH = 30;
				JSONObject rect = watermark.optJSONObject("rect");
				if(rect != null) {
					imgX = rect.optInt("x");// 可以不设置
					imgY = rect.optInt("y");// 可以不设置
					imgW = rect.optInt("w", 50);// 可以不设置
					imgH = rect.optInt("h", 30);// 可以不设置
				}
				
				// If no image is given or it can't be loaded, the result is null and only the text
				// is drawn.
				Bitmap imgBmp = UZUtility.getLocalImage(moduleContext.makeRealPath(watermark.optString("image")));
				
				Paint p = new Paint();
				// Draws onto a new ARGB_8888 bitmap the size of the base, so globalBmp stays as
				// decoded and each call starts from it.
				Bitmap tempBg = Bitmap.createBitmap(globalBmp.getWidth(), globalBmp.getHeight(), Config.ARGB_8888);
				Canvas cas = new Canvas(tempBg);
				// 将初始图片画到画布最下层
				cas.drawBitmap(globalBmp, 0, 0, p);
				if(imgBmp != null) {
					// 得到缩放后的下层水印图片
					imgBmp = Bitmap.createScaledBitmap(imgBmp, imgW, imgH, true);
					Rect src = new Rect();
					src.left = 0;
					src.top = 0;
					src.right = imgBmp.getWidth();
					src.bottom = imgBmp.getHeight();
					
					Rect dst = new Rect();
					dst.left = imgX;
					dst.top = imgY;
					// Worked example: rect x 20, y 30, w 50, h 30 gives dst (20,30)-(70,60). The
					// image is already scaled to w by h, so src covers it whole and it is drawn at
					// 1:1.
					dst.right = imgX + imgW;
					dst.bottom = imgY + imgH;
					// 将下层水印图片约束上去
					cas.drawBitmap(imgBmp, src, dst, p);
				}
				if(!TextUtils.isEmpty(text)) {
					Paint tP = new Paint();
					tP.setTextSize(textSize);// 字体大小，默认14
					tP.setColor(textColor);// 字体颜色，默认#FFF
					FontMetrics fm = tP.getFontMetrics();
					// 将准备好的文字内容画到canvas上
					cas.drawText(text, textX, textY + Math.abs(fm.ascent), tP);
				}
				// The file name is the current time in milliseconds.
				String outPath = SAVE_DIR + "/" + System.currentTimeMillis() + ".jpg";
				// 将包含新内容的bitmap存到本地
				FileOutputStream fos = new FileOutputStream(outPath);
				tempBg.compress(CompressFormat.JPEG, 100, fos);
				statusCallback(moduleContext, true, outPath);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			statusCallback(moduleContext, false, null);
		}
	}
	
	public void jsmethod_clearCache(final UZModuleContext moduleContext) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				clearCache();
			}
		}).start();
	}
	
	/**
	 * "path" is added only on success, e.g. {"status": true, "path":
	 * ".../wartermark/<millis>.jpg"}.
	 */
	public void statusCallback(UZModuleContext moduleContext, boolean success, String path) {
		JSONObject ret = new JSONObject();
		try {
			ret.put("status", success);
			if(success) {
				ret.put("path", path);
			}
			moduleContext.success(ret, false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Deletes the entries inside SAVE_DIR but keeps the folder itself, so later marks can still
	 * write there.
	 */
	public void clearCache() {
		File dir = new File(SAVE_DIR);
		int count = dir.listFiles().length;
		File[] files = dir.listFiles();
		for(int x = 0; x < count;x++) {
			files[x].delete();
		}
	}

	/**
	 * The engine cleans the module when its page closes; marks already handed to the pool still
	 * run, then its threads end.
	 */
	@Override
	protected void onClean() {
		scheduledThreadPool.shutdown();
	}
}
