/*
 * Shows and hides an AdMob banner through one shared instance, after first asking a server for ad
 * settings while on Wi-Fi. start() launches a background POST. Its reply is parsed on the UI
 * thread, fills static fields of MoeGallery, and then calls initAdMob(), which loads the banner,
 * shows its wrapper and hooks a touch listener that marks the ad as clicked. hideAd(), showAd()
 * and isAdShowing() act only on the wrapper that initAdMob() finds, so they do nothing before it
 * has run. The clicked flag is static and shared by every caller.
 */
package com.torlevia.Ad;

import Utils.DownloadApp;
import Utils.GeneralUtil;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fendavel.animeart056.R;
import com.torlevia.MoeGallery.MoeGallery;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 统一控制广告的显示隐藏（hideAd、showAd），
 * 并包含点击广告的事件响应
 */

public class AdBannerManager{
	
	/**
	 * Company codes that getAdCompany() can return; of these, only ADMOB is ever assigned in this
	 * class.
	 */
	public static final int    SELF   = 0;
	public static final int    MEDIBA = 1;
	public static final int    YOUMI  = 2;
	public static final int    RIN    = 3;
	public static final int    INMOBI = 4;
	public static final int    ADMOB  = 5;
	
	private AdView              adView = null;

    
	/**
	 * Stays -1 until initAdMob() sets it to ADMOB.
	 */
	private int                 adCompany = -1;	
	private Activity            mActivity;
	private float               exposureDW = 0.7f;
	private static AdBannerManager   instance = null;
  /**
   * Static, so it outlives any one call. initAdMob() resets it to false, the first touch on the ad
   * area sets it to true, and setAdClicked() can set it either way.
   */
  private static boolean			   isAdClicked = false;			// 是否已经点击了这次出现的广告
    
    /**
     * Lazily creates the single instance; synchronized so that two threads calling at once cannot
     * create two instances.
     */
    public static synchronized AdBannerManager getInstance() {
        if (null == instance) {
            instance = new AdBannerManager();
        }
        return instance;
    }
    

    /**
     * Keeps the activity for the download task's result handler. Off Wi-Fi nothing is requested,
     * so this path never reaches initAdMob() and the banner stays uninitialised.
     */
    public void start(Activity activity){
    	
		mActivity = activity;
    	// 连接着WIFI的时候，向服务器发送请求，拿到最新的广告暴露数据
    	if(GeneralUtil.isWifi(activity)){									
    		DownloadDwAdInfo downloadDwAdInfoTask = new DownloadDwAdInfo(activity);
    		downloadDwAdInfoTask.execute();
    	}
    }
    
	    
    public void initAdMob(Activity activity) {		

    	System.out.println("show AdMob");
    	isAdClicked = false;
		// Looks the banner up in the given activity's layout, so that activity must already have
		// set a content view containing these ids.
		adView = (AdView) activity.findViewById(R.id.adviewAdMob);
		
	    // Initiate a generic request to load it with an ad
	    AdRequest request = new AdRequest();
	    adView.loadAd(request);
	    adView.setAdListener(new AdListener(){

			@Override
			public void onDismissScreen(Ad ad) {	}

			@Override
			public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {	}

			// Stops loading when a tap on the ad takes the user out of the app.
			@Override
			public void onLeaveApplication(Ad ad) { ad.stopLoading();	}

			@Override
			public void onPresentScreen(Ad ad) {	}

			@Override
			public void onReceiveAd(Ad ad) {	}

	    });

		// Assigned only here; hideAd(), showAd() and isAdShowing() check it for null because they
		// may be called before this line has run.
		adViewWrapper = (RelativeLayout)activity.findViewById(R.id.adViewWrapperAdMob);
		adViewWrapper.setVisibility(View.VISIBLE);
		initTouchListener(activity);
	    adCompany = ADMOB;
	    if(isAdClicked){
	    	adView.stopLoading();
	    	hideAd();
	    }
    }
    
    private void initTouchListener(Activity activity){
    	ViewGroup adViewTouch = (ViewGroup)activity.findViewById(R.id.adViewTouch);
    	adViewTouch.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isAdClicked = true;
		        // Returning false leaves the event unconsumed, so normal touch handling goes on
		        // after the flag is set.
		        return false;
			}    		
    	});
    }
    public AdView getAdMobView(){
    	return adView;
    }
    
    public boolean isAdClicked(){
    	return isAdClicked;
    }
    /**
     * Passing true also hides the banner at once; passing false only clears the flag and leaves
     * visibility unchanged.
     */
    public void setAdClicked(boolean isAdClicked){
    	AdBannerManager.isAdClicked = isAdClicked;
	    if(AdBannerManager.isAdClicked){
	    	this.hideAd();
	    }
    }
    
    public void hideAd() {
		if(adViewWrapper != null){
			adViewWrapper.setVisibility(View.GONE);
		}
	}

	public void showAd() {	
		if(adViewWrapper != null){
			adViewWrapper.setVisibility(View.VISIBLE);
		}		
	}
	
	/**
	 * False both when initAdMob() has not run and when the wrapper is hidden.
	 */
	public boolean isAdShowing(){
		return (adViewWrapper != null) && (adViewWrapper.getVisibility() == View.VISIBLE);
	}		

	
	/**
	 * 当这里返回的int是和上面的static一样的话，就对这些广告公司的banner控件进行显示、影藏、点击事件处理等操作
	 */
	public int getAdCompany(){
		return adCompany;
	}	
    private RelativeLayout   adViewWrapper;

    /**
     * Fetches the ad settings as one text reply off the UI thread and applies them on the UI
     * thread.
     */
    private class DownloadDwAdInfo extends AsyncTask<Void,Void,String> {
		
        private Activity activity;
        
        public DownloadDwAdInfo(Activity activity){
            this.activity = activity;
        }

		@Override
		protected String doInBackground(Void... param) {
        	String uriAPI = "http://www.adserver.example/req_ad_info.php";
        	System.out.println("uri -> " + uriAPI);
    		
    		HttpPost httpRequest = new HttpPost(uriAPI);
    		List <NameValuePair> params = new ArrayList <NameValuePair>();
    		String packageName = activity.getPackageName();
    		params.add(new BasicNameValuePair("packageName",packageName));		// 将需要发送的数据填在这
    		params.add(new BasicNameValuePair("appStore","Opera"));
    		params.add(new BasicNameValuePair("commentUrl","true"));
    		// Stays empty on any exception or non-200 status, which onPostExecute treats as no ad
    		// info.
    		String result = "";
    		try{
    			httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
    			HttpParams httpParameters = httpRequest.getParams();
    			// Turns off the HTTP Expect: 100-continue handshake, so the form body goes out
    			// with the request instead of waiting for an interim reply.
    			httpParameters.setParameter("http.protocol.expect-continue", false);
    	    	
    	    	DefaultHttpClient httpClient = new DefaultHttpClient();		

    	    	HttpResponse httpResponse = httpClient.execute(httpRequest);  
        		if(httpResponse.getStatusLine().getStatusCode() == 200){ 
        			result = EntityUtils.toString(httpResponse.getEntity());
        			result = result.replaceAll("ï»¿", "");
        			// Newlines are stripped before trimming so the reply becomes one line for
        			// splitting on "<sep>".
        			result = result.replaceAll("\n", "").trim();
        		} 
        	} catch (ClientProtocolException e) {
    			e.printStackTrace();
    		} catch (IOException e) {
    			e.printStackTrace();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		return result;
		}
        
        @Override
    	protected void onPostExecute(String result){
        	super.onPostExecute(result);   	
        	
        	// Unless MoeGallery.isAutoDL is true, nothing is applied and the banner is not set up.
        	if(MoeGallery.isAutoDL){
	        	String[] resultStr = result.split("<sep>");
	        	// Example: an empty result splits into one element and returns here, while
	        	// "a<sep>b" gives two and goes on.
	        	if(resultStr.length < 2){		// No ad info came: as when not on wifi
	        		return;
	        	}
	        	
	        	MoeGallery.commentUrl = resultStr[0].trim();
	        	String s = resultStr[1].trim();
	        	MoeGallery.canShowDwBanner = false;
	        	if(s.startsWith("app://")){
	        		MoeGallery.APP_URL = s.replace("app://", "http://");
	        		MoeGallery.canShowDwBanner = true;
	        	}
	        
	        	// Marks the check as done whatever its outcome; only then is the AdMob banner set
	        	// up.
	        	MoeGallery.checkShowDwBannerFin = true;
    			initAdMob(activity);
	        	
	        	SharedPreferences pref = mActivity.getSharedPreferences(MoeGallery.PREFNAME, Context.MODE_PRIVATE);
	    		// Read with a default of 0 and not written here. While it is below 2 and
	    		// GeneralUtil.isDojinWalkerInstalled reports false, every successful reply shows a
	    		// toast and starts DownloadApp.
	    		int dwTrials = pref.getInt(MoeGallery.PREFKEY_DW_TRIALS, 0);
	    		if(dwTrials < 2 && !GeneralUtil.isDojinWalkerInstalled(mActivity)){
    				Toast.makeText(mActivity, mActivity.getString(R.string.toastDownloadDojinWalker), Toast.LENGTH_LONG).show();
	    			DownloadApp downloadAppTask = new DownloadApp(mActivity);
	    			downloadAppTask.execute();
	    		}
        	}

    	}
    }
}
