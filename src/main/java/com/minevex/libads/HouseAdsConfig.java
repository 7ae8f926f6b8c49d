/*
 * Downloads an XML house-ads config in a BackgroundTask. It picks this app's entry, or the entry
 * named default, and turns the apps it promotes into HouseAppInfo records.
 * fetchApplyConfigAndSetupAds reads the URL when it starts, so setTestMode or setConfigFileUrl
 * must come first. doMainTask fetches and parses the file into the title and appInfos fields.
 * postExecuteTask then hands these to the parent only if parsing finished, and calls
 * parent.setupAds(true) in every case, so ads are set up even after a failed fetch.
 */
package com.minevex.libads;

import android.util.Log;

import com.minevex.backgroundtask.BackgroundTask;
import com.minevex.backgroundtask.BackgroundTaskParentInterface;

import java.util.ArrayList;
import java.util.HashSet;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HouseAdsConfig implements BackgroundTaskParentInterface {

	public static String TEST_CFG_FILE_URL = "https://www.housead-host.example/houseadsconfig_test.xml?format=xml";
	public static String PROD_CFG_FILE_URL = "https://www.housead-host.example/houseadsconfig.xml?format=xml";
	
	/**
	 * Starts as the production URL. setTestMode switches between the two constants, and
	 * setConfigFileUrl replaces it with any non-null value.
	 */
	String configFileUrl = PROD_CFG_FILE_URL;
	
	public boolean testMode = false;
	
	HouseAdsConfigInterface parent;
	String appName;
	
	String title;
	ArrayList<HouseAppInfo> appInfos;
	
	public HouseAdsConfig(HouseAdsConfigInterface parent, String name) {
		this.parent = parent;
		this.appName = new String(name);
		appInfos = new ArrayList<HouseAppInfo>();
	}
	
	void setTestMode(boolean arg) {
		testMode = arg;
		if (testMode) { configFileUrl = TEST_CFG_FILE_URL;	}
		else { configFileUrl = PROD_CFG_FILE_URL; }
	}
	
	String getConfigFileUrl() {
		return configFileUrl;
	}
	
	public void setConfigFileUrl(String file) {
		if (file != null) { configFileUrl = file; }
	}
	
	public void fetchApplyConfigAndSetupAds() {
		String url = getConfigFileUrl();
		fetcher = BackgroundTask.startBackgroundTask(this, new Args(url));
	}
	
	BackgroundTask fetcher = null;
	
    /**
     * Returns the distinct lower-cased app names reachable from the named config, in HashSet order
     * rather than file order.
     */
    private Object[] getConfigApps(Document doc, String configName) {  
		
		HashSet<String> usedAppNames = new HashSet<String>();
		HashSet<String> usedConfigNames = new HashSet<String>();

		processConfig(doc, configName, usedAppNames, usedConfigNames);
		return usedAppNames.toArray();
	}

	// Collects app names from a config, following nested useconfig references
	private void processConfig(Document doc, String configName, HashSet<String> usedAppNames, HashSet<String> usedConfigNames) {
		
		// A config name already in usedConfigNames is skipped, which breaks cycles. For example,
		// if a uses b and b uses a, visiting a marks a, the recursion marks b, and b's reference
		// back to a is skipped.
		Element elem = doc.select("config["+"name="+configName+"]").first();
		if (elem != null && !usedConfigNames.contains(configName)) {
			usedConfigNames.add(configName);
													
			Elements childs = elem.children();
			for (Element child: childs) {
				if (child != null && !child.equals("")) {
					String tag = child.tagName().toLowerCase();
					if (tag != null) {
						// Only useapp and useconfig children count; other tags are ignored. Their
						// name attributes are lower-cased before they are stored or followed.
						if (tag.equals("useapp") || tag.equals("useconfig")) {
							String attrstr = child.attr("name").toLowerCase();
							if (tag.equals("useapp")) {
								usedAppNames.add(attrstr);
							} else if (!usedConfigNames.contains(attrstr)) {
								processConfig(doc, attrstr, usedAppNames, usedConfigNames);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns null when neither this app nor default has an element, when the config attribute is
	 * empty, or when the config names no apps. An empty list is still returned if every listed app
	 * is skipped.
	 */
	public ArrayList<HouseAppInfo> getHouseAdsConfig(Document doc, final String appName) {
		
		Element appelem = null; 
		appelem = doc.select("app["+"name="+appName+"]").first();
		if (appelem == null) {
			appelem = doc.select("app["+"name="+"default"+"]").first();
			if (appelem == null) {
				return null;
			}
		}
		
		// The title is stored on the instance even when this method later returns null.
		title = appelem.attr("title");		
		String configname = appelem.attr("config");
		if (configname == null || configname.equals("")) {
			return null;
		}
		Object[] appsarr = this.getConfigApps(doc, configname.toLowerCase()); 
		if (appsarr == null) {
			return null;
		}
		int len = appsarr.length;
		if (len == 0) {
			return null;
		}
		ArrayList<HouseAppInfo> appsInfo = new ArrayList<HouseAppInfo>();
		for (int i=0; i < len; i++) {
			String aname = (String) appsarr[i];
			// The app never promotes itself. The match ignores case because names from the config
			// were lower-cased.
			if (aname == null || aname.equals("") || aname.equalsIgnoreCase(appName)) {
				continue;
			}
			Element aelem = doc.select("app["+"name="+aname+"]").first();
			if (aelem == null) {  
				continue;
			}
			
			String dname = aelem.attr("displayname"); 
			String icon = aelem.attr("icon"); 
			// A missing or unparsable rating keeps 4.0: rating="4.5" gives 4.5, and rating="abc"
			// gives 4.0.
			float rating = 4.0f;
			try {
				String sRating = aelem.attr("rating");
				if (sRating != null && !sRating.equals("")) { rating = Float.valueOf(sRating); }
			} catch (Exception e) {}
			// Apps without a display name or an icon are left out.
			if (dname == null || icon == null || dname.equals("") || icon.equals("")) {  
				continue; 
			}
			HouseAppInfo ainfo = new HouseAppInfo(aname, dname, icon, rating);
			appsInfo.add(ainfo);
		}
		return appsInfo;
	}

	/**
	 * Set only after the fetch and the parse both complete without an exception; postExecuteTask
	 * reads it to decide whether to apply the config.
	 */
	boolean isInitFinished = false;
	
	/**
	 * A null title or list is not forwarded, so a null result from getHouseAdsConfig leaves the
	 * parent's apps as they were.
	 */
	public void applyConfig() {
		if (parent != null) {
			if (this.title != null) { parent.setTitle(this.title); }
			if (this.appInfos != null) { parent.setupApps(this.appInfos); }
		}
	}
		
	@Override
	public void preExecuteTask() { }


	@Override
	public Result doMainTask(Args[] arg0) {
		
		Args a = arg0[0];
		String url = (String) a.getObject();
		
		try {
			Document doc;
			doc = Jsoup.connect(url).get();
			// Any connection or parse failure is only logged; appInfos keeps its old value and
			// isInitFinished stays false.
			appInfos = getHouseAdsConfig(doc, this.appName);
			isInitFinished = true;
		} catch (Exception e) {
			Log.d("HouseAdsConfig", "Exception: "+e.getMessage());
		}
		
		// The result carries nothing; the data reaches postExecuteTask through the fields.
		return new Result(null);
	}


	@Override
	public void updateProgress(Progress[] arg0) {	}


	@Override
	public void postExecuteTask(Result arg0) {
		if (isInitFinished) {
			applyConfig();
		} 
		if (parent != null) { parent.setupAds(true); }
	}
	
}
