/*
 * Models a named event with a source object, a map of named arguments and a consumed flag.
 * Arguments go in through put and come out through get and contains, all keyed by non-empty names.
 * consume marks the event as handled, and nothing resets the flag.
 */
package com.caltanix.mosdk;

import java.util.HashMap;
import java.util.Map;

public class MOEvent {

    private Object mSource;
    private String mName;

    /**
     * A HashMap accepts null values and has no fixed iteration order, so toString may list
     * arguments in any order. A stored null and a missing name both make get return null; contains
     * tells them apart.
     */
    private HashMap<String, Object> mArguments;

    private boolean mConsumed;

    public MOEvent(Object source, String name) {
        mSource = source;
        mName = name;

        mArguments = new HashMap<String, Object>();
    }

    @Override
    public String toString() {
        // Produces text such as login:{arg.user="u1";}. A null value prints as "null" inside the
        // quotes.
        StringBuilder builder = new StringBuilder();
        builder.append(mName);
        builder.append(":{");
        for (Map.Entry<String, Object> e : mArguments.entrySet()) {
            builder.append(e.getKey());
            builder.append("=");
            builder.append("\"");
            builder.append(e.getValue());
            builder.append("\";");
        }
        builder.append("}");
        return builder.toString();
    }

    /**
     * 返回事件源对象
     */
    public Object getSource() {
        return mSource;
    }

    /**
     * 返回事件名称
     */
    public String getName() {
        return mName;
    }

    /**
     * 添加事件参数
     */
    public void put(String name, Object value) {
        // A null or empty name is silently dropped rather than rejected, so the caller gets no
        // signal that nothing was stored.
        if (name == null || name.isEmpty()) {
            return;
        }
        mArguments.put(name, value);
    }

    /**
     * 获取事件参数
     */
    public Object get(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        return mArguments.get(name);
    }

    /**
     * 是否包含事件参数
     */
    public boolean contains(String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        return mArguments.containsKey(name);
    }

    /**
     * 消费事件
     */
    public void consume() {
        mConsumed = true;
    }

    /**
     * 事件是否已经消费
     */
    public boolean isConsumed() {
        return mConsumed;
    }
}
