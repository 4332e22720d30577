package com.netease.mpay.oversea.login;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns the stores' maps and lists into bytes and back; checkMap and checkedList throw
 * ClassCastException when an entry is not of the given type.
 */
public class MapCodec {
    public static byte[] serialize(Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static Object deserialize(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            return in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <K, V> HashMap<K, V> checkMap(HashMap map, Class<K> keyClass, Class<V> valueClass) {
        if (map == null) {
            return null;
        }
        for (Object entry : map.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            keyClass.cast(e.getKey());
            valueClass.cast(e.getValue());
        }
        return (HashMap<K, V>) map;
    }

    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> checkedList(ArrayList list, Class<T> itemClass) {
        if (list == null) {
            return null;
        }
        for (Object item : list) {
            itemClass.cast(item);
        }
        return (ArrayList<T>) list;
    }
}
