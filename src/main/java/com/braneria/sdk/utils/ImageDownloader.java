/*
 * Downloads an image on a new background thread, saves it to the device's image gallery and
 * reports the outcome to registered listeners. A Task opens the connection, names the file after
 * the URL's last path segment, copies the data into the app's private files directory, inserts
 * that file into MediaStore and deletes the private copy. Listeners run on the download thread:
 * onSuccess after the insert, or onFailure with the exception that stopped the task.
 */
package com.braneria.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class ImageDownloader {
    private static final int BUFFER_SIZE = 512;
    private static final String DEFAULT_FILE_NAME = "gsImage.bin";
    private List<ImageDownloadListener> listeners;
    private Context appContext;
    
    
    public ImageDownloader(Context appContext) {
        // Keeps the application context, so no Activity passed in is held.
        this.appContext = appContext.getApplicationContext();
        listeners = new ArrayList<ImageDownloadListener>();
    }
    
    class Task implements Runnable {
        String networkUri;
        
        public Task (String networkUri) {
            super();
            this.networkUri = networkUri;
        }
        
        @Override
        public void run() {
            // Only checked when assertions are enabled.
            assert !isRunningOnUiThread();
            
            try {
                URL url = new URL(networkUri);
                URLConnection connection = url.openConnection();
                connection.setUseCaches(false);
                connection.getContentLength();
                String resultFileName = getFileName(url, DEFAULT_FILE_NAME);
                
                writeToFile(resultFileName, connection.getInputStream());
                fireSuccess(resultFileName);
            } catch (Exception e) {
                // Every failure, from a bad URL to a failed gallery insert, is reported to
                // listeners rather than thrown.
                fireFailure(e);
            }            
        }
    }    
    
    public static interface ImageDownloadListener {
        public void onSuccess(String fileName);
        public void onFailure(Exception reason);
    }
    
    public void addDownloadListener(ImageDownloadListener listener){
        listeners.add(listener);
    }
    
    

    /**
     * Each call starts its own thread, so downloads can overlap and report to the same listeners.
     */
    public final void execute(final String networkUri){
        Runnable task = new Task(networkUri);
        Thread thread = new Thread(task);
        thread.start();
    }
    
    private boolean isRunningOnUiThread() {
        return (Thread.currentThread() == Looper.getMainLooper().getThread());
    }
    
    private void writeToFile(String resultFileName, InputStream inStream) throws Exception {
        File resultFile = new File(appContext.getFilesDir(), resultFileName);
        
        BufferedInputStream buffInStream = new BufferedInputStream(inStream);
        BufferedOutputStream buffOutStream = new BufferedOutputStream(new FileOutputStream(resultFile), BUFFER_SIZE);
        
        try {
            copyStream(buffInStream, buffOutStream);
        } finally {
            buffInStream.close();
            buffOutStream.close();
        }
        
        // Runs only after both streams are closed, so MediaStore reads a complete file.
        saveImageToGallery(resultFileName, resultFile.getPath());
        resultFile.delete();
    }
    
    private void saveImageToGallery(String title, String filePath) throws FileNotFoundException {
        String temp = MediaStore.Images.Media.insertImage(appContext.getContentResolver(), filePath, title, "");
        if (temp != null){
            // The scan broadcast is sent only when insertImage returns a URI.
            appContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }
    
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        int count = 0;
        byte[] data = new byte[BUFFER_SIZE];
        
        // read returns -1 at end of stream; a count of 0 writes nothing and the loop reads again.
        while ((count = in.read(data, 0, data.length)) >= 0){
            out.write(data, 0, count);
        }
    }
    
    private String getFileName(URL url, String defaultName) {
        String fileName;
        String resource = url.toString();
        int slashPos = resource.lastIndexOf('/');
        
        // Takes the text after the last '/', e.g. a URL ending in /pics/logo.png gives logo.png; a
        // trailing '/' gives the default name. Any query string stays in the name.
        if (slashPos >= 0 && slashPos < resource.length() - 1) {
            fileName = resource.substring(slashPos+1);
        } else {
            fileName = defaultName;
        }
        return fileName;
    }
    
    private void fireFailure(Exception cause) {
        for (ImageDownloadListener listener: listeners) {
            listener.onFailure(cause);
        }
    }
    
    private void fireSuccess(String resultFileName) {
        for (ImageDownloadListener listener: listeners) {
            listener.onSuccess(resultFileName);
        }
    }
    
    
}
