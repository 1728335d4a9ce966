/*
 * Holds app-wide state in static fields: the server constants, the list of live activities kept by
 * BaseActivity, the current user and the session. onCreate builds the shared image loader, and
 * getImageLoader returns null until that has run. displayImage resolves a relative path against
 * IMAGE_URL before loading it.
 */
package com.welbelor.rongtou;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.welbelor.rongtou.model.SessionInfo;
import com.welbelor.rongtou.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class WSDApplication extends Application {
	/**
	 * Read only in onCreate.
	 */
	public static boolean isDebug = false;

	public static final String IP = "www.p2p-lender.example";

	public static final int PORT = 8001;

	public static final String IMAGE_URL = "http://www.p2p-lender.example/";

	public static final String MERCHANT_ID = "YOUR_MERCHANT_ID";

	public static final String ENCODING = "utf-8";

	public static final String RECEIVE_URL = "https://www.p2p-lender.example/financeInoutAction!BankingResult.action";

	/**
	 * 快捷充值银行图标获取URL
	 */
	public static final String BANKICON_URL = "https://www.p2p-lender.example/images/baofoo_logo/%s";

	public static final String MASTERKEY = "YOUR_MASTER_KEY";

	/**
	 * BaseActivity fills this list in its onCreate and removes entries in onDestroy and
	 * destroyActivity.
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();

	/**
	 * Replaced as a whole by setUserInfo.
	 */
	public static UserInfo userInfo;

	public static SessionInfo sessionInfo;

	private static WSDApplication mInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		// =========初始化UniversalImageLoader====================//
		initImageLoader();
		// ====================================================//

		if (isDebug) {
		}
	}

	/**
	 * 解析并保存用户信息
	 * 
	 * @param data
	 */
	public static void setUserInfo(String data) {
		// Fields are matched by name to UserInfo's public fields, and a new Gson is built on each
		// call.
		userInfo = new Gson().fromJson(data, UserInfo.class);
	}

	/**
	 * 加载图片配置
	 */
	private void initImageLoader() {
		// RGB_565 stores 2 bytes per pixel rather than 4. EXACTLY scales each image to the target
		// view's size.
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();

		// Images are loaded on three threads.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).defaultDisplayImageOptions(options).threadPoolSize(3)
				.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	private static ImageLoader imageLoader;

	/**
	 * 返回一个ImageLoader
	 * 
	 * @return
	 */
	public static ImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * 显示一张图片
	 * 
	 * @param path
	 *            图片路径，非http开头时视为相对路径
	 * @param imageView
	 */
	public static void displayImage(String path, ImageView imageView) {
		// The path must not be null. A path such as "a/b.png" is prefixed with IMAGE_URL, while
		// any path starting with "http", including "https", is used unchanged.
		if (!path.startsWith("http")) {
			getImageLoader().displayImage(WSDApplication.IMAGE_URL + path, imageView);
		} else {
			getImageLoader().displayImage(path, imageView);
		}
	}

}
