package com.htc.cs.comm.workflow;

/**
 * A unit of work run off the main thread by AsyncWorkflowTask.
 */
public interface Workflow<T> {

    T execute() throws ModelException, UnexpectedException;
}
