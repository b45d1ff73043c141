package unnamed;

import io.reactivex.functions.Consumer;

/**
 * An RxJava consumer that hands each value to onResult.
 */
public abstract class ResultCallback<T> implements Consumer<T> {
    @Override
    public void accept(T result) {
        onResult(result);
    }

    public abstract void onResult(T result);
}
