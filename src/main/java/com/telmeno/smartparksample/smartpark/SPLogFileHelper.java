/*
 * Appends text lines to one log file under the app's external files directory, and deletes that
 * file on request. Both methods build the same path from the two constants, so a delete always
 * removes the file the writes went to.
 */
package com.telmeno.smartparksample.smartpark;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;

/**
 * Helper to write smartpark log to be the file.
 */
public class SPLogFileHelper
{
    private static final String NAO_ROOT_DIRECTORY = ".nao";
    private static final String SP_LOG_FILE = "SmartParkLog.txt";


    /**
     *Write the txt param to the log file
     *
     */
    public static void writeTxtToLogFile(Context context, String txtToWrite)
    {
        // Path is the external files folder for ".nao" plus "/SmartParkLog.txt".
        String parentFolder = context.getApplicationContext().getExternalFilesDir(NAO_ROOT_DIRECTORY).getAbsolutePath()+"/";
        File txtFile = new File(parentFolder+SP_LOG_FILE);
        try
        {
            if(!txtFile.exists())
            {
                txtFile.createNewFile();
            }
            // An appending sink adds each call's text after what is already in the file, one line
            // per call; closing it flushes the buffer.
            BufferedSink txtSink = Okio.buffer(Okio.appendingSink(txtFile));
            txtSink.writeUtf8(txtToWrite+"\n");
            txtSink.close();
        }
        catch (IOException e)
        {
            // Write failures are only printed; the caller gets no signal.
            e.printStackTrace();
        }

    }

    /**
     * Delete Log file if it exists
     * @param context
     */
    public static void deleteLogFileIfExists(Context context)
    {
        String parentFolder = context.getApplicationContext().getExternalFilesDir(NAO_ROOT_DIRECTORY).getAbsolutePath()+"/";
        File txtFile = new File(parentFolder+SP_LOG_FILE);
        try
        {
            if(txtFile.exists())
            {
                txtFile.delete();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
