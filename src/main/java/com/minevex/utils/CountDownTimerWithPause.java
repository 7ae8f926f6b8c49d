package com.minevex.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * A count down like android.os.CountDownTimer that can also be paused and resumed: onTick every
 * countDownInterval until millisInFuture have passed, then onFinish. pause() keeps the time
 * left; resume() goes on with it, even when a cancel() came between the two.
 */
public abstract class CountDownTimerWithPause {
	private static final int MSG = 1;

	private final long millisInFuture;
	private final long countDownInterval;
	private long stopTimeInFuture;
	private long pausedMillisLeft;
	private boolean paused = false;
	private boolean running = false;

	/**
	 * Both values are in milliseconds. A countDownInterval of 0 ticks on every pass of the main
	 * loop.
	 */
	public CountDownTimerWithPause(long millisInFuture, long countDownInterval) {
		this.millisInFuture = millisInFuture;
		this.countDownInterval = countDownInterval;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	public synchronized CountDownTimerWithPause start() {
		paused = false;
		// A length of 0 or less finishes at once, on the calling thread, with no tick.
		if (millisInFuture <= 0) {
			running = false;
			onFinish();
			return this;
		}
		stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
		running = true;
		// Drops a pending tick of an earlier start, so only one chain of ticks runs.
		handler.removeMessages(MSG);
		handler.sendMessage(handler.obtainMessage(MSG));
		return this;
	}

	public synchronized void cancel() {
		running = false;
		handler.removeMessages(MSG);
	}

	public synchronized void pause() {
		if (running && !paused) {
			// Can be 0 or less when the end has passed but the message has not been handled yet;
			// resume then finishes on its first message.
			pausedMillisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
			paused = true;
			running = false;
			handler.removeMessages(MSG);
		}
	}

	public synchronized void resume() {
		// cancel() leaves paused set, so a resume after pause and cancel still goes on.
		if (paused) {
			paused = false;
			stopTimeInFuture = SystemClock.elapsedRealtime() + pausedMillisLeft;
			running = true;
			handler.removeMessages(MSG);
			handler.sendMessage(handler.obtainMessage(MSG));
		}
	}

	/**
	 * Bound to the main looper, so onTick and onFinish run on the main thread whichever thread
	 * called start.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			synchronized (CountDownTimerWithPause.this) {
				// A tick queued before cancel or pause is dropped here.
				if (!running) {
					return;
				}
				long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
				if (millisLeft <= 0) {
					running = false;
					onFinish();
					return;
				}
				long tickStart = SystemClock.elapsedRealtime();
				onTick(millisLeft);
				// The next tick comes one interval after this one, less the time onTick took,
				// and never after the end.
				long delay = Math.min(countDownInterval, millisLeft) - (SystemClock.elapsedRealtime() - tickStart);
				if (delay < 0) delay = 0;
				sendMessageDelayed(obtainMessage(MSG), delay);
			}
		}
	};
}
