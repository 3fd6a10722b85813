/*
 * init fills two tables once: one maps each http_ string resource id to a full URL, and the other
 * holds optional timeouts for each URL. getUrl and getTimeout only read these tables and throw a
 * NullPointerException if init has not run.
 */
package com.dranevex.yixuedai.http;

import android.content.Context;
import android.content.res.Resources;

import com.dranevex.yixuedai.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class UrlConfig {
	private static Map<Integer, String> urlsById;
	private static String baseUrl;
	private static Map<String, Long> timeoutsByUrl;
	private static String host;
	
	public static String getUrl(int id){
		// Returns null for an id that init did not map.
		return urlsById.get(id);
	}
	
	public static long getTimeout(String url){
		// Returns 0 when no integer resource shares the URL's http_ name.
		return timeoutsByUrl.containsKey(url) ? timeoutsByUrl.get(url) : 0;
	}
	
	// 把所有 http_ 开头的字符串资源映射为完整URL，同名的 integer 资源作为该URL的超时时间
	public static void init(Context context){
		Resources res = context.getResources();
		host = res.getString(R.string.host);
		baseUrl = "https://" + host;
		
		urlsById = new HashMap<Integer, String>();
		timeoutsByUrl = new HashMap<String, Long>();
		
		Field[] timeoutFields = R.integer.class.getDeclaredFields();
		Map<String, Field> timeoutFieldsByName = new HashMap<String, Field>();
		for (Field f : timeoutFields) {
			timeoutFieldsByName.put(f.getName(), f);
		}
		
		Field[] strFields = R.string.class.getDeclaredFields();
		for(Field f : strFields){
			String fieldName = f.getName();
			if(fieldName.startsWith("http_")){
				try {
					int id = f.getInt(null);
					String url = res.getString(id);
					if(!url.startsWith("http")){
						url = baseUrl + url;
					}
					urlsById.put(id, url);
					
					if(timeoutFieldsByName.containsKey(fieldName)){
						Field timeoutField = timeoutFieldsByName.get(fieldName);
						int timeoutId = timeoutField.getInt(null);
						long timeout = res.getInteger(timeoutId);
						// Timeouts are keyed by the resolved URL, so two http_ names that resolve
						// to one URL share an entry, and the later one wins.
						timeoutsByUrl.put(url, timeout);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}
		
	}
}
