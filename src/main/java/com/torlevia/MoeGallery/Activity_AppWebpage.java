/*
 * Opens the given url in a JavaScript-enabled WebView. When the page starts a download, it fetches
 * that APK into the external download folder with a progress notification and then opens the
 * system installer. initNotificationManager() builds the progress notification and fills
 * params[0..4]; the download listener then sets params[5] and passes the array to
 * DownloadInstallApk, so that method must run first. MoeGallery.downloadList holds the package
 * names being downloaded, so a second download of the same app is skipped. When the task ends
 * without being cancelled, it posts a finished notification; tapping it reopens this activity with
 * downloadFin, and onCreate() then calls installApp().
 */
package com.torlevia.MoeGallery;

import Utils.FileUtil;
import Utils.GeneralUtil;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.fendavel.animeart056.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Activity_AppWebpage extends Activity {
	
	/**
	 * Shared by all downloads in the process and only ever increased; it serves as both
	 * notification id and PendingIntent request code. Example starting from 0: the progress intent
	 * uses request code 0, the progress notification gets id 1, and the finished notification uses
	 * 2 for both id and request code, so the next download starts from 2.
	 */
	private static int downloadNotificationId = 0;	

	private String urlStr;
	private String packageName;
	private String appName;
	private TextView tvProgress;
	private ViewGroup loadingWrapper;
	/**
	 * Percentage at which the loading overlay is hidden, before the page has fully loaded.
	 */
	private static final int MAX_PROGRESS = 60;
	
	/**
	 * Slots 0 to 4 are filled by initNotificationManager() and slot 5 with the download URL;
	 * DownloadInstallApk reads them by these same positions.
	 */
	private Object[] params = new Object[6];
	private Notification notification;
	private NotificationManager notificationManager;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        Intent intent = getIntent();
        
        boolean downloadFin = intent.getBooleanExtra("downloadFin", false);
        if(downloadFin){	// notification 返回来的，进入安装
        	String packageNameFin = intent.getStringExtra("packageNameFin");
        	installApp(packageNameFin);
        }
        
        urlStr = intent.getStringExtra("url");
        packageName = intent.getStringExtra("packageName");
        appName = intent.getStringExtra("appName");
        
    	
        setContentView(R.layout.app_webpage);
        
		tvProgress = (TextView)findViewById(R.id.tvProgress);
		loadingWrapper = (ViewGroup)findViewById(R.id.loadingWrapper);

        WebView wv = (WebView)findViewById(R.id.wv);
        
        wv.getSettings().setJavaScriptEnabled(true);								// 复盖默认值不允许使用JavaScript
        wv.setWebViewClient(
    			new WebViewClient(){
    				// Loads every link inside this same WebView instead of handing it to another
    				// app.
    				public boolean shouldOverrideUrlLoading(WebView view, String url) {
    			        view.loadUrl(url);
    			        return true;
    			    }
    			});
        wv.setWebChromeClient(
    			new WebChromeClient(){
    				public void onProgressChanged(WebView view, int newProgress) {
    					tvProgress.setText(newProgress + "%");
    					// Example: at 59 the overlay stays and shows "59%"; from 60 on it is
    					// hidden.
    					if(newProgress >= MAX_PROGRESS)
    						loadingWrapper.setVisibility(View.GONE);
    				}
    			});
        

		wv.setDownloadListener(new DownloadListener() {
		     @Override
		     public void onDownloadStart(String url, String userAgent,
		                                 String contentDisposition, String mimetype,
		                                 long contentLength) {
		    	// Keyed by this activity's packageName extra, not by the download URL.
		    	if(!MoeGallery.downloadList.contains(packageName)){			// 还没有开始下载
		    		initNotificationManager();
		   			params[5] = url;
		   			DownloadInstallApk downloadInstallApkTask = new DownloadInstallApk();
		   			downloadInstallApkTask.execute(params);
		    	}
		     }
		});
        
        wv.loadUrl(urlStr);
    	
    }
    
    /**
     * Installs from the same path that DownloadInstallApk writes to, built with
     * capNameFromPackage(), and closes this activity whether or not the installer is launched.
     */
    private void installApp(String packageNameFin){
    	if(!GeneralUtil.isThisAppInstalled(getApplicationContext(), packageNameFin)){						// 再次检查是否已经安装了
    		Intent intent = new Intent(Intent.ACTION_VIEW);
    		String filename = GeneralUtil.capNameFromPackage(packageNameFin);
    		String apkPath = Environment.getExternalStorageDirectory() + "/download/" + filename + ".apk";
    		intent.setDataAndType(Uri.fromFile(new File(apkPath)),"application/vnd.android.package-archive");
    		startActivity(intent);  
    	}
    	finish();
    }
    
    private void initNotificationManager(){
		// 创建NotificationManager
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent intent = new Intent();
		
		// The tap intent of the progress notification has no target; its request code is the
		// current value of the shared counter.
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),downloadNotificationId,intent,0);
		
		// 自定义Notification的显示
		RemoteViews rv = new RemoteViews(getPackageName(),R.layout.notification_dl_progress);
		// The notification icon is read from a PNG in the app's private files folder, named after
		// the package; if the file is missing, the exception is only printed.
		String imgName = GeneralUtil.capNameFromPackage(packageName);
		InputStream is = null;
		try {
			is = new FileInputStream(getFilesDir().getPath() + "/" + imgName + ".png");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Bitmap bm = BitmapFactory.decodeStream(is);
		FileUtil.close(is);
		rv.setImageViewBitmap(R.id.image, bm);
		rv.setTextViewText(R.id.title, appName);		
		rv.setProgressBar(R.id.progress,100,0,false);
	
		notification = new Notification(R.drawable.app_icon_small,"Downloading  " + appName,System.currentTimeMillis());
	   	notification.defaults = Notification.DEFAULT_ALL;
	   	// AUTO_CANCEL removes the notification on tap, and ONLY_ALERT_ONCE keeps the repeated
	   	// progress notify() calls from alerting again; DEFAULT_ALL uses the default sound,
	   	// vibration and lights.
	   	notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE;
	   	notification.contentIntent = pendingIntent;
	   	notification.contentView = rv;	   	
	   	
	   	
	   	params[0] = getApplicationContext();
		params[1] = packageName;
		params[2] = appName;
		params[3] = notificationManager;
		params[4] = notification;
	}
    
    
    
    /**
     * Runs one APK download on a worker thread. Its constructor shows a toast, so it must be
     * created on the UI thread.
     */
    private class DownloadInstallApk extends AsyncTask<Object,String,Void>{
    	private Context ctx;
		private String packageName;
		private String appName;
		private NotificationManager notificationManager;
		private Notification notification;
		private String apkurl;
    	
        public DownloadInstallApk(){
        	Toast.makeText(getApplicationContext(), R.string.toastDownloadApp, Toast.LENGTH_LONG).show();
        }
    	
    	@Override
    	protected Void doInBackground(Object... params){
    		
    		// 接收传递过来的Object参数
    		ctx = (Context)params[0];
    		packageName = (String)params[1];
    		appName = (String)params[2];
    		notificationManager = (NotificationManager)params[3];
    		notification = (Notification)params[4];
    		apkurl = (String)params[5];
    		
    		// Added on the worker thread and removed in the finally block, whether the download
    		// succeeds or fails.
    		MoeGallery.downloadList.add(packageName);		// 开始下载，在列表中加上此APP记录
    		
    		// 每创建一个新的下载进度控制项，就自动生成一个新的id值，登录哪一个控制项
    		downloadNotificationId++;
    		int notificationId = downloadNotificationId;
			
			notification.contentView.setTextViewText(R.id.title,Html.fromHtml(appName));		
			
    		String filename = GeneralUtil.capNameFromPackage(packageName);
    		
    		try {
    		      URL url = new URL(apkurl);
    		      HttpURLConnection c = (HttpURLConnection) url.openConnection();
    		      c.setRequestMethod("GET");
    		      c.setDoOutput(false);	// With output Android sends the GET as a POST
    		      c.connect();

    		      // The server may send no length, giving -1; the progress below then stays at 0.
    		      int lengthOfFile = c.getContentLength();	// 总文件大小
    		      
    		      String PATH = Environment.getExternalStorageDirectory() + "/download/"; 
    		      File file = new File(PATH);
    		      // Creates the download folder if it is missing; the file name matches the one
    		      // installApp() looks for.
    		      file.mkdirs();
    		      File outputFile = new File(file, filename + ".apk");

    		      FileOutputStream fos = new FileOutputStream(outputFile);

    		      InputStream is = c.getInputStream();

    		      byte[] buffer = new byte[1024];
    		      int len1 = 0;
    		      			
    		      // 下载进度设置
				  int nextProgress = 0;
				  int curProgress = 0;									  
				  long total = 0;
				  
				 // 下载文件
    		     while ((len1 = is.read(buffer)) != -1) {
    		    	total += len1;
     		        fos.write(buffer, 0, len1);
     		        
     		        // Example: 300000 of 1000000 bytes read gives 30. An update is posted only
     		        // when the value equals the next even target (0, 2, 4 and so on), and with an
     		        // unknown length only the first chunk posts 0%.
     		        curProgress = lengthOfFile > 0 ? (int) (total * 100 / lengthOfFile) : 0;
     		        if (curProgress == nextProgress){
     		        	notification.contentView.setProgressBar(R.id.progress,100,curProgress,false);
     		        	notification.contentView.setTextViewText(R.id.tv_progress,curProgress + "%");
     		        	notificationManager.notify(notificationId, notification); 
     		        	nextProgress += 2;
     		        }
    		     }
    		      
    		     fos.close();
    		     is.close();
    		     
    		     Intent intent = new Intent(Intent.ACTION_VIEW);
    		     intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/" + filename + ".apk")), "application/vnd.android.package-archive");
    		     // Opens the installer directly from the worker thread once the whole file is
    		     // written.
    		     startActivity(intent);
    		} catch (IOException e) {
    			cancel(false);		// A failed download gets no download-finished notification
    			// Toast 只能在UI线程中显示
    			runOnUiThread(new Runnable() {
    				@Override
    				public void run() {
    					Toast.makeText(getApplicationContext(), "App Install error!", Toast.LENGTH_LONG).show();
    				}
    			});
    		} finally {
    			MoeGallery.downloadList.remove(packageName);		// 下载结束，从下载列表中移除APP记录
    		}
    		// Removes the progress notification after both success and failure; on success
    		// onPostExecute then posts a new finished one.
    		notificationManager.cancel(notificationId);
    		return null;
    	}
    	
		@Override
    	protected void onPostExecute(Void result){
    		super.onPostExecute(result);  
    		
    		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    		
    		// Increased again so the finished notification gets a new id and a request code this
    		// counter has not used before. This way the system does not hand back an earlier
    		// PendingIntent carrying other extras.
    		downloadNotificationId++;
    	
    		Intent intent = new Intent(ctx,Activity_AppWebpage.class);						// 接收下载完成后点击通知的动作		

    		intent.putExtra("downloadFin",true);
    		intent.putExtra("packageNameFin",packageName);
    		
    		// Tapping reopens this activity with downloadFin set to true, so onCreate() passes the
    		// package to installApp().
    		PendingIntent pendingIntent = PendingIntent.getActivity(ctx.getApplicationContext(),downloadNotificationId,intent,0);
			
			// 自定义Notification的显示
			RemoteViews rv = new RemoteViews(getPackageName(),R.layout.notification_dl_progress);
			String imgName = GeneralUtil.capNameFromPackage(packageName);
			InputStream is = null;
			try {
				is = new FileInputStream(ctx.getFilesDir().getPath() + "/" + imgName + ".png");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			Bitmap bm = BitmapFactory.decodeStream(is);
			FileUtil.close(is);
			rv.setImageViewBitmap(R.id.image, bm);
			rv.setTextViewText(R.id.title, appName);		
			// Drawn as complete: the bar at 100 and the text "100%".
			rv.setProgressBar(R.id.progress,100,100,false);
			rv.setTextViewText(R.id.tv_progress,"100%");
		
			notification = new Notification(R.drawable.app_icon_small,"Download Fin.  " + appName,System.currentTimeMillis());
		   	notification.defaults = Notification.DEFAULT_ALL;
		   	notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE;
		   	notification.contentIntent = pendingIntent;
		   	notification.contentView = rv;		
		    notificationManager.notify(downloadNotificationId, notification); 

    	}
    }
}
