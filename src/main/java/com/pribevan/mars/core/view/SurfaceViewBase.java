/*
 * Transparent drawing surface that updates and draws a set of boards, keyed by handle, from two
 * background threads at up to 60 frames per second. Both threads block while paused and while no
 * board is registered; addBordToSyncQueue registers a board, wakes them and lifts the pause. The
 * update thread calls update on each board, and the draw thread clears the canvas and draws the
 * boards in registration order. All access to the board map and render list happens under the
 * map's own lock; surface creation starts the threads, and surface destruction stops them, empties
 * the boards and prepares fresh threads.
 */
package com.pribevan.mars.core.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class SurfaceViewBase extends GLSurfaceView
{
	class SurfaceUpdateThread extends Thread
	{
		private final static long FPS = 60;
		private final static long SLEEP_TIME_DEF = 10;
		private final static long ONE_SEC = 1000;

		private long _tick = 0, _startTime = 0, _sleepTime = 0;

		private Iterator itSyncQueue = null;
		private DrawingBordBase board = null;

		private volatile boolean run = true;

		public void stopThread()
		{
			run = false;
			interrupt();
		}

		@Override
		public void run()
		{
			// Integer division gives a 16 ms frame budget.
			_tick = ONE_SEC / FPS;
			while(run)
			{
				synchronized (_syncLock)
				{
					// Both threads share _syncLock and _pasued, which start paused until the first
					// board is added.
					if(_pasued)
					{
						try
						{
							UjLog.LogInfo("!!! SurfaceUpdateThread thread waiting.");
							_syncLock.wait();
						}
						catch (InterruptedException e)
						{
							return;
						}
					}
				}

				_startTime = System.currentTimeMillis();

				synchronized (_syncQueueBord)
				{
					while(_syncQueueBord.size() <= 0)
					{
						try
						{
							_syncQueueBord.wait();
						}
						catch (InterruptedException e1)
						{
							return;
						}
					}

					// Walks the map in hash order, so boards are updated in no fixed order;
					// drawing uses _renderQueue instead.
					itSyncQueue = _syncQueueBord.entrySet().iterator();
					while(itSyncQueue.hasNext())
					{
						Map.Entry mapTmp = (Map.Entry) itSyncQueue.next();
						if(mapTmp == null)
							continue;

						board = (DrawingBordBase) mapTmp.getValue();
						if(board == null)
							continue;

						board.update();
					}
				}

				// For example, with a 16 ms tick and an update pass of 5 ms, the thread sleeps 11
				// ms; if a pass takes 16 ms or more it still sleeps 10 ms.
				_sleepTime = _tick - (System.currentTimeMillis() - _startTime);

				try
				{
					if (_sleepTime > 0)
					{
						sleep(_sleepTime);
					}
					else
					{
						sleep(SLEEP_TIME_DEF);
					}
				}
				catch (InterruptedException e)
				{
					// An interrupt from stopThread lands here while sleeping; the loop then sees
					// run as false and exits.
					UjLog.LogErr("!!! SurfaceViewBase->SurfaceViewThread->run : " + e.toString());
				}
			}
		}
	};

	class SurfaceDrawThread extends Thread
	{
		private final static long FPS = 60;
		private final static long SLEEP_TIME_DEF = 10;
		private final static long ONE_SEC = 1000;

		private long _tick = 0, _startTime = 0, _sleepTime = 0;

		private Iterator itSyncQueue = null;
		private DrawingBordBase board = null;
		private int handlID = 0;


		private volatile boolean run = true;

		public void stopThread()
		{
			run = false;
			interrupt();
		}

		@Override
		public void run()
		{
			_tick = ONE_SEC / FPS;
			while(run)
			{
				synchronized (_syncLock)
				{
					while(_pasued)
					{
						try
						{
							UjLog.LogInfo("!!! SurfaceDrawThread thread waiting.");
							_syncLock.wait();
						}
						catch (InterruptedException e)
						{
							return;
						}
					}
				}

				_startTime = System.currentTimeMillis();

				synchronized (_syncQueueBord)
				{
					while(_syncQueueBord.size() <= 0)
					{
						try
						{
							_syncQueueBord.wait();
						}
						catch (InterruptedException e1)
						{
							return;
						}
					}

					// no canvas while the surface is not valid (not yet created or being destroyed)
					Canvas canvas = _surfaceHolder.lockCanvas();
					if(canvas != null)
					{
						// CLEAR with a transparent color wipes the previous frame so the surface
						// stays see-through behind the boards.
						canvas.drawColor(Color.TRANSPARENT, android.graphics.PorterDuff.Mode.CLEAR);
						// _renderQueue fixes the draw order: boards added earlier are drawn first,
						// so later ones appear on top.
						for(int i = 0; i < _renderQueue.size(); ++i)
						{
							handlID = _renderQueue.get(i);

							board = _syncQueueBord.get(handlID);
							if(board == null)
							{
								continue;
							}

							board.draw(canvas);
						}

						_surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}

				_sleepTime = _tick - (System.currentTimeMillis() - _startTime);

				try
				{
					if (_sleepTime > 0)
					{
						sleep(_sleepTime);
					}
					else
					{
						sleep(SLEEP_TIME_DEF);
					}
				}
				catch (InterruptedException e)
				{
					UjLog.LogErr("!!! SurfaceViewBase->SurfaceViewThread->run : " + e.toString());
				}
			}
		}
	};

	private boolean _pasued = true;
	private final Object _syncLock = new Object();

	private SurfaceUpdateThread updateThread = null;
	private SurfaceDrawThread drawThread = null;

	private int _width = 0, _height = 0;

	private SurfaceHolder _surfaceHolder;

	/**
	 * A synchronized map whose own monitor is also taken explicitly, so checks and updates
	 * spanning the map and _renderQueue happen as one step.
	 */
	private final Map<Integer, DrawingBordBase> _syncQueueBord;

	private List<Integer> _renderQueue;

	public SurfaceViewBase()
	{
		super(MarsMain.Instance().GetContext());

		_surfaceHolder = getHolder();
		_surfaceHolder.addCallback(this);
		_surfaceHolder.setFormat(PixelFormat.TRANSPARENT);

		_syncQueueBord = Collections.synchronizedMap(new HashMap<Integer, DrawingBordBase>());
		_renderQueue = new ArrayList<>();


		updateThread = new SurfaceUpdateThread();
		drawThread = new SurfaceDrawThread();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		_width = getWidth();
		_height = getHeight();

		// Threads are started per surface, and the width and height are read only at this moment,
		// since surfaceChanged keeps nothing.
		updateThread.start();
		drawThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		updateThread.stopThread();
		drawThread.stopThread();

		ClearSyncQueue();
		// a thread runs once: new ones for the next surfaceCreated
		updateThread = new SurfaceUpdateThread();
		drawThread = new SurfaceDrawThread();
	}

	/**
	 * Returning false leaves every touch unhandled by this view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return false;
	}

	public void ClearSyncQueue()
	{
		synchronized (_syncQueueBord)
		{
			_syncQueueBord.clear();
			_renderQueue.clear();
		}
	}

	public void addBordToSyncQueue(int handlID, DrawingBordBase board)
	{
		synchronized (_syncQueueBord)
		{
			// A handle already present is ignored, so the first board registered under it stays.
			if(!_syncQueueBord.containsKey(handlID))
			{
				_syncQueueBord.put(handlID, board);
				_renderQueue.add(handlID);
				_syncQueueBord.notifyAll();
			}
		}

		// Adding any board, even a duplicate, lifts the pause.
		SetPause(false);
	}

	public DrawingBordBase ExtractFromSyncQueue(int handlID)
	{
		synchronized (_syncQueueBord)
		{
			if(!_syncQueueBord.containsKey(handlID))
				return null;

			DrawingBordBase board = _syncQueueBord.get(handlID);
			_syncQueueBord.remove(Integer.valueOf(handlID));
			// Integer.valueOf makes List.remove drop the handle by value; an int argument would
			// remove by position.
			_renderQueue.remove(Integer.valueOf(handlID));

			return board;
		}
	}

	public void SendMessageToBoard(int handlID, int msgType, String[] msgBody)
	{
		synchronized (_syncQueueBord)
		{
			if(!_syncQueueBord.containsKey(handlID))
				return;

			DrawingBordBase board = _syncQueueBord.get(handlID);
			// The message is queued on the board's handler and processed on that handler's thread,
			// not here.
			board.GetHandler().obtainMessage(msgType, new MsgBody(msgBody)).sendToTarget();
		}
	}

	private void SetPause(boolean isPause)
	{
		synchronized (_syncLock)
		{
			_pasued = isPause;

			// Only resuming wakes the waiting threads; a pause takes effect the next time each
			// thread checks the flag.
			if(_pasued == false)
				_syncLock.notifyAll();
		}
	}
}
