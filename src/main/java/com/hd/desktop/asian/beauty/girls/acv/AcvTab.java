/*
 * Full-screen, title-less tab screen that hosts four child activities, each opened from its own
 * tab. onCreate sets the window options, then registers the tabs through creatTab, which asks
 * creatTabView for an icon indicator matched to the tab's text. getScreenInfo derives a tab bar
 * height from the screen width, and onKeyDown swallows the Back key.
 */
package com.hd.desktop.asian.beauty.girls.acv;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;

import com.hd.desktop.asian.beauty.girls.Debug;
import com.hd.desktop.asian.beauty.girls.R;

public class AcvTab extends TabActivity {
	private static final int TAB_COUNT = 3;
	private static final int TAB_NEW  = 0;
	private static final int TAB_HOT  = 1;
	private static final int TAB_STAR  = 2;
	int nowTab;
	int preTab;
	TabHost mTabHost;
	int tabWidgetHeight=50;//px
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Window flags and the no-title feature must be set before the tab host creates the
        // content view, so they come first.
        this.getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        super.onCreate(savedInstanceState);
        
        mTabHost = getTabHost();
    	Intent intent;
		// Each tag passed to creatTab must be one of the strings creatTabView tests, or the tab
		// gets a null indicator.
		intent = new Intent(this, AcvLatest.class);  
		creatTab("new",intent);		
		intent = new Intent(this, AcvHot.class);  
		creatTab("hot",intent);		
		intent = new Intent(this, AcvStar.class);  
		creatTab("star",intent);
		intent = new Intent(this, AcvAppsList.class);  
		creatTab("categories",intent);
	}
	/**
	 * The same text serves as the tab's tag and as the key for choosing its indicator icon.
	 */
	void creatTab(String txt,Intent intent){
		mTabHost.addTab(mTabHost.newTabSpec(txt).setIndicator(creatTabView(txt)).setContent(intent));
	}
	/**
	 * Inflates the shared tab layout and sets the icon chosen by txt; returns null for any
	 * unrecognised text.
	 */
	View creatTabView(String txt){
		View v=null;
		ImageView iv;
      	if(txt.equals("new")){
      		v = LayoutInflater.from(this).inflate(R.layout.tab_view_layout,null);
          	iv=v.findViewById(R.id.iv);
          	iv.setImageResource(R.drawable.xml_tab_new);
        }else if(txt.equals("hot")){
        	v = LayoutInflater.from(this).inflate(R.layout.tab_view_layout,null);
          	iv=v.findViewById(R.id.iv);
          	iv.setImageResource(R.drawable.xml_tab_hot);
        }else if(txt.equals("star")){
        	v = LayoutInflater.from(this).inflate(R.layout.tab_view_layout,null);
          	iv=v.findViewById(R.id.iv);
          	iv.setImageResource(R.drawable.xml_tab_star);
          	
        } else if(txt.equals("categories")){
        	v = LayoutInflater.from(this).inflate(R.layout.tab_view_layout,null);
          	iv=v.findViewById(R.id.iv);
          	iv.setImageResource(R.drawable.xml_tab_apps);
          	
        }
      	return v;
	}
	
	
	
	
	void getScreenInfo(){
		float density ;
        int screenWidth;
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // Density is fixed at 1.0, so screenWidth is just the raw pixel width.
        density = 1.0f;
        screenWidth = Math.round(outMetrics.widthPixels * density);
        Resources rs = getResources();
        Drawable img = rs.getDrawable(R.drawable.tab_latest);
        int w = img.getIntrinsicWidth();
        int h = img.getIntrinsicHeight();
        // Scales the icon height so three icon widths span the screen, e.g. 60 high, 240 wide on a
        // 720 px screen gives 60*(720/720)=60.
        tabWidgetHeight = Math.round(h*(screenWidth/(3f*w)));
        System.out.println("heigth:"+tabWidgetHeight);
        	
	}
	
	
	
	@Override  
    protected void onDestroy() { 
       Debug.v("*********DESTORY_TAB");
        super.onDestroy();  
    }  
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Back returns true without calling super, so it is consumed and does not close the
    	// activity; other keys get default handling.
    	boolean bool = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        break;
        default:
      	  bool = super.onKeyDown(keyCode, event);
        }
        return bool;
    }
    
}
