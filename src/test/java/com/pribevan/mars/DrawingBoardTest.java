package com.pribevan.mars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ViewGroup;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.view.DrawingBordBase;
import com.pribevan.mars.core.view.SurfaceViewBase;
import com.pribevan.mars.view.ViewMgr;
import com.pribevan.mars.view.bord.Test1DrawingBoard;
import com.pribevan.mars.view.surface.TopSurfaceView;

import org.junit.Test;

// job 43: drawing boards on the top surface (Robolectric creates no surface and gives no canvas: the test calls the surface's
// callbacks itself and draws the board as the draw thread would)
public class DrawingBoardTest extends SdkTestBase
{
	// the top surface's update and draw threads alive now
	private static long SurfaceThreads()
	{
		// Counts only live threads whose class is nested in SurfaceViewBase, so the test runner's
		// own threads and threads that have already ended are left out.
		return Thread.getAllStackTraces().keySet().stream()
			.filter(t -> t.isAlive() && t.getClass().getName().startsWith(SurfaceViewBase.class.getName() + "$")).count();
	}

	@Test
	public void Board1OnTopSurfaceDrawsBall1AndAddsBoard2() throws InterruptedException
	{
		ViewMgr.Instance().AddBordToSurface(1, 1);
		ViewMgr.Instance().SendMessageToBoard(1, Test1DrawingBoard.MESSAGE_DRAW_IMG, new String[] { "0" });
		ViewMgr.Instance().SendMessageToBoard(1, Test1DrawingBoard.MESSAGE_DRAW_IMG, new String[] { "7" });
		Await(() -> true);
		ViewGroup main = MarsMain.Instance().MainLayout();
		// The top surface is the last child added to the main layout.
		TopSurfaceView top = (TopSurfaceView) main.getChildAt(main.getChildCount() - 1);
		// Board 1 has added board 2 by now. Board 1 is taken out to keep a reference to it, then
		// put back at once so the surface still runs it.
		assertNotNull(top.ExtractFromSyncQueue(2));
		DrawingBordBase board1 = top.ExtractFromSyncQueue(1);
		top.addBordToSyncQueue(1, board1);
		// created, destroyed (the app goes to the background, its boards cleared) and created again: while the surface lives
		// its two threads run (a frame without a canvas is skipped), with it they end, also while waiting for a board
		for (int i = 0; i < 2; i++)
		{
			top.surfaceCreated(top.getHolder());
			// Gives both threads time to start before they are counted.
			Thread.sleep(100);
			assertEquals(2, SurfaceThreads());
			top.surfaceDestroyed(top.getHolder());
			Await(() -> SurfaceThreads() == 0);
		}
		Bitmap screen = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
		board1.draw(new Canvas(screen));
		// Red ball 1 covers (564, 564) but not x 499 on the same row. 0 is the bitmap's starting,
		// fully transparent value.
		assertEquals(Color.RED, screen.getPixel(564, 564));
		assertEquals(0, screen.getPixel(499, 564));
	}
}
