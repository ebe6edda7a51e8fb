/*
 * Static helpers that call the game store server: each builds its address from UrlUtils, sends a
 * GET, form POST or JSON POST through HttpClientUtils, or a multipart POST through its own
 * DefaultHttpClient, and returns the reply as text or as a LoginResultWrapper. No state is kept
 * between calls. Failure handling differs by method: checkUpdate, ugcx and uploadAvatar pass
 * exceptions to the caller, the three login posts return null, and the remaining calls log the
 * error and return an empty string.
 */
package com.meltelix.gamestore.api;

import android.content.Context;
import android.os.Build;

import cn.hlmy.wxgame.bean.LoginResultWrapper;

import com.meltelix.gamestore.app.AppInfoManager;
import com.meltelix.gamestore.utils.Config;
import com.meltelix.gamestore.utils.HttpClientUtils;
import com.meltelix.gamestore.utils.L;
import com.meltelix.gamestore.utils.StringUtils;
import com.meltelix.gamestore.utils.UrlUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * API 帮助类
 *
 */
public class ApiHelper {
    
	
	//==========================检查版本更新============================
    /**
     * 检查版本更新
     * @param context
     * @param cookie
     * @param priority
     * @param changeId
     * @param channel
     * @param deviceId
     * @param queryType
     * @return
     * @throws Exception 
     */
    public static String checkUpdate(Context context, String cookie,
            final int priority, final int changeId, final String channel, 
            final String deviceId, int queryType) throws Exception {
    	// Android SDK level of the device, sent as deviceVersion.
    	int currentApiVersion = Build.VERSION.SDK_INT;
        int versionCode = AppInfoManager.getInstance(context).getAppVersionCode(context);
        String productType = Config.getProductType(context);
        
        // 检查更新
        String versionUrl = UrlUtils.getVersionCheckUrl();
        String versionName = AppInfoManager.getInstance(context).getVersion();
        // Values are joined into the query as they are, with no URL encoding, so channel, deviceId
        // and versionName must already be valid in a URL; e.g. priority 1 and changeId 5 add
        // "&priority=1&changeId=5".
        versionUrl = versionUrl + "?productType=" + productType
                + "&clientVersion=" + versionName + "&deviceVersion="
                + currentApiVersion + "&versionCode=" + versionCode
                + "&priority=" + priority + "&changeId=" + changeId
                + "&channel=" + channel + "&deviceId=" + deviceId 
                + "&queryType=" + queryType;
        // The full URL, deviceId included, is logged before the request; exceptions from httpGet
        // are not caught and reach the caller.
        L.d("=====versionUrl==========" + versionUrl);
        //请求服务器， get 数据
        return HttpClientUtils.httpGet(versionUrl, cookie, "utf-8");
    }
    
    
    //=========================================登录调接口-begin===============================
    
    /**
     * QQ 授权以后，发送 Auth 认证信息给服务器
     * @param context
     * @param cookie
     * @param tencentAuthJson
     * @return
     */
    public static LoginResultWrapper postTencentAuthInfo(Context context,
            String cookie, String tencentAuthJson) {



        // Stays null when the request throws, so callers must treat null as a failed login.
        LoginResultWrapper loginResultWrapper = null;
        try {
        	
            L.d("=========sendTencentAuthInfo======");
            String url = UrlUtils.getRestQQAuthUrl();

            // The QQ auth JSON is passed on unchanged; unlike the Weibo and WeChat calls, no field
            // map is built.
            loginResultWrapper = HttpClientUtils.postTencentAuthInfo(url, cookie,
            		tencentAuthJson);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginResultWrapper;
    }

    /**
     * 微博授权以后，发送 Auth 信息给服务端
     * @param context
     * @param cookie
     * @param uid
     * @param accessToken
     * @param expiresTime
     * @param refreshToken
     * @return
     */
    public static LoginResultWrapper postWeiboAuthInfo(Context context,
            String cookie, String uid, String accessToken, 
            long expiresTime, String refreshToken) {

        LoginResultWrapper loginResultWrapper = null;
        try {      
        	L.d("=========wbAccessToken======");
            Map<String, String> dataMap = new HashMap<String, String>();
            dataMap.put("uid", uid);
            dataMap.put("accessToken", accessToken);
            // The expiry is sent as its decimal string, e.g. 7200 becomes "7200".
            dataMap.put("expiresTime", String.valueOf(expiresTime));
            dataMap.put("refreshToken", refreshToken);

            String url = UrlUtils.getRestWeiboAuthUrl();

            // Weibo and WeChat both go through postAuthInfo and differ only in URL and form
            // fields.
            loginResultWrapper = HttpClientUtils.postAuthInfo(url, cookie,dataMap);
            
            L.d("=========weiboLoginResponse======" + loginResultWrapper);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginResultWrapper;
    }
    
    /**
     * 微信授权以后，发送 code 给服务端
     * @param context
     * @param cookie
     * @param code
     * @param state
     * @return
     */
    public static LoginResultWrapper postWeixinAuthInfo(Context context,
            String cookie, String code, String state) {

        LoginResultWrapper loginResultWrapper = null;
        try {      
        	L.d("=========weixin code======");
            Map<String, String> dataMap = new HashMap<String, String>();
            // Only the authorization code and state are sent as form fields.
            dataMap.put("code", code);
            dataMap.put("state", state);

            String url = UrlUtils.getRestWeixinAuthUrl();

            loginResultWrapper = HttpClientUtils.postAuthInfo(url, cookie,dataMap);
            
            L.d("=========weixinLoginResponse======" + loginResultWrapper);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loginResultWrapper;
    }
    
    //=========================================登录调接口-end===============================
    
    
    //=============================发送已安装应用列表信息-begin==================================
    public static String sendAppList(Context context, String cookie, String appJsonStr){
    	String url = UrlUtils.getSendAppListUrl();
    	// Returned unchanged when the post throws, so an empty result means either an error or an
    	// empty reply.
    	String result = "";
    	try {
			result = HttpClientUtils.httpPostJson(url, cookie, appJsonStr);
		} catch (Exception e) {
			L.d("===============" + e);
			e.printStackTrace();
		}
    	return result;
    }
    //=============================发送已安装应用列表信息-end==================================
    
    //========================发送应用启动/退出信息Api调用-begin======================
    public static String sendGameStart(Context context, String cookie,String appPackageName,String appId,
    		String uniqueKey,String userToken){
    	String result = "";
    	try {
    		// Game start and game exit send the same four form fields and differ only in the URL
    		// from UrlUtils.
    		Map<String, String> dataMap = new HashMap<String, String>();
    		dataMap.put("appId", appId);
    		dataMap.put("appPackageName", appPackageName);
    		dataMap.put("uniqueKey", uniqueKey);
            dataMap.put("userToken", userToken);
            String url = UrlUtils.getGameStartUrl();
            result = HttpClientUtils.httpPost(url, cookie,dataMap);
		} catch (Exception e) {
			L.d("===============" + e);
			e.printStackTrace();
		}
    	return result;
    }
    
    public static String sendGameExit(Context context, String cookie,String appPackageName,
    		String appId,String uniqueKey,String userToken){
    	String result = "";
    	try {
    		Map<String, String> dataMap = new HashMap<String, String>();
    		dataMap.put("appId", appId);
    		dataMap.put("appPackageName", appPackageName);
    		dataMap.put("uniqueKey", uniqueKey);
            dataMap.put("userToken", userToken);
            String url = UrlUtils.getGameExitUrl();
            result = HttpClientUtils.httpPost(url, cookie,dataMap);
		} catch (Exception e) {
			L.d("===============" + e);
			e.printStackTrace();
		}
    	return result;
    }
    //========================发送应用启动/退出信息Api调用-end=======================
    
    /****
     * 获取用户信息
     * @param userToken
     * @return
     */
    public static String getUserProfile(Context context, String cookie, String userToken) {
    	L.d("======getUserProfile====");
    	String result = "";
    	// With an empty token no request is made and "" is returned.
    	if (!StringUtils.isEmpty(userToken)) {
    		try {
    			String url = UrlUtils.getUserProfileUrl(userToken);
    			L.d("======getUserProfile====request=====");
                result = HttpClientUtils.httpGet(url, cookie, "utf-8");
    		} catch (Exception e) {
    			L.d("===============" + e);
    			e.printStackTrace();
    		}
    	}
    	 return result;
    }
    
    
    public static String getTwGameInfo(Context context,String cookie, String gameInfo) {
    	String url = UrlUtils.getTwGameInfoUrl();
    	String result = "";
    	try {
    		L.d("=========getTwGameInfo======");
    		// gameInfo is posted as a JSON body and the reply text is returned as it is.
    		result = HttpClientUtils.httpPostJson(url, cookie, gameInfo);
		} catch (Exception e) {
			L.d("===============" + e);
			e.printStackTrace();
		}
    	return result;
    }
 
    public static String getUgcInfoByAppId(Context context, String cookie, int appId, int sceneType) {
    	// The app id and scene type are placed in the URL by UrlUtils, so this is a plain GET.
    	String url = UrlUtils.getUgcInfoByAppId(appId, sceneType);
    	String result = "";
    	try {
    		L.d("=========getUgcInfoByAppId======");
    		result = HttpClientUtils.httpGet(url, cookie, "utf-8");
		} catch (Exception e) {
			L.d("===============" + e);
			e.printStackTrace();
		}
    	return result;
    }
    
    /***
     * 修改昵称
     */
    public static String updateNickname(Context context,String cookie,String nickname) {
    	String url = UrlUtils.getUpdateNickname();
    	String result = "";
    	try {
    		L.d("=========updateNickname======");
    		Map<String, String> dataMap = new HashMap<String, String>();
    		// Sent as a single form field named "nickname".
    		dataMap.put("nickname", nickname);
    		result = HttpClientUtils.httpPost(url, cookie, dataMap);
		} catch (Exception e) {
			L.d("===============" + e);
			e.printStackTrace();
		}
    	return result;
    }
    
    public static String ugcx(String cookie, String ugcInfo, String text, String ugcParam,
            String []imageFiles, ArrayList<byte[]> imageDatas) throws Exception {
        String result = "";
        // This boundary must stay identical to the one written into the Content-Type header added
        // below, or the header and the body will disagree on where parts split.
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, 
                "----------ThIs_Is_tHe_bouNdaRY_$", Charset.defaultCharset());
        // The text fields are encoded as UTF-8 regardless of the platform default charset passed
        // to the entity.
        entity.addPart("text", new StringBody(text, Charset.forName("UTF-8")));
        entity.addPart("parameter", new StringBody(ugcParam, Charset.forName("UTF-8")));
        L.v("=========ugcx=========");
        entity.addPart("ugcInfo", new StringBody(ugcInfo, Charset.forName("UTF-8")));
        // 添加图片
        if(imageFiles != null && imageFiles.length > 0) {
           for(int i = 0; i < imageFiles.length; i++) {
                String filename = imageFiles[i];
                // Images pair by index: imageDatas must hold at least as many entries as
                // imageFiles or get throws IndexOutOfBoundsException; with null or empty
                // imageFiles, imageDatas is not read.
                byte [] data = imageDatas.get(i);
                // Each image part uses its file name as both part name and file name, declared as
                // image/png.
                entity.addPart(filename, new ByteArrayBody(data, "image/png", filename));
           } 
        }
        String url = UrlUtils.getPublishUgcUrl();
        HttpPost httpPost = new HttpPost(url);
        // Without a cookie the request carries no Cookie header.
        if(cookie != null) {
            httpPost.setHeader("Cookie", cookie);
        }
        httpPost.setEntity(entity);
        // Content-Type is set here explicitly rather than left to the entity.
        httpPost.addHeader("Content-Type", 
                "multipart/form-data; charset=utf-8; boundary=----------ThIs_Is_tHe_bouNdaRY_$");
        // A new client per call, so no connections are shared across uploads.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse response = httpClient.execute(httpPost);
            int code = response.getStatusLine().getStatusCode();
            // Only status 200 yields the body; any other status returns "" without an exception,
            // so callers never see the code.
            if(code == 200) {
                result = EntityUtils.toString(response.getEntity());
                L.v("=========string=========" + result);
            }
        } finally {
            // Shutting down in finally releases the client's connections even when execute throws.
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }
    
    
    /**
     * 上传头像 Api
     * @param cookie
     * @param thumbImg
     * @param originImg
     * @return
     */
    public static String uploadAvatar(String cookie, byte[] thumbImg, byte[] originImg) throws Exception {
        String result = "";
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, 
                "----------ThIs_Is_tHe_bouNdaRY_$", Charset.defaultCharset());
        // 设置小图
        if(thumbImg != null && thumbImg.length >0 ){
        	// Each image is optional: a null or empty array adds no part, and with both missing
        	// the post carries no parts at all.
        	String thumbImgName = "thumbAvatar.jpg";
        	entity.addPart("thumbImg", new ByteArrayBody(thumbImg, "image/png", 
        			thumbImgName));
        }
        
        // The part names thumbImg and originImg are what tell the two images apart in the request.
        if(originImg != null && originImg.length > 0 ){
        	String originImgName = "originAvatar.jpg";
        	entity.addPart("originImg", new ByteArrayBody(originImg, "image/png", 
        			originImgName));
        }
        
        String url = UrlUtils.getUploadAvatarUrl();
        HttpPost httpPost = new HttpPost(url);
        if(cookie != null) {
            httpPost.setHeader("Cookie", cookie);
        }
        httpPost.setEntity(entity);
        httpPost.addHeader("Content-Type",
                "multipart/form-data; charset=utf-8; boundary=----------ThIs_Is_tHe_bouNdaRY_$");
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse response = httpClient.execute(httpPost);
            int code = response.getStatusLine().getStatusCode();
            // As in ugcx, a non-200 reply returns "" rather than throwing.
            if(code == 200) {
                result = EntityUtils.toString(response.getEntity());
                L.v("=========string=========" + result);
            }
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return result;
    }
    
    
    
    
}
