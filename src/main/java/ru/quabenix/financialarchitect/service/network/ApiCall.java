/*
 * Wraps a Retrofit call, either a plain Call or an RxJava Single of responses, and turns its HTTP
 * response into a result using handlers registered per status code. onCode and onCodeError fill
 * maps keyed by code before the call runs. toObservable, toCompletable and execute then pass each
 * response through handleResponse. handleResponse writes the shared result field, which those
 * methods read right after, so a path that assigns nothing returns whatever the field held before,
 * or null on first use.
 */
package ru.quabenix.financialarchitect.service.network;

import io.reactivex.Single;

import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;


public class ApiCall<T> {

    private retrofit2.Call<T> call;
    private Map<Integer, Exception> exceptionsByCode = new HashMap<>();
    private Map<Integer, io.reactivex.functions.Consumer<Response>> callbacksByCode = new HashMap<>();
    private Map<Integer, io.reactivex.functions.Function<Response, T>> mappersByCode = new HashMap<>();
    private io.reactivex.functions.BiConsumer<Response, Integer> codeListener;
    private io.reactivex.functions.BiFunction<Response, Integer, T> codeMapper;
    private Exception exception;
    private Single<retrofit2.Response<T>> observable;
    private T result;

    public static class FailedDependencyException extends Exception {}

    /**
     * Both subscription and delivery run on the io scheduler, so the request does not run on the
     * subscribing thread.
     */
    private ApiCall(Single<retrofit2.Response<T>> observable) {
        this.observable = observable
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private ApiCall(retrofit2.Call<T> call) {
        this.call = call;
    }

    /**
     * Checks run in a fixed order: the per-code callback, the per-code mapper, the per-code
     * exception, the body for a 2xx code, the code-wide listener and mapper, any pending
     * exception, code 424, and last the unhandled error. For example, a 404 with only an onCode
     * callback runs the callback and returns with result untouched. A 500 with nothing registered
     * throws UnhandledErrorException with "Unhandled error code #500".
     */
    private void handleResponse(retrofit2.Response<T> response) {
        try {
            boolean handled = false;

            int code = response.code();

            io.reactivex.functions.Consumer<Response> callback = callbacksByCode.get(code);
            if (callback != null) {
                callback.accept(response.raw());
                handled = true;
            }

            io.reactivex.functions.Function<Response, T> mapper = mappersByCode.get(code);
            if (mapper != null) {
                result = mapper.apply(response.raw());
                handled = true;
            }

            Exception codeException = exceptionsByCode.get(code);
            if (codeException != null) {
                // A registered exception is thrown even after a callback or mapper for the same
                // code has run, and the same instance is thrown each time that code comes back.
                throw codeException;
            }

            if (handled) {
                return;
            }

            if (response.isSuccessful()) {
                result = response.body();
                return ;
            }

            if (codeListener != null) {
                codeListener.accept(response.raw(), code);
                handled = true;
            }

            if (codeMapper != null) {
                result = codeMapper.apply(response.raw(), code);
                handled = true;
            }

            // check if there is pending exception
            if (exception != null) {
                throw exception;
            }

            // Code 424 gets its own exception type only when no handler took it.
            if (! handled && code == 424) {
                throw new FailedDependencyException();
            }

            // at least one handler must have processed the response, otherwise it is an error

            if (! handled) {
                throw new UnhandledErrorException("Unhandled error code #" + code);
            }

        } catch (Throwable error) {
            // Every throwable, checked ones included, leaves unchanged through sneakyThrow, so the
            // Rx lambdas and execute need not declare it. Inside flatMap it reaches subscribers as
            // an error.
            throw sneakyThrow(error);
        }
    }

    /**
     * Rethrows any throwable, including checked exceptions, without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // The cast to the type parameter is erased, so the compiler accepts throwing a checked
        // exception here. The RuntimeException return type lets callers write throw
        // sneakyThrow(...).
        throw (E) thrown;
    }

    // constructors ------------------------------------------------------------------------------------------------

    public static <T> ApiCall<T> fromObservable(Single<retrofit2.Response<T>> observable) {
        return new ApiCall<>(observable);
    }

    public static <T> ApiCall<T> fromCall(retrofit2.Call<T> call) {
        return new ApiCall<>(call);
    }

    // conversions -------------------------------------------------------------------------------------------------

    public Single<T> toObservable() {
        return observable.flatMap(response -> {
            handleResponse(response);
            return Single.just(result);
        });
    }

    public io.reactivex.Completable toCompletable() {
        return observable.flatMapCompletable(response -> {
            handleResponse(response);
            return io.reactivex.Completable.complete();
        });
    }

    /**
     * Executes this call and returns its result. Optional callbacks will also be triggered, if set.
     * @return result - can be null if any of optional callbacks is set
     * @throws IOException if executing the call fails
     */
    public T execute() throws IOException {

        if (call != null) {
            handleResponse(call.execute());
        }

        if (observable != null) {
            // blockingGet waits on the calling thread for the Single built in the constructor.
            handleResponse(observable.blockingGet());
        }

        return result;
    }

    // initialization ----------------------------------------------------------------------------------------------

    public ApiCall<T> onCode(int code, io.reactivex.functions.Consumer<Response> callback) {
        callbacksByCode.put(code, callback);
        return this;
    }

    public ApiCall<T> onCodeError(int code, Exception exception) {
        exceptionsByCode.put(code, exception);
        return this;
    }

    // exceptions --------------------------------------------------------------------------------------------------

    public static class UnhandledErrorException extends Exception {
        UnhandledErrorException(String message) {
            super(message);
        }
    }
}
