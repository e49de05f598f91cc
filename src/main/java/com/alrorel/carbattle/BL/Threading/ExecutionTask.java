/*
 * A single unit of work handed to an ITaskFactory to run.
 */
package com.alrorel.carbattle.BL.Threading;

public interface ExecutionTask {
    void execute();
}
