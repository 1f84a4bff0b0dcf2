/*
 * A Timber tree that writes log messages to a text file on external storage and drops
 * debug-priority messages. log asks isLoggable, then adds a time stamp and the build's version
 * name to the message and passes it to appendLog. appendLog builds the folder path from the app's
 * package name, creates the folder with createDirectory, and restarts the file once it reaches a
 * size cap. It then appends the message as one lowercased line.
 */
package br.com.evvania.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import br.com.evvania.BuildConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import timber.log.Timber;

public class ReleaseTree extends Timber.Tree {

    private static final int MAX_LOG_LENGTH = 4000;
    /**
     * Used only to read the package name that names the log folder.
     */
    private Context mContext;


    public ReleaseTree(Context context)
    {
        mContext = context;
    }


    /**
     * The pattern has day, month and 24-hour time but no year. A new formatter is made on each
     * call.
     */
    public static String getCurrentTime()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM HH:mm:ss");
        return sdf.format(Calendar.getInstance().getTime());
    }


    @Override
    protected void log(int priority, String tag, String message, Throwable t) {

        if (isLoggable(tag, priority)) {

            // The written line has the form "[time][version] message". The tag and the throwable t
            // are not written.
            message = "[" + getCurrentTime() + "][" + BuildConfig.VERSION_NAME + "] " + message;

            appendLog(message);
        }

    }

    public void appendLog(String text) {

        File externalRoot = Environment.getExternalStorageDirectory();
        String packageName = mContext.getPackageName();
        File logDirectory = new File(externalRoot,"/Android/data/" + packageName + "/logs/");
        createDirectory(logDirectory);
        File logFile = new File(logDirectory + "/log."+ "txt");

        if (!logFile.exists())
        {
            try
            {
                logFile.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        else{

            // The cap is 1024 * 1024 = 1,048,576 bytes. A file at or above it is deleted, so the
            // append below starts a new, empty file.
            if (logFile.length() >= 1024 * 1024){

                logFile.delete();
            }
            else{

                try
                {
                    logFile.createNewFile();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

        }

        try {
            //true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            // The whole line is lowercased, including the stamp and the version name.
            buf.append(text.toLowerCase());
            buf.newLine();
            buf.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void createDirectory(File directory) throws IllegalStateException {
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    @Override
    protected boolean isLoggable(String tag, int priority) {
        // Only DEBUG is filtered out; every other priority reaches appendLog.
        if(priority == Log.DEBUG) {
            return false;
        }
        return true;
    }
}
