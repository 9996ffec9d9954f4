/*
 * Robolectric tests of the weather data layer against a local forecast server started fresh for
 * every test. WeatherPresenter requests are reported to a recording fragment. Other tests cover
 * the address repository's cache and address list, the unit and direction conversions, the icon
 * lookups and the sun position. The await helper drains the main looper while background answers
 * arrive, then waits a little longer so a late extra answer would still be counted.
 */
package unnamed;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.torvinix.weather.models.SunRiseSetEnum;
import com.torvinix.weather.models.location.Address;
import com.torvinix.weather.models.weather.WeatherEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class WeatherDataTest {

    /**
     * A fragment that is never attached. It only turns each presenter callback into a string in
     * events and keeps successful bodies in order.
     */
    public static class Recorder extends BaseFragment {
        final List<String> events = new ArrayList<>();
        final List<String> bodies = new ArrayList<>();

        @Override
        public void initViews(Bundle savedInstanceState) {
        }

        @Override
        public void onSuccess(RequestType type, String response, String tag) {
            // The tag is the requested latitude and longitude, as the dropped-request test shows.
            events.add("ok " + tag);
            bodies.add(response);
        }

        @Override
        public void onError(RequestType type, int code, String detail) {
            // Records the HTTP code and only whether a detail text came with it.
            events.add("error " + code + " " + !detail.isEmpty());
        }

        @Override
        public void onRequestError(RequestError error) {
            events.add("unreachable " + error.getMessage());
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final Recorder recorder = new Recorder();
    private final WeatherPresenter presenter = new WeatherPresenter(recorder);

    @Before
    public void startServer() {
        // @Before runs before each test, so every test gets its own server on a free port.
        Preferences.getInstance().putString("KEY_SERVER_URL", "http://127.0.0.1:" + forecast.ForecastServer.start(0));
    }

    /**
     * Polls for up to 10 s until count events arrive. It then sleeps 100 ms and idles once more,
     * so an answer that should have been dropped would still appear.
     */
    private void await(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (recorder.events.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        Thread.sleep(100);
        shadowOf(getMainLooper()).idle();
    }

    private static Address geocode(String name) throws Exception {
        // Takes the first geocoding result as an Address. An empty results array throws instead of
        // returning null.
        String json = new HttpClient().get("http://geocoder/geocode?address=" + name);
        return new Gson().fromJson(JsonParser.parseString(json).getAsJsonObject()
                .getAsJsonArray("results").get(0), Address.class);
    }

    @Test
    public void twoPlacesLoadThroughThePresenterAndParse() throws Exception {
        // The second name carries a URL-encoded space.
        String[] names = {"tokyo", "NEW%20YORK"};

        for (int i = 0; i < 2; i++) {
            Address place = geocode(names[i]);
            presenter.loadWeather(place.getGeometry().getLocation().getLat(), place.getGeometry().getLocation().getLng(), 0);
            await(i + 1);
            WeatherEntity entity = WeatherUtils.parseWeatherEntity(recorder.bodies.get(i));
            // Each forecast must hold 48 hourly and 8 daily entries.
            assertEquals(48, entity.getHourly().getData().size());
            assertEquals(8, entity.getDaily().getData().size());
        }
        assertEquals(2, recorder.events.size());
    }

    @Test
    public void aNewRequestDropsTheAnswerOfTheOneBefore() throws Exception {
        presenter.loadWeather(48.8566, 2.3522, 0);
        presenter.loadWeather(-33.8688, 151.2093, 0);
        await(2);
        // Two requests in a row produce a single success for the second place. The answer to the
        // first is dropped.
        assertEquals("[ok -33.8688,151.2093]", recorder.events.toString());
    }

    @Test
    public void httpErrorGivesOnErrorAndNoServerGivesOnRequestError() throws Exception {
        // Latitude 200 is out of range, so the server answers 400 with a detail text, which goes
        // to onError.
        presenter.loadWeather(200, 0, 0);
        await(1);
        assertEquals("[error 400 true]", recorder.events.toString());

        // With nothing listening on port 1, the failure goes to onRequestError with the
        // server-unreachable message.
        Preferences.getInstance().putString("KEY_SERVER_URL", "http://127.0.0.1:1");
        presenter.loadWeather(48.8566, 2.3522, 0);
        await(2);
        assertEquals("unreachable " + context.getString(com.torvinix.weather.v2.pro.R.string.msg_server_unreachable),
                recorder.events.get(1));
    }

    @Test
    public void cacheKeepsEachPlaceWithItsUpdatedTime() throws Exception {
        Address paris = geocode("paris");
        Address tokyo = geocode("tokyo");
        WeatherEntity entity = WeatherUtils.parseWeatherEntity(new HttpClient().get("http://x/forecast/k/48.8566,2.3522"));
        // An arbitrary updated time checks that the time survives a save and a reload.
        entity.setUpdatedTime(1234567L);
        AddressRepository.getInstance().saveWeather(context, AddressRepository.getCacheKey(paris), entity);

        WeatherEntity cached = AddressRepository.getInstance().getWeather(context, AddressRepository.getCacheKey(paris));
        assertEquals(1234567L, cached.getUpdatedTime());
        assertNull(AddressRepository.getInstance().getWeather(context, AddressRepository.getCacheKey(tokyo)));
        // the home screen renames the current location; its cache must stay reachable
        Address renamed = new Address("Current location", 48.8566, 2.3522);
        // The cache key depends only on the coordinates, so renaming a place keeps its cache
        // entry.
        assertEquals(AddressRepository.getCacheKey(paris), AddressRepository.getCacheKey(renamed));

        // A stored value that is not valid JSON reads back as null instead of throwing. A forecast
        // with empty sections also parses to null.
        Preferences.getInstance().putString("broken", "{not json");
        assertNull(AddressRepository.getInstance().getWeather(context, "broken"));
        assertNull(WeatherUtils.parseWeatherEntity("{\"currently\":{},\"hourly\":{\"data\":[]},\"daily\":{\"data\":[]}}"));

        AddressRepository.addAddress(context, paris);
        AddressRepository.addAddress(context, new Address("PARIS, france", 1, 1));
        AddressRepository.addAddress(context, tokyo);
        // Three adds leave two entries, so one of the first two is counted as a duplicate even
        // though its coordinates differ.
        assertEquals(2, AppStorage.getAddressList(context).size());
        renamed.isCurrentAddress = true;
        // A place marked as the current location always gets the CURRENT_ADDRESS id, whatever its
        // name.
        assertEquals("CURRENT_ADDRESS", AddressRepository.getAddressId(renamed));
        assertEquals("Tokyo, Japan", AddressRepository.getAddressId(AddressRepository.getAddresses(context).get(1)));
    }

    @Test
    public void conversionsUseTheRightFactors() {
        // 212 °F is 100 °C. 100 mph is 160.9344 km/h, 44.704 m/s or about 86.9 knots, and 60 mph
        // is 88 ft/s.
        assertEquals(100, WeatherUtils.toCelsius(212), 1e-9);
        assertEquals(160.9344, WeatherUtils.toKmh(100), 1e-6);
        assertEquals(44.704, WeatherUtils.toMs(100), 1e-6);
        assertEquals(86.8976, WeatherUtils.toKnot(100), 1e-3);
        assertEquals(88, WeatherUtils.toFts(60), 1e-9);
        // 1 inch is 25.4 mm, and 1013.25 hPa is 760 mmHg or 29.92 inHg.
        assertEquals(25.4, WeatherUtils.toMillimeters(1), 1e-9);
        assertEquals(760, WeatherUtils.toMmHg(1013.25), 0.01);
        assertEquals(29.92, WeatherUtils.toInHg(1013.25), 0.005);
        // An offset of 19,800,000 ms is 5.5 hours, so the epoch instant reads 05:30.
        assertEquals("05:30", DateFormatter.formatTime(0, 19800000, "HH:mm"));
        assertEquals("N", WeatherUtils.getWindDirection(350, context));
        // A negative bearing is wrapped: −135° + 360° = 225°, which is SW.
        assertEquals("SW", WeatherUtils.getWindDirection(-135, context));
        // Phase 0.97 is close enough to 1 to count as a new moon.
        assertEquals("New Moon", WeatherUtils.getMoonPhaseName(0.97, context));
    }

    @Test
    public void everyIconNameHasItsOwnPictures() {
        // found by name: a missing picture would silently show the default
        Set<Integer> pictures = new HashSet<>();
        // The empty string and null are looked up too. Any lookup that yields 0 is dropped before
        // counting.
        for (String icon : new String[]{"clear-day", "clear-night", "rain", "snow", "sleet", "wind", "fog", "cloudy",
                "partly-cloudy-day", "partly-cloudy-night", "", null}) {
            pictures.add(WeatherUtils.getWeatherIcon(icon));
            pictures.add(WeatherUtils.getBackgroundResource(icon));
            pictures.add(IconMapper.getBackground(icon));
        }
        // Eight phases, 0 to 0.875 in steps of 0.125, must each give a different moon picture.
        for (int i = 0; i < 8; i++) pictures.add(WeatherUtils.getMoonPhaseIcon(i / 8.0));
        pictures.remove(0);
        // The total assumes the three weather lookups and the moon icons never share a picture: 10
        // + 11 + 10 + 8 = 39.
        assertEquals(10 + 11 + 10 + 8, pictures.size());
    }

    @Test
    public void sunPositionWorksOnTodayAndOnYesterdaysCache() {
        long now = System.currentTimeMillis();
        // an offset that puts the place at local noon now
        int offset = (int) (43200000L - now % 86400000L);
        for (long daysOld = 0; daysOld < 2; daysOld++) {
            // Sunrise is an hour ago and sunset three hours ahead. daysOld = 1 moves both back a
            // day, as a cache saved yesterday would.
            long rise = now / 1000 - 3600 - daysOld * 86400, set = rise + 4 * 3600;
            WeatherEntity entity = WeatherUtils.parseWeatherEntity("{\"currently\":{},\"hourly\":{\"data\":[]},\"daily\":{\"data\":[{\"sunriseTime\":" + rise
                    + ",\"sunsetTime\":" + set + "}]}}");
            assertEquals(SunRiseSetEnum.SUNRISE_TO_SUNSET, WeatherUtils.getSunPosition(offset, entity));
            // One hour into a four-hour day is 25%, allowing a drift of 1.
            assertEquals(25, WeatherUtils.getSunProgress(entity), 1);
        }
    }
}
