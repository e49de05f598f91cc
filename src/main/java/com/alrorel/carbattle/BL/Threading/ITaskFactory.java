/*
 * Runs an ExecutionTask, letting callers choose synchronous or background execution.
 */
package com.alrorel.carbattle.BL.Threading;

public interface ITaskFactory {
    void execute(ExecutionTask task);
}
