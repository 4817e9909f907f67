package com.obretor.push.data;

import com.obretor.core.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * A record that travels as JSON: in intents between the SDK's parts, in the preferences and in the
 * packets to the push server. Its public fields are its JSON keys.
 */
public abstract class Entry {

	public String toJson() {
		return toJsonObject().toString();
	}

	public JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		for (Field field : getClass().getFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			try {
				Object value = field.get(this);
				if (value instanceof Collection) {
					value = new JSONArray((Collection<?>) value);
				} else if (value instanceof Entry) {
					value = ((Entry) value).toJsonObject();
				}
				json.putOpt(field.getName(), value);
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
		return json;
	}

	/** Fills the fields from JSON text; text that does not parse leaves them as they are. */
	public void parse(String text) {
		try {
			fromJson(new JSONObject(text));
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public void fromJson(JSONObject json) throws Exception {
		for (Field field : getClass().getFields()) {
			String name = field.getName();
			if (Modifier.isStatic(field.getModifiers()) || json.isNull(name)) {
				continue;
			}
			Class<?> type = field.getType();
			if (type == String.class) {
				field.set(this, json.getString(name));
			} else if (type == int.class || type == Integer.class) {
				field.set(this, json.getInt(name));
			} else if (type == long.class) {
				field.set(this, json.getLong(name));
			} else if (type == short.class) {
				field.set(this, (short) json.getInt(name));
			} else if (type == boolean.class) {
				field.set(this, json.getBoolean(name));
			} else if (type == JSONObject.class) {
				field.set(this, json.getJSONObject(name));
			} else if (Collection.class.isAssignableFrom(type)) {
				boolean shorts = ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0] == Short.class;
				Collection<Object> items = type.isAssignableFrom(ArrayList.class) ? new ArrayList<>() : new HashSet<>();
				JSONArray array = json.getJSONArray(name);
				for (int i = 0; i < array.length(); i++) {
					items.add(shorts ? (Object) (short) array.getInt(i) : array.getString(i));
				}
				field.set(this, items);
			}
		}
	}

	public String describe() {
		return getClass().getSimpleName() + toJson();
	}
}
