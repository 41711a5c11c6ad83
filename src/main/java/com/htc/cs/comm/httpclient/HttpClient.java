/*
 * Sends GET, POST and PUT requests over HttpURLConnection on a thread pool shared by every client.
 * Each public method hands off to request. request wraps execute in a Result (a FutureTask),
 * starts it and returns it at once. The caller then either blocks on getResult or receives the
 * Callback when the task ends. execute checks connectivity, opens the connection, writes the
 * optional body, and sends the response to the result reader or the error reader. unwrap turns the
 * future's ExecutionException back into the checked exceptions that execute threw.
 */
package com.htc.cs.comm.httpclient;

import android.content.Context;
import android.os.Handler;

import com.htc.cs.comm.ConnectivityHelper;
import com.htc.cs.logging.Logger;

import org.json.JSONException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Small REST client: runs each request on a worker thread and gives back a Result whose getResult
 * waits for it. A 2xx answer is read by the result reader; any other status by the error reader,
 * and the request then fails with the HttpException it returns.
 */
public class HttpClient {

    /**
     * A cached pool creates a thread whenever none is idle, so requests never wait in a queue
     * behind each other.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    /**
     * Used as both the connect timeout and the read timeout, so a request may wait up to 30 s to
     * connect and up to another 30 s on each blocking read.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    private Logger mLogger = Logger.getLogger(this);

    private Context mContext;
    private ErrorStreamReader mErrorReader;
    private Map<String, String> mRequestProperties;

    public HttpClient(Context context, ErrorStreamReader errorReader) {
        this(context, errorReader, null);
    }

    public HttpClient(Context context, ErrorStreamReader errorReader, Map<String, String> requestProperties) {
        if (context == null) throw new IllegalArgumentException("'context' is null.");
        // Keeps the application context when there is one, so a client that lives through a long
        // request does not hold on to an activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A null error reader falls back to SimpleErrorStreamReader, so mErrorReader is never null
        // after construction.
        mErrorReader = errorReader != null ? errorReader : new SimpleErrorStreamReader();
        // May be null; execute then sets no extra headers.
        mRequestProperties = requestProperties;
    }

    /** Told on the handler's thread (or the worker thread without one) when a request ends. */
    public interface Callback<T> {
        void onFinished(Result<T> result);
    }

    /**
     * Uses the client's default error reader and headers.
     */
    public <T> Result<T> get(URL url, ResultStreamReader<T> reader, Callback<T> callback, Handler handler) {
        return request("GET", url, null, reader, mErrorReader, mRequestProperties, callback, handler);
    }

    /**
     * The given headers apply to this call only.
     */
    public <T> Result<T> get(URL url, ResultStreamReader<T> reader, ErrorStreamReader errorReader,
            Map<String, String> requestProperties, Callback<T> callback, Handler handler) {
        return request("GET", url, null, reader, errorReader, requestProperties, callback, handler);
    }

    /**
     * The writer supplies the body; execute turns on output and writes the body before it reads
     * the status.
     */
    public <T> Result<T> post(URL url, StreamWriter writer, ResultStreamReader<T> reader, Callback<T> callback, Handler handler) {
        return request("POST", url, writer, reader, mErrorReader, mRequestProperties, callback, handler);
    }

    public <T> Result<T> put(URL url, StreamWriter writer, ResultStreamReader<T> reader, Callback<T> callback, Handler handler) {
        return request("PUT", url, writer, reader, mErrorReader, mRequestProperties, callback, handler);
    }

    private <T> Result<T> request(final String method, final URL url, final StreamWriter writer,
            final ResultStreamReader<T> reader, final ErrorStreamReader errorReader,
            final Map<String, String> requestProperties, final Callback<T> callback, final Handler handler) {
        // Checked on the caller's thread, so a missing url or reader fails at once rather than
        // inside the future.
        if (url == null) throw new IllegalArgumentException("'url' is null.");
        if (reader == null) throw new IllegalArgumentException("'reader' is null.");

        // The callable runs execute on a pool thread; its return value or exception becomes the
        // outcome of the future.
        final Result<T> result = new Result<T>(new Callable<T>() {
            @Override
            public T call() throws Exception {
                return execute(method, url, writer, reader, mErrorReader != null ? mErrorReader : errorReader, requestProperties);
            }
        }) {
            // FutureTask calls done once the task has finished by success, failure or
            // cancellation, on the thread that finished it.
            @Override
            protected void done() {
                if (callback == null) return;
                final Result<T> self = this;
                Runnable notify = new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinished(self);
                    }
                };
                // With a handler, the callback is posted to that handler's thread; without one, it
                // runs right here on the finishing thread.
                if (handler != null) handler.post(notify);
                else notify.run();
            }
        };
        // The Result is returned already running; callers only wait on it and never call run
        // themselves.
        sExecutor.execute(result);
        return result;
    }

    private <T> T execute(String method, URL url, StreamWriter writer, ResultStreamReader<T> reader,
            ErrorStreamReader errorReader, Map<String, String> requestProperties) throws Exception {
        // Fails before any socket is opened when the device has no connection; getResult rethrows
        // this as NetworkNotAvailableException.
        if (!ConnectivityHelper.get(mContext).isConnected()) {
            throw new NetworkNotAvailableException("Network is not available.");
        }
        mLogger.debugS(method, " ", url);

        HttpURLConnection connection;
        int statusCode;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Entries with a null value are skipped rather than sent.
            if (requestProperties != null) {
                for (Map.Entry<String, String> entry : requestProperties.entrySet()) {
                    if (entry.getValue() != null) connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // The body is written and its stream closed before getResponseCode, which sends the
            // request and waits for the status line.
            if (writer != null) {
                connection.setDoOutput(true);
                BufferedOutputStream out = new BufferedOutputStream(connection.getOutputStream());
                writer.writeTo(out);
                out.flush();
                out.close();
            }
            statusCode = connection.getResponseCode();
        } catch (IOException e) {
            throw new ConnectionException(e.getMessage(), e);
        }

        try {
            // A 2xx status such as 200 or 204 goes to the result reader; anything else, such as
            // 404, goes to the error reader below.
            if (statusCode >= 200 && statusCode < 300) {
                BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
                try {
                    return reader.readFrom(statusCode, connection.getHeaderFields(), in);
                } catch (JSONException e) {
                    // JSON parse errors come out as IOException, so getResult need not declare
                    // JSONException.
                    throw new IOException(e.getMessage(), e);
                } finally {
                    in.close();
                }
            }
            // getErrorStream is null when the server sent no body; an empty stream lets the error
            // reader still build an exception from the status and headers.
            InputStream errorStream = connection.getErrorStream();
            BufferedInputStream in = new BufferedInputStream(errorStream != null ? errorStream : new java.io.ByteArrayInputStream(new byte[0]));
            try {
                // The reader returns the exception instead of throwing it, so it is thrown here
                // and becomes the outcome of the future.
                throw errorReader.readFrom(statusCode, connection.getHeaderFields(), in);
            } finally {
                in.close();
            }
        } finally {
            // Runs on every path, including both throws above, so the connection is released every
            // time.
            connection.disconnect();
        }
    }

    /**
     * The pending answer of one request.
     */
    public static class Result<T> extends FutureTask<T> {

        /**
         * Package-private: results are created only by request.
         */
        Result(Callable<T> callable) {
            super(callable);
        }

        /**
         * Waits without limit; untimed get never throws TimeoutException, so that catch exists
         * only to satisfy unwrap's signature.
         */
        public T getResult() throws ConnectionException, HttpException, NetworkNotAvailableException, IOException, InterruptedException {
            try {
                return unwrap(null, 0, null);
            } catch (TimeoutException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * A timeout cancels the task, interrupting its worker, and is reported as
         * ConnectionException. For example, getResult(5, SECONDS) fails this way if the request is
         * still connecting after 5 s.
         */
        public T getResult(long timeout, TimeUnit unit) throws ConnectionException, HttpException, NetworkNotAvailableException, IOException, InterruptedException {
            try {
                return unwrap(Boolean.TRUE, timeout, unit);
            } catch (TimeoutException e) {
                cancel(true);
                throw new ConnectionException("Request timed out.", e);
            }
        }

        /**
         * timed only tells the two cases apart: null calls get(), and any other value calls
         * get(timeout, unit).
         */
        private T unwrap(Boolean timed, long timeout, TimeUnit unit) throws ConnectionException, HttpException,
                NetworkNotAvailableException, IOException, InterruptedException, TimeoutException {
            try {
                return timed != null ? get(timeout, unit) : get();
            } catch (ExecutionException e) {
                // Rethrows the worker's own exception types unchanged and wraps any other checked
                // cause in IOException. A cancelled result makes get throw CancellationException,
                // which is not caught here.
                Throwable cause = e.getCause();
                if (cause instanceof ConnectionException) throw (ConnectionException) cause;
                if (cause instanceof HttpException) throw (HttpException) cause;
                if (cause instanceof NetworkNotAvailableException) throw (NetworkNotAvailableException) cause;
                if (cause instanceof IOException) throw (IOException) cause;
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                throw new IOException(cause);
            }
        }
    }
}
