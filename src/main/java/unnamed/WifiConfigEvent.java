package unnamed;

/**
 * The app's one EventBus event: a type (an ApiConfig constant) and the data that goes with it.
 */
public class WifiConfigEvent {
    private int type;
    private Object data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
