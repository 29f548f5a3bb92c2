/*
 * Runs content-resolver calls on the looper passed to the constructor and reports each outcome
 * back to the caller. Every message carries a ContentOperation whose args array is read by
 * position, according to the operation code in arg1. The returned value, or any Throwable thrown
 * along the way, is stored in task.result. The same operation is then posted to task.handler with
 * the original what and arg1.
 */
package com.gartera.android.app;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
class AsyncResolverHandler extends Handler {
	final AsyncContentWorker owner;

	public AsyncResolverHandler (AsyncContentWorker owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}

	@Override
	public void handleMessage (Message msg) {
		ContentOperation task = (ContentOperation)msg.obj;
		try {
			// If the owner's resolver reference yields null, the method returns here and no reply
			// message is sent.
			ContentResolver resolver = owner.resolverRef.get();
			if (resolver == null)
				return;
			// An arg1 outside 1 to 6 matches no case, so task.result keeps whatever it already
			// held and is still sent back.
			switch (msg.arg1) {
				case 1: { // query
					Cursor cursor = resolver.query((Uri)task.args[0],
							(String[])task.args[1],
							(String)task.args[2],
							(String[])task.args[3],
							(String)task.args[4]);
					if (cursor == null)
						throw new NullPointerException("ContentResolver returned null cursor");
					// If filling fails, the cursor is closed before rethrowing, so the outer catch
					// delivers the error and no open cursor is handed back.
					try {
						cursor.getCount(); // Trigger Cursor Window to be filled.
					} catch (Throwable thr) {
						cursor.close();
						throw thr;
					}
					task.result = cursor;
					break;
				}
				case 2: // insert
					task.result = resolver.insert(
							(Uri)task.args[0],
							(ContentValues)task.args[1]);
					break;
				case 3: // update
					task.result = resolver.update(
							(Uri)task.args[0],
							(ContentValues)task.args[1],
							(String)task.args[2],
							(String[])task.args[3]);
					break;
				case 4: // delete
					task.result = resolver.delete(
							(Uri)task.args[0],
							(String)task.args[1],
							(String[])task.args[2]);
					break;
				case 5: // batch
					task.result = resolver.applyBatch(
							(String)task.args[0],
							(ArrayList<ContentProviderOperation>)task.args[1]);
					break;
				case 6: // bulk insert
					task.result = resolver.bulkInsert(
							(Uri)task.args[0],
							(ContentValues[])task.args[1]);
					break;
			}
		} catch (Throwable thr) {
			// Errors become the result instead of propagating, so the receiving handler must check
			// whether result is a Throwable.
			task.result = thr;
		}
		task.handler.obtainMessage(
				msg.what,
				msg.arg1,
				0,
				task)
				.sendToTarget();
	}
}
