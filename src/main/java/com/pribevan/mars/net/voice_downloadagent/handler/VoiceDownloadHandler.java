/*
 * Downloads a voice file into the app's "DSS" external files directory and then passes it to
 * DSSManager. GetTransmitData records args[0] as subUrl and sends no body. OnDownloadProcess names
 * the file from the Content-Disposition header, or from the last URL segment when there is no
 * header. It checks that the resolved path stays inside the save directory, then streams the
 * response to disk. Once the file is fully written and closed, it registers subUrl in DSSManager's
 * key map and asks DSSManager to play the file.
 */
package com.pribevan.mars.net.voice_downloadagent.handler;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class VoiceDownloadHandler extends NetTaskHandlerBase
{
    public VoiceDownloadHandler(int reqID)
    {
        super(reqID);
    }

    @Override
    public String GetTransmitData()
    {
        UjLog.LogInfo("VoiceDownloadHandler arg [0] = " + this.args[0]);
        // subUrl is kept for later use: OnDownloadProcess uses it as the fallback file name and as
        // the key passed to DSSManager.
        subUrl = this.args[0];

        return null;
    }

    @Override
    public void OnNetReply()
    {

    }

    @Override
    public void OnDownloadProcess(HttpURLConnection connection)
    {
        try
        {
            String disposition = connection.getHeaderField("Content-Disposition");

            if (disposition != null)
            {
                // extracts file name from header field
                int index = disposition.indexOf("filename=");
                if (index > 0)
                {
                    // The +10 skips the nine characters of "filename=" plus one opening quote, and
                    // length-1 drops the closing quote. For example, in `attachment;
                    // filename="a.mp3"`, index is 12, the substring starts at 22 and yields a.mp3.
                    // When "filename=" is absent, index is -1, and fileName is left unchanged.
                    fileName = disposition.substring(index + 10, disposition.length() - 1);
                }
            }
            else
            {
                // extracts file name from URL
                fileName = this.subUrl.substring(this.subUrl.lastIndexOf("/") + 1, this.subUrl.length());
            }

            File saveDir = MarsMain.Instance().GetContext().getExternalFilesDir("DSS");
            File saveFile = new File(saveDir, fileName);
            // If getExternalFilesDir returns null, the check falls back to new File(""), whose
            // canonical path is the current working directory.
            File baseDir = (saveDir != null) ? saveDir : new File("");
            String basePath = baseDir.getCanonicalPath();
            if (!basePath.endsWith(File.separator))
            {
                basePath = basePath + File.separator;
            }
            // Canonical paths resolve ".." and similar segments. A name like "../x" therefore
            // produces a path outside basePath and is rejected before any bytes are written.
            if (!saveFile.getCanonicalPath().startsWith(basePath))
            {
                throw new IOException("Invalid download file name: " + fileName);
            }
            String saveFilePath = saveFile.toString();

            //read from server
            InputStream inputStream = connection.getInputStream();

            UjLog.LogInfo("File download path => " + saveFilePath);
            FileOutputStream outputStream = new FileOutputStream(saveFilePath);

            int bytesRead;
            // The 1 MiB buffer means each read copies up to 1,048,576 bytes. The loop ends when
            // read returns -1 at end of stream.
            byte[] buffer = new byte[1024 * 1024];

            while (true)
            {
                bytesRead = inputStream.read(buffer);

                if (bytesRead == -1)
                {
                    break;
                }

                outputStream.write(buffer, 0, bytesRead);

            }

            outputStream.close();
            inputStream.close();

            // These run only after both streams are closed. An IOException anywhere above skips
            // them, so DSSManager is never told about a file that failed to download.
            DSSManager.Instance().WriteDownloadKeyToKeyMap(this.subUrl);
            DSSManager.Instance().DownloadAndPlayFile(this.subUrl);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void OnNetError(String apiEcho) {

    }

    @Override
    public void OnResponseCodeError(String errorCode, int errorNo) {

    }
}
