package ru.quabenix.financialarchitect.livedata;

/**
 * Заглушка, используется для отображения состояния операции, результат которой не важен.
 */
public class VoidResult extends Result<Void> {

    private VoidResult() {

    }

    /**
     * failure(null) gives an instance whose isSuccess() is true, the same as success().
     */
    private VoidResult(Throwable error) {
        super(error);
    }

    public static VoidResult failure(Throwable error) {
        return new VoidResult(error);
    }

    public static VoidResult success() {
        return new VoidResult();
    }

}
