/*
 * Checks how GameView copies its off-screen bitmap to a surface: Update returns false while there
 * is no surface, and after surfaceCreated a touch makes the game draw. The view then locks only
 * the changed rectangle, draws the bitmap at the origin and posts it. The Surface class records
 * each lock, draw and post.
 */
package com.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest {

	/** The host's surface, which under Robolectric gives no canvas: this one does, and records its use. */
	static class Surface extends ShadowSurfaceView.FakeSurfaceHolder {
		/**
		 * The last lock rectangle, the bitmap drawn, whether the post followed a draw, and the
		 * fixed size that was requested.
		 */
		Rect locked;
		Bitmap drawn;
		boolean posted;
		Rect fixed;

		@Override
		public void setFixedSize(int width, int height) {
			fixed = new Rect(0, 0, width, height);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			// A copy keeps the rectangle as it was at lock time; posted is reset so each lock and
			// post pair is judged on its own.
			locked = new Rect(dirty);
			posted = false;
			return new Canvas() {
				@Override
				public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
					// The whole bitmap must be drawn at 0,0.
					assertEquals(0f, left, 0f);
					assertEquals(0f, top, 0f);
					drawn = bitmap;
				}
			};
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			posted = drawn != null;
		}
	}

	@Test
	public void updateScreenCopiesTheLockedRectangleWhileThereIsASurface() {
		// With no game view, UpdateScreen must return quietly; any exception here fails the test.
		GameMG.mGameView = null;
		GameMG.UpdateScreen(0, 0, 1, 1);

		FrameActivity activity = Robolectric.buildActivity(FrameActivity.class).setup().get();
		GameView view = GameMG.mGameView;
		Bitmap bitmap = view.GetSurfaceBitmap();
		assertFalse(view.Update(0, 0, 1, 1));

		Surface surface = new Surface();
		// Swapping the private m_holder makes the view's own lock and post calls reach this
		// recorder.
		ReflectionHelpers.setField(view, "m_holder", surface);
		view.surfaceCreated(surface);
		// The surface is set to RGB_565 and to the bitmap's exact size.
		assertEquals(PixelFormat.RGB_565, surface.getRequestedFormat());
		Rect whole = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		assertEquals(whole, surface.fixed);

		// A touch at 30.6, 20.2 turns pixel 30,20 white and locks just the one-pixel rectangle
		// 30,20 to 31,21.
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30.6f, 20.2f, 0));
		assertEquals(0xFFFFFFFF, bitmap.getPixel(30, 20));
		assertEquals(new Rect(30, 20, 31, 21), surface.locked);
		assertSame(bitmap, surface.drawn);
		assertTrue(surface.posted);

		// A surface change redraws the whole bitmap.
		view.surfaceChanged(surface, PixelFormat.RGB_565, 1, 1);
		assertEquals(whole, surface.locked);
		assertTrue(surface.posted);

		view.surfaceDestroyed(surface);
		assertFalse(view.Update(0, 0, 1, 1));
	}
}
