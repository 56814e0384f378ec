/*
 * Static helpers that block on RxJava Completable and Observable sources. They retry failed waits
 * with a per-attempt timeout schedule and log each failure. Errors are rethrown without
 * checked-exception declarations. The class also offers list concatenation and a global handler
 * that logs undelivered Rx errors.
 */
package ru.quabenix.financialarchitect.util2;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.quabenix.financialarchitect.common.AppLogger;

public class BlockingHelper {
	/**
	 * blockingGet returns the terminal error or null on completion. The error is wrapped in
	 * Exception and thrown unchecked through sneakyThrow.
	 */
	public static void await(Completable job) {
		final Throwable exception = job.blockingGet();
		if (exception != null)
			throw sneakyThrow(new Exception(exception));
	}

	/**
	 * Returns a new list holding list1's elements followed by list2's; neither input is changed.
	 */
	public static <T> List<T> concat(List<? extends T> list1, List<? extends T> list2) {
		List<T> newArrayList = new ArrayList<>(list1);
		newArrayList.addAll(list2);
		return newArrayList;
	}

	/**
	 * Registers a global handler that logs undeliverable exceptions.
	 */
	public static void reportUndelivered() {
		try {
			// setErrorHandler throws if Rx plugins are locked down. The catch turns that failure
			// into a log entry instead of a crash.
			RxJavaPlugins.setErrorHandler(ex -> AppLogger.logException(new Exception("handled undelivered exception", ex)));
		} catch (Exception ex) {
			AppLogger.logException(ex);
		}
	}

	// each attempt takes the next timeout from the list; the last one is reused
	private static void awaitWithRetry(Completable job, int attemts, List<Integer> timeouts) {
		// Decrement first so the count left is known before trying. For example, 3 attempts with
		// timeouts 100 and 500 run at 100 ms, then 500, then 500; the third failure leaves 0 and
		// rethrows.
		--attemts;
		int timeout = 0;
		try {
			Completable _job = job;
			// A null list means no timeout at all, and the message then omits it.
			if (timeouts != null) {
				timeout = timeouts.get(0);
				_job = job.timeout(timeout, TimeUnit.MILLISECONDS);
				// Removing the head consumes the schedule but always keeps the last timeout for
				// later attempts.
				if (timeouts.size() > 1)
					timeouts.remove(0);
			}
			await(_job);
			return;
		} catch (Exception ce) {
			
			String descr = "attempt to blocking await failed" + ", remains " + attemts + " attempts";
			if (timeout != 0)
				descr += ", timeout was " + timeout;
			RuntimeException re = new RuntimeException(descr, ce);
			
			AppLogger.logException(re);
			
			if (attemts <= 0)
				throw re;
			// Retries the original job, not the timed one, and recursion depth equals the attempt
			// count.
			awaitWithRetry(job, attemts, timeouts);
		}
	}

	public static void awaitWithRetry(Completable job, int attemts, int... timeouts) {
		List<Integer> _timeouts = null;
		// No timeouts given gives a null list, so attempts wait without a limit. Any count of 1 or
		// less means a single try.
		if (timeouts.length > 0) {
			_timeouts = new ArrayList<>();
			for (int t : timeouts)
				_timeouts.add(t);
		}
		awaitWithRetry(job, attemts, _timeouts);
	}
	
	// each attempt takes the next timeout from the list; the last one is reused
	private static <T> T firstWithRetry(Observable<T> job, int attemts, List<Integer> timeouts) {
		--attemts;
		int timeout = 0;
		try {
			Observable<T> _job = job;
			if (timeouts != null) {
				timeout = timeouts.get(0);
				_job = job.timeout(timeout, TimeUnit.MILLISECONDS);
				if (timeouts.size() > 1)
					timeouts.remove(0);
			}
			// An empty Observable also throws here and is retried like any other failure.
			return _job.blockingFirst();
		} catch (Exception ce) {
			
			String descr = "attempt to blocking first failed" + ", remains " + attemts + " attempts";
			if (timeout != 0)
				descr += ", timeout was " + timeout;
			RuntimeException re = new RuntimeException(descr, ce);
			
			AppLogger.logException(re);
			
			if (attemts <= 0)
				throw re;
			return firstWithRetry(job, attemts, timeouts);
		}
	}
	
	/**
	 * Copies the varargs into a mutable list because the private overload removes timeouts as it
	 * goes.
	 */
	public static <T> T firstWithRetry(Observable<T> job, int attemts, int... timeouts) {
		List<Integer> _timeouts = null;
		if (timeouts.length > 0) {
			_timeouts = new ArrayList<>();
			for (int t : timeouts)
				_timeouts.add(t);
		}
		return firstWithRetry(job, attemts, _timeouts);
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
