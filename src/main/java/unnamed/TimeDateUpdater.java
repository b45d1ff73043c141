package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the current time and date in two labels and refreshes them every second.
 */
public class TimeDateUpdater implements Runnable {
    private final TextView timeView;
    private final TextView dateView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, d MMMM", Locale.getDefault());

    public TimeDateUpdater(TextView timeView, TextView dateView) {
        this.timeView = timeView;
        this.dateView = dateView;
    }

    /** Fills in both labels now, then keeps them current. */
    public void start() {
        run();
    }

    @Override
    public void run() {
        Date now = new Date();
        timeView.setText(timeFormat.format(now));
        dateView.setText(dateFormat.format(now));
        handler.postDelayed(this, 1000);
    }

    /** Stops the updates that start began. */
    public void stop() {
        handler.removeCallbacks(this);
    }
}
