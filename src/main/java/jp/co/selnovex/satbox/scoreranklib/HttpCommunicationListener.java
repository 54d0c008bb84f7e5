package jp.co.selnovex.satbox.scoreranklib;

/**
 * 通信完了を受け取るリスナー
 */
public interface HttpCommunicationListener {
    /**
     * Called on the UI thread of the controller's activity.
     * @param result true only when the server answered and its answer was read
     */
    void onFinish(boolean result);
}
