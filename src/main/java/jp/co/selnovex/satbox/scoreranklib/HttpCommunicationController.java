/*
 * Each call runs one form request on a new thread and reports back through the listener.
 * Subclasses build the form and parse the answer in read. setActivity and setOnFinishListener must
 * both be called before a request, because the worker thread uses both of them once the exchange
 * ends. Overlapping requests on one controller may finish in either order.
 */
package jp.co.selnovex.satbox.scoreranklib;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The exchange with the ranking server that both controllers share. A form is posted in UTF-8 to
 * the server that the system property scoreranklib.url names, off the UI thread; the answer is
 * read a line at a time, and onFinish is then called on the activity's UI thread.
 */
abstract class HttpCommunicationController {
    private Activity activity;
    private HttpCommunicationListener listener;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setOnFinishListener(HttpCommunicationListener listener) {
        this.listener = listener;
    }

    /** Reads the server's answer; it throws when the answer can't be read. */
    abstract void read(List<String> lines);

    /** @param form names and values in turn */
    void request(final String path, final String... form) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result;
                try {
                    StringBuilder body = new StringBuilder();
                    // The form is read as name and value pairs, and only the values are
                    // URL-encoded, so kind 1 and rank 10 give kind=1&rank=10. An odd count makes
                    // form[i + 1] throw, which ends as false.
                    for (int i = 0; i < form.length; i += 2) {
                        body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
                    }
                    // The property is read on every request, so a change takes effect on the next
                    // call. The path is appended to the base as it stands.
                    URL url = new URL(System.getProperty("scoreranklib.url", "http://localhost:8080") + path);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // Enabling output makes HttpURLConnection send a body and switches its method
                    // from GET to POST.
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    // getInputStream throws on an HTTP error status.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    List<String> lines = new ArrayList<String>();
                    // Every line is collected, without its terminator, before read runs, so the
                    // subclass always parses the whole answer.
                    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                        lines.add(line);
                    }
                    reader.close();
                    read(lines);
                    result = true;
                } catch (Exception e) {
                    result = false;
                }
                // result is assigned in two branches, so it is copied into a final local that the
                // anonymous Runnable can capture.
                final boolean finished = result;
                // onFinish is posted only after read has stored its result, so the listener
                // already sees the new data.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish(finished);
                    }
                });
            }
        }).start();
    }
}
