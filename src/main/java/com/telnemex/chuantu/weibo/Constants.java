package com.telnemex.chuantu.weibo;

/**
 * 微博 APP_KEY 及其它信息
 */
public interface Constants {
	/**
	 * Interface fields are implicitly public static final. Callers inline these values, so
	 * changing one needs those callers recompiled.
	 */
	public static final String APP_KEY      = "YOUR_WEIBO_APP_KEY";// 新浪微博的 APP_KEY

   public static final String APP_ID      = "YOUR_WECHAT_APP_ID";// 微信软件的ID

	public static final String TAPP_ID = "YOUR_QQ_APP_ID";  // qq软件的ID

    
    
	/** 
	 * 授权回调页。
	 *  
	 * <p>
	 * 注：关于授权回调页对移动客户端应用来说对用户是不可见的，所以定义为何种形式都将不影响，
	 * 但是没有定义将无法使用 SDK 认证登录。
	 * </p>
	 */
	public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	
	/** 
	 * Scope 是 OAuth2.0 授权机制中 authorize 接口的一个参数。
	 * 
	 * 目前 Scope 支持传入多个 Scope 权限，用逗号分隔。
	 */
	public static final String SCOPE = 
			"all";
}
