package unnamed;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

/**
 * The SDK's one event bus, shared by BleConnector and BleService. An event reaches the consumers
 * of its class at once, on the thread that posts it; an exception in a consumer is logged and
 * the subscription stays.
 */
public class RxEventBus {
    private static final RxEventBus INSTANCE = new RxEventBus();
    private final PublishSubject<Object> subject = PublishSubject.create();

    public static RxEventBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        subject.onNext(event);
    }

    public <T> Disposable subscribe(Class<T> type, Consumer<T> consumer) {
        return subject.ofType(type).subscribe(event -> {
            try {
                consumer.accept(event);
            } catch (Exception e) {
                LogUtil.logError(e.toString());
            }
        });
    }

    public void unsubscribe(Disposable subscription) {
        if (subscription != null) {
            subscription.dispose();
        }
    }
}
