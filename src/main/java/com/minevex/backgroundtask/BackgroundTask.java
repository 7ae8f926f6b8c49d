/*
 * Runs work supplied by a BackgroundTaskParentInterface on an AsyncTask and reports each stage
 * back to it: preExecuteTask on the UI thread, doMainTask in the background, updateProgress for
 * published progress, and postExecuteTask with the result. startBackgroundTask is the usual entry
 * point; it creates the task and starts it at once, so each call runs one task.
 */
package com.minevex.backgroundtask;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

public class BackgroundTask extends
    AsyncTask<BackgroundTaskParentInterface.Args, BackgroundTaskParentInterface.Progress, BackgroundTaskParentInterface.Result> {

  private BackgroundTaskParentInterface parent;
  private int options;

  public int getOptions() {
    return options;
  }

  public void setOptions(int options) {
    this.options = options;
  }

  public BackgroundTask(BackgroundTaskParentInterface parent) {
    this.parent = parent;
  }

  public static BackgroundTask startBackgroundTask(BackgroundTaskParentInterface parent,
      BackgroundTaskParentInterface.Args args) {

    BackgroundTask backgroundTask = new BackgroundTask(parent);

    // From API 11 the thread pool executor lets several tasks run at once instead of one after
    // another.
    if (Build.VERSION.SDK_INT >= 11) {
      backgroundTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
    }
    else {
      backgroundTask.execute(args);
    }

    return backgroundTask;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();

    parent.preExecuteTask();
  }

  @Override
  protected BackgroundTaskParentInterface.Result doInBackground(
      BackgroundTaskParentInterface.Args... params) {
    // An Exception or OutOfMemoryError is only logged, and null is returned, so postExecuteTask
    // receives null on failure.
    try {
      return parent.doMainTask(params);
    }
    catch (Exception e) {
      Log.d("LibBAckgroundTask", String.valueOf(e.getMessage()));
    }
    catch (OutOfMemoryError e) {
      Log.d("LibBackgroundTask", "Out Of Memory Error. Please Close some Applications and Try again !");
    }
    return null;
  }

  /**
   * Makes the protected publishProgress callable from the parent's doMainTask.
   */
  public void publishProgressInBkgndThread(BackgroundTaskParentInterface.Progress... progress) {

    super.publishProgress(progress);
  }

  @Override
  protected void onProgressUpdate(BackgroundTaskParentInterface.Progress... progress) {
    parent.updateProgress(progress);
  }

  @Override
  protected void onPostExecute(BackgroundTaskParentInterface.Result result) {
    parent.postExecuteTask(result);
  }
}
