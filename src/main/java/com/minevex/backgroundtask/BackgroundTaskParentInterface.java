package com.minevex.backgroundtask;

/**
 * The work a BackgroundTask runs for its parent: preExecuteTask and postExecuteTask run on the
 * main thread, doMainTask in the background. postExecuteTask gets null when doMainTask threw.
 */
public interface BackgroundTaskParentInterface {

  /** An argument handed to doMainTask. */
  public static class Args {
    private Object object;

    public Args(Object object) {
      this.object = object;
    }

    public Object getObject() {
      return object;
    }
  }

  /** A progress report from the background work to updateProgress. */
  public static class Progress {
  }

  /** The outcome of doMainTask handed to postExecuteTask. */
  public static class Result {
    private Object object;

    public Result(Object object) {
      this.object = object;
    }
  }

  /**
   * Runs before doMainTask starts.
   */
  public void preExecuteTask();
  /**
   * params are the Args the task was started with; a throw here makes postExecuteTask get null.
   */
  public Result doMainTask(Args[] params);
  public void updateProgress(Progress[] progress);
  public void postExecuteTask(Result result);
}
