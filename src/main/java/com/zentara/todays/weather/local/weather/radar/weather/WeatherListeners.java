package com.zentara.todays.weather.local.weather.radar.weather;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of one kind registered with AdHolder. A listener may register or unregister while
 * an event is being delivered.
 */
public class WeatherListeners<T> implements Iterable<T> {

    private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        listeners.addIfAbsent(listener);
    }

    public void unregister(T listener) {
        listeners.remove(listener);
    }

    @Override
    public Iterator<T> iterator() {
        return listeners.iterator();
    }
}
