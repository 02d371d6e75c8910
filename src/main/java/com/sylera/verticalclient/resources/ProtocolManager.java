/*
 * Builds GET URLs for the JSON API. Each endpoint fills a HashMap with type, app_type and its own
 * fields. It passes the map to getSignature and only then adds the signature, so the signature
 * covers every other entry. getCompleteProtocol then serializes the map to JSON, URL-encodes it
 * into the json parameter and appends client_info. Most builders add a millisecond timestamp, but
 * the active-client, month-video, MOMO, video-detail and update builders do not, so their
 * signatures repeat for equal inputs.
 */
package com.sylera.verticalclient.resources;

import android.content.Context;

import com.sylera.verticalclient.util.ClientInfo;
import com.sylera.verticalclient.util.Constants;
import com.sylera.verticalclient.util.Tools;
import com.sylera.verticalclient.util.Trace;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class ProtocolManager {

	public static final String HOST_56 						= "http://m.56.com/api/api.android.php";
	/**
	 * Inserted as-is into the push fetch URL built by getFetchMessageUrl.
	 */
	public static final String KEY_56 						= "YOUR_API_KEY";
	
	/**
	 * A format string for String.format: the first %s takes the key, the second the client info.
	 */
	public static final String CheckUpdate 					= HOST_56 + "?type=get_version&key=%s&client_info=%s";

	
	
	/**
	 * Sends the map through unsigned, exactly like the HashMap overload of getCompleteProtocol.
	 */
	public static String getCompleteProtocolTest(Context context, String url, HashMap<String, Object> params){
		
		return getCompleteProtocol(context, url, new JSONObject(params));
	}
	
	
	/**
	 * 发送激活app请求
	 * 
	 * @param context
	 * @return
	 */
	public static String getActiveClientUrl(Context context) {
		HashMap<String,Object> params = new HashMap<String, Object>();
	    params.put("type", "active_client");
	    params.put("app_type", "aphone");
	    
	    //提交数据进行数据签名
	    String signature = getSignature(params);
		// The signature is added after it is computed, so it never signs itself.
		params.put("signature", signature);
		return getCompleteProtocol(context,Constants.getUrlPrefix(),params);
	}
	
	/**
	 * 根据Url和Params串合生成一个完成的Url请求串
	 * @param context
	 * @param url
	 * @param params
	 * @return
	 */
	public static String getCompleteProtocol(Context context, String url, HashMap<String, Object> params){
		
		// new JSONObject(map) turns the map entries into JSON fields; the resulting URL depends
		// only on its contents, not on map order.
		return getCompleteProtocol(context, url, new JSONObject(params));
	}
	public static String getCompleteProtocol(Context context, String url, JSONObject jsonobj){
		
		String complateUrl = "";
		// client_info is appended exactly as ClientInfo returns it, while only the json value is
		// URL-encoded.
		String client_info = ClientInfo.getClientInfo(context);
		try {
			// For example, {"type":"get_version"} becomes
			// json=%7B%22type%22%3A%22get_version%22%7D followed by &client_info=.
			complateUrl =  url+ "?json="+ URLEncoder.encode(jsonobj.toString(),"UTF-8") + "&client_info="+client_info;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// An empty string would come back only if encoding threw, and UTF-8 support is required on
		// every Java platform.
		return complateUrl;
	}
	
	
	/**
	 * 按key排序拼接所有参数值并加盐后取MD5作为签名
	 */
	public static  String getSignature(HashMap<String,Object> params) {	
		
		String stemp = ""; 

		 //这里是将map转化为list对象
		 List<Map.Entry<String, Object>> entries = new ArrayList<Map.Entry<String, Object>>(params.entrySet());
		 //调用sort方法实现排序
		 Collections.sort(entries,new Comparator<Map.Entry<String, Object>>() {
			@Override
			public int compare(Map.Entry<String, Object> o1,
					Map.Entry<String, Object> o2) {
				// Keys are sorted in String natural order so that the signature does not depend on
				// HashMap iteration order; app_type, num, start, timestamp, type already sort that
				// way.
				return o1.getKey().toString().compareTo(o2.getKey());
			}
		});

		// 循环遍历list取出key value 进行拼接生成规定格式的字符串
		for (int i = 0; i < entries.size(); i++) {
			
			String key = entries.get(i).getKey();
			Object value = entries.get(i).getValue();
			
			// Every value must be non-null, because toString is called on it here and again below.
			Trace.i("getSignature:", "getSignature:key:"+key.toString() 
					+ "value:"+value.toString());
			
			// Only values are joined, with no keys or separators. For get_categorys with timestamp
			// T, the string is "aphone" + T + "get_categorys".
			stemp = stemp + value.toString();
			
		}
		
		// An empty map skips both salting and MD5 and returns "" as the signature.
		if(!"".equals(stemp)){
			
			// 最后拼接盐值并进行MD5签名
			stemp = stemp + "YOUR_SIGNATURE_SALT";
			
			stemp = Tools.getMD5Str(stemp);
		}
		Trace.i("getSignature2:","getSignature2:"+stemp);
		return stemp;
	}
	
	/**
	 * Builds the get_activity request, paged by start and num.
	 */
	public static HashMap<String,Object> getShowIssuesParams(int start,int num){
		 Long lTime;
		  //获取当前时间毫秒数
		  Calendar calendar = Calendar.getInstance();
		  lTime =calendar.getTimeInMillis();
		  
		    HashMap<String,Object> params = new HashMap<String, Object>();
		    params.put("type", "get_activity");
		    params.put("app_type", "aphone");
		    params.put("start", start);
		    params.put("num", num);
		    // The timestamp is stored as a Long, so its decimal digits become part of the signed
		    // string.
		    params.put("timestamp", lTime);
		    
		    //提交数据进行数据签名
		    
		    String signature = getSignature(params);
			params.put("signature", signature);
		    
		    return params;
	}
	
	/**
	 * This and the following Url methods pair the matching Params builder with
	 * Constants.getUrlPrefix() and add nothing else.
	 */
	public static String getCommendDataUrl(Context context){
		return getCompleteProtocol(context,Constants.getUrlPrefix(), getCommendDataParams());
	}
	
	public static String getChannelDataUrl(Context context){
		return getCompleteProtocol(context,Constants.getUrlPrefix(), getChannelDataParams());
	}
	
	public static String getChannelVideoDataUrl(Context context, int channelId, int start, int num){
		return getCompleteProtocol(context,Constants.getUrlPrefix(), getChannelVideoDataParams(channelId, start,num));
	}
	/**
	 * 获取指定月份视频数据的访问地址
	 * @param context
	 * @param month
	 * @return
	 */
	public static String getCZWBJHVideoDataUrl(Context context, String month, int start, int num){
		return getCompleteProtocol(context,Constants.getUrlPrefix(), getCZWBJHVideoDataParams(month, start,num));
	}
	
	
	public static String getMOMORecommendUrl(Context context, int start, int num){
		return getCompleteProtocol(context,Constants.getUrlPrefix(), getMOMORecommendVideoDataParams(start,num));
	}
	
	public static String getVideoDetailUrl(Context context, String vid){
		return getCompleteProtocol(context,Constants.getUrlPrefix(), getVideoDetailParams(vid));
	}
	
	/**
	 * The id, start and num ints are signed as their decimal text.
	 */
	public static HashMap<String,Object>  getChannelVideoDataParams(int channelId,int start, int num){
		HashMap<String,Object> params = new HashMap<String, Object>();
	    params.put("type", "get_category_data");
	    params.put("app_type", "aphone");
	    params.put("id", channelId);
	    params.put("start", start);
	    params.put("num", num);
	    params.put("timestamp", Calendar.getInstance().getTimeInMillis());

	    String signature = getSignature(params);
		params.put("signature", signature);
	    
	    return params;
	}
	public static HashMap<String,Object>  getChannelDataParams(){
		HashMap<String,Object> params = new HashMap<String, Object>();
	    params.put("type", "get_categorys");
	    params.put("app_type", "aphone");
	    params.put("timestamp", Calendar.getInstance().getTimeInMillis());

	    String signature = getSignature(params);
		params.put("signature", signature);
	    
	    return params;
	}
	
	public static HashMap<String,Object>  getCommendDataParams(){
		HashMap<String,Object> params = new HashMap<String, Object>();
	    params.put("type", "get_recommend_videos");
	    params.put("app_type", "aphone");
	    // Always requests the first 20 recommended videos.
	    params.put("start", 0);
	    params.put("num", 20);
	    params.put("timestamp", Calendar.getInstance().getTimeInMillis());

	    String signature = getSignature(params);
		params.put("signature", signature);
	    
	    return params;
	}
	/**
	 * 获取指定月份视频数据的参数
	 * @param month 获取指定月分的视频
	 * @return
	 */
	public static HashMap<String,Object>  getCZWBJHVideoDataParams(String month, int start, int num){
		HashMap<String,Object> params = new HashMap<String, Object>();
	    params.put("type", "get_category_app");
	    params.put("app_type", "aphone");
	    params.put("product", "cz_wbjh_phone");
	    // month is signed via toString, so a null month makes getSignature throw.
	    params.put("date_month", month);
	    params.put("start", start);
	    params.put("num", num);
	    
	    //提交数据进行数据签名
	    String signature = getSignature(params);
		params.put("signature", signature);
		return params;
	}
	
	/**
	 * Uses the same product value as the month-video builder but has no date field.
	 */
	public static HashMap<String,Object>  getMOMORecommendVideoDataParams( int start, int num){
		HashMap<String,Object> params = new HashMap<String, Object>();
	    params.put("type", "get_mm_recommend");
	    params.put("app_type", "aphone");
	    params.put("product", "cz_wbjh_phone");
	    params.put("start", start);
	    params.put("num", num);
	    
	    //提交数据进行数据签名
	    String signature = getSignature(params);
		params.put("signature", signature);
		return params;
	}
	
	public static HashMap<String,Object>  getVideoDetailParams(String vid){
		HashMap<String,Object> params = new HashMap<String, Object>();
	    params.put("type", "get_video_data");
	    params.put("app_type", "aphone");
	    // The vid is sent under the plural key vids.
	    params.put("vids", vid);
	    
	    String signature = getSignature(params);
		params.put("signature", signature);
	    
	    return params;
	}
	

	
	
	
	/**
	 * Builds the get_activity_data request for one aid, with a timestamp.
	 */
	public static HashMap<String,Object> getIssueDataParams(int aid){
		 Long lTime;
		  //获取当前时间毫秒数
		  Calendar calendar = Calendar.getInstance();
		  lTime =calendar.getTimeInMillis();
		  
		    HashMap<String,Object> params = new HashMap<String, Object>();
		    params.put("type", "get_activity_data");
		    params.put("app_type", "aphone");
		    params.put("aid", aid);
		    params.put("timestamp", lTime);
		    
		    //提交数据进行数据签名
		    
		    String signature = getSignature(params);
			params.put("signature", signature);
		    
		    return params;
	}
	
	public static String getShowIssuesUrl(Context context, int start,int num){
		String stemp = getCompleteProtocol(context,Constants.getUrlPrefix(), getShowIssuesParams(start,num));
		Trace.i("getShowIssuesUrl", "getShowIssuesUrl:" + stemp);
		return stemp;
	}
	
	//获取期刊内容url
	public static String getIssueDataUrl(Context context,int aid){
		String stemp = getCompleteProtocol(context,Constants.getUrlPrefix(),getIssueDataParams(aid));
		Trace.i("getIssueDataUrl", "getIssueDataUrl:" + stemp);
		return stemp;
	}
	
	/**
	 * Builds and signs the map inline rather than through a Params helper.
	 */
	public static String getCommentsUrl(Context context, String id,int page, int num){
		Long lTime;
		String stemp="";
		//获取当前时间毫秒数
		Calendar calendar = Calendar.getInstance();
		lTime =calendar.getTimeInMillis();

		HashMap<String,Object> params = new HashMap<String, Object>();
		params.put("type", "get_comment");
		params.put("app_type", "aphone");
		params.put("flvid", id);
		params.put("timestamp", lTime);
		params.put("page", page);
		params.put("num", num);

		//提交数据进行数据签名
		String signature = getSignature(params);
		params.put("signature", signature);

		stemp = getCompleteProtocol(context,Constants.getUrlPrefix(),params);
		Trace.i("getCommentsUrl", "getCommentsUrl:" + stemp);
		return stemp;
	}
	
	public static String getAddCommentsUrl(Context context, String content,
			String vid,String vuserid,String cuserid,String cmtid){
		Long lTime;
		String stemp="";
		//获取当前时间毫秒数
		Calendar calendar = Calendar.getInstance();
		lTime =calendar.getTimeInMillis();

		HashMap<String,Object> params = new HashMap<String, Object>();
		params.put("type", "add_comment");
		params.put("app_type", "aphone");
		params.put("flvid", vid);
		params.put("v_userid", vuserid);
		// A random long joined by "@" to the current milliseconds, so each call sends a different
		// mobile_user, which is also signed.
		params.put("mobile_user",new Random().nextLong()+"@" + System.currentTimeMillis());
		// A null cuserid is omitted from the map entirely instead of being sent as null, so
		// getSignature never sees it.
		if(cuserid != null){
			params.put("c_userid", cuserid);
		}
		// A non-null cmtid makes the request a reply carrying cmt_id; otherwise a is "insert".
		if(cmtid != null){
			params.put("cmt_id", cmtid);
			params.put("a", "reply");//回复别人的评论时，或，回复别人评论的回复时需要加入cmt_id及a参数，其他方式变量无用
		}else{
			params.put("a", "insert");//a为insert,增加评论
		}
		params.put("pct", 1);
		params.put("content", content);
		params.put("timestamp", lTime);
		params.put("origin", "cz_wbjh_3g");

		//提交数据进行数据签名
		String signature = getSignature(params);
		params.put("signature", signature);

		stemp = getCompleteProtocol(context,Constants.getUrlPrefix(),params);
		Trace.i("getCommentsUrl", "getCommentsUrl:" + stemp);
		return stemp;
	}
	
	/**
	 * 获取push服务的拉取通道地址
	 * @return
	 */
	public static String getFetchMessageUrl(){
		Trace.i("susie", "push url getFetchMessageUrl:"+ Constants.HOST_PREFIX);
		// Returns a format string whose two %s take the package name and the timestamp. It
		// bypasses getCompleteProtocol and carries no signature.
		return Constants.HOST_PREFIX + "/api/api.mqtt.php?type=get_message&key="+ProtocolManager.KEY_56+"&packagename=%s&timestamp=%s";

	}
	
	/**
	 * content, mail and nickName, plus the model, version and IMEI read from ClientInfo, must all
	 * be non-null, because getSignature calls toString on every value.
	 */
	public static String getFeedbackUrl(Context context, String content,
			String mail,String nickName ){

		HashMap<String,Object> params = new HashMap<String, Object>();
		params.put("type", "add_feedback");
		params.put("app_type", "aphone");
		params.put("content", content);
		params.put("system", "android");
		
		params.put("email", mail);
		String model = ClientInfo.getModel(context);
		params.put("model", model);
		
		String version = ClientInfo.getAppVersion(context);
		params.put("version", version);
		
		params.put("user_id", nickName);
		
		String target = ClientInfo.getIMEI(context);
		params.put("target", target);
		
		params.put("timestamp", Calendar.getInstance().getTimeInMillis());

		//提交数据进行数据签名
		String signature = getSignature(params);
		params.put("signature", signature);
		
		return getCompleteProtocol(context,Constants.getUrlPrefix(),params);
	}
	
	/**
	 * Has no timestamp, so repeated calls produce the same URL as long as client_info does not
	 * change.
	 */
	public static String getUpdateUrl(Context context){
		HashMap<String,Object> params = new HashMap<String, Object>();
	    params.put("type", "get_version");
	    params.put("app_type", "aphone");
	    params.put("product", "cz_wbjh_phone");

	    String signature = getSignature(params);
		params.put("signature", signature);
		
	    return getCompleteProtocol(context,Constants.getUrlPrefix(),params);
	}
	
}
