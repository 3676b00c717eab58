/*
 * Application subclass that initialises the shared ImageLoader singleton with the default
 * configuration before any activity starts, so later ImageLoader.getInstance() calls find it
 * ready.
 */
package com.torderen.xiaoyuan;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：初始化图片加载器，适配器里的 ImageLoader.getInstance() 依赖它
 */
public class XiaoyuanApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
