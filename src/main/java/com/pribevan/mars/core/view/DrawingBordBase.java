/*
 * Keeps an ordered list of bitmap IDs and draws them onto a Canvas in that order, so later entries
 * are painted over earlier ones. Each ID comes from ObjectIDGenerator and maps to a resource name
 * and a DrawInfo position. Decoded bitmaps are cached by resource name and shared between IDs.
 * Subclasses add, reorder and remove entries, move them in doUpdate, and handle posted messages by
 * filling _msgProcessers, which MyHandler indexes by Message.what.
 */
package com.pribevan.mars.core.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.ObjectIDGenerator;
import com.pribevan.mars.core.common.utils.UjLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class DrawingBordBase
{
    public interface MessageProcesser
    {
        void DoProcess(MsgBody body);
    }

    /**
     * Draw order, with each ID held once; index 0 is drawn first and so ends up at the bottom.
     */
    private List<Integer> _renderQueue = null;
    /**
     * Cache keyed by resource name, so two IDs added with the same name share one decoded Bitmap.
     */
    private Map<String, Bitmap> _bitmaps = null;
    private Map<Integer, DrawInfo> _drawInfos = null;
    /**
     * Maps each ID to its resource name; RemoveBitmap searches its values to decide whether a
     * cached bitmap is still in use.
     */
    private Map<Integer, String> _bitmapHandlers = null;
    //十六進為 00~FF(0~255),未設定處理者的訊息由 _default 處理
    protected MessageProcesser[] _msgProcessers;
    protected MessageProcesser _default = new MessageProcesser()
    {
        @Override
        public void DoProcess(MsgBody body)
        {
            System.out.println("!!!None process message");
        }
    };
    /**
     * Created together with the board, so a board must be constructed on a thread that has a
     * Looper.
     */
    private final MyHandler _handler = new MyHandler(this);

    /**
     * Per-ID drawing state; draw places the bitmap's top-left corner at x, y using GetPaint.
     */
    public class DrawInfo
    {
        private Paint _paint;

        /**
         * 顯示圖片座標
         */
        public float x = 0;
        public float y = 0;
        public float xTarget = 0;
        public float yTarget = 0;

        public DrawInfo(float x, float y)
        {
            this.x = x;
            this.y = y;
        }

        public void SetXY(float x, float y)
        {
            this.x = x;
            this.y = y;
        }


        public void SetX(float x)
        {
            this.x = x;
        }

        public void SetY(float y)
        {
            this.y = y;
        }

        /**
         * The Paint is created on the first call and then reused, so a change made to it, such as
         * alpha, applies to every later draw of this ID.
         */
        public Paint GetPaint()
        {
            if (_paint == null)
                _paint = new Paint();
            return _paint;
        }
    }

    public DrawingBordBase()
    {
        _renderQueue = new ArrayList<>();
        _bitmaps = new HashMap<>();
        _drawInfos = new HashMap<>();
        _bitmapHandlers = new HashMap<>();
        _msgProcessers = new MessageProcesser[ViewDefineBase.DRAWINGBOARD_PROCESSER_MAX];
        for (int i = 0; i < ViewDefineBase.DRAWINGBOARD_PROCESSER_MAX; i++)
        {
            _msgProcessers[i] = _default;
        }
    }

    /**
     * Holds the board only weakly, so a queued message does not keep it reachable; once the board
     * is collected, its messages are dropped.
     */
    private static class MyHandler extends Handler
    {
        private final WeakReference<DrawingBordBase> mDrawingBord;

        public MyHandler(DrawingBordBase drawingBord)
        {
            mDrawingBord = new WeakReference<>(drawingBord);
        }

        @Override
        public void handleMessage(Message msg)
        {
            DrawingBordBase drawBord = mDrawingBord.get();
            if (drawBord != null)
            {
                MsgBody bd = (MsgBody) msg.obj;
                // msg.what indexes the table directly and must lie between 0 and
                // DRAWINGBOARD_PROCESSER_MAX minus 1.
                drawBord._msgProcessers[msg.what].DoProcess(bd);
            }
        }
    }

    public Handler GetHandler()
    {
        return _handler;
    }

    /**
     * 新增一張位圖,將資源圖作為參數
     * 回傳添加bitmap的唯一識別碼bitmapIndex，用以取得相對應的位置屬性資料
     *
     * @param resName 資源圖名稱
     * @param x       X座標
     * @param y       Y座標
     * @return bitmapIndex 唯一識別碼
     */
    protected int AddBitmap(String resName, int x, int y)
    {
        // If the new ID is already queued, -1 is returned and no map changes; otherwise the ID is
        // appended, so this bitmap draws above all others.
        int bitmapIndex = ObjectIDGenerator.Instance().GetFreeID();
        if (_renderQueue.contains(bitmapIndex))
        {
            UjLog.LogErr("DrawingBordBase-AddBitMap-Same bitmapIndex");
            return -1;
        }
        _renderQueue.add(bitmapIndex);
        _bitmapHandlers.put(bitmapIndex, resName);
        DrawInfo info = new DrawInfo(x, y);
        _drawInfos.put(bitmapIndex, info);
        // The bitmap is decoded only for the first ID that uses this resource; later IDs reuse the
        // cached Bitmap.
        if (!_bitmaps.containsKey(resName))
        {
            Bitmap bmp = LoadBitmap(resName);
            _bitmaps.put(resName, bmp);
        }
        return bitmapIndex;
    }

    /**
     * 用參數bitID指定的圖片往前添加一張新圖片
     * 回傳添加bitmap的唯一識別碼bitmapIndex，用以取得相對應的位置屬性資料
     *
     * @param resName 資源圖名稱
     * @param bitID   已存在圖片的ID
     * @param x       X座標
     * @param y       Y座標
     * @return bitmapIndex 唯一識別碼
     */
    protected int AddBitmapBefor(String resName, int bitID, int x, int y)
    {
        int bitmapIndex = ObjectIDGenerator.Instance().GetFreeID();
        if (_renderQueue.contains(bitmapIndex))
        {
            UjLog.LogErr("DrawingBordBase-AddBitMap-Same bitmapIndex");
            return -1;
        }
        // Inserts right after bitID, so the new bitmap draws just above it: with queue [5, 8],
        // bitID 5 and new ID 9, the queue becomes [5, 9, 8]. A bitID not in the queue gives index
        // -1, and the new ID goes to the front.
        int index = _renderQueue.indexOf(bitID);
        _renderQueue.add(index + 1, bitmapIndex);
        _bitmapHandlers.put(bitmapIndex, resName);
        DrawInfo info = new DrawInfo(x, y);
        _drawInfos.put(bitmapIndex, info);
        if (!_bitmaps.containsKey(resName))
        {
            Bitmap bmp = LoadBitmap(resName);
            _bitmaps.put(resName, bmp);
        }
        return bitmapIndex;
    }

    /**
     * 用參數bitID指定的圖片往後添加一張新圖片
     * 回傳添加bitmap的唯一識別碼bitmapIndex，用以取得相對應的位置屬性資料
     *
     * @param resName 資源圖名稱
     * @param bitID   已存在圖片的ID
     * @param x       X座標
     * @param y       Y座標
     * @return bitmapIndex 唯一識別碼
     */
    protected int AddBitmapAfter(String resName, int bitID, int x, int y)
    {
        int bitmapIndex = ObjectIDGenerator.Instance().GetFreeID();
        if (_renderQueue.contains(bitmapIndex))
        {
            UjLog.LogErr("DrawingBordBase-AddBitMap-Same bitmapIndex");
            return -1;
        }
        // Inserts at bitID's own position and pushes it back, so the new bitmap draws just below
        // it: with queue [5, 8], bitID 8 and new ID 9, the queue becomes [5, 9, 8]. A bitID not in
        // the queue gives index -1, which add rejects with IndexOutOfBoundsException.
        int index = _renderQueue.indexOf(bitID);
        _renderQueue.add(index, bitmapIndex);
        _bitmapHandlers.put(bitmapIndex, resName);
        DrawInfo info = new DrawInfo(x, y);
        _drawInfos.put(bitmapIndex, info);
        if (!_bitmaps.containsKey(resName))
        {
            Bitmap bmp = LoadBitmap(resName);
            _bitmaps.put(resName, bmp);
        }
        return bitmapIndex;
    }

    protected void MoveBitmapBefor(int bitID, int neightBitId)
    {
        // bitID is removed first, so the neighbour's index is read after the shift, and the moved
        // ID then lands right after it. For example, moving 1 next to 3 in [1, 2, 3]: removing 1
        // gives [2, 3], 3 is at index 1, and inserting at 2 gives [2, 3, 1].
        int index = _renderQueue.indexOf(bitID);
        _renderQueue.remove(index);
        index = _renderQueue.indexOf(neightBitId);
        _renderQueue.add(index + 1, bitID);
    }

    protected void MoveBitmapAfter(int bitID, int neightBitId)
    {
        // Like MoveBitmapBefor, but inserts at the neighbour's index, so bitID lands just before
        // it and draws beneath it. remove(int) takes a position, not a value, which is why indexOf
        // is looked up first.
        int index = _renderQueue.indexOf(bitID);
        _renderQueue.remove(index);
        index = _renderQueue.indexOf(neightBitId);
        _renderQueue.add(index, bitID);
    }

    /**
     * 由資源檔讀取並新增一張圖
     *
     * @param resName 資源圖名稱
     * @return 讀取的位圖
     */
    protected Bitmap LoadBitmap(String resName)
    {
        // getIdentifier resolves the name under the resource type FOLDER_RESOURCE_DRAWABLE in the
        // package of MarsMain's context.
        Bitmap bmp = BitmapFactory.decodeResource(MarsMain.Instance().GetContext().getResources(),
                MarsMain.Instance().GetContext().getResources().getIdentifier(resName, ViewDefineBase.FOLDER_RESOURCE_DRAWABLE,
                        MarsMain.Instance().GetContext().getPackageName()));
        bmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth(), bmp.getHeight(), true);
        return bmp;
    }

    /**
     * 更具圖片ID取得圖片資料
     *
     * @param bitmapIndex 圖片ID
     * @return 圖片資料,不存在時為null
     */
    public DrawInfo GetDrawInfo(int bitmapIndex)
    {
        // Returns null for an ID that was never added or has already been removed.
        if (_drawInfos.containsKey(bitmapIndex))
            return _drawInfos.get(bitmapIndex);
        return null;
    }

    /**
     * 移除位圖(Bitmap),按圖片ID移除,不釋放位圖資源.
     *
     * @param bitmapIndex 圖片ID
     */
    public void RemoveBitmap(int bitmapIndex)
    {
        RemoveBitmap(bitmapIndex, false);
    }

    /**
     * 移除位圖(Bitmap),按圖片ID移除位圖,
     * release為true且已無其他圖片使用同一資源時才釋放位圖資源
     *
     * @param bitmapRemove 圖片ID
     * @param release      是否釋放位圖資源
     */
    public void RemoveBitmap(int bitmapRemove, boolean release)
    {
        if (release)
        {
            // The mapping is removed before containsValue runs, so the bitmap is recycled only
            // when no remaining ID uses the same resource. For example, with IDs 3 and 4 both on
            // "bg", removing 3 keeps the bitmap, and removing 4 afterwards recycles it.
            String bitRes = _bitmapHandlers.get(bitmapRemove);
            _bitmapHandlers.remove(bitmapRemove);
            _drawInfos.remove(bitmapRemove);
            if (!_bitmapHandlers.containsValue(bitRes))
            {
                Bitmap bmp = _bitmaps.get(bitRes);
                _bitmaps.remove(bitRes);
                if (bmp != null)
                    bmp.recycle();
            }
        }
        else
        {
            // Without release, the decoded bitmap stays in _bitmaps even when no ID uses it, and a
            // later add with that name reuses it.
            _bitmapHandlers.remove(bitmapRemove);
            _drawInfos.remove(bitmapRemove);
        }
        // indexOf supplies a position for remove(int); an ID not in the queue gives -1, and remove
        // throws IndexOutOfBoundsException before the ID is released.
        int index = _renderQueue.indexOf(bitmapRemove);
        _renderQueue.remove(index);
        // Hands the ID back to ObjectIDGenerator, so a later add can receive it again.
        ObjectIDGenerator.Instance().ReleaseFreeIDByID(bitmapRemove);
    }

    public void ClearAll()
    {
        // The IDs are copied first because RemoveBitmap shrinks _renderQueue, and walking the live
        // list by index would skip entries.
        List<Integer> ci = new ArrayList<>();
        for (int i = 0; i < _renderQueue.size(); i++)
        {
            ci.add(_renderQueue.get(i));
        }
        for (int i = 0; i < ci.size(); i++)
        {
            // Passes release as true, so every cached bitmap used by a queued ID is recycled.
            RemoveBitmap(ci.get(i), true);
        }
    }

    /**
     * Only delegates to doUpdate; draw does not call it, so positions change only when update is
     * called.
     */
    public void update()
    {
        doUpdate();
    }

    protected abstract void doUpdate();

    /**
     * 繪畫所有位圖,按添加位圖順序繪圖.
     */
    public final void draw(Canvas canvas)
    {
        // A null canvas is logged and nothing is drawn.
        if (canvas == null)
        {
            UjLog.LogErr("!!! Canvas is null !!!");
            return;
        }
        Bitmap bitmap = null;
        DrawInfo info = null;
        /**
         * 更具添加位圖順序繪圖
         */
        for (int i = 0; i < _renderQueue.size(); i++)
        {
            int bmpIndex = _renderQueue.get(i);
            if (_bitmapHandlers.containsKey(bmpIndex))
            {
                String resName = _bitmapHandlers.get(bmpIndex);
                info = _drawInfos.get(bmpIndex);
                bitmap = _bitmaps.get(resName);
            }
            if (info != null && bitmap != null)
                canvas.drawBitmap(bitmap, info.x, info.y, info.GetPaint());
        }
    }
}
