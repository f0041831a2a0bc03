package app.text;

/** An event on the app's bus: 33221 loads the URL in data, 332341 follows a video going fullscreen. */
public final class MessageEvent {
    public final int code;
    public Object data;

    public MessageEvent(int code) {
        this.code = code;
    }
}
