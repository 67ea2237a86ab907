/*
 * Links Java to the native Game library. InitGameMG creates the SoundPlay and GameView held in
 * static fields, then passes the view's bitmap and this object to native InitGame; after that,
 * PostMessage carries input and lifecycle codes inward. The static UpdateScreen and sound methods
 * forward to those static objects, so they depend on InitGameMG having run.
 */
package com.frame;

import android.content.Context;
import android.graphics.Bitmap;

public class GameMG {
    //
    // GameMG调用的NDK接口
    //
    public static native int InitGame(int osv_sdk_version,    // 安卓操作系统版本
			 						  int width,                 // 屏幕的宽度
			 						  int height,                // 屏幕的高度
			 						  Object displayBitmap,      // 画布
			 						  Object gameMGobj);         // 游戏管理器对象
    
    /**
     * msg is one of the MSG_CODE values; for the touch codes param1 and param2 are x and y, and
     * otherwise both are 0.
     */
    public static native int PostMessage(int msg, int param1, int param2);	// 分发消息的函数
  	
    public static void UpdateScreen(int left, int top, int right, int bottom)
    {
      	// Calls made before the view exists are ignored.
      	if(mGameView != null)
      	{
      		mGameView.Update(left, top, right, bottom);
      	}
    }
    
    public static SoundPlay mSoundPlay = null;
    public static int OpenSound(int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes)
    {
    	return mSoundPlay.OpenSound(sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
    }
    
    public static int PlayPCM(short[] audioData, int words)
    {
    	return mSoundPlay.PlayPCM(audioData, words);
    }
    
    public static native void OnSoundComplete(); 
    
    public static void CloseSound()
    {
    	mSoundPlay.CloseSound();
    }
    
    public static void PauseSound()
    {
    	mSoundPlay.PauseSound();
    }
    
    public static void ResumeSound()
    {
    	mSoundPlay.ResumeSound();
    }
    
    public static GameView mGameView = null;	// 游戏视图
    public static final class MSG_CODE {
        public static final int MSG_CODE_MOUSEDOWN = 1;		// 按下鼠标左键
        public static final int MSG_CODE_MOUSEUP = 2;		// 释放鼠标左键
        public static final int MSG_CODE_MOUSEMOVE = 3;		// 移动鼠标
        public static final int MSG_CODE_KEY = 4;			// 进行按键操作
        public static final int MSG_CODE_PAUSE = 5;			// 游戏的暂停消息(失去焦点)
        public static final int MSG_CODE_RESUME = 6;		// 继续游戏(获得焦点)
        public static final int MSG_CODE_QUIT = 7;			// 退出游戏
    }
  	
    public void InitGameMG(Context context, int sys, int width, int height, Bitmap.Config format){// 创建游戏管理器
    	// The order matters: the view and its bitmap must exist before InitGame receives the
    	// bitmap.
    	mSoundPlay = new SoundPlay();
    	mGameView = new GameView(context, width, height, format);// 创建画布
    	InitGame(sys, width, height, mGameView.GetSurfaceBitmap(), this);// 调用初始化函数
    }
    
    static {
        // Runs when the class is first initialized, which comes before any native method here can
        // be called.
        System.loadLibrary("Game");
    }
}
