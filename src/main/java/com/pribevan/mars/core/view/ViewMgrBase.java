/*
 * Shows full-screen frames one at a time inside a single shared translucent Dialog, and attaches
 * surfaces and drawing boards to the main layout. SwitchFrame posts work to the UI thread, where
 * DoSwitchFrame runs under the plugin sync lock. It pushes the current id onto a back stack, then
 * either reuses an already registered frame by swapping the dialog content, or flags the other
 * frames to hide or be destroyed, sweeps them, and creates and registers a new frame. Subclasses
 * supply the frame, surface and board factories and fill _msgProcessers, which the handler indexes
 * by message what.
 */
package com.pribevan.mars.core.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.platform.MarsPlatform;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public abstract class ViewMgrBase
{
	/**
	 * Used as a stack: push adds at the head, BackToPreviousFrame reads the head, and a back
	 * switch removes it, so the most recently left frame comes first.
	 */
	private Deque<Integer> _frameQueue = null;                     // 紀錄已開啟過 Frame 之ID 佇列
    /**
     * Presence of an id here is what lets DoSwitchFrame reuse a frame instead of creating it
     * again.
     */
    private Map<Integer, FrameViewBase> _registerFrame = null;      // Frame註冊管理
    private Map<Integer, SurfaceViewBase> _registerSerface = null; // Surface註冊管理
    /**
     * Maps each board id to the id of the surface hosting it; SendMessageToBoard uses this to find
     * the surface.
     */
    private Map<Integer, Integer> _registerBord = null;
    /**
     * Scratch list for DestroyFrames, which collects ids here first and removes them from the map
     * afterwards.
     */
    private List<Integer> _destroy = null;
    private final MyHandler _handler;
    /**
     * A frame registered under id 0 is never pushed onto the back stack, because 0 means no
     * current frame.
     */
    private int _currentFrameID = ViewDefineBase.FRAME_NONE_CURRENT;
    private Dialog _dialog;
    /**
     * Indexed by Message.what in MyHandler; slots that subclasses do not replace keep _default.
     */
    protected MessageProcesser[] _msgProcessers;                          // 回傳函式表
    protected MessageProcesser _default = new MessageProcesser(){ public void DoProcess(MsgBody body) { System.out.println("!!!None process message"); } };
    private static boolean showdialog = false;
    
    public interface MessageProcesser
    {
        public void DoProcess(MsgBody body);
    }
    public abstract FrameViewBase CreateFrame(int msgID, Object[] args);
    public abstract SurfaceViewBase CreateSurface(int msgID);
    public abstract DrawingBordBase CreateDrawingBord(int msgID);
    /**
     * The no-argument Handler constructor binds to the constructing thread's Looper, so the
     * manager must be built on a thread that has one, and processors run there.
     */
    public ViewMgrBase()
    {
        _registerFrame = new HashMap<Integer, FrameViewBase>();
        _destroy = new ArrayList<Integer>();
        _registerSerface = new HashMap<Integer, SurfaceViewBase>();
        _registerBord = new HashMap<Integer, Integer>();
        _handler = new MyHandler(this);
        _frameQueue = new ArrayDeque<Integer>();
        _msgProcessers = new MessageProcesser[ViewDefineBase.FRAME_PROCESSER_MAX];
        // Filling every slot means an unassigned message id reaches _default instead of a null
        // entry.
        for(int i = 0; i < ViewDefineBase.FRAME_PROCESSER_MAX; ++i)
        {
            _msgProcessers[i] = _default;
        }               
    }   
    
    // 取得共用的全螢幕透明Dialog，首次呼叫時建立
    public Dialog GetDialog()
    {
    	if(null == _dialog)
        {
    		_dialog = new Dialog(MarsMain.Instance().GetContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    		_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		// Not cancelable, so the back key cannot dismiss it; DestroyFrames dismisses it
    		// explicitly.
    		_dialog.setCancelable(false);
    		_dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    		_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    		// With the transparent background, clearing the dim keeps whatever is behind the
    		// dialog visible.
    		_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    	
    	return _dialog;
    }
    
    private static class MyHandler extends Handler
    {
        /**
         * A weak reference, so queued messages do not keep the manager alive; messages arriving
         * after it is collected are dropped.
         */
        private final WeakReference<ViewMgrBase> mViewMgr;
        public MyHandler(ViewMgrBase viewMgr)
        {
            super();
            mViewMgr = new WeakReference<ViewMgrBase>(viewMgr);
        }
        @Override
        public void handleMessage(Message msg) 
        {
            ViewMgrBase viewMgr = mViewMgr.get();
            if (viewMgr != null) 
            {
                MsgBody data = (MsgBody) msg.obj;
                // msg.obj is cast to MsgBody, so senders must pass a MsgBody or null.
                viewMgr._msgProcessers[msg.what].DoProcess(data);
            }
        }
    }
    
    public Handler GetHandler()
    {
        return _handler;
    }    
    
    public FrameViewBase CreateFrame(int frameID)
    {
 	    return this.CreateFrame(frameID, null);
    }
    
    public void SwitchFrame(final int frameID)
    {
    	// Defaults: hide the previous frame, keep it registered, and record it on the back stack.
    	SwitchFrame(frameID, true, false, true, null);
    }
    public void SwitchFrame(final int frameID, final boolean hide)
    {
    	SwitchFrame(frameID, hide, false, true, null);
    }
    public void SwitchFrame(final int frameID, final boolean hide, final Object[] args)
    {
    	SwitchFrame(frameID, hide, false, true, args);
    }
    /**
     * Every overload ends here; the switch is posted, so it happens after this method returns, and
     * the lock serializes it with plugin code using the same lock.
     */
    public void SwitchFrame(final int frameID, final boolean hide, final boolean destroy, final boolean frameQueue, final Object[] args)
    {
    	MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() 
        { 
            public void run() 
            { 
            	synchronized (PluginBase.Instance().GetSyncLock())
            	{
            	    DoSwitchFrame(frameID, hide, destroy, frameQueue, args);
				}
            } 
        });
    }
    
    public void SwitchFrame(final int frameID, final Object[] args)
    {
    	SwitchFrame(frameID, true, false, true, args);
    }
    
    private void DoSwitchFrame(final int frameID, final boolean hide, final boolean destroy, final boolean frameQueue, final Object[] args)
    {
    	// Re-applies the current SDK language setting before any frame is updated or created.
    	UjTools.SetSDKLanguage(UjTools.GetSDKLanguage());	
	    	
	    // 儲存上一個Frame的Id
        if(frameQueue && (ViewDefineBase.FRAME_NONE_CURRENT != _currentFrameID))
        {
	        _frameQueue.push(_currentFrameID);
        }

        // going back: the queue's head is the frame switched to, registered or not
        if(!frameQueue)
            _frameQueue.removeFirst();

        // 若為之前開啟過的Frame則抽換參數顯示不另外Create
        if(IsExistFrame(frameID))
        {
            FrameViewBase viewBase = _registerFrame.get(frameID); 
        
            if(!GetDialog().isShowing())
            	GetDialog().show();
            
    		viewBase.Visible();
            viewBase.Update(args);
            
            GetDialog().setContentView(viewBase.GetView());
                
            // Only the frame being left is affected, and destroy wins over hide; it is removed
            // from the map before Destroy so the map never holds a destroyed frame. Example: back
            // from 3 to 2 removes and destroys 3, then current becomes 2.
            if(destroy && _registerFrame.containsKey(_currentFrameID))
            {
                FrameViewBase base = _registerFrame.get(_currentFrameID);
                if(base != null)
                {
                	_registerFrame.remove(_currentFrameID);
                	base.Destroy();
                }
            }        
            else if(hide && _registerFrame.containsKey(_currentFrameID))
            {
                FrameViewBase base = _registerFrame.get(_currentFrameID);
                if(base != null)      
                    base.Hide();          
            }    
            _currentFrameID = frameID;
        }
        else
        {            
            // New-frame path flags every registered frame: unprotected frames are flagged destroy
            // when destroy is true, otherwise all get the hide flag when hide is true. A protected
            // frame with destroy and hide both true is only hidden.
            if(_registerFrame.size() > 0)
            {                 
                for(Entry<Integer, FrameViewBase> entryFrame : _registerFrame.entrySet()) 
                {
                    if(entryFrame == null)
                    {
                        System.out.println("!!!Destroy frame error, _registerFrame has null data.");                   
                        continue;
                    }                
                    
                    FrameViewBase frame = entryFrame.getValue();
                	
                    if(frame != null)
                    {      
                    	if(!frame.IsProtected() & destroy)
                    		frame.SetFlagDestroy();
                    	else if(hide)
                    		frame.SetFlagHide();
                    }                                    
                }
            }
            try 
            {
                // Order matters: HideFrames hides frames flagged hide or destroy, DestroyFrames
                // then removes the destroy-flagged ones and dismisses the dialog, and
                // RegisterFrame shows it again with the new content.
                HideFrames();
                DestroyFrames();

                FrameViewBase frame = CreateFrame(frameID, args);
                // If the factory returns null nothing is registered and _currentFrameID keeps the
                // old id, although that id was already pushed onto the back stack.
                if(frame != null)
                {
                	RegisterFrame(frameID, frame);
                }
            }
            catch (Exception e) 
            {
                e.printStackTrace();
            }
        }        
    }
        
    /**
     * Clears the back history, destroys every unprotected frame and resets the current id, then
     * starts DoSystemGC and tells the platform agent the login view closed. Protected frames stay
     * registered. The reset and sweep happen only if some frame is registered, while the platform
     * message is always sent.
     */
    protected void MarkAllFramesDestry()
	{
        ClearPreviousFrames();    
        
        if(_registerFrame.size() > 0)   
        {
            for(Entry<Integer, FrameViewBase> entryFrame : _registerFrame.entrySet()) 
            {    	
                if(entryFrame == null)
                {
                    System.out.println("!!!Destroy frame error, _registerFrame has null data.");                   
                    continue;
                }                
                
                FrameViewBase frame = entryFrame.getValue();
                if(frame != null && !frame.IsProtected())        
                	frame.SetFlagDestroy();
            }
                        
            try 
            {
                HideFrames();
                DestroyFrames();
                
                _currentFrameID = ViewDefineBase.FRAME_NONE_CURRENT;                
            }
            catch (Exception e) 
            {
                e.printStackTrace();
            }
        }
                
        new DoSystemGC().execute();      
        
        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_LOGIN_VIEW_CLOSE, new String[]{});
	}
    
    /**
     * Re-runs DoUpdate on every registered frame with the args that frame already stores, then
     * starts DoSystemGC.
     */
    protected void MarkAllFramesUpdate()
    {       
        if(_registerFrame.size() > 0)   
        {
            for(Entry<Integer, FrameViewBase> entryFrame : _registerFrame.entrySet()) 
            {    	
                if(entryFrame == null)
                {
                    System.out.println("!!!Update frame error, _registerFrame has null data.");                   
                    continue;
                }                
                
                FrameViewBase frame = entryFrame.getValue();
                if(frame != null)                
                	frame.DoUpdate(frame.get_viewArgs());  
            }
        }    
        
        new DoSystemGC().execute();
    }
    
    /**
     * Scans for the matching id and stops at the first match; unlike the reuse path of
     * DoSwitchFrame it calls DoUpdate rather than Update.
     */
    protected void MarkFrameUpdate(final int frameID, final Object[] args)
    {       
        if(_registerFrame.size() > 0)   
        {
            for(Entry<Integer, FrameViewBase> entryFrame : _registerFrame.entrySet()) 
            {    	
                if(entryFrame == null)
                {
                    System.out.println("!!!Update frame error, _registerFrame has null data.");                   
                    continue;
                }                
                
                FrameViewBase frame = entryFrame.getValue();
                // getKey() is unboxed here, so ids are compared by value.
                if(frame != null && frameID == entryFrame.getKey())                
                {
                	frame.DoUpdate(args);
                	break;
                }
            }
        }    
        
        new DoSystemGC().execute();
    }
    
	/**
	 * Removes and destroys every frame whose destroy flag is set, then dismisses the shared
	 * dialog.
	 */
	private void DestroyFrames()
	{		
	    Iterator<Entry<Integer, FrameViewBase>> it = _registerFrame.entrySet().iterator();	
        
        if(_registerFrame.size() <= 0)
            return;
        
        // Clears ids left from an earlier call before collecting new ones.
        if(_destroy.size() > 0)
            _destroy.clear();

        while(it.hasNext())
        {
            Entry<Integer, FrameViewBase> entryFrame = it.next();
            if(entryFrame == null)
            {
                System.out.println("!!!Destroy frame error, _registerFrame has null data.");                   
                continue;
            }                
            
            FrameViewBase frame = entryFrame.getValue();
            if(frame != null && frame.IsDestroy())
                _destroy.add(entryFrame.getKey());           
        }
        
        if(_destroy.size() <= 0)
            return;
        
        // Removal happens after the iteration has finished, because removing from the map while
        // iterating its entry set would throw ConcurrentModificationException.
        for(int i = 0; i<_destroy.size(); ++i)
        {
            int id = _destroy.get(i);            
            FrameViewBase frame = _registerFrame.remove(id);
            if(frame != null)
            	frame.Destroy();
        }
        
        _destroy.clear();
        // Reached only when at least one frame was destroyed; dismissal fires the dismiss listener
        // installed by the latest RegisterFrame.
        GetDialog().dismiss();
	}
	
	/**
	 * Calls Hide on frames flagged hide or destroy but leaves them registered; destroy-flagged
	 * ones are removed later by DestroyFrames.
	 */
	private void HideFrames()
    {	    
        Iterator<Entry<Integer, FrameViewBase>> it = _registerFrame.entrySet().iterator();  
    
        if(_registerFrame.size() <= 0)
            return;
     
        while(it.hasNext())
        {	           
            Entry<Integer, FrameViewBase> entryFrame = it.next();
            if(entryFrame == null)
            {
                System.out.println("!!!Destroy frame error, _registerFrame has null data.");                   
                continue;
            }
                
            FrameViewBase frame = entryFrame.getValue();
            if(frame != null && (frame.IsHide() || frame.IsDestroy()))
                frame.Hide();// 隱藏而已        
        }       
	}
	
	/**
	 * Expects frameID to be registered; ShowFrame checks for null, this method does not.
	 */
	public void HideFrame(int frameID)
	{
	    FrameViewBase frame = _registerFrame.get(frameID);
        frame.Hide();
	}
	
	public void ShowFrame(int frameID)
	{
	    FrameViewBase frame = _registerFrame.get(frameID);
	    if(frame != null)
	    	frame.Visible();
	}
	
    /**
     * Makes the frame the dialog content, shows the dialog, then records the frame as current and
     * registered. A Dialog holds one show and one dismiss listener, so each registration replaces
     * the listeners bound to the previous frame.
     */
    protected void RegisterFrame(final int frameId, final FrameViewBase frame)
	{
    	if(frame != null)
    	{
    		GetDialog().setContentView(frame.GetView());    		
    		GetDialog().setOnShowListener(new DialogInterface.OnShowListener() 
    		{
    			
    			public void onShow(DialogInterface arg0) 
    			{
    				frame.Visible();				
    			}
    		});
    		GetDialog().setOnDismissListener(new DialogInterface.OnDismissListener() 
    		{   
    			public void onDismiss(DialogInterface arg0) 
    			{    				
    				// only a frame neither destroyed already nor still registered
    				if(frame.GetView() != null && !IsExistFrame(frameId))
    					frame.Destroy();    				
    				// Runs even when the frame is kept.
    				System.out.println("Dialog OnDismissListener");
    			}
    		});
    		GetDialog().show();  		
            _currentFrameID = frameId;    		
    		// Registered after show(), so a dismiss fired before this put would still see the id
    		// as unregistered.
    		_registerFrame.put(frameId, frame);        	
    	}
	}
	
	/**
	 * Only forgets the frame: it is not hidden or destroyed, and neither the current id nor the
	 * back stack changes.
	 */
	public void UnregisterFrame(int frameId)
    {
	    _registerFrame.remove(frameId);
    }
	
	public boolean IsExistFrame(int frameId)
	{
	    return _registerFrame.containsKey(frameId);
	}
	
	// 傳送訊息給已註冊的Frame
    public void SendMessageToFrame(final int nFrameID, int msgID, final String[] args)
    {
        if(IsExistFrame(nFrameID))
        {
            MarkFrameUpdate(nFrameID, args);
            return;
        }
    }
    
    /**
     * Looks up or creates and registers the surface, then creates the board only if its id is not
     * yet registered. Board ids are global: after AddBordToSurface(7, 2), a call with (7, 3) may
     * create surface 3 but board 7 stays on surface 2.
     */
    public void AddBordToSurface(int bordId, int surfaceId)
    {
        SurfaceViewBase surface = null;
        if(_registerSerface.containsKey(surfaceId))
        {
            surface = _registerSerface.get(surfaceId);            
        }
        else
        {
            surface = CreateSurface(surfaceId);
            if(surface != null)
                RegisterSurface(surfaceId, surface);
        }

        if(surface == null)
        {
            UjLog.LogErr("!!! Surface ID["+surfaceId+"] is null.");
            return;
        }
                    
        
        
        if(_registerBord.containsKey(bordId) == false)
        {
            // The board is queued on the surface before the id is recorded.
            DrawingBordBase dboard = CreateDrawingBord(bordId);
            surface.addBordToSyncQueue(bordId, dboard);
            RegisterBord(bordId, surfaceId);
        }
    }
    
    public void RegisterSurface(int surfaceId, SurfaceViewBase surface)
    {
        _registerSerface.put(surfaceId, surface);
        // Registering also adds the surface view to the main layout; UnreqisterSurface removes
        // only the map entry, not the view.
        MarsMain.Instance().MainLayout().addView(surface);
    }
    
    public void UnreqisterSurface(int surfaceId)
    {
        _registerSerface.remove(surfaceId);
    }
    
    public void RegisterBord(int bordId, int surfaceId)
    {
        _registerBord.put(bordId, surfaceId);
    }
    
    public void UnregisterBord(int boardId)
    {
        _registerBord.remove(boardId);
    }
    
    // 回傳繪圖板訊息
    public void SendMessageToBoard(final int bordId, int msgId, final String[] args)
    {        
        // The board id must be registered, since the surface id found for it is unboxed to int.
        int surfaceId = _registerBord.get(bordId);        
        _registerSerface.get(surfaceId).SendMessageToBoard(bordId, msgId, args);        
    }
    
    public FrameViewBase GetFrameById(int frameID)
    {
        return _registerFrame.get(frameID);
    }
    
    public FrameViewBase GetCurrentFrame()
    {
        // Returns null when no frame is current, unless a frame is registered under id 0.
        return _registerFrame.get(_currentFrameID);
    }
    
    // 清除 Previous Frame IDs 
    public void ClearPreviousFrames()
    {
        _frameQueue.clear();
    }
    
    public void PrintCurrentPreviousFrames()
    {
    	UjLog.LogErr("[PrintCurrentPreviousFrames]");
    	UjLog.LogErr("===================");
        // Printed from the head, so the most recently left frame comes first.
        Object[] arr = _frameQueue.toArray();
        
        for(Object o : arr)
            UjLog.LogErr(o.toString());
        UjLog.LogErr("===================");
    }
    
    public void PrintRegisteredFrames()
    {
    	UjLog.LogErr("[Registered Frames] ");    	
    	UjLog.LogErr("===============================");
        for(Integer id: _registerFrame.keySet())
        	UjLog.LogErr(id.toString());
        UjLog.LogErr("===============================");
    }
    
    public boolean ContainsPreviousFrames()
    {
        return _frameQueue.size() > 0;
    }
    
    /**
     * The back stack must not be empty, since getFirst throws on an empty deque; check
     * ContainsPreviousFrames first. Example: switching 1, then 2, then 3 leaves the stack at [2,
     * 1]; going back switches to 2, destroys 3 without recording it, and DoSwitchFrame pops 2,
     * leaving [1].
     */
    public void BackToPreviousFrame()
    {
        int frameid = _frameQueue.getFirst();
        SwitchFrame(frameid, false, true, false, null);
    }
}
