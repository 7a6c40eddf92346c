/*
 * Keeps a queue of file downloads keyed by URL and saves each task's state through DownloadStore
 * so the queue can be rebuilt when the manager is constructed again. The public methods find a
 * task by URL and pass it to private methods that move a DownloadTask between the downloading
 * list, which holds both running and waiting tasks, and the paused list. Each of those moves saves
 * the new state and sends a broadcast. The enqueue, resume and promotion paths start a task only
 * when countActiveTasks() reports no running task. When a task completes, is paused or is deleted,
 * startNextTask() promotes the first waiting task. Each task is built with a TaskListener that
 * holds this manager, and onTaskCompleted is where a finished task is closed out.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DownloadManager
{
    /**
     * Running tasks and queued tasks share this list, told apart by isWaiting(); list order
     * decides which waiting task startNextTask() promotes first.
     */
    private List<DownloadTask> downloadingTasks;
    /**
     * Paused tasks are kept here until resumeTask or deleteTask takes them out; they are not
     * counted by countActiveTasks().
     */
    private List<DownloadTask> pausedTasks;
    Context context;

    public DownloadManager(Context context)
    {
        Logger.debug("Downloader", "PlatformDataHub.getInstance().mDownloadDir=" + PlatformDataHub.getInstance().mDownloadDir);
        // The download directory is created before any task can be restored, because restored
        // tasks may start writing into it at once.
        File downloadDir = new File(PlatformDataHub.getInstance().getDownloadDirPath(context));
        if (!downloadDir.isDirectory())
            downloadDir.mkdirs();

        this.context = context;
        // Both lists are wrapped as synchronized lists and also guarded by the synchronized
        // methods below, so a single add or remove made outside those methods still holds the list
        // lock.
        this.downloadingTasks = Collections.synchronizedList(new LinkedList<DownloadTask>());
        this.pausedTasks = Collections.synchronizedList(new LinkedList<DownloadTask>());

        // Rebuilding from DownloadStore happens in the constructor, so a new manager immediately
        // holds the saved downloading, waiting and paused tasks.
        restoreTasks();
    }

    public void checkTaskList()
    {
        int size = 0;
        if (this.downloadingTasks != null) {
            size = this.downloadingTasks.size();
        }
    }

    public synchronized void addTask(String url, String name)
    {
        try
        {
            // If the URL is malformed, createTask throws, the stack trace is printed and nothing
            // is queued or broadcast.
            DownloadTask task = createTask(url, name);
            this.enqueueTask(task);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public synchronized void pauseAllTasks()
    {
        // iterate over a copy, pausing removes the task from the list
        Iterator<DownloadTask> it = new ArrayList<DownloadTask>(this.downloadingTasks).iterator();

        while (it.hasNext()) {
            DownloadTask task = it.next();
            pauseTask(task);
        }
    }

    public synchronized void pauseTask(String url)
    {
        Iterator<DownloadTask> it = this.downloadingTasks.iterator();

        while (it.hasNext()) {
            DownloadTask task = it.next();

            // An empty URL or a null entry never matches, so in those cases the loop runs to the
            // end without pausing anything.
            if ((TextUtils.isEmpty(url)) || (task == null) || (!task.getUrl().equals(url)))
                continue;
            pauseTask(task);
            // The loop breaks right after the call because pauseTask(task) removes the entry from
            // the list this iterator walks, so the iterator must not be advanced again.
            break;
        }
    }

    public synchronized void resumeTask(String url)
    {
        Iterator<DownloadTask> it = this.pausedTasks.iterator();

        while (it.hasNext()) {
            DownloadTask task = it.next();

            Logger.info("Downloader", "task.getUrl().=" + task.getUrl() + "---url=" + url);
            if (!task.getUrl().equals(url))
                continue;
            // As in pauseTask(String), the loop stops after the first match because
            // resumeTask(task) removes the task from the paused list being iterated.
            resumeTask(task);
            break;
        }
    }

    /**
     * Both lists are searched, and the first match in each is deleted; the boolean tells
     * deleteTask whether the task came from the downloading list, which decides whether a waiting
     * task is promoted.
     */
    public synchronized void deleteTask(String url)
    {
        Iterator<DownloadTask> it = this.downloadingTasks.iterator();
        while (it.hasNext()) {
            DownloadTask task = it.next();
            if (task.getUrl().equals(url)) {
                deleteTask(task, true);
                break;
            }
        }
        it = this.pausedTasks.iterator();
        while (it.hasNext()) {
            DownloadTask task = it.next();
            if (task.getUrl().equals(url)) {
                deleteTask(task, false);
                break;
            }
        }
    }

    /**
     * A URL counts as known if it appears in either list, whether the task there is running,
     * waiting or paused; enqueueTask relies on this to drop duplicate URLs.
     */
    public synchronized boolean hasTask(String url)
    {
        Iterator<DownloadTask> it = this.downloadingTasks.iterator();
        while (it.hasNext()) {
            DownloadTask task = it.next();
            if (task.getUrl().equals(url)) {
                Logger.debug("Downloader", "downloadtask----url=" + url + "-----mDownloadTasks.size()=" + this.downloadingTasks.size());
                return true;
            }
        }

        it = this.pausedTasks.iterator();
        while (it.hasNext()) {
            DownloadTask task = it.next();
            if (task.getUrl().equals(url)) {
                Logger.debug("Downloader", "pausetask------url=" + url + "-----mPauseTasks.size()=" + this.pausedTasks.size());
                return true;
            }
        }
        return false;
    }

    private DownloadTask createTask(String url, String name) throws MalformedURLException
    {
        return new DownloadTask(this.context, url, DownloadStore.getDownloadDir(this.context), name, new TaskListener(this));
    }

    /**
     * Only tasks with isWaiting() false are counted, so paused tasks and queued tasks do not use
     * up the single running slot that the "< 1" checks allow.
     */
    private synchronized int countActiveTasks()
    {
        int count = 0;
        Iterator<DownloadTask> it = this.downloadingTasks.iterator();
        while (it.hasNext()) {
            DownloadTask task = it.next();
            if (!task.isWaiting())
                count++;
        }
        return count;
    }

    private void removeTask(DownloadTask task)
    {
        DownloadStore.removeTask(this.context, task.getUrl());
        this.downloadingTasks.remove(task);
    }

    /**
     * Each stored holder is rebuilt as a fresh task. Its saved state string chooses the list:
     * "pause" goes to the paused list, and any other state goes to the downloading list.
     */
    private void restoreTasks()
    {
        List<DownloadStore.TaskHolder> list = DownloadStore.getIncompleteTasks(this.context);
        Logger.info("Downloader", "checkIncompleteTasks()------taskList.size()=" + list.size());
        Iterator<DownloadStore.TaskHolder> it = list.iterator();

        while (it.hasNext()) {
            DownloadStore.TaskHolder taskHolder = it.next();
            DownloadTask task = null;
            try {
                task = createTask(taskHolder.url, taskHolder.name);
                Logger.info("Downloader", "checkIncompleteTasks \n taskHolder.url" + taskHolder.url + "\n taskHolder.name=" + taskHolder.name);
            }
            catch (MalformedURLException e) {
                e.printStackTrace();
            }
            String state = DownloadStore.getState(this.context, taskHolder.url);
            String progStr = DownloadStore.getProgress(this.context, taskHolder.url);

            // Saved progress is stored as text, for example "0.5" from savePausedTask, and is
            // parsed back to a float; a missing value leaves the task's default progress.
            if (!TextUtils.isEmpty(progStr)) {
                task.setProgress(Float.parseFloat(progStr));
            }

            if ("pause".equals(state)) {
                this.pausedTasks.add(task);
            }
            else
            {
                // Only "waiting" marks the task as queued; any other non-pause state restarts the
                // download right away and broadcasts type 6 with the waiting flag.
                boolean isWaiting = "waiting".equals(state);
                this.downloadingTasks.add(task);
                task.setWaiting(isWaiting);
                broadcastTaskState(6, task);
                if (!isWaiting)
                    task.start(task.getUrl(), false);
            }
        }
    }

    synchronized void onTaskCompleted(DownloadTask task) {
        // A task that is no longer in the downloading list, because it was paused or deleted
        // before it finished, is ignored, so no completion broadcast or store removal happens for
        // it.
        if (!this.downloadingTasks.contains(task)) {
            return;
        }

        Logger.debug("Downloader", "TaskCompleted: " + task.getName());
        broadcastTaskState(1, task);
        removeTask(task);
        startNextTask();
    }

    /**
     * The first waiting task in list order is started only while countActiveTasks() is below one.
     * Its stored state is changed to downloading, and a type 5 broadcast carries the cleared
     * waiting flag.
     */
    private synchronized void startNextTask()
    {
        Iterator<DownloadTask> it = this.downloadingTasks.iterator();
        while (it.hasNext()) {
            DownloadTask task = it.next();
            if ((task.isWaiting()) && (countActiveTasks() < 1))
            {
                Logger.debug("Downloader", "NextTask: " + task.getName());
                task.setWaiting(false);
                task.start(task.getUrl(), false);
                DownloadStore.saveDownloading(this.context, task.getUrl(), task.getName());
                broadcastTaskState(5, task);
                break;
            }
        }
    }

    private synchronized void enqueueTask(DownloadTask task)
    {
        // A URL already present in either list is ignored, so adding the same link twice queues
        // only one task.
        if (hasTask(task.getUrl())) {
            return;
        }

        int numActiveTasks = countActiveTasks();
        // With no active task the new one starts at once and is saved as downloading; otherwise it
        // is saved as waiting and started later by startNextTask().
        if (numActiveTasks < 1) {
            task.start(task.getUrl(), false);
            task.setWaiting(false);
            DownloadStore.saveDownloading(this.context, task.getUrl(), task.getName());
        } else {
            DownloadStore.saveWaiting(this.context, task.getUrl(), task.getName());
            task.setWaiting(true);
        }
        this.downloadingTasks.add(task);
        broadcastTaskState(6, task);
        Logger.debug("Downloader", "AddTask: " + task.getName() + "; isWaiting:" + task.isWaiting());
    }

    /**
     * Broadcasts type 3 while the task still reports its progress, cancels it, and removes it from
     * the downloading list so a waiting task can take its place.
     */
    private synchronized void pauseTask(DownloadTask task)
    {
        Logger.debug("Downloader", "PauseTask: " + task.getName());
        String url = task.getUrl();
        String name = task.getName();
        float progress = task.getProgress();

        broadcastTaskState(3, task);

        task.cancel();
        try
        {
            this.downloadingTasks.remove(task);
            startNextTask();
            // The paused entry is a new task built from the same URL and name, carrying over the
            // progress read before cancel(). The cancelled object is not reused.
            DownloadTask taskCopy = createTask(url, name);
            taskCopy.setProgress(progress);
            savePausedTask(taskCopy);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The task leaves the paused list and either starts at once, if nothing is running, or goes
     * back into the queue as waiting. Either way a type 5 broadcast reports which of the two
     * happened.
     */
    private synchronized void resumeTask(DownloadTask task)
    {
        Logger.debug("Downloader", "ContinueTask: " + task.getName());

        this.pausedTasks.remove(task);
        if (countActiveTasks() < 1) {
            task.setWaiting(false);
            task.start(task.getUrl(), false);
            activateTask(task);
        } else {
            task.setWaiting(true);
            waitTask(task);
        }

        broadcastTaskState(5, task);
    }

    /**
     * The file path is read before the task is cancelled and dropped. The partial file is then
     * deleted whichever list the task came from, while only a task from the downloading list
     * triggers startNextTask().
     */
    private synchronized void deleteTask(DownloadTask task, boolean isActive)
    {
        Logger.debug("Downloader", "DeleteTask: " + task.getName() + "; isWating:" + !isActive);
        String url = task.getUrl();
        String path = task.getFilePath();

        broadcastTaskState(4, task);
        DownloadStore.removeTask(this.context, url);
        task.cancel();
        if (isActive) {
            this.downloadingTasks.remove(task);
            startNextTask();
        } else {
            this.pausedTasks.remove(task);
        }
        File file = new File(path);
        if (file.exists())
            file.delete();
    }

    /**
     * This pairs the list insert with a downloading record in DownloadStore, so memory and store
     * agree for restoreTasks().
     */
    private void activateTask(DownloadTask task)
    {
        this.downloadingTasks.add(task);
        DownloadStore.saveDownloading(this.context, task.getUrl(), task.getName());
    }

    /**
     * This pairs the list insert with a waiting record, so restoreTasks() keeps the task queued
     * rather than starting it.
     */
    private void waitTask(DownloadTask task) {
        this.downloadingTasks.add(task);
        DownloadStore.saveWaiting(this.context, task.getUrl(), task.getName());
    }

    /**
     * The float progress is saved as its String.valueOf text, which restoreTasks() later reads
     * back with Float.parseFloat.
     */
    private void savePausedTask(DownloadTask task) {
        this.pausedTasks.add(task);
        DownloadStore.savePaused(this.context, task.getUrl(), String.valueOf(task.getProgress()));
    }

    private void broadcastTaskState(int type, DownloadTask task)
    {
        broadcastTaskState(type, task, 0);
    }

    /**
     * Types sent from this class are 1 completed, 3 paused, 4 deleted, 5 resumed or promoted, and
     * 6 added or restored. Types 0 and 99 come only through this three-argument form, and res is
     * read only for type 99.
     */
    final void broadcastTaskState(int type, DownloadTask task, int res)
    {
        Logger.verbose("Downloader", "ACTION = " + PlatformDataHub.getInstance().mBroadcastAction);
        Intent intent = new Intent(PlatformDataHub.getInstance().mBroadcastAction);
        intent.putExtra("type", type);
        intent.putExtra("file_url", task.getUrl());
        switch (type)
        {
        case 0:
            intent.putExtra("file_size", String.valueOf(task.getFileSize()));
            intent.putExtra("progress_progress", String.valueOf(task.getProgress()));
            break;
        case 1:
            // Unlike types 0 and 3, the completion broadcast puts file_size as the task's raw
            // value rather than as a String, so a receiver must read this extra with a different
            // type.
            intent.putExtra("file_size", task.getFileSize());
            break;
        case 3:
            intent.putExtra("file_size", String.valueOf(task.getFileSize()));
            intent.putExtra("progress_progress", String.valueOf(task.getProgress()));
            break;
        case 5:
            intent.putExtra("is_waiting", task.isWaiting());
            break;
        case 6:
            intent.putExtra("is_waiting", task.isWaiting());
            break;
        case 99:
            // A zero result adds no error extras, so a type 99 broadcast with res 0 carries only
            // the type and URL.
            if (res != 0) {
                intent.putExtra("error_code", res);
                intent.putExtra("error_info", DownloadTask.getErrorInfo(this.context, res));
            }
            break;
        }
        this.context.sendBroadcast(intent);
    }

    private void checkTaskFile(DownloadTask task, boolean isActive)
    {
        new File(task.getFilePath()).isFile();
    }
}
