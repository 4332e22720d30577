/*
 * Abstract base for an outgoing request. Subclasses supply the header, body and footer writers, a
 * byte form and a header map, while the base only holds the name and path fixed at construction.
 */
package com.netease.mpay.oversea.http.core;

import java.io.DataOutputStream;
import java.util.HashMap;

public abstract class Packet {
    protected HashMap<String, String> headers = new HashMap<>();
    private final String name;
    private final String path;

    public Packet(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public abstract void writeHeader(DataOutputStream dos);

    public abstract byte[] toBytes();

    public abstract HashMap<String, String> getHeaders();
    public abstract void writeBody(DataOutputStream dos);
    public String getPath() {
        return path;
    }
    public abstract void writeFooter(DataOutputStream dos);

    public String getName() {
        return name;
    }
}
