/*
 * Runs each task's execute on an AsyncTask background thread and returns at once without waiting.
 * The runner's pre and post hooks do nothing, so no result or completion signal reaches the
 * caller's thread.
 */
package com.alrorel.carbattle.BL.Threading;

import android.os.AsyncTask;

public class TaskFactory implements ITaskFactory {
    @Override
    public void execute(ExecutionTask task) {
        new TaskRunner(task).execute();
    }

    private class TaskRunner extends AsyncTask<Void, Void, Void> {

        ExecutionTask mExecutionTask;

        public TaskRunner(ExecutionTask executionTask) {
            mExecutionTask = executionTask;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            mExecutionTask.execute();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }
}
