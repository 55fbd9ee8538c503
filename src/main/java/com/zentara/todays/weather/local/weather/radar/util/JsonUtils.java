/*
 * Parses JSON with Gson into the type described by ParameterizedTypeImpl, returning null for null
 * input or malformed JSON.
 */
package com.zentara.todays.weather.local.weather.radar.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class JsonUtils{
    public static <T> T fromJson2(String jsonStr, Class<T> clz) {
        if (jsonStr == null) {
            return null;
        }
        T bean = null;
        try {
            Gson gson = new Gson();
            // The type passed has clz as both its raw type and its only type argument; for
            // example, Foo.class describes Foo<Foo>.
            bean = gson.fromJson(jsonStr, new ParameterizedTypeImpl(clz));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return bean;
    }

    public static class ParameterizedTypeImpl<T> implements ParameterizedType {
        private Class<T> clz;
        public ParameterizedTypeImpl(Class<T> clz) {
            this.clz = clz;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{clz};
        }

        @Override
        public Type getRawType() {
            return clz;
        }

        @Override
        public Type getOwnerType() {
            // A null owner means a top-level type.
            return null;
        }
    }

}
