/*
 * Shows three help pictures in the device's language, paged by taps with slide animations, and
 * records in the default preferences that help was shown. Two zoomable image views inside a
 * ViewFlipper take turns: the hidden one is loaded with the target page before the flip, and
 * visibleImgView tracks which one is on screen. curPage indexes picResId. A NEXT tap on the last
 * page closes the activity.
 */
package com.torlevia.MoeGallery;

import Utils.GeneralUtil;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.ext.SatelliteMenu;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.fendavel.animeart056.R;
import com.torlevia.CustomUI.TouchImageView;

import java.util.Locale;

public class Activity_Help extends Activity {
	
    /**
     * Only sets the array size; picTotal decides how many entries are used.
     */
    private static final int PIC_MAX = 100;

    private static int           VIEW0 = 0;
    private static int           VIEW1 = 1;
    
    private int 			    picTotal;
    /**
     * Starts at VIEW0, matching the flipper's first child.
     */
    private int                 visibleImgView;
    private int 			    curPage = 0;
    private int[] 				picResId;
    
    private ViewFlipper viewFlipper;
    private Animation slideLeftIn;
    private Animation slideLeftOut;
    private Animation slideRightIn;
    private Animation slideRightOut;
    private TouchImageView imgView0;
    private TouchImageView imgView1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);					// 防止屏幕息屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    	SharedPreferences.Editor editor = preferences.edit();
    	// Stored before any page is seen, so leaving early still counts as shown.
    	editor.putBoolean("wasShowHelp", true);
    	editor.commit();
    	
    	String lang = getDeviceLang();
    	initHelp(lang);
    	updateLayout();
    	
        Toast.makeText(this, R.string.toastSkipHelp, Toast.LENGTH_LONG).show();
    }
    
    private void initHelp(String lang){
 		picResId = new int[PIC_MAX];
 		picTotal = 3;
        // Codes come from getDeviceLang(); any other value falls back to the English pictures.
        if (lang.equals("FR")) {
        	picResId[0] = R.drawable.help_fr1;
        	picResId[1] = R.drawable.help_fr2;
        	picResId[2] = R.drawable.help_fr3;
		}
        else if (lang.equals("JP")) {
        	picResId[0] = R.drawable.help_jp1;
        	picResId[1] = R.drawable.help_jp2;
        	picResId[2] = R.drawable.help_jp3;
		}
        else if (lang.equals("CN")) {
        	picResId[0] = R.drawable.help_cn1;
        	picResId[1] = R.drawable.help_cn2;
        	picResId[2] = R.drawable.help_cn3;
		}
        else {
        	picResId[0] = R.drawable.help_en1;
        	picResId[1] = R.drawable.help_en2;
        	picResId[2] = R.drawable.help_en3;
		}
 	}
    
    private void updateLayout(){    	

    	// Reuses the main layout, whose satellite menu is hidden at the end of this method.
    	setContentView(R.layout.main);
    	
    	imgView0 = (TouchImageView)findViewById(R.id.imgViewFlipA);
    	imgView1 = (TouchImageView)findViewById(R.id.imgViewFlipB);
    	imgView0.setMaxZoom(4f);
    	imgView1.setMaxZoom(4f);
    	// Pages 0 and 1 are loaded up front, so the first forward flip already shows page 1.
    	Bitmap bm0 = GeneralUtil.getBitmap(this,picResId[0]);
    	Bitmap bm1 = GeneralUtil.getBitmap(this,picResId[1]);
    	imgView0.setImageBitmap(bm0);
    	imgView1.setImageBitmap(bm1);

    	imgView0.setOnClickListener(new PageNaviListener());
    	imgView1.setOnClickListener(new PageNaviListener());
    	
        viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
        
        slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.left_in);
		slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.left_out);
		slideRightIn = AnimationUtils.loadAnimation(this, R.anim.right_in);
		slideRightOut = AnimationUtils.loadAnimation(this, R.anim.right_out);
		
		
		SatelliteMenu menu = (SatelliteMenu) findViewById(R.id.menu);
		menu.setVisibility(View.GONE);
    }

	/**
	 * Moves curPage by one within 0..picTotal-1 and puts that page into the image view that is not
	 * on screen, which is the one the flipper shows next.
	 */
	private void setNextView(int direction) {

		if(direction == TouchImageView.NEXT){						// 下一页：未到最后一页时页码加一
			if(curPage != picTotal - 1)
				curPage++;
		}
		else{
			if(curPage != 0)											// 上一页：未到第一页时页码减一
				curPage--;
		}
		
		// Example: on page 0 with VIEW0 visible, NEXT sets curPage to 1 and loads it into
		// imgView1, and the click handler then flips to that view.
		Bitmap bm = GeneralUtil.getBitmap(this,picResId[curPage]);
		if(visibleImgView == VIEW0){
			imgView1.setImageBitmap(bm);
		}
		else{
			imgView0.setImageBitmap(bm);
		}
	}
	
	private String getDeviceLang(){
    	// 取得终端机的语言代码，决定target画面的显示
        String localeLangStr = Locale.getDefault().getLanguage();
    	String dirLang;
        // Only the language part of the locale is used, so Japanese in any region maps to "JP".
        if (localeLangStr.equals("ja"))
        	dirLang = "JP";
        else if(localeLangStr.equals("zh"))
        	dirLang = "CN";
        else if(localeLangStr.equals("fr"))
        	dirLang = "FR";
        else
        	dirLang = "EN";
        return dirLang;
	}
	
	private class PageNaviListener implements View.OnClickListener{
		@Override
		public void onClick(View v){
			// The direction comes from the tapped TouchImageView itself.
			int pageNaviDir = ((TouchImageView)v).getPageNaviDir();
			
			// With 3 pages, forward flips happen only on pages 0 and 1.
			if(pageNaviDir == TouchImageView.NEXT && curPage <= picTotal-2){			// -2,因为 下一页的排气位置到 倒数第二页的排气位置
				viewFlipper.setInAnimation(slideLeftIn);
	            viewFlipper.setOutAnimation(slideRightOut);
	            setNextView(pageNaviDir);
			}
			else if(pageNaviDir == TouchImageView.BACK && curPage >= 1){		// >=1,因为 第二页的排气位置到 回退第一页的排气位置
	            viewFlipper.setInAnimation(slideRightIn);
	            viewFlipper.setOutAnimation(slideLeftOut);
	            setNextView(pageNaviDir);
			}
			else if(pageNaviDir == TouchImageView.NEXT && curPage == picTotal-1){	// ==picTotal-1,表示触发点是最后一页的排气位置，跳到下一页时直接finish掉本activity本次使用完了
				finish();
				return;
			}
			else{													// 如果上面的条件都满足不了的话，直接退离开本方法
				return;
			}
			
			// With two children, showNext() from the first and showPrevious() from the second each
			// reach the other view, so both directions alternate the views the same way.
			if(visibleImgView == VIEW0){
				viewFlipper.showNext();
				visibleImgView = VIEW1;
			}
			else{
				viewFlipper.showPrevious();
				visibleImgView = VIEW0;
			}
		}
	}
}
