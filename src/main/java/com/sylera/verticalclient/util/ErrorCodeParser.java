/*
 * Turns the error code inside a JSON API response into a display string, chosen by which interface
 * produced the response. getErrorInfo reads the code through getErrorCode and answers the codes
 * shared by every interface with fixed strings. Only then does it look at the protocol type
 * constant to pick an interface-specific message. A code with no entry for the given interface, or
 * a protocol type not among the constants, ends in an IllegalArgumentException, so callers must
 * either pass only known pairs or catch it.
 */
package com.sylera.verticalclient.util;

import org.json.JSONObject;

/**
 * 错误代码解析，将错误解释为用户可读的文本
 * 
 * 若增加新的接口，需增加新的协议类型值 及 case解释语句
 * 
 * 	协议类型值用来表示那个接口的相应，然后捕捉到错误将会有相应的错误解释
 */
public class ErrorCodeParser {
	
	//协议类型值
	
	public static final int PROTOCOL_RECOMMENDED_VIDEO=1;
	
	//获取频道和获取推荐分类协议错误解释相同
	public static final int PROTOCOL_CHANNEL=2;
	//获取频道分类协议的错误解释
	public static final int PROTOCOL_CHANNEL_VIDEO=3;
	
	//用户订阅信息
	public static final int PROTOCOL_USER_SUBSCRIPTION=4;
	// 用户取消订阅信息
	public static final int PROTOCOL_USER_UNSUBSCRIPTION=5;
	//用户订阅信息列表获取
	public static final int PROTOCOL_USER_SUBSCRIPTION_INFO=6;
	// 获取专题详细信息
	public static final int PROTOCOL_SPECIAL_TOPIC=7;
	//获取专题视频
	public static final int PROTOCOL_SPECIAL_TOPIC_VIDEO=8;
	/**
	 * Values 9 and 10 are matched in getErrorInfo like the others; every constant must stay unique
	 * because the second switch uses them as case labels, and duplicate labels would not compile.
	 */
	public static final int PROTOCOL_FEEDBACK = 9;
	public static final int PROTOCOL_CLIENT_UPDATE = 10;
	//上传视频
	public static final int PROTOCOL_VIDEO_UPLOAD = 11;
	//发表评论
	public static final int PROTOCOL_ADD_COMMENT = 12;
	//获取评论列表
	public static final int PROTOCOL_GET_COMMENT = 13;
	//关键词搜索
	public static final int PROTOCOL_KEYWORD_SEARCH = 14; 
	//查询广告接口
	public static final int PROTOCOL_GET_ADVERTISING = 15;
	// 广告点击计费接口
	public static final int PROTOCOL_GET_ADVERTISING_BILLING = 16;
	// 获取用户动态
	public static final int PROTOCOL_GET_USER_DOINGS = 17;
	// 获取视频播放地址
	public static final int PROTOCOL_GET_VIDEO_PLAY_URL = 18;
	// 获取剧集视频
	public static final int PROTOCOL_GET_DRAMA_VIDEOS = 19;
	// 获取客户端列表
	public static final int PROTOCOL_VERTICAL_CLIENT = 20;
	// 获取视频详细信息
	public static final int PROTOCOL_GET_VIDEO_INFO = 21;
	
	/**
	 * 获取各接口返回内容的错误解释字符串
	 * @param protocolType 接口类型
	 * @param obj 接口反馈内容
	 * @return 错误解释字符串
	 */
	public static String getErrorInfo(int protocolType, Object obj) {
		String errorInfo = "";
		// A response whose error object has no numeric "code" reads as 0 through optInt, so it
		// takes the first case below and is reported exactly like code 1.
		int errorCode = getErrorCode(obj);
		// Codes 0, 1, -1, -2 and -10 are decided here for every protocol type, before the type is
		// checked at all; even an unknown protocol type with code -2 returns a string instead of
		// throwing.
		switch (errorCode) {
		case 0:
		case 1:
			errorInfo = "\u6210\u529f";
			return errorInfo;
		case -1:
			errorInfo = "\u7c7b\u578b\u9519\u8bef";
			return errorInfo;
		case -2:
			errorInfo = "\u7b7e\u540d\u9a8c\u8bc1\u9519\u8bef";
			return errorInfo;
		case -10:
			errorInfo = "\u5ba2\u6237\u7aef\u7c7b\u578bapp_type\u9519\u8bef";
			return errorInfo;
		}
		
		// Reached only with codes outside the shared set; each inner switch either stores a
		// message and breaks to the final return, or throws. Example: type 4 with code -6 sets its
		// message, while type 4 with code -8 throws "Unknow error code : -8".
		switch (protocolType) {
		// Types 1, 2 and 7 have no codes of their own, so any code not already handled by the
		// shared switch throws for them.
		case PROTOCOL_RECOMMENDED_VIDEO :
			throw new IllegalArgumentException("Unknow error code : "+errorCode);
			
		case PROTOCOL_CHANNEL:
			throw new IllegalArgumentException("Unknow error code : "+errorCode);
			
		case PROTOCOL_CHANNEL_VIDEO:
			switch (errorCode) {
			case -4:
				errorInfo = "\u9891\u9053id\u9519\u8bef";
				break;
			default:
				throw new IllegalArgumentException("Unknow error code : "+errorCode);
			}
			break;
			
		case PROTOCOL_USER_SUBSCRIPTION:
			switch (errorCode) {
			case 1:
				errorInfo = "\u8ba2\u9605\u6210\u529f";
				break;
			case -4:
				errorInfo = "\u7528\u6237id\u4e0d\u80fd\u4e3a\u7a7a\uff01";
				break;
			case -5:
				errorInfo = "\u8ba2\u9605\u7c7b\u578b\u9519\u8bef\uff01";
				break;
			case -6:
				errorInfo = "\u8ba2\u9605\u9891\u9053\u4e0d\u5b58\u5728\uff01";
				break;
			case -7:
				errorInfo = "\u5df2\u7ecf\u8ba2\u9605\u6216\u8005\u8ba2\u9605\u4e0d\u6210\u529f\uff01";
				break;
			default:
				throw new IllegalArgumentException("Unknow error code : "+errorCode);
			}
			break;
			
		case PROTOCOL_USER_UNSUBSCRIPTION:
			switch (errorCode) {
			case 1:
				errorInfo = "\u53d6\u6d88\u8ba2\u9605\u6210\u529f";
				break;
			case -4:
				errorInfo = "\u7528\u6237id\u4e0d\u80fd\u4e3a\u7a7a\uff01";
				break;
			case -5:
				errorInfo = "\u8ba2\u9605\u7c7b\u578b\u9519\u8bef\uff01";
				break;
			case -6:
				errorInfo = "\u8ba2\u9605\u9891\u9053\u4e0d\u5b58\u5728\uff01";
				break;
			case -7:
				errorInfo = "\u8ba2\u9605\u4fe1\u606f\u4e0d\u5b58\u5728\u6216\u8005\u53d6\u6d88\u8ba2\u9605\u5931\u8d25\uff01";
				break;
			default:
				throw new IllegalArgumentException("Unknow error code : "+errorCode);
			}
			break;
			
		case PROTOCOL_USER_SUBSCRIPTION_INFO:
			switch (errorCode) {
			case -4:
				errorInfo = "\u7528\u6237id\u4e0d\u80fd\u4e3a\u7a7a\uff01";
				break;
			case -5:
				errorInfo = "\u8ba2\u9605\u7c7b\u578b\u9519\u8bef\uff01";
				break;
			default:
				throw new IllegalArgumentException("Unknow error code : "+errorCode);
			}
			break;
			
		case PROTOCOL_SPECIAL_TOPIC:
			throw new IllegalArgumentException("Unknow error code : "+errorCode);
			
		case PROTOCOL_SPECIAL_TOPIC_VIDEO:
			switch (errorCode) {
			case -4:
				errorInfo = "\u4e13\u9898\u6570\u636e\u83b7\u53d6\u5931\u8d25\uff01";
				break;
			case -3:
				errorInfo = "\u4e13\u9898id\u9519\u8bef\uff01";
				break;
			default:
				throw new IllegalArgumentException("Unknow error code : "+errorCode);
			}
			break;
		case PROTOCOL_FEEDBACK:
			switch (errorCode) {
			case -3:
				errorInfo = "\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a";
				break;
			case -4:
				errorInfo = "\u624b\u673a\u64cd\u4f5c\u7cfb\u7edf\u4e0d\u80fd\u4e3a\u7a7a";
				break;
			case -5:
				errorInfo = "\u624b\u673a\u578b\u53f7\u4e0d\u80fd\u4e3a\u7a7a";
				break;
			case -6:
				errorInfo = "\u5ba2\u6237\u7aef\u8f6f\u4ef6\u7248\u672c\u4e0d\u80fd\u4e3a\u7a7a";
				break;
			case -7:
				errorInfo = "app_type\u9519\u8bef\uff01";
				break;
			default:
				throw new IllegalArgumentException("Unknow error code : "+errorCode);
			}
			break;
		case PROTOCOL_CLIENT_UPDATE:
			switch (errorCode) {
			case -3:
				errorInfo = "\u65e0\u8f6f\u4ef6\u7684\u7248\u672c\u4fe1\u606f\uff01";
				break;
			default:
				throw new IllegalArgumentException("Unknow error code : "+errorCode);
			}
			break;
		case PROTOCOL_VIDEO_UPLOAD:
			switch (errorCode) {
			case -3:
				errorInfo = "\u7528\u6237\u9a8c\u8bc1\u5931\u8d25";
				break;
			case -4:
				errorInfo = "\u89c6\u9891\u7c7b\u578b\u9519\u8bef";
				break;
			default:
				throw new IllegalArgumentException("Unknow error code : "+errorCode);
			}
			break;
		case PROTOCOL_ADD_COMMENT:
			switch (errorCode) {
			case -3:
				errorInfo = "\u8bc4\u8bba\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a";
				break;	
			case -4:
				errorInfo = "\u5176\u4ed6\u9519\u8bef\u539f\u56e0";
				break;		
			default:
				throw new IllegalArgumentException("Unknow error code : "+errorCode);
			}
			break;
		case PROTOCOL_GET_COMMENT:
			switch (errorCode) {
			case -3:
				errorInfo = "\u89c6\u9891id\u9519\u8bef";
				break;			
			default:
				throw new IllegalArgumentException("Unknow error code : "+errorCode);
			}
			break;
		case PROTOCOL_KEYWORD_SEARCH:
			switch (errorCode) {
			case -3:
				errorInfo = "\u5173\u952e\u8bcd\u4e0d\u80fd\u4e3a\u7a7a";
				break;			
			default:
				throw new IllegalArgumentException("Unknow error code : "+errorCode);
			}
			break;
		case PROTOCOL_GET_ADVERTISING:
			switch (errorCode) {
			case -3:
				errorInfo = "\u5e7f\u544a\u7c7b\u578b\u4e0d\u80fd\u4e3a\u7a7a";
				break;
			case -4:
				errorInfo = "\u65e0\u5e7f\u544a\u4f4d";
				break;		
			default:
				throw new IllegalArgumentException("Unknow error code : "+errorCode);
			}
			break;
		case PROTOCOL_GET_ADVERTISING_BILLING:
			switch (errorCode) {
			case -3:
				errorInfo = "\u5e7f\u544a\u4f4d\u6240\u5c5e\u5e73\u53f0\u6807\u8bb0\u4e0d\u80fd\u4e3a\u7a7a";
				break;
			case -4:
				errorInfo = "\u65e0\u5e7f\u544a\u6570\u636e";
				break;		
			default:
				throw new IllegalArgumentException("Unknow error code : "+errorCode);
			}
			break;
		case PROTOCOL_GET_USER_DOINGS:
			switch (errorCode) {
			case -3:
				errorInfo = "\u7528\u6237\u9a8c\u8bc1\u5931\u8d25\uff01";
				break;
			case -4:
				errorInfo = "\u7528\u6237\u52a8\u6001\u83b7\u53d6\u5931\u8d25";
				break;		
			default:
				throw new IllegalArgumentException("Unknow error code : "+errorCode);
			}
			break;
		// This interface reports -400 and -404 rather than the small negative codes the other
		// interfaces use.
		case PROTOCOL_GET_VIDEO_PLAY_URL:
			switch (errorCode) {
			case -400:
				errorInfo = "bad video id  id\u975e\u6cd5";
				break;
			case -404:
				errorInfo = "video deleted  \u89c6\u9891\u5df2\u7ecf\u5220\u9664";
				break;	
			default:
				throw new IllegalArgumentException("Unknow error code : "+errorCode);
			}
			break;
			
		case PROTOCOL_GET_DRAMA_VIDEOS:
			switch (errorCode) {
			case -3:
				errorInfo = "\u5267\u96c6\u9519\u8bef";
				break;
			case -4:
				errorInfo = "\u6807\u9898\u4e0d\u80fd\u4e3a\u7a7a";
				break;	
			case -5:
				errorInfo = "\u5267\u96c6\u4e0d\u5b58\u5728";
				break;	
			default:
				throw new IllegalArgumentException("Unknow error code : "+errorCode);
			}
			break;
		case PROTOCOL_VERTICAL_CLIENT:
			switch (errorCode) {
			case -4:
				errorInfo = "\u5ba2\u6237\u7aef\u4fe1\u606f\u4e0d\u5b58\u5728";
				break;
			default:
				throw new IllegalArgumentException("Unknow error code : "+errorCode);
			}
			break;
		case PROTOCOL_GET_VIDEO_INFO:
			switch (errorCode) {
			case -3:
				errorInfo = "\u89c6\u9891id\u9519\u8bef";
				break;
			default:
				throw new IllegalArgumentException("Unknow error code : "+errorCode);
			}
			break;
	
		// Any protocolType not among the constants, such as 0 or 22, lands here, but only after
		// the shared codes above failed to match.
		default:
			throw new IllegalArgumentException("Unknow protocol type :"+protocolType+", protocol type @see com.sylera.verticalclient.util.ErrorCodeParser's static field\u2026\u2026");
		}
		
		// Only reached after an inner case assigned errorInfo, so the empty initial value is never
		// what gets returned.
		return errorInfo;
	}

	/**
	 * 解析接口反馈中错误代码
	 * @param obj 接口反馈内容
	 * @return 错误代码
	 */
	public static int getErrorCode(Object obj) {
		// The argument must be a JSONObject holding an "error" object; the cast throws
		// ClassCastException for any other type, and a non-numeric code yields 0 through optInt.
		JSONObject json = (JSONObject) obj;
		JSONObject errorJson = json.optJSONObject("error");
		return errorJson.optInt("code");
	}
}
