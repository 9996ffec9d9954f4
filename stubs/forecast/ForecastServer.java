package forecast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

/**
 * Forecast + geocoding stand-in (plain JDK, loopback only); every forecast value is computed from the request.
 * java -cp target/classes forecast.ForecastServer [port, 8642]
 * GET /forecast/{key}/{lat},{lon}[,{unix time}]: JSON in °F, mph, in/h, mbar, fractions
 * GET /geocode?address=NAME: gazetteer places whose name contains NAME
 * GET /pep/gcc: country of this machine's locale
 */
public class ForecastServer {

    private static HttpServer server;

    public static void main(String[] args) throws Exception {
        System.out.println("Forecast stand-in on http://127.0.0.1:" + start(args.length > 0 ? Integer.parseInt(args[0]) : 8642));
    }

    /** Port 0 takes a free port; a running server is kept. */
    public static synchronized int start(int port) {
        try {
            if (server == null) {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                server.createContext("/", ForecastServer::handle);
                server.start();
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        String body;
        try {
            // The key segment must be present but is never read, so any key is accepted, where a
            // real forecast service would check it.
            if (path.matches("/forecast/[^/]+/[^/]+")) {
                String[] p = path.substring(path.lastIndexOf('/') + 1).split(",");
                if (p.length < 2 || p.length > 3) throw new IllegalArgumentException();
                body = forecast(Double.parseDouble(p[0]), Double.parseDouble(p[1]),
                        p.length == 3 ? Long.parseLong(p[2]) : System.currentTimeMillis() / 1000);
            } else if (path.equals("/geocode")) {
                body = geocode(exchange.getRequestURI().getRawQuery());
            } else if (path.equals("/pep/gcc") && !Locale.getDefault().getCountry().isEmpty()) {
                body = Locale.getDefault().getCountry();
            } else {
                code = 404;
                body = "Not found";
            }
        } catch (Exception ex) {
            code = ex instanceof IllegalArgumentException ? 400 : 500;
            body = code == 400 ? "The given location or address is invalid" : ex.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** Gazetteer lines are "name,lat,lng"; the name may hold commas. */
    static String geocode(String query) throws Exception {
        String address = query == null || !query.startsWith("address=") ? ""
                : URLDecoder.decode(query.substring(8).split("&")[0], StandardCharsets.UTF_8).trim().toLowerCase(Locale.ROOT);
        if (address.isEmpty()) throw new IllegalArgumentException();
        StringBuilder sb = new StringBuilder();
        // Places come from a local CSV file that is read on every request and matched by a
        // case-insensitive substring of the name rather than by real address lookup; no match
        // gives an empty results array with status 200.
        for (String line : Files.readAllLines(Paths.get("stubs/forecast/gazetteer.csv"), StandardCharsets.UTF_8)) {
            int lng = line.lastIndexOf(','), lat = line.lastIndexOf(',', lng - 1);
            if (lat <= 0 || !line.substring(0, lat).toLowerCase(Locale.ROOT).contains(address)) continue;
            sb.append(sb.length() > 0 ? "," : "").append("{\"formatted_address\":\"").append(line.substring(0, lat).replace("\"", "'"))
                    .append("\",\"geometry\":{\"location\":{\"lat\":").append(line.substring(lat + 1, lng).trim())
                    .append(",\"lng\":").append(line.substring(lng + 1).trim()).append("}}}");
        }
        return "{\"results\":[" + sb + "]}";
    }

    /** Written to JSON field by field under these names. */
    static class Hour {
        long time, uvIndex;
        String summary, icon, precipType;
        double temperature, apparentTemperature, dewPoint, humidity, pressure, windSpeed, windBearing, cloudCover,
                precipProbability, precipIntensity, visibility;
    }

    /** A local day: hourly values averaged. */
    static class Day extends Hour {
        long sunriseTime, sunsetTime;
        double temperatureMax = -999, temperatureMin = 999, apparentTemperatureMax = -999, apparentTemperatureMin = 999, moonPhase;
    }

    static String forecast(double lat, double lon, long t) throws IllegalAccessException {
        if (!(Math.abs(lat) <= 90 && Math.abs(lon) <= 180)) throw new IllegalArgumentException();
        // The zone is a whole-hour offset worked out from longitude alone, not the place's civil
        // zone with daylight saving: lon = -74 gives round(-4.93) = -5 and "Etc/GMT+5", because
        // Etc names carry the inverted sign.
        int offset = (int) Math.round(lon / 15);
        Hour now = hour(lat, lon, t, offset);
        StringBuilder sb = new StringBuilder("{\"latitude\":" + lat + ",\"longitude\":" + lon + ",\"timezone\":\"Etc/GMT"
                + (offset == 0 ? "" : (offset > 0 ? "-" : "+") + Math.abs(offset)) + "\",\"offset\":" + offset + ",\"currently\":");
        json(sb, now).append(",\"hourly\":{\"summary\":\"").append(now.summary).append("\",\"icon\":\"").append(now.icon).append("\",\"data\":[");
        for (int i = 0; i < 48; i++) {
            json(sb.append(i > 0 ? "," : ""), hour(lat, lon, t - Math.floorMod(t, 3600L) + i * 3600L, offset));
        }
        long today = Math.floorDiv(t + offset * 3600L, 86400L);
        Day first = day(lat, lon, today, offset);
        sb.append("]},\"daily\":{\"summary\":\"").append(first.summary).append("\",\"icon\":\"").append(first.icon).append("\",\"data\":[");
        for (int d = 0; d < 8; d++) {
            json(sb.append(d > 0 ? "," : ""), d == 0 ? first : day(lat, lon, today + d, offset));
        }
        return sb.append("]}}").toString();
    }

    static Day day(double lat, double lon, long dayIndex, int offset) throws IllegalAccessException {
        Day d = new Day();
        d.time = dayIndex * 86400L - offset * 3600L;
        double chance = 0;
        for (int h = 0; h < 24; h++) {
            Hour w = hour(lat, lon, d.time + h * 3600L, offset);
            for (Field f : Hour.class.getDeclaredFields()) {
                if (f.getType() == double.class) f.setDouble(d, f.getDouble(d) + f.getDouble(w) / 24);
            }
            d.temperatureMax = Math.max(d.temperatureMax, w.temperature);
            d.temperatureMin = Math.min(d.temperatureMin, w.temperature);
            d.apparentTemperatureMax = Math.max(d.apparentTemperatureMax, w.apparentTemperature);
            d.apparentTemperatureMin = Math.min(d.apparentTemperatureMin, w.apparentTemperature);
            d.uvIndex = Math.max(d.uvIndex, w.uvIndex);
            chance = Math.max(chance, w.precipProbability);
        }
        d.precipProbability = chance;
        double[] sun = sun(lat, lon, dayIndex);
        d.sunriseTime = (long) sun[0];
        d.sunsetTime = (long) sun[1];
        // days since a known new moon (2000-01-06 18:14 UTC) over the synodic month, at local noon
        d.moonPhase = Math.floorMod(d.time + 43200 - 947182440L, 2551443L) / 2551443.0;
        classify(d, true);
        return d;
    }

    static Hour hour(double lat, double lon, long t, int offset) {
        Hour w = new Hour();
        w.time = t;
        double days = t / 86400.0, solarHour = Math.floorMod(Math.round(t / 60.0 + lon * 4), 1440L) / 60.0;
        double season = Math.cos(2 * Math.PI * (days % 365.2422 - 200) / 365.2422) * Math.signum(lat);
        w.cloudCover = 0.5 + 0.5 * Math.sin(days * 1.3 + lat * 0.3 + lon * 0.2) * Math.cos(days * 0.45 - lon * 0.1);
        w.precipProbability = Math.max(0, Math.min(1, (w.cloudCover - 0.55) / 0.4));
        w.precipIntensity = w.precipProbability * w.precipProbability * 0.12;
        double c = 28 - 0.45 * Math.abs(lat) + 0.2 * Math.abs(lat) * season - 3 * w.precipProbability
                + 6 * (1 - 0.6 * w.cloudCover) * Math.cos(2 * Math.PI * (solarHour - 15) / 24);
        w.temperature = c * 1.8 + 32;
        w.humidity = Math.max(0.1, Math.min(1, 0.3 + 0.5 * w.cloudCover + 0.15 * Math.cos(2 * Math.PI * (solarHour - 5) / 24)));
        double g = Math.log(w.humidity) + 17.62 * c / (243.12 + c);
        w.dewPoint = 243.12 * g / (17.62 - g) * 1.8 + 32;
        double s = 0.5 + 0.5 * Math.sin(days * 0.8 + lon * 0.13 - lat * 0.07);
        w.windSpeed = 2 + 24 * s * s;
        w.windBearing = Math.floorMod(Math.round(days * 40 + lon + lat * 2), 360L);
        w.pressure = 1013 + 14 * Math.cos(days * 0.6 + lat * 0.2) - 10 * w.precipProbability;
        w.visibility = w.humidity > 0.88 && w.windSpeed < 8 ? 1.5 : 10 - 4 * w.precipProbability;
        // wind chill below 50 °F
        w.apparentTemperature = w.temperature - Math.max(0, 50 - w.temperature) * w.windSpeed / 40;

        double[] sun = sun(lat, lon, Math.floorDiv(t + offset * 3600L, 86400L));
        boolean day = t >= sun[0] && t < sun[1];
        if (day) {
            w.uvIndex = Math.round(12.5 * Math.max(0, Math.cos(Math.toRadians(lat - sun[2])))
                    * Math.sin(Math.PI * (t - sun[0]) / (sun[1] - sun[0])) * (1 - 0.7 * w.cloudCover));
        }
        classify(w, day);
        return w;
    }

    static void classify(Hour w, boolean day) {
        w.precipType = w.temperature <= 32 ? "snow" : w.temperature <= 36 ? "sleet" : "rain";
        String[] sky = w.precipProbability >= 0.35 ? new String[]{w.precipType, w.precipType.equals("sleet") ? "Sleet"
                : (w.precipIntensity < 0.02 ? "Light " : "") + (w.precipType.equals("snow") ? "Snow" : "Rain")}
                : w.windSpeed >= 20 ? new String[]{"wind", "Windy"}
                : w.visibility < 3 ? new String[]{"fog", "Foggy"}
                : w.cloudCover >= 0.75 ? new String[]{"cloudy", w.cloudCover >= 0.9 ? "Overcast" : "Mostly Cloudy"}
                : w.cloudCover >= 0.35 ? new String[]{"partly-cloudy" + (day ? "-day" : "-night"), "Partly Cloudy"}
                : new String[]{"clear" + (day ? "-day" : "-night"), w.temperature >= 77 && w.humidity >= 0.7 ? "Humid" : "Clear"};
        w.icon = sky[0];
        w.summary = sky[1];
    }

    /** Sunrise, sunset (unix s), declination (deg). Polar night: sunrise = sunset at noon. */
    static double[] sun(double lat, double lon, long dayIndex) {
        double noon = dayIndex * 86400.0 + 43200 - lon / 360 * 86400;
        double n = noon / 86400 + 2440587.5 - 2451545.0;
        double m = Math.toRadians((357.5291 + 0.98560028 * n) % 360);
        double l = m + Math.toRadians(1.9148 * Math.sin(m) + 0.02 * Math.sin(2 * m) + 0.0003 * Math.sin(3 * m) + 282.9372);
        double transit = noon + (0.0053 * Math.sin(m) - 0.0069 * Math.sin(2 * l)) * 86400;
        double decl = Math.asin(Math.sin(l) * Math.sin(Math.toRadians(23.4397))), phi = Math.toRadians(lat);
        double cos = (Math.sin(Math.toRadians(-0.833)) - Math.sin(phi) * Math.sin(decl)) / (Math.cos(phi) * Math.cos(decl));
        double half = Math.acos(Math.max(-1, Math.min(1, cos))) / (2 * Math.PI) * 86400;
        return new double[]{transit - half, transit + half, Math.toDegrees(decl)};
    }

    private static StringBuilder json(StringBuilder sb, Hour w) throws IllegalAccessException {
        String sep = "{";
        for (Class<?> c = w.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Object value = f.get(w);
                sb.append(sep).append('"').append(f.getName()).append("\":").append(value instanceof String ? "\"" + value + "\""
                        : value instanceof Double ? String.valueOf(Math.round((Double) value * 1000) / 1000.0) : value);
                sep = ",";
            }
        }
        return sb.append('}');
    }
}
