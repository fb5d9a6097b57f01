/*
 * Handles the reply to an image upload and reports the result to the platform agent as a string
 * array. The first item of that array is "1" for success or "0" for failure. GetTransmitData only
 * stores args[0] as the file name and returns an empty body. Network errors and response-code
 * errors send "0" with the HTTP code. ReplyDataHandler checks the status of reply "0" and, when it
 * is 0, turns the download key into large and small image keys.
 */
package com.pribevan.mars.net.image_message_uploadagent.handler;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageMessageUploadHandler extends NetTaskHandlerBase {
    private static String JDKEY_DOWNLOADKEY = "downloadKey";

    public ImageMessageUploadHandler(int netTaskID) {
        super(netTaskID);
    }

    @Override
    public String GetTransmitData() {

        // fileName is an inherited field; setting it is the whole preparation step for this
        // upload.
        fileName = args[0];

        return "";
    }

    @Override
    public void OnNetReply() {
        UjLog.LogInfo("Record Upload Reply => " + resData);
        ReplyDataHandler(resData);
    }

    @Override
    public void OnNetError(String err_callstack) {
        // Sends the inherited responseCode field; the error call stack is not passed on.
        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, new String[]{"0", Integer.toString(responseCode)});
    }

    @Override
    public void OnResponseCodeError(String path_str, int response_code) {
        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, new String[]{"0", Integer.toString(response_code)});
    }

    public void ReplyDataHandler(String resData)
    {
        try {
            JSONObject MainJsonObj = new JSONObject(resData);
            JSONObject SvrCb = MainJsonObj.getJSONObject("SVRCB");
            JSONObject reply_obj = SvrCb.getJSONObject("0");
            // reply "0" holds "status" and "downloadKey", e.g. "upload/<dir>/12345.png"
            int status = Integer.parseInt(reply_obj.getString("status"));



            // The status arrives as a string and is parsed. Any non-zero status is forwarded, as
            // received, as the failure code.
            if( status != 0){
                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, new String[]{"0",reply_obj.getString("status")});
                return;
            }

            String downloadKey = reply_obj.getString(JDKEY_DOWNLOADKEY);

            UjLog.LogInfo(downloadKey);

            // A key with exactly three slash-separated parts keeps its first two parts and adds an
            // "L" or an "S" before the last one. "a/b/c.png" becomes "a/b/Lc.png" and
            // "a/b/Sc.png".
            String[] result =  downloadKey.split("/");
            if(result.length == 3){
                String format_downloadKey = "";

                format_downloadKey = result[0] + "/" + result[1] + "/L" + result[2];
                String format_downloadKey_small = result[0] + "/" + result[1] + "/S" + result[2];

                // The success message carries three items: "1", the large key, then the small key.
                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, new String[]{"1",format_downloadKey,format_downloadKey_small});

            }else{
                // Any part count other than three is reported as failure code "11".
                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, new String[]{"0","11"});
            }

        } catch (JSONException e) {
            UjLog.LogErr(this.getClass().getSimpleName(), e);
        }
    }
}
