/*
 * Runs the main tab screen. onCreate builds four tabs in a fixed order: shelf, store, user center
 * and local authors. Each tab gets the shared tab2 indicator layout, its label with a drawable
 * above it, and an Intent for the activity it hosts. The "flag" intent extra picks the starting
 * tab, and the static tabHost lets other screens switch tabs through ChangeTab after onCreate has
 * run. The back key is intercepted, so a second press within two seconds clears login fields in
 * the "userInfo" preferences and calls close().
 */
package com.valdelio.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.valdelio.R;

public class TabAct extends MyBaseTabActivity {
	
	/**
	 * These labels are also the TabSpec tags, so each must stay unique among the four tabs.
	 */
	private static final String USERINFO="个人中心";
	private static final String AUTHOR="同城作者";
	private static final String STORE="书城";
	private static final String BOOKSHELF="书架";
	/**
	 * Static so that ChangeTab can reach it without an instance; it stays null until onCreate has
	 * run.
	 */
	private static TabHost tabHost;
	private SharedPreferences sp;
	/**
	 * Time of the last back press that showed the toast. Starting at 0 makes the first press
	 * always exceed the 2000 ms window.
	 */
	private long exitTime=0;
	private String flag="";
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Example: a press at t=10000 shows the toast and stores 10000. A press at 11500 gives
            // 1500, which is not over 2000, so the app exits. A press at 12500 instead gives 2500,
            // which shows the toast again and restarts the window.
            if((System.currentTimeMillis()-exitTime) > 2000){  
                Toast.makeText(getApplicationContext(), "再按一次返回键退出！", Toast.LENGTH_SHORT).show();                                
                exitTime = System.currentTimeMillis();   
            } else {
            	// Before closing, the gold and id entries are removed and Load is set to false, so
            	// preferences no longer describe a logged-in user; commit writes synchronously.
            	SharedPreferences.Editor edior = sp.edit();
    			edior.remove("USER_GOLD");
    			edior.putBoolean("Load", false);
    			edior.remove("USER_ID");
    			edior.commit();
            	close();
            }
            // Every ACTION_DOWN back press is consumed, so the default back handling never
            // finishes this activity; other keys and actions fall through.
            return true;   
        }
        return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost);
		flag=this.getIntent().getStringExtra("flag");
		sp=getSharedPreferences("userInfo", MODE_PRIVATE); 
		tabHost = this.getTabHost();
		
		float scale = getResources().getDisplayMetrics().density;
		// Rect is a 30dp square shifted 1dp down, where +0.5f rounds each value to the nearest
		// pixel. Example: at density 2.0, 1*2+0.5=2.5 becomes 2, 30*2+0.5=60.5 becomes 60 and
		// 31*2+0.5=62.5 becomes 62, giving (0,2,60,62).
		Rect rect= new Rect(0, (int)(1.0f*scale+0.5f), (int)(30.0f*scale+0.5f), (int)(31.0f*scale+0.5f));
		
		////////////////书架/////////////////////
		View shelfView = View.inflate(this, R.layout.tab2, null);
        
        ((TextView)shelfView.findViewById(R.id.tab_tv)).setText(BOOKSHELF);
        
        Drawable shelfdrawable = getResources().getDrawable(R.drawable.tab_shelf_bg);
        // setCompoundDrawables draws with the drawable's current bounds, so the bounds have to be
        // set before the call or the icon will not size correctly.
        shelfdrawable.setBounds(rect);
        
        ((TextView)shelfView.findViewById(R.id.tab_tv)).setCompoundDrawables(null,
        		shelfdrawable,null,null);
        
		// Each tab's content is an entire activity started by the tab host, not a view.
		Intent shelfintent = new Intent(this,SlideShelfAct.class);
		TabHost.TabSpec spec_shelf=tabHost.newTabSpec(BOOKSHELF).setIndicator(shelfView)
				.setContent(shelfintent);
		// The order of addTab calls fixes the indices: 0 shelf, 1 store, 2 user center, 3 authors.
		// setCurrentTab below and ChangeTab depend on these indices.
		tabHost.addTab(spec_shelf);
		
		//////////////书城/////////////////////
		View storeView = View.inflate(this, R.layout.tab2, null);
 
		((TextView)storeView.findViewById(R.id.tab_tv)).setText(STORE);
        
        Drawable storedrawable = getResources().getDrawable(R.drawable.tab_store_bg);
        storedrawable.setBounds(rect);
        
        ((TextView)storeView.findViewById(R.id.tab_tv)).setCompoundDrawables(null,
        		storedrawable,null,null);
        
		Intent storeintent = new Intent(this,StoreAct.class);
		TabHost.TabSpec spec_store=tabHost.newTabSpec(STORE).setIndicator(storeView)
				.setContent(storeintent);
		tabHost.addTab(spec_store);
		
		///////////////////个人中心//////////////
		View userinfoView = View.inflate(this, R.layout.tab2, null);
        
        ((TextView)userinfoView.findViewById(R.id.tab_tv)).setText(USERINFO);
        
        Drawable userinfodrawable = getResources().getDrawable(R.drawable.tab_userinfo_bg);
        userinfodrawable.setBounds(rect);
        
        ((TextView)userinfoView.findViewById(R.id.tab_tv)).setCompoundDrawables(null,
        		userinfodrawable,null,null);
		
		Intent userinfointent = new Intent(this,UserInfoAct.class);
		TabHost.TabSpec spec_userinfo=tabHost.newTabSpec(USERINFO).setIndicator(userinfoView)
				.setContent(userinfointent);
		tabHost.addTab(spec_userinfo);
		
		////////////////同城作者///////////////
		View authorView = View.inflate(this, R.layout.tab2, null);
		
		((TextView)authorView.findViewById(R.id.tab_tv)).setText(AUTHOR);
        
        Drawable authordrawable = getResources().getDrawable(R.drawable.tab_author_bg);
        authordrawable.setBounds(rect);
        
        ((TextView)authorView.findViewById(R.id.tab_tv)).setCompoundDrawables(null,
        		authordrawable,null,null);
		Intent userintent = new Intent(this,SameCityAuthorAct.class);
		TabHost.TabSpec spec_author=tabHost.newTabSpec(AUTHOR).setIndicator(authorView)
				.setContent(userintent);
		tabHost.addTab(spec_author);
		
		// The value "contents" opens the store tab at index 1. Any other value, or a missing
		// extra, opens the shelf at index 0.
		if(flag!=null){
			if(flag.equals("contents")){
				tabHost.setCurrentTab(1);
			}else{
				tabHost.setCurrentTab(0);
			}			
		}else{
			tabHost.setCurrentTab(0);
		}	
	}
	
	/**
	 * tab_id follows the index order set by the addTab calls in onCreate.
	 */
	public static void ChangeTab(int tab_id) {
		tabHost.setCurrentTab(tab_id);
	}
	
}
