/*
 * Runs each task at once on the caller's thread, without any background work.
 */
package com.alrorel.carbattle.BL.Threading;

public class MockingTaskFactory implements ITaskFactory {
    @Override
    public void execute(ExecutionTask task) {
        task.execute();
    }
}
