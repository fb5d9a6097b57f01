/*
 * Builds the handler for the image message upload task and shows a wait dialog with an upload
 * message. The one-argument GetHandler maps PROTOCOL_IMAGE_MESSAGE_UPLOAD to an
 * ImageMessageUploadHandler set up for the two-image file upload request type. Any other task id,
 * and every call to the two-argument overload, return null.
 */
package com.pribevan.mars.net.image_message_uploadagent;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetworkAgentBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.image_message_uploadagent.handler.ImageMessageUploadHandler;

public class ImageMessageUploadNetworkAgent extends NetworkAgentBase{
    /**
     * Key of the reply container in server responses.
     */
    public static final String JDKEY_SVRCB = "SVRCB";

    public static final int PROTOCOL_IMAGE_MESSAGE_UPLOAD = 1;


    public ImageMessageUploadNetworkAgent(String URIs) {
        super(URIs);
    }

    @Override
    public NetTaskHandlerBase GetHandler(int netTaskID) {
        NetTaskHandlerBase ret = null;
        // The progress message and dialog are shown before the handler is created, so they appear
        // as soon as the upload task is requested.
        switch (netTaskID) {
            case PROTOCOL_IMAGE_MESSAGE_UPLOAD:
                WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("ImageUpload"));
                WaitProgress.Instance().ShowProgress();
                ret = new ImageMessageUploadHandler(NetworkDefine.REQUESTTYPE_UPLOADFILE_TWOIMAGE_POST);
                break;
        }
        return ret;
    }

    @Override
    public NetTaskHandlerBase GetHandler(int netTaskID, int protocol) {
        return null;
    }
}
