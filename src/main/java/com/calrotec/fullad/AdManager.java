/*
 * Builds, filters and returns the lists of ad items a slot shows, through one shared instance that
 * keeps the first context and config it was given. requestServerConfig sends the app, game and
 * device details as a query string and parses the reply into a JSONObject. parseAds stores the
 * reply's show flags in preferences, then reads either an "ad_content" array or an "appwall"
 * string, depending on "ad_type". getAds drops server items whose app is installed or whose image
 * is not ready, puts asset ads in their place where the slot matches the game's ad type, and
 * returns null when too few items remain. fetchAds starts a background FetchTask when a network is
 * available.
 */
package com.calrotec.fullad;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.calrotec.fullad.data.AdItem;
import com.calrotec.fullad.data.ServerUrls;
import com.calrotec.fullad.data.SettingsStore;
import com.calrotec.fullad.util.AdTypes;
import com.calrotec.fullad.util.AssetStreams;
import com.calrotec.fullad.util.CountryUtils;
import com.calrotec.fullad.util.JsonUtils;
import com.calrotec.fullad.util.PackageUtils;
import com.calrotec.fullad.util.RequestSigner;
import com.calrotec.fullad.util.app.AppInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdManager {
	
	AdContext config = null;
	private Context context;
	/**
	 * Set by the first getInstance call and never replaced.
	 */
	private static AdManager instance = null;

	private AdManager(Context context, AdContext config){
		this.context = context;
		this.config = config;
	} 
	
	// Number of ads needed for the given ad type
	private static int getAdCount(int adType){
		// Type 6 and type 8 need 1 ad and type 7 needs 10; any other type, such as 9, falls
		// through to 4.
		int count = 4;
		switch (adType) {
		case 6:
		case 8:
			count = 1;
			break;
		case 7:
			count = 10;
			break;
		default:
			break;
		}
		return count;
	}

	/**
	 * Returns null if decoding throws, and closes the stream in both cases, so callers must not
	 * reuse it.
	 */
	private BitmapDrawable decodeDrawable(InputStream is){
		BitmapDrawable bd = null;
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			bd = new BitmapDrawable(context.getResources(), bitmap);
		} catch (Exception e) {
		} finally{
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
				}
			}
		}
		return bd;
	}
	
	/**
	 * Only the first call builds the manager, so the context and config passed to later calls are
	 * ignored.
	 */
	public static AdManager getInstance(Context context, AdContext config){
		if (instance == null) {
			instance = new AdManager(context, config);
		}
		return instance;
	}
	
	/**
	 * Pairs the comma-separated "pic" and "click" lists by index, so a pic with no click at the
	 * same index is skipped. Items whose app is installed are left out, and at most 4 are kept.
	 */
	private List parseAppWall(String json){
		List list = null;
		if (json == null || "".equals(json)) {
			return null;
		}else{
			list = new ArrayList();
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(json);
				String pic = jsonObject.getString("pic");
				String click = jsonObject.getString("click");
				String[] pics = pic.split(",");
				String[] clicks = click.split(",");
				for (int j = 0; j < pics.length; j++) {
					if (clicks.length <= j) {
						continue;
					}
					// The package name is the text after the first '=' up to the first '&', or to
					// the end. For example, "x?id=com.a.b&ref=1" gives "com.a.b". With no '=', the
					// text starts at index 0, because indexOf returns -1 and adding 1 gives 0.
					int endIndex = clicks[j].length();
					if (clicks[j].indexOf("&") != -1) {
						endIndex = clicks[j].indexOf("&");
					}
					String packageName = clicks[j].substring(clicks[j].indexOf("=")+1, endIndex);
					if (PackageUtils.isInstalled(context, packageName)) {
						continue;
					}
					AdItem item = new AdItem(config);
					item.setSource(AdSource.SERVER);
					item.setPic(pics[j]);
					item.setClick(clicks[j]);
					item.setPackageName(packageName);
					list.add(item);
					if (list.size() >= 4) {
						break;
					}
				}
			} catch (JSONException e) {
			}
			// An empty result becomes null, so callers only need to test for null.
			if(list.size() <= 0){
				list = null;
			}
		}
		return list;
	}
	
	/**
	 * Any parse error returns null rather than a partial list. The cap is 4 for type 6, even
	 * though getAdCount(6) is 1. Otherwise the cap is the ad count: 7 gives 10, 8 gives 1, 9
	 * and 10 give 4.
	 */
	private List parseAdContent(String json, int adType){
		List adImagesAndClicks = null;
		if (json != null && !"".equals(json)) {
			JSONArray array = null;
			try {
				array = new JSONArray(json);
				adImagesAndClicks = new ArrayList();
				int adCount = getAdCount(adType);
				for (int j=0;j<array.length();j++) {
					JSONObject jo = array.getJSONObject(j);
					String pic = jo.getString("pic");
					String click = jo.getString("click");
					int endIndex = click.length();
					if (click.indexOf("&") != -1) {
						endIndex = click.indexOf("&");
					}
					String packageName = click.substring(click.indexOf("=")+1, endIndex);
					// Installed packages are skipped without counting toward the cap, so later
					// array entries can fill their places.
					if(!PackageUtils.isInstalled(context, packageName)){
						AdItem item = new AdItem(pic, click, AdSource.SERVER, config);
						adImagesAndClicks.add(item);
						if (adImagesAndClicks.size() >= (adType == 6?4:adCount)) {
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}

		return adImagesAndClicks;
	}
	
	
	/**
	 * 加载assets文件夹中广告
	 * 
	 * @param file
	 *            广告图片
	 */
	public BitmapDrawable loadAssetDrawable(String file) {
		// The asset bytes go through AssetStreams.decode, keyed by the game id as an int, before
		// bitmap decoding. A missing asset or any other failure gives null.
		AssetManager assets = context.getResources().getAssets();
		BitmapDrawable drawable = null;
		try {
			InputStream is = assets.open(file);
			is = AssetStreams.decode(is, AdTypes.toInt(AppInfo.getInstance(context).getGameId()));
			drawable = decodeDrawable(is);
		} catch (Exception e) {

		}
		return drawable;
	}

	/**
	 * 方法描述：获取该广告位上展示的广告信息集， 会遍历列表，依次展示各个广告项
	 *
	 * @param json 来自服务器的广告内容
	 * @param slotType 该广告位请求的广告类型
	 **/
	public List getAds(String json, int slotType) {
		// A null or empty reply gives null before any parsing is tried.
		if("".equals(json) || json == null){
			return null;
		}
		List list = null;
		try {
			JSONObject object = new JSONObject(json);
			list = parseAds(object);
			if (list == null) {
				return null;
			}else{
				//list 服务器给的广告
				List filteredList = new ArrayList();
				//assetAds 辅助广告
				List assetAds = config.getAssetConfig().getAssetAds();
				//为过滤后服务器提供广告列表
				for(int i=0;i<list.size();i++){
					AdItem adInfo = (AdItem) list.get(i);
					// Each server item that is unusable here adds at most one replacement asset
					// ad. That happens only if the slot and the game ad type fall in the same
					// group. For example, slot 3 with game type 2 matches, slot 9 with game type
					// 10 matches, and slot 7 matches only game type 7.
					if(PackageUtils.isInstalled(context, adInfo.getPackageName()) || !adInfo.isImageReady()){
						//服务器给的广告(应用wall 或者 硬广)有的时候也要放在辅助广告里面去。
						boolean add = false;
						int gameAdType = config.getAssetConfig().getGameAdType();
						if ((slotType >= 0 && gameAdType <= 5 && gameAdType >=0) ||
							(slotType >= 9 && gameAdType <= 10 && gameAdType >=9) ||
							slotType == gameAdType) {
							add = true;
						}
						if (add) {
							// Takes the first asset ad whose app is not installed and that is not
							// already in the list, and marks it as coming from assets.
							for (int j = 0; j < assetAds.size(); j++) {
								AdItem ad = (AdItem) assetAds.get(j);
								//已经安装和已经在补充列表中的ad，不进行添加 	
								if(!PackageUtils.isInstalled(context, ad.getPackageName()) && !filteredList.contains(ad)){
									ad.setSource(AdSource.ASSETS);
									filteredList.add(ad);
									break;
								}
							}
							// The skipped server item still has its image requested here, even
							// though it is not shown in this list.
							if(!adInfo.isImageReady()){
								adInfo.loadImage();
							}
						}
					}else{
						filteredList.add(adInfo);
					}
				}
				//list 经过筛选即将展示数据
				list = filteredList;
				// The minimum count comes from the stored settings' ad type, not from slotType.
				// For example, a stored type of 7 needs 10 items, or getAds returns null.
				int showSize = getAdCount(config.getSettings().getAdType());
				
				if(list.size() < showSize){
					return null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	/**
	 * 方法描述：服务器返回数据是广告封装成列表
	 **/
	public List parseAds(JSONObject object){
		List list = null;
		try {
			if(object != null && object.length() > 0){
				String isShow = JsonUtils.getString(object, "show_type", "0");
				String showType = JsonUtils.getString(object, "types", "1");
				boolean isAudit = JsonUtils.getString(object, "audit", "0").equals("1");
				config.getSettings().getPreferences().edit().putString("isShow", isShow).commit();
				config.getSettings().getPreferences().edit().putString("showType", showType).commit();
				SettingsStore settings = config.getSettings();
				settings.getPreferences().edit().putBoolean("audit", isAudit).commit();
				Log.i("setAdudit", String.valueOf(settings.getPreferences().getBoolean("audit", false)));
				int adType = AdTypes.toInt(JsonUtils.getString(object, "ad_type", "0"));
				//parseAllImagesAndClicks
				switch (adType) {
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
					String content = object.getString("ad_content");
					list = parseAdContent(content, adType);
					break;
					//parseAppWall
				default:
					String appwall = object.getString("appwall");
					list = parseAppWall(appwall);
					break;
				}
			}
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * 方法描述：发起广告获取异步任务
	 *
	 **/
	public void fetchAds() {
		// Nothing is fetched while no network connection is up.
		if(!PackageUtils.isNetworkAvailable(config.getContext()))return;
		// The task is given this manager so that it can call back into it.
		FetchTask fetchTask = new FetchTask(this);
		
		// From API 11 on, execute() runs tasks one after another, so the thread pool executor lets
		// this fetch run alongside other AsyncTasks.
		if (Build.VERSION.SDK_INT>=11) {
			fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else {
			fetchTask.execute();
		}
	}
	
	/**
	 * 方法描述：生成获取广告的签名以及地址，并且从服务区获广告
	 **/
	public JSONObject requestServerConfig(){
		// Returns null on any Throwable, including a reply that is not JSON.
		JSONObject resultJson = null;
		try {
			String url = ServerUrls.getInstance(context, config).getAdUrl();
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("channelId", AppInfo.getInstance(context).getChannelId()));
			list.add(new BasicNameValuePair("gameId", AppInfo.getInstance(context).getGameId()));
			// If any of the device values below throws, the ones already added are still sent.
			try {
				list.add(new BasicNameValuePair("countryCode4IP", CountryUtils.getCountryCode()));
				
				list.add(new BasicNameValuePair("androidVersion", String.valueOf(Build.VERSION.SDK_INT)));
				
				list.add(new BasicNameValuePair("sdcard", String.valueOf(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))));
				
				list.add(new BasicNameValuePair("country", Locale.getDefault().getCountry()));
				
				list.add(new BasicNameValuePair("language", Locale.getDefault().getLanguage()));
				
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics outMetrics = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(outMetrics);
				// Width and height in pixels, joined by '-', for example "1080-1920".
				String screen = outMetrics.widthPixels +"-"+ outMetrics.heightPixels;
				list.add(new BasicNameValuePair("screen", screen));
				
				list.add(new BasicNameValuePair("appPackname", context.getPackageName()));

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The parameters are joined with '&', so the base ad URL must already hold a query
			// string.
			String params = RequestSigner.sendRequest(url + "&" + URLEncodedUtils.format(list, "UTF-8"));
			resultJson = new JSONObject(params);
		} catch (Throwable e) {
		
		}
		return resultJson;
	}
}
