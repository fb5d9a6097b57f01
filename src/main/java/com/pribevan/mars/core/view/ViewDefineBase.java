/*
 * Shared constants for the view manager: the sentinel for no current frame, per-frame state flags,
 * resource folder names, and sizes of processor tables.
 */
package com.pribevan.mars.core.view;

public class ViewDefineBase
{
    public static final String COMPONENT_ID = "id";
    public static final int FRAME_NONE_CURRENT = 0; // 未存在當前訊息ID
    public enum FRAME_FLAG
    {
        OPEN,    // 當前開啟中
        HIDE,    // 隱藏
        DESTROY  // 從內存刪除
    }
    public static final String FOLDER_RESOURCE_LAYOUT = "layout";
    public static final String FOLDER_RESOURCE_DRAWABLE = "drawable";
    public static final String FOLDER_RESOURCE_VALUES_COLOR = "color";
    
    /**
     * ViewMgrBase sizes its message-processor table by this, so message ids routed through its
     * handler must be 0 to 255.
     */
    public static final int FRAME_PROCESSER_MAX = 256;
    public static final int DRAWINGBOARD_PROCESSER_MAX = 256;
}
