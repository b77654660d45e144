package com.calrotec.fullad.data;

import android.os.AsyncTask;
import android.util.Log;

import com.calrotec.fullad.AdContext;
import com.calrotec.fullad.AdSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * One ad: its picture (a URL for server ads, an asset file name for asset ads), its click target
 * and the package that the click installs.
 */
public class AdItem {

	private String pic;
	private String click;
	private String packageName;
	private AdSource source;
	private final AdContext config;

	public AdItem(AdContext config) {
		this.config = config;
	}

	public AdItem(String pic, String click, AdSource source, AdContext config) {
		this(config);
		this.pic = pic;
		this.click = click;
		this.source = source;
		// The package name is the text after the first '=' up to the first '&'.
		int endIndex = click.indexOf("&") != -1 ? click.indexOf("&") : click.length();
		this.packageName = click.substring(click.indexOf("=") + 1, endIndex);
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setClick(String click) {
		this.click = click;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public AdSource getSource() {
		return source;
	}

	public void setSource(AdSource source) {
		this.source = source;
	}

	// A server ad's picture, kept in the app's cache dir under the URL's last segment
	private File getImageFile() {
		return new File(config.getContext().getCacheDir(), pic.substring(pic.lastIndexOf('/') + 1));
	}

	public boolean isImageReady() {
		return source == AdSource.ASSETS || getImageFile().exists();
	}

	/**
	 * Downloads the server picture into the cache dir in the background. The file appears only
	 * once it is complete.
	 */
	public void loadImage() {
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				File file = getImageFile();
				File tmp = new File(file.getPath() + "." + Thread.currentThread().getId());
				try {
					InputStream in = new URL(pic).openStream();
					OutputStream out = new FileOutputStream(tmp);
					try {
						byte[] buffer = new byte[8192];
						for (int n; (n = in.read(buffer)) != -1;) {
							out.write(buffer, 0, n);
						}
					} finally {
						out.close();
						in.close();
					}
					tmp.renameTo(file);
				} catch (IOException e) {
					tmp.delete();
					Log.w("AdItem", "image not loaded: " + pic, e);
				}
			}
		});
	}
}
