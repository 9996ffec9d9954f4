/*
 * Fetches a forecast for a coordinate on an IO thread and reports to the fragment on the main
 * thread: a body to onSuccess with a tag naming the coordinate, an HTTP failure to onError, and
 * anything else to onRequestError with a localized message.
 */
package unnamed;

import com.blankj.utilcode.util.Utils;
import com.torvinix.weather.v2.pro.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/** Answers on the main thread; a new request drops the answer of the one before. */
public class WeatherPresenter {

    private final BaseFragment fragment;
    private boolean loading;
    private Disposable request;

    public WeatherPresenter(BaseFragment fragment) {
        this.fragment = fragment;
    }

    /** unixTime: seconds, 0 = now. */
    public void loadWeather(double lat, double lon, long unixTime) {
        // The tag echoes the request: 10.0, 20.0 and time 0 give "10.0,20.0"; only the URL's path
        // reaches HttpClient's server.
        String tag = lat + "," + lon + (unixTime > 0 ? "," + unixTime : "");
        String url = "http://localhost/forecast/app/" + tag;

        // Disposing stops the earlier request's callbacks, so answers never arrive out of order.
        if (request != null) request.dispose();
        loading = true;

        // tryOnError: a failure after a newer request dropped this one reaches nobody
        request = Observable.<String>create(emitter -> {
            try {
                emitter.onNext(new HttpClient().get(url));
            } catch (Exception ex) {
                emitter.tryOnError(ex);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    loading = false;
                    fragment.onSuccess(RequestType.WEATHER_REQUEST, body, tag);
                }, error -> {
                    loading = false;
                    // A non-2xx status passes its code and body; timeouts, refused connections and
                    // other exceptions are logged and shown as msg_server_unreachable.
                    if (error instanceof HttpClient.HttpException) {
                        HttpClient.HttpException http = (HttpClient.HttpException) error;
                        fragment.onError(RequestType.WEATHER_REQUEST, http.code, http.body);
                    } else {
                        Logger.error(error);
                        fragment.onRequestError(new RequestError(Utils.getApp().getString(R.string.msg_server_unreachable)));
                    }
                });
    }

    /**
     * Overrides the flag, which otherwise turns true on each load and false on each answer.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
