/*
 * Base future for remote service calls. It wraps a completion-only future task, forwards cancel,
 * get and isDone to it, and keeps its own cancelled flag. Subclasses resolve the future, and on
 * completion the callback is posted to the handler, which defaults to the main looper. get refuses
 * to block on the main thread, and convertErrorToException maps service error codes to exceptions.
 */
package com.htc.cs.util.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.LoggerFactory;

public abstract class ServiceTask
    implements ServiceFuture
{
    final static org.slf4j.Logger LOGGER = LoggerFactory.getLogger( ServiceTask.class );

    protected ServiceTask( Context context, ServiceCallback callback, Handler handler )
    {
        this.context = context;
        this.futureTask = new ServiceTask$MyFutureTask( this );
        this.callback = callback;
        // Without a handler, the callback runs on the main thread, and context must then be
        // non-null.
        this.handler = ( handler != null ) ? handler : new Handler( context.getMainLooper() );
    }

    @Override
    public boolean cancel( boolean mayInterruptIfRunning )
    {
        // The flag is set even when the future has already completed and futureTask.cancel returns
        // false, so isCancelled can be true for a finished task.
        isCancelled.set( true );
        return futureTask.cancel( mayInterruptIfRunning );
    }

    @Override
    public Bundle get()
        throws InterruptedException, ExecutionException
    {
        // Blocking on the main thread is allowed only once the result is ready, since get then
        // returns at once.
        if ( !isDone() ) {
            ensureNotOnMainThread();
        }

        return futureTask.get();
    }

    @Override
    public Bundle get( long timeout, TimeUnit units )
        throws InterruptedException, ExecutionException, TimeoutException
    {
        if ( !isDone() ) {
            ensureNotOnMainThread();
        }

        return futureTask.get( timeout, units );
    }

    @Override
    public boolean isCancelled()
    {
        return isCancelled.get();
    }

    @Override
    public boolean isDone()
    {
        return futureTask.isDone();
    }

    protected void ensureNotOnMainThread()
    {
        final Looper myLooper = Looper.myLooper();
        // A thread without a looper, such as a plain worker thread, passes this check.
        if ( myLooper != null && myLooper == context.getMainLooper() ) {
            final IllegalStateException e = new IllegalStateException( "calling this from your main thread can lead"
                + " to deadlock" );
            LOGGER.error( "calling this from your main thread can lead to deadlock and/or ANRs", e );
            throw e;
        }
    }

    protected Exception convertErrorToException( int errorCode, Bundle errorData )
    {
        Exception ex = null;
        LOGGER.debug( "convertErrorToException: opCode={} errorData={}", errorCode, errorData );
        // Codes 1, 10, 11 and 500 wrap errorData's errorMessage in an exception type; for example,
        // 10 yields an UnsupportedOperationException. Any other code, such as 42, gives an
        // IllegalStateException naming the code and ignores errorData.
        switch ( errorCode ) {
        case 1: {
            final String msg = errorData.getString( "errorMessage" );
            ex = new RemoteException( msg );
            break;
        }
        case 10: {
            final String msg = errorData.getString( "errorMessage" );
            ex = new UnsupportedOperationException( msg );
            break;
        }
        case 11: {
            final String msg = errorData.getString( "errorMessage" );
            ex = new IllegalArgumentException( msg );
            break;
        }
        case 500: {
            final String msg = errorData.getString( "errorMessage" );
            ex = new IllegalStateException( msg );
            break;
        }
        default: {
            ex = new IllegalStateException( "Unknown error opCode: " + errorCode );
            break;
        }
        }

        return ex;
    }

    // Data members

    protected Handler handler;

    private AtomicBoolean isCancelled = new AtomicBoolean();

    protected ServiceCallback callback;

    protected ServiceTask$MyFutureTask futureTask;

    protected Context context;
}
