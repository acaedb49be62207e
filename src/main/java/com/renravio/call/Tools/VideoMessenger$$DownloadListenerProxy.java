/*
 * Passes Aria download events on to a VideoMessenger, the listener handed in through setListener,
 * which must be called before any event arrives. For each event it looks up a set of task keys by
 * event name. With a set, only tasks whose key is in it are forwarded; with none, every task is.
 */
package com.renravio.call.Tools;

import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.core.scheduler.AptNormalTaskListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class VideoMessenger$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask>
{
  private Map<String, Set<String>> keyMapping = new HashMap();
  private VideoMessenger messenger;
  
  @Override
  public void onTaskComplete(DownloadTask task)
  {
    Set keys = (Set)this.keyMapping.get("taskComplete");
    if (keys != null)
    {
      if (keys.contains(task.getKey())) {
        this.messenger.taskComplete(task);
      }
    }
    else {
      this.messenger.taskComplete(task);
    }
  }
  
  @Override
  public void onTaskRunning(DownloadTask task)
  {
    Set keys = (Set)this.keyMapping.get("taskRunning");
    if (keys != null)
    {
      if (keys.contains(task.getKey())) {
        this.messenger.taskRunning(task);
      }
    }
    else {
      this.messenger.taskRunning(task);
    }
  }
  
  @Override
  public void onTaskFail(DownloadTask task, Exception e)
  {
    Set keys = (Set)this.keyMapping.get("taskFailed");
    if (keys != null)
    {
      // Only this filtered path checks for a null task before reading its key.
      if (task != null && keys.contains(task.getKey())) {
        this.messenger.taskFailed(task);
      }
    }
    else {
      this.messenger.taskFailed(task);
    }
  }
  
  @Override
  public void setListener(Object listener)
  {
    this.messenger = (VideoMessenger) listener;
  }
}
