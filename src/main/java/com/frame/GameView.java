/*
 * Shows an offscreen bitmap, shared with the native game through GameMG, on a SurfaceView. The
 * surface callbacks fix the surface to the bitmap's size and track whether drawing is possible,
 * and Update copies the bitmap into a locked region of the surface.
 */
package com.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameView extends SurfaceView 
	implements SurfaceHolder.Callback {

	private SurfaceHolder m_holder;
	private Bitmap m_canvasBmp;
	private int m_width;
	private int m_height;
	private int m_format;
	/**
	 * True only between surfaceCreated and surfaceDestroyed; Update does nothing outside that
	 * span.
	 */
	private boolean m_drawable = false;
	
	public GameView(Context context, int width, int height, Bitmap.Config format) {
		super(context); 
		m_width = width;
		m_height = height;
		m_format = PixelFormat.RGB_565;	
		m_holder = this.getHolder();
		m_holder.addCallback(this);
		m_canvasBmp = Bitmap.createBitmap(width, height, format);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{  
		// Fixing the buffer to the bitmap's size keeps the copy at 0,0 one pixel per pixel.
		holder.setFixedSize(m_width, m_height);
		
		holder.setFormat(m_format);
		
	    m_drawable = true;
	    Log.d("GameView", "surfaceCreated: width:" + m_width + " height:" + m_height);	     
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// Repaints the full frame after any change to the surface.
		Update(0, 0, m_width, m_height);

		Log.d("GameView", "Update: width:" + m_width + " height:" + m_height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		m_drawable = false;
	}
	
	public boolean Update(int left, int top, int right, int bottom) {		
		if(!m_drawable)
			return false;

		// Only the dirty rectangle is locked. The whole bitmap is drawn at 0,0, but the canvas is
		// clipped to that rectangle, so Update(0, 0, 100, 50) refreshes only a 100 by 50 area.
		// Returns false when the surface is not ready or cannot be locked.
		Canvas cvs = m_holder.lockCanvas(new Rect(left, top, right, bottom)); //锁定要更新的区域
		
		if(null == cvs) { 
			return false;
		}
		
		cvs.drawBitmap(m_canvasBmp, 0, 0, null);
        m_holder.unlockCanvasAndPost(cvs);              	

		return true;
	}

	
	Bitmap GetSurfaceBitmap()
	{
		return( m_canvasBmp );
	}
}
