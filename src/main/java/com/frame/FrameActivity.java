/*
 * Hosts the native game full screen in a fixed orientation. onCreate builds GameMG from the
 * display size and SDK level, wraps its static GameView in a FrameLayout and creates an ad banner
 * in its own overlay window. Touches and lifecycle changes go to the native side as
 * GameMG.PostMessage codes, and the touch codes carry the coordinates as their two parameters. The
 * banner's visibility follows the lifecycle, window focus and the dialogs, and the banner is
 * removed only when the activity is finishing. The options menu and the Back key lead to the exit,
 * rate, more-link and feedback actions.
 */
package com.frame;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;
import com.teltevo.caketower.R;
import com.mobclick.android.MobclickAgent;

public class FrameActivity extends Activity {
	/**
	 * Sets both the orientation requested in onCreate and the orientation that
	 * onConfigurationChanged treats as visible.
	 */
	boolean	is_Landscape_Game = true;	
	GameMG	mGameMG  = null;	
	/**
	 * Set in onCreate, which runs before any lifecycle, key or focus callback that uses it.
	 */
	AdBanner mAdBanner = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
		MobclickAgent.onError(this);
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.update(this);	
		
        if(is_Landscape_Game)
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // Window features must be requested before setContentView below, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);				//设置全屏显示  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //设置音量控制键的控制类型
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
                
        if(mGameMG == null)
        {
	        WindowManager wm = getWindowManager(); 
	        Display defDisp = wm.getDefaultDisplay(); 
			DisplayMetrics metrics = new DisplayMetrics(); 
			defDisp.getMetrics(metrics);	  // 根据手机屏幕大小 修改mWidth、mHeight的值
			// The same width and height size the native game, the offscreen bitmap and the fixed
			// surface, so the bitmap is copied to the screen one pixel per pixel with no scaling.
			int	mWidth = metrics.widthPixels;
			int	mHeight = metrics.heightPixels;
			int	mSys = Build.VERSION.SDK_INT;
	        mGameMG = new GameMG();
	        // InitGameMG fills GameMG's static mGameView, which is why the static field, not this
	        // instance, is added to the layout next; RGB_565 matches the format that GameView
	        // fixes on its surface.
	        mGameMG.InitGameMG(this, mSys, mWidth, mHeight, Bitmap.Config.RGB_565);
	        
	        FrameLayout mGameLayout = new FrameLayout(this);	// 创建一个FrameLayout 
	        mGameLayout.addView(GameMG.mGameView);				// 用FrameLayout 包裹 GameView 
	        setContentView(mGameLayout);	       
	        
	        // The banner goes into a separate window through WindowManager rather than into
	        // mGameLayout, so it sits over the game without changing the game's layout.
	        mAdBanner = new AdBanner();
	        mAdBanner.Create_AdBanner();
        }
    }
	
	@Override  
	public void onConfigurationChanged(Configuration newConfig){  
	    super.onConfigurationChanged(newConfig);  
	    // Shows the activity window only in the game's own orientation and hides it in the other;
	    // for a landscape game, turning to portrait makes the window invisible until the device
	    // turns back.
	    if(is_Landscape_Game)
	    {
		    if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE ){  
		        setVisible(true);    
		    }else  
		        if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){  
		            setVisible(false);  
		        }  
	    }
	    else
	    {
	        if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){  
	            setVisible(true);
	        }else  
		        if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){  
		        	setVisible(false);  
	            }  
	    }
	}  
	
	@Override  
    public void onStart()  
    {  
        super.onStart();
    }  
	
	@Override  
    public void onPause()  // 失去焦点
    {  
		// Each loss of foreground hides the banner and pauses the native game. Only when the
		// activity is really finishing, as after Confirm in the exit dialog, is the banner window
		// removed and the quit message posted after the pause.
		super.onPause();
		MobclickAgent.onPause(this);
		mAdBanner.HideAdBanner();
		GameMG.PostMessage(GameMG.MSG_CODE.MSG_CODE_PAUSE, 0, 0);
		
        if (isFinishing() == true)
        {
        	mAdBanner.RemoveAdBanner();
        	GameMG.PostMessage(GameMG.MSG_CODE.MSG_CODE_QUIT, 0, 0);
        }
	}
	
	@Override
    public void onResume()   // 获得焦点
	{
        super.onResume();
        MobclickAgent.onResume(this);
        mAdBanner.ShowAdBanner();
        // Resume is posted on each return to the foreground, matching the pause sent from onPause.
        GameMG.PostMessage(GameMG.MSG_CODE.MSG_CODE_RESUME, 0, 0);
	}
	
	@Override  
    public void onStop()  
    {  
        super.onStop();  
        // onPause has already posted a pause, so the native side can receive two pause messages in
        // a row.
        GameMG.PostMessage(GameMG.MSG_CODE.MSG_CODE_PAUSE, 0, 0);
    }  
    
    @Override  
    public void onDestroy()  
    {  
        super.onDestroy();
	    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    // Asks the system to kill this package's background processes once the activity is
	    // destroyed.
	    am.killBackgroundProcesses(getPackageName());
    }
    
    public boolean onTouchEvent(MotionEvent event)
    {  
    	boolean ret = true;
    	// Only move, down and up are forwarded, with x and y cut to whole pixels. Other actions,
    	// such as cancel or events from extra pointers, go to the base handler.
    	int	action = event.getAction();
    	int	x = (int)event.getX();
    	int	y = (int)event.getY();
    	
    	if (action == MotionEvent.ACTION_MOVE)
    	{
    		GameMG.PostMessage(GameMG.MSG_CODE.MSG_CODE_MOUSEMOVE, x, y);
    	}
    	else if (action == MotionEvent.ACTION_DOWN)
    	{
    		GameMG.PostMessage(GameMG.MSG_CODE.MSG_CODE_MOUSEDOWN, x, y);
    	}
    	else if (action == MotionEvent.ACTION_UP)
    	{
    		GameMG.PostMessage(GameMG.MSG_CODE.MSG_CODE_MOUSEUP, x, y);
    	}
    	else
    	{
    		ret = super.onTouchEvent(event);
    	}
 
    	// true marks the three forwarded actions as consumed.
    	return ret;
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {  
    	boolean ret = true;
    	
    	// Back never closes the activity directly: it hides the banner and opens the exit dialog,
    	// and only the dialog's Confirm finishes the activity. Other keys go to the base class.
    	if( keyCode == KeyEvent.KEYCODE_BACK )
    	{   		
			mAdBanner.HideAdBanner();
    		ExitDialog();
    	}
    	else
        {
        	return super.onKeyDown(keyCode, event);
        }
      
        return ret;  
    }
	    
	/**
	 * Confirm calls finish, which sends onPause into its finishing branch. More opens the pub_url
	 * page and leaves the banner hidden. Cancel shows the banner again after Back hid it.
	 */
	private void ExitDialog()
	{
  	  new AlertDialog.Builder(this)
          .setTitle("Message")
          .setMessage("Are you sure Quit ?")    
          .setPositiveButton("Confirm",new DialogInterface.OnClickListener() {    
              public void onClick(DialogInterface dialog, int which) {  
            	  FrameActivity.this.finish();        
              }  
          })
          .setNeutralButton("More",new DialogInterface.OnClickListener() {   
              public void onClick(DialogInterface dialog, int which) {
          				Uri uri = Uri.parse(getString(R.string.pub_url));
        			  	Intent it = new Intent(Intent.ACTION_VIEW, uri);
        			  	// 想跳转的网站
        			  	FrameActivity.this.startActivity(it);
              }  
          })
          .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {  
             public void onClick(DialogInterface dialog, int which) {  
            	  mAdBanner.ShowAdBanner();
           }
          })
          .show();
	}
	
	/**
	 * Reached from the menu's Rate item. Yes hides the banner and opens app_url in a viewer; No
	 * shows the banner again.
	 */
	private void RateDialog()
	{	  
  	  new AlertDialog.Builder(this)
        .setTitle("Rate App")
    	.setIcon(R.drawable.icon)				
        .setMessage(getText(R.string.rate_dialog_text))    
        .setPositiveButton("Yes",new DialogInterface.OnClickListener() {    // 设置确定按钮   
            public void onClick(DialogInterface dialog, int which) {  
          	  
            	mAdBanner.HideAdBanner();
            	
          	  Uri uri = Uri.parse(getString(R.string.app_url));
      			  Intent it = new Intent(Intent.ACTION_VIEW, uri);
      			  // 想跳转的网站
      			  FrameActivity.this.startActivity(it);
            }
        })
        .setNegativeButton("No",new DialogInterface.OnClickListener() {   // 设置取消按钮  
             public void onClick(DialogInterface dialog, int which) {  
        		     mAdBanner.ShowAdBanner();
 	            }  
        })
        .show();
	}
	
	/**
	 * Returning true lets the options menu open.
	 */
	@Override  
    public boolean onMenuOpened(int featureId, Menu menu) {  
		              return true;}  
		                 
	@Override  
    public boolean onCreateOptionsMenu(Menu menu) {  		          
				            // Item ids 0 to 3 are the case values in onOptionsItemSelected, so
				            // adding or reordering items means changing both places together.
				            menu.add(0, 0, 0, "More");  
				            menu.add(0, 1, 1, "Feedback");  
				            menu.add(0, 2, 2, "Rate");
				            menu.add(0, 3, 3, "Exit");
				            return super.onCreateOptionsMenu(menu);  
				        }  
				           
			    @Override  
			    public boolean onOptionsItemSelected(MenuItem item) {  
				           
			            super.onOptionsItemSelected(item);
				        		         	        
			            // The method returns true for every item, unknown ids included.
			            switch(item.getItemId())  
			            {   		            
			            case 0:  	    			
          				Uri uri = Uri.parse(getString(R.string.pub_url));
        			  	Intent it = new Intent(Intent.ACTION_VIEW, uri);
        			  	// 想跳转的网站
        			  	this.startActivity(it);
			                break;  			 			                
			            case 1:  
			            	// 获取手机的设备信息  	    	
			            	String	sDeviceInfo;
			            	// Builds a device tag for the mail subject, which comes out as
			            	// "Feedback - " plus the app name, then "  MODEL: <model>,
			            	// VERSION.RELEASE: <release>, DEVICE: <device>".
			            	sDeviceInfo = "  MODEL: " + Build.MODEL;
			            	sDeviceInfo += ", VERSION.RELEASE: " + Build.VERSION.RELEASE;
			            	sDeviceInfo += ", DEVICE: " + Build.DEVICE;

			            	// ACTION_SENDTO with a mailto Uri offers only apps that handle mail;
			            	// the address comes from the feedback_mail string.
			            	Uri uri_mail = Uri.parse("mailto:" + getString(R.string.feedback_mail));
							Intent intent = new Intent(Intent.ACTION_SENDTO, uri_mail);  
							String title = getString(R.string.app_name);	
							intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback - " + title + sDeviceInfo);  							
							startActivity(Intent.createChooser(intent, getTitle()));  
			                break;  
			            case 2:  
			            	RateDialog();	// 调用提示框		            				                 
			                break;  
			            case 3: 
			                ExitDialog();
			                break;  
			            default:  
			                break;   
			            }  
				           
			            	return true;        
		        }

	/*
	 * Called when the current {@link android.view.Window} of the activity gains or loses focus.
	 * @see android.app.Activity#onWindowFocusChanged(boolean)
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The banner's visibility follows window focus, so it disappears while a dialog or another
		// window holds focus and returns when the game window gets focus back.
		if(hasFocus)
		{
			mAdBanner.ShowAdBanner(); 
			
		}else{		
			mAdBanner.HideAdBanner(); 
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	// 广告类
    public class AdBanner {

        /**
         * Kept from creation so that RemoveAdBanner detaches the view from the same WindowManager
         * it was added to.
         */
        private WindowManager wmManager;
        /**
         * Null means no banner window is attached. Create_AdBanner does nothing while this is set,
         * so repeated calls add only one window.
         */
        private View adsView = null;
        public void Create_AdBanner() {

            if (adsView == null) {    	
                AdWhirlLayout adWhirlLayout = new AdWhirlLayout(FrameActivity.this, "YOUR_ADWHIRL_KEY");
                
                RelativeLayout.LayoutParams adWhirlLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
         
                // Caps the ad at 52 density-independent pixels; at density 1.5 this gives (int)(52
                // * 1.5) = 78 pixels.
                int diHeight = 52;
                float density = getResources().getDisplayMetrics().density;
                adWhirlLayout.setMaxHeight((int)(diHeight * density));   
                                           
                adsView = View.inflate(FrameActivity.this, R.layout.ads_adwhirl_view, null);
                RelativeLayout adLayout = adsView.findViewById(R.id.AdView);   
                adLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                adLayout.addView(adWhirlLayout, adWhirlLayoutParams);
            	// The banner is added as its own window through the application context's
            	// WindowManager, not as a child of the game layout.
            	wmManager = (WindowManager) getApplicationContext().getSystemService(
                        Context.WINDOW_SERVICE);      
                WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();        
                wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;      
                wmParams.format = PixelFormat.RGBA_8888;  
                wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;         
                // Not focusable, so the game window keeps focus and key input. Not touch-modal, so
                // touches outside the banner pass to the windows behind it.
                wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                	| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;        
                // Drawn at 80% opacity and pinned to the top-right corner.
                wmParams.alpha = 0.8f;     
                wmParams.gravity = (Gravity.TOP | Gravity.RIGHT);             
                wmManager.addView(adsView, wmParams);
            }
        }

        /**
         * Show and Hide only change visibility while the window stays attached; both do nothing
         * before creation or after removal.
         */
        public void ShowAdBanner()
        {
            if (adsView != null)
                adsView.setVisibility(View.VISIBLE); 
        }
        
        public void HideAdBanner()
        {
        	if (adsView != null)
        		adsView.setVisibility(View.INVISIBLE);
        }
        
        void RemoveAdBanner() {

            if (adsView != null) {
            	// Detaches the window and clears adsView, so the view is not removed twice and
            	// Create_AdBanner can build a new one.
            	wmManager.removeView(adsView);
                adsView = null;
            }
        }
     }

}
