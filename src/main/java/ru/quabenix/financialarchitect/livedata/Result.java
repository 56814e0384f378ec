/*
 * Holds either a value or an error. isSuccess checks only the error, so success(null) counts as a
 * success with no value. equals requires a matching class, then compares error and value with
 * equals, treating two nulls as equal. For example, two success(null) results are equal, so
 * AuthService's distinctUntilChanged drops a repeated empty account.
 */
package ru.quabenix.financialarchitect.livedata;

/**
 * Контейнер для результата запроса, в зависимости от успеха операции
 * хранится значение типа параметра типа или текущая обработанная ошибка.
 */
public class Result<T> {

    private T value;

    private Throwable error;

    protected Result() {
    }

    private Result(T value) {
        this.value = value;
    }

    protected Result(Throwable error) {
        this.error = error;
    }

    public static <T> Result<T> failure(Throwable error) {
        return new Result<>(error);
    }

    public static <T> Result<T> success(T value) {
        return new Result<>(value);
    }

    public T getValue() {
        return value;
    }

    public Throwable getError() {
        return error;
    }

    public boolean isSuccess() {
        return error == null;
    }

    @Override
    public boolean equals(Object obj) {
        // isInstance accepts subclasses, so a Result compared with a VoidResult passes this check,
        // but the reverse comparison does not.
        if (!getClass().isInstance(obj)) {
            return false;
        }

        boolean result = false;
        Result<T> other = (Result<T>) obj;
        if (getClass().isInstance(obj)) {
            if (error != null || other.error != null) {
                if (error == null || !error.equals(other.error)) {
                    return false;
                }

            }

            if (value != null || other.value != null) {
                if (value == null || !value.equals(other.value)) {
                    return false;
                }

            }

            result = true;
        }

        return result;
    }

}
