/*
 * Stands in for the two servers the app calls, which can't be had here: the weather proxy
 * api.weather.example/api.php (type 1 key, 2 Dark-Sky-style forecast, 4 Google-style geocode,
 * 5 time machine) and the IP-location service ipfind.co/me. It listens on 127.0.0.1 on a free port;
 * point UrlBuilder.apiUrl at getBaseUrl() + "/api.php" and UrlBuilder.ipLocationUrl at
 * getBaseUrl() + "/me". Every answer is computed from the request: the weather from latitude,
 * longitude and time, the places from gazetteer.csv beside this file.
 */
package com.zentara.todays.weather.local.weather.radar.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each request passes through handle, which answers 500 while failing is set, sends /api.php to
 * api and checks /me itself, and turns any RuntimeException from parsing into a 400. api decodes
 * the param, splits off the target URL after &request= and dispatches on type. Keys issued by type
 * 1 are the only ones /me accepts. Types 2 and 5 build Dark-Sky-style JSON hour by hour from
 * Sample, and type 4 answers Google-style from the gazetteer. Unlike those services, nothing is
 * observed or looked up: a given place and moment always yields the same weather.
 */
public class WeatherServerStub {

    /** One gazetteer line: name,region,country,country code,latitude,longitude. */
    public static class Place {
        public final String name, region, country, countryCode;
        public final double lat, lng;

        Place(String[] f) {
            name = f[0];
            region = f[1];
            country = f[2];
            countryCode = f[3];
            lat = Double.parseDouble(f[4]);
            lng = Double.parseDouble(f[5]);
        }
    }

    private final List<Place> places = loadGazetteer();
    private final Set<String> keys = ConcurrentHashMap.newKeySet();
    /** Caller address -> place, the stand-in's IP-location table. */
    private final Map<String, Place> ipTable = new ConcurrentHashMap<>();
    private HttpServer server;
    private Place home;
    private volatile boolean failing;

    /** Starts on 127.0.0.1, a free port; the loopback address maps to a place drawn now. */
    public String start() throws IOException {
        home = places.get(new Random().nextInt(places.size()));
        // Only the loopback address is mapped, so /me gives 404 to any other caller, where an
        // IP-location service would place any public address.
        ipTable.put("127.0.0.1", home);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api.php", ex -> handle(ex, true));
        server.createContext("/me", ex -> handle(ex, false));
        server.start();
        return getBaseUrl();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The place the loopback address maps to. */
    public Place getHome() {
        return home;
    }

    /** While true every request is answered with HTTP 500. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    private void handle(HttpExchange ex, boolean api) throws IOException {
        int code = 200;
        String body;
        try {
            if (failing) {
                code = 500;
                body = "{\"error\":\"Internal server error\"}";
            } else if (api) {
                body = api(ex.getRequestURI().getRawQuery());
            } else {
                String key = queryValue(ex.getRequestURI().getRawQuery(), "auth");
                Place p = ipTable.get(ex.getRemoteAddress().getAddress().getHostAddress());
                if (key == null || !keys.contains(key)) {
                    code = 401;
                    body = "{\"error\":\"Invalid or missing API key\"}";
                } else if (p == null) {
                    code = 404;
                    body = "{\"error\":\"IP address not found\"}";
                } else {
                    body = "{\"ip_address\":" + q(ex.getRemoteAddress().getAddress().getHostAddress())
                            + ",\"country\":" + q(p.country) + ",\"country_code\":" + q(p.countryCode)
                            + ",\"region\":" + q(p.region) + ",\"city\":" + q(p.name)
                            + ",\"latitude\":" + p.lat + ",\"longitude\":" + p.lng
                            + ",\"timezone\":" + q(timezone(p.lng)) + "}";
                }
            }
        } catch (RuntimeException e) {
            code = 400;
            body = "{\"error\":" + q("Bad request: " + e) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** param = URL-safe Base64 (UTF-8) of "version=1&type=N&app_id=...&request=<target URL>". */
    private String api(String rawQuery) {
        String request = new String(Base64.getUrlDecoder().decode(queryValue(rawQuery, "param").trim()), StandardCharsets.UTF_8);
        int at = request.indexOf("&request=");
        String target = request.substring(at + "&request=".length());
        int type = Integer.parseInt(queryValue(request.substring(0, at), "type"));
        if (type == 1) {
            String key = UUID.randomUUID().toString().replace("-", "");
            keys.add(key);
            return key;
        }
        if (type == 2 || type == 5) {
            // The key segment and any query such as units or exclude are dropped, so replies are
            // always in US units with every block, where Dark Sky honours those options.
            String path = target.substring(target.indexOf("/forecast/") + "/forecast/".length()).split("\\?")[0];
            String[] v = path.substring(path.indexOf('/') + 1).split(",");
            double lat = Double.parseDouble(v[0]), lng = Double.parseDouble(v[1]);
            return type == 2 ? forecast(lat, lng, System.currentTimeMillis() / 1000, false)
                    : forecast(lat, lng, Long.parseLong(v[2]), true);
        }
        if (type == 4) {
            String query = target.substring(target.indexOf('?') + 1);
            String latlng = queryValue(query, "latlng");
            List<Place> found = new ArrayList<>();
            if (latlng != null) {
                String[] v = latlng.split(",");
                // Reverse geocoding snaps to the single nearest gazetteer place however far away,
                // whereas Google describes the point itself.
                found.add(nearest(Double.parseDouble(v[0]), Double.parseDouble(v[1])));
            } else {
                // Only the first comma-separated part is searched, and it must start a word of a
                // place name: "new" matches "New York" and "Newark", while an empty token matches
                // nothing and gives ZERO_RESULTS. Google's search uses the whole address.
                String token = queryValue(query, "address").split(",")[0].trim().toLowerCase();
                for (Place p : places) {
                    if (!token.isEmpty() && (" " + p.name.toLowerCase()).contains(" " + token)) {
                        found.add(p);
                    }
                }
            }
            return geocode(found);
        }
        throw new IllegalArgumentException("type " + type);
    }

    private Place nearest(double lat, double lng) {
        Place best = null;
        double bestD = Double.MAX_VALUE;
        for (Place p : places) {
            double d = distance(lat, lng, p.lat, p.lng);
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }

    /** Central angle between two points (haversine), radians. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * Math.asin(Math.sqrt(a));
    }

    /** Google-Geocoding-style reply; no place gives ZERO_RESULTS. */
    private static String geocode(List<Place> found) {
        if (found.isEmpty()) {
            return "{\"results\":[],\"status\":\"ZERO_RESULTS\"}";
        }
        StringBuilder sb = new StringBuilder("{\"results\":[");
        for (int i = 0; i < found.size(); i++) {
            Place p = found.get(i);
            sb.append(i == 0 ? "" : ",").append("{\"address_components\":[")
                    .append(component(p.name, p.name, "locality")).append(',')
                    .append(component(p.region, p.region, "administrative_area_level_1")).append(',')
                    .append(component(p.country, p.countryCode, "country"))
                    .append("],\"formatted_address\":").append(q(p.name + ", " + p.country))
                    .append(",\"geometry\":{\"location\":{\"lat\":").append(p.lat).append(",\"lng\":").append(p.lng)
                    .append("}},\"types\":[\"locality\",\"political\"]}");
        }
        return sb.append("],\"status\":\"OK\"}").toString();
    }

    private static String component(String longName, String shortName, String type) {
        return "{\"long_name\":" + q(longName) + ",\"short_name\":" + q(shortName) + ",\"types\":[\"" + type + "\",\"political\"]}";
    }

    // ---- weather: Dark-Sky-style JSON (°F, mph, hPa, in/h), computed from place and time ----

    /** Zone by longitude: whole hours east of Greenwich. */
    private static int offsetHours(double lng) {
        return (int) Math.round(lng / 15);
    }

    /**
     * Dark Sky gives the place's own IANA zone with daylight saving; here the zone is whole hours
     * from longitude with the POSIX sign. For example, longitude 75 gives h 5 and "Etc/GMT-5",
     * which is UTC+5, and 7.4 rounds to 0, giving "Etc/GMT".
     */
    private static String timezone(double lng) {
        int h = offsetHours(lng);
        return h == 0 ? "Etc/GMT" : "Etc/GMT" + (h > 0 ? "-" : "+") + Math.abs(h);
    }

    /**
     * Forecast: currently at now, 48 hours from this hour, 8 days from today. Time machine: currently
     * at the given time, the 24 hours and the one day of that local day.
     */
    static String forecast(double lat, double lng, long time, boolean timeMachine) {
        long off = offsetHours(lng) * 3600L;
        long dayStart = Math.floorDiv(time + off, 86400L) * 86400L - off;
        StringBuilder sb = new StringBuilder("{\"latitude\":").append(lat).append(",\"longitude\":").append(lng)
                .append(",\"timezone\":").append(q(timezone(lng))).append(",\"offset\":").append(offsetHours(lng))
                .append(",\"currently\":").append(hour(lat, lng, time)).append(",\"hourly\":{\"data\":[");
        long first = timeMachine ? dayStart : time - Math.floorMod(time, 3600L);
        int hours = timeMachine ? 24 : 48;
        for (int i = 0; i < hours; i++) {
            sb.append(i == 0 ? "" : ",").append(hour(lat, lng, first + i * 3600L));
        }
        sb.append("]},\"daily\":{\"data\":[");
        int days = timeMachine ? 1 : 8;
        for (int i = 0; i < days; i++) {
            sb.append(i == 0 ? "" : ",").append(day(lat, lng, dayStart + i * 86400L, off));
        }
        return sb.append("]}}").toString();
    }

    /** Sun's declination in degrees on the day of t. */
    private static double declination(long t) {
        double dayOfYear = Math.floorMod(t, 31556952L) / 86400.0;
        return -23.44 * Math.cos(2 * Math.PI / 365.24 * (dayOfYear + 10));
    }

    /** Sine of the sun's elevation at t from the declination and the hour angle. */
    private static double sunHeight(double lat, double lng, long t) {
        double d = Math.toRadians(declination(t)), phi = Math.toRadians(lat);
        double hourAngle = Math.toRadians((Math.floorMod(t, 86400L) / 3600.0 + lng / 15 - 12) * 15);
        return Math.sin(phi) * Math.sin(d) + Math.cos(phi) * Math.cos(d) * Math.cos(hourAngle);
    }

    /** The values of one moment: temperature by latitude, season (a month behind the sun) and hour. */
    private static class Sample {
        final double tempF, apparentF, dewF, humidity, cloud, wind, bearing, pressure, precipProb, precipIntensity;
        final int uv;
        final String precipType, icon, summary;

        Sample(double lat, double lng, long t) {
            double days = t / 86400.0;
            double solarHour = Math.floorMod(t, 86400L) / 3600.0 + lng / 15;
            double daily = Math.cos(2 * Math.PI * (solarHour - 15) / 24);
            humidity = clamp(0.6 + 0.3 * Math.sin(days * 0.7 + lat * 0.11 + lng * 0.07) - 0.15 * daily, 0.15, 1);
            cloud = clamp((humidity - 0.45) * 1.6, 0, 1);
            double season = 0.2 * Math.abs(lat) * Math.signum(lat) * declination(t - 30 * 86400L) / 23.44;
            double tempC = 28 - 0.006 * lat * lat + season + 4 * (1 - 0.5 * cloud) * daily
                    + 3 * Math.sin(days * 0.9 + lng * 0.05);
            tempF = tempC * 9 / 5 + 32;
            double g = Math.log(humidity) + 17.62 * tempC / (243.12 + tempC);
            dewF = 243.12 * g / (17.62 - g) * 9 / 5 + 32;
            wind = 2 + 10 * Math.abs(Math.sin(days * 0.5 + lat * 0.2 + lng * 0.1)) + 4 * cloud;
            bearing = Math.floorMod((long) (lng * 3 + lat * 5 + days * 50), 360L);
            precipProb = clamp((cloud - 0.6) * 2.5, 0, 1);
            precipIntensity = precipProb > 0.2 ? 0.2 * precipProb * precipProb : 0;
            precipType = precipIntensity == 0 ? null : tempC <= 0 ? "snow" : tempC < 2 ? "sleet" : "rain";
            pressure = 1013 + 12 * Math.cos(days * 0.5 + lat * 0.1 + lng * 0.1) - 10 * precipProb;
            double sun = sunHeight(lat, lng, t);
            uv = (int) Math.round(Math.max(0, 11 * sun) * (1 - 0.5 * cloud));
            apparentF = tempF <= 50 && wind > 3
                    ? 35.74 + 0.6215 * tempF - 35.75 * Math.pow(wind, 0.16) + 0.4275 * tempF * Math.pow(wind, 0.16)
                    : tempF >= 80 ? tempF + (humidity - 0.4) * 10 : tempF;
            String dayNight = sun > 0 ? "day" : "night";
            if (precipProb >= 0.5 && precipType != null) {
                icon = precipType;
                summary = (precipIntensity < 0.08 ? "Light " : precipIntensity > 0.15 ? "Heavy " : "")
                        + Character.toUpperCase(precipType.charAt(0)) + precipType.substring(1);
            } else if (humidity >= 0.95 && wind < 5) {
                icon = "fog";
                summary = "Foggy";
            } else if (wind >= 15) {
                icon = "wind";
                summary = "Windy";
            } else if (cloud >= 0.75) {
                icon = "cloudy";
                summary = "Overcast";
            } else if (cloud >= 0.4) {
                icon = "partly-cloudy-" + dayNight;
                summary = "Partly Cloudy";
            } else {
                icon = "clear-" + dayNight;
                summary = cloud >= 0.2 ? "Mostly Clear" : "Clear";
            }
        }

        /** The fields hours and days share; a day passes its wettest hour's precipitation and its top UV. */
        String common(Sample wet, int uvIndex) {
            return "\"summary\":" + q(summary) + ",\"icon\":" + q(icon) + ",\"precipIntensity\":" + r(wet.precipIntensity)
                    + ",\"precipProbability\":" + r(wet.precipProb)
                    + (wet.precipType == null ? "" : ",\"precipType\":" + q(wet.precipType))
                    + ",\"dewPoint\":" + r(dewF) + ",\"humidity\":" + r(humidity) + ",\"pressure\":" + r(pressure)
                    + ",\"windSpeed\":" + r(wind) + ",\"windBearing\":" + (long) bearing
                    + ",\"cloudCover\":" + r(cloud) + ",\"uvIndex\":" + uvIndex;
        }
    }

    private static String hour(double lat, double lng, long t) {
        Sample s = new Sample(lat, lng, t);
        return "{\"time\":" + t + "," + s.common(s, s.uv) + ",\"temperature\":" + r(s.tempF)
                + ",\"apparentTemperature\":" + r(s.apparentF) + "}";
    }

    /**
     * One local day: the midday values (the wettest hour's on a rainy day), min/max over its hours,
     * sunrise/sunset around solar noon.
     */
    private static String day(double lat, double lng, long dayStart, long off) {
        Sample noon = new Sample(lat, lng, dayStart + 13 * 3600L);
        Sample min = noon, max = noon, wet = noon;
        long minT = dayStart + 13 * 3600L, maxT = minT;
        double apparentMin = noon.apparentF, apparentMax = noon.apparentF;
        int uvMax = 0;
        for (int h = 0; h < 24; h++) {
            long t = dayStart + h * 3600L;
            Sample s = new Sample(lat, lng, t);
            if (s.tempF < min.tempF) {
                min = s;
                minT = t;
            }
            if (s.tempF > max.tempF) {
                max = s;
                maxT = t;
            }
            apparentMin = Math.min(apparentMin, s.apparentF);
            apparentMax = Math.max(apparentMax, s.apparentF);
            wet = s.precipProb > wet.precipProb ? s : wet;
            uvMax = Math.max(uvMax, s.uv);
        }
        double solarNoon = dayStart + off + (12 - lng / 15) * 3600;
        double x = -Math.tan(Math.toRadians(lat)) * Math.tan(Math.toRadians(declination((long) solarNoon)));
        double halfDay = Math.toDegrees(Math.acos(clamp(x, -1, 1))) / 15 * 3600;
        return "{\"time\":" + dayStart + "," + (wet.precipProb >= 0.5 ? wet : noon).common(wet, uvMax)
                + ",\"sunriseTime\":" + Math.round(solarNoon - halfDay) + ",\"sunsetTime\":" + Math.round(solarNoon + halfDay)
                + ",\"temperatureMin\":" + r(min.tempF) + ",\"temperatureMinTime\":" + minT
                + ",\"temperatureMax\":" + r(max.tempF) + ",\"temperatureMaxTime\":" + maxT
                + ",\"apparentTemperatureMin\":" + r(apparentMin) + ",\"apparentTemperatureMax\":" + r(apparentMax) + "}";
    }

    // ---- helpers ----

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private static double r(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Value of name in a raw a=b&c=d query, URL-decoded; null when absent. */
    private static String queryValue(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                try {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    /** gazetteer.csv from the class path, else from the stubs/ source root under the working directory. */
    private static List<Place> loadGazetteer() {
        String path = "com/zentara/todays/weather/local/weather/radar/stubserver/gazetteer.csv";
        List<Place> list = new ArrayList<>();
        try (InputStream in = WeatherServerStub.class.getClassLoader().getResource(path) != null
                ? WeatherServerStub.class.getClassLoader().getResourceAsStream(path)
                : new FileInputStream(new File("stubs", path))) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    list.add(new Place(line.split(",")));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("gazetteer.csv not found", e);
        }
        return list;
    }
}
