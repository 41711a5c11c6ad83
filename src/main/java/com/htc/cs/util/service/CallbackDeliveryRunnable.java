package com.htc.cs.util.service;

// Delivers the completed task to the callback on the task's handler.
class CallbackDeliveryRunnable
    implements Runnable
{
    final ServiceTask$MyFutureTask futureTask;

    CallbackDeliveryRunnable( ServiceTask$MyFutureTask futureTask )
    {
        this.futureTask = futureTask;
    }

    @Override
    public void run()
    {
        // Runs on the task's handler and passes the finished task to the callback.
        futureTask.serviceTask.callback.run( futureTask.serviceTask );
    }
}
