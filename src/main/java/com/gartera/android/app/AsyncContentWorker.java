/*
 * Runs content provider queries, inserts, updates, deletes and batches through a handler on a
 * shared background thread, then hands each outcome to overridable callbacks. Each start method
 * packs its arguments and the caller's cookie into a ContentOperation and posts it to this
 * instance's AsyncResolverHandler. The caller's token travels as the message's what, and the
 * operation kind travels as arg1. When a finished operation reaches handleMessage, it calls either
 * the success callback or the error handler for that kind, depending on whether the operation's
 * result is a Throwable. Subclasses override only the callbacks they need.
 */
package com.gartera.android.app;

import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The implicit Handler() super call binds this object to the Looper of the constructing thread, so
 * handleMessage and every callback run there. That thread must already have a Looper, as the main
 * thread does.
 */
public abstract class AsyncContentWorker extends Handler {

    /**
     * These are the operation kinds carried in arg1. handleMessage switches on them, and a value
     * without a case there is silently ignored.
     */
    private static final int EVENT_QUERY = 1;
    private static final int EVENT_INSERT = 2;
    private static final int EVENT_UPDATE = 3;
    private static final int EVENT_DELETE = 4;
    private static final int EVENT_APPLY_BATCH = 5;
    private static final int EVENT_BULK_INSERT = 6;

    /**
     * This is the Looper of the one HandlerThread shared by every instance of every subclass. The
     * first constructor call creates it, and later instances reuse it.
     */
    private static Looper looper = null;

    /**
     * Each instance has its own handler, but all of them sit on the same looper. Operations from
     * every worker are therefore delivered one at a time in the order they were posted.
     */
    private Handler handler;

    /**
     * The ContentResolver is held weakly so that a pending worker does not keep it alive. This
     * field is package-private, and any code reading it must handle get() returning null.
     */
    final WeakReference<ContentResolver> resolverRef;

    public AsyncContentWorker(ContentResolver contentResolver) {
        resolverRef = new WeakReference<ContentResolver>(contentResolver);

        // Locking on the class makes the null check and creation one step, so two workers built at
        // once on different threads still end up with a single HandlerThread.
        synchronized (AsyncContentWorker.class) {
            if (looper == null) {
                HandlerThread thread = new HandlerThread("AsyncContentWorker");
                // getLooper waits until the started thread has prepared its looper, so start must
                // come first.
                thread.start();
                looper = thread.getLooper();
            }
        }
        
        handler = new AsyncResolverHandler(this, looper);
    }

    /**
     * Success callbacks receive the token given to the matching start method, that call's cookie,
     * and the typed result. All of the defaults do nothing.
     */
    protected void onBatchComplete(int result, Object cookie,
            ContentProviderResult[] operation) {
        // do nothing
    }

    protected void onQueryComplete(int result, Object cookie, Cursor cursor) {
        // do nothing
    }

    protected void onInsertComplete(int result, Object cookie, Uri uri) {
        // do nothing
    }

    protected void onUpdateComplete(int result, Object cookie, int n) {
        // do nothing
    }

    protected void onDeleteComplete(int result, Object cookie, int n) {
        // do nothing
    }

    protected void onBulkInsertComplete(int result, Object cookie, int n) {
        // do nothing
    }

    /**
     * The default error handlers rethrow on this worker's thread: a RuntimeException as it is, any
     * other Throwable wrapped in one. The failure then propagates out of handleMessage unless the
     * subclass overrides the matching handler.
     */
    protected void handleBatchError(int result, Object cookie, Throwable error) {
        if (error instanceof RuntimeException)
            throw (RuntimeException) error;
        throw new RuntimeException(error);
    }

    protected void handleQueryError(int result, Object cookie, Throwable error) {
        if (error instanceof RuntimeException)
            throw (RuntimeException) error;
        throw new RuntimeException(error);
    }

    protected void handleInsertError(int result, Object cookie, Throwable error) {
        if (error instanceof RuntimeException)
            throw (RuntimeException) error;
        throw new RuntimeException(error);
    }

    protected void handleUpdateError(int result, Object cookie, Throwable error) {
        if (error instanceof RuntimeException)
            throw (RuntimeException) error;
        throw new RuntimeException(error);
    }

    protected void handleDeleteError(int result, Object cookie, Throwable error) {
        if (error instanceof RuntimeException)
            throw (RuntimeException) error;
        throw new RuntimeException(error);
    }

    protected void handleBulkInsertError(int result, Object cookie, Throwable error) {
        if (error instanceof RuntimeException)
            throw (RuntimeException) error;
        throw new RuntimeException(error);
    }

    /**
     * Start methods return immediately. The result parameter is not an outcome but the caller's
     * token, sent as msg.what and passed back unchanged to the callback, so one subclass can tell
     * several concurrent operations apart.
     */
    public final void startInsert(int result, Object cookie, Uri url,
            ContentValues contentValues) {
        handler.sendMessage(handler.obtainMessage(result, EVENT_INSERT, 0,
                new ContentOperation(this, cookie, url, contentValues)));
    }

    public final void startUpdate(int result, Object cookie, Uri url,
            ContentValues contentValues, String selection,
            String[] selectionArgs) {
        handler.sendMessage(handler.obtainMessage(
                result, EVENT_UPDATE, 0,
                new ContentOperation(this, cookie,
                        url, contentValues, selection, selectionArgs)));
    }

    public final void startDelete(int result, Object cookie, Uri url,
            String selection, String[] selectionArgs) {
        handler.sendMessage(handler.obtainMessage(
                result, EVENT_DELETE, 0,
                new ContentOperation(this, cookie,
                        url, selection, selectionArgs)));
    }

    public final void startQuery(int result, Object cookie, Uri uri,
            String[] projection, String selection, String[] selectionArgs,
            String orderBy) {

        handler.sendMessage(handler.obtainMessage(
                result, EVENT_QUERY, 0,
                new ContentOperation(this, cookie,
                        uri, projection, selection, selectionArgs, orderBy)));
    }

    public final void startBatch(int result, Object cookie, String authority,
            ArrayList operations) {
        handler.sendMessage(handler.obtainMessage(
                result, EVENT_APPLY_BATCH, 0,
                new ContentOperation(this, cookie,
                        authority, operations)));
    }

    // Receives the finished operations back from the worker thread.
    @Override
    public void handleMessage(Message msg) {
        // msg.obj is expected to be a ContentOperation whose result has been filled in, with what
        // holding the caller's token and arg1 the kind.
        ContentOperation operation = (ContentOperation) msg.obj;
        // Each case casts a non-Throwable result to the type its callback expects. The count cases
        // (bulk insert, update, delete) expect an Integer, batch expects a
        // ContentProviderResult[], insert a Uri, and query a Cursor.
        switch (msg.arg1) {
            case EVENT_BULK_INSERT: {
                if (operation.result instanceof Throwable) {
                    handleBulkInsertError(msg.what, operation.cookie,
                            (Throwable) operation.result);
                } else {
                    onBulkInsertComplete(msg.what, operation.cookie,
                            ((Integer) operation.result).intValue());
                }
                break;
            }
            case EVENT_APPLY_BATCH: {
                if (operation.result instanceof Throwable) {
                    handleBatchError(msg.what, operation.cookie,
                            (Throwable) operation.result);
                } else {
                    onBatchComplete(msg.what, operation.cookie,
                            (ContentProviderResult[]) operation.result);
                }
                break;
            }

            case EVENT_DELETE: {
                if (operation.result instanceof Throwable) {
                    handleDeleteError(msg.what, operation.cookie,
                            (Throwable) operation.result);
                } else {
                    onDeleteComplete(msg.what, operation.cookie,
                            ((Integer) operation.result).intValue());
                }
                break;
            }

            case EVENT_UPDATE: {
                if (operation.result instanceof Throwable) {
                    handleUpdateError(msg.what, operation.cookie,
                            (Throwable) operation.result);
                } else {
                    onUpdateComplete(msg.what, operation.cookie,
                            ((Integer) operation.result).intValue());
                }
                break;
            }

            case EVENT_INSERT: {
                if (operation.result instanceof Throwable) {
                    handleInsertError(msg.what, operation.cookie,
                            (Throwable) operation.result);
                } else {
                    onInsertComplete(msg.what, operation.cookie,
                            (Uri) operation.result);
                }
                break;
            }

            case EVENT_QUERY: {
                if (operation.result instanceof Throwable) {
                    handleQueryError(msg.what, operation.cookie,
                            (Throwable) operation.result);
                } else {
                    onQueryComplete(msg.what, operation.cookie,
                            (Cursor) operation.result);
                }
                break;
            }
        }
    }
}
