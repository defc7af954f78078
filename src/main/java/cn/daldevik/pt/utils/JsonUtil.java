/*
 * Wraps one parsed JSONObject and reads values or beans from it, returning null or 0 instead of
 * throwing when the JSON is missing or malformed or lacks the key. getObject and getList pass each
 * JSON object to toBean, which uses reflection to fill a class's declared fields by name.
 */
package cn.daldevik.pt.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json解析工具，把json对象按同名字段转成实体
 */
public class JsonUtil {
	private JSONObject mJsonObject;

	public JsonUtil(String json) {
		mJsonObject = getJsonObject(json);
	}

	public static JsonUtil newJsonUtil(String json) {
		return new JsonUtil(json);
	}

	/** 解析出的json对象，内容不是json对象时为null */
	public JSONObject getJsonObject() {
		return mJsonObject;
	}

	/** 解析json对象，失败时返回null */
	public JSONObject getJsonObject(String json) {
		if (json == null) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}

	public String getString(String key) {
		return mJsonObject == null ? null : mJsonObject.optString(key, null);
	}

	public int getInt(String key) {
		// A missing or non-numeric value gives 0, the same as when there is no object.
		return mJsonObject == null ? 0 : mJsonObject.optInt(key);
	}

	public double getDouble(String key) {
		return mJsonObject == null ? 0 : mJsonObject.optDouble(key, 0);
	}

	public Object getObject(String key, Class<?> c) {
		return getObject(mJsonObject, key, c);
	}

	/** 把obj中key对应的对象（key为null时为obj本身）转成c的实例 */
	public Object getObject(JSONObject obj, String key, Class<?> c) {
		if (obj == null) {
			return null;
		}
		// A key that maps to anything other than an object also gives null.
		JSONObject value = key == null ? obj : obj.optJSONObject(key);
		return value == null ? null : toBean(value, c);
	}

	/** 把key对应的数组中的每个对象转成c的实例 */
	public List<Object> getList(String key, Class<?> c) {
		JSONArray array = mJsonObject == null ? null : mJsonObject.optJSONArray(key);
		if (array == null) {
			return null;
		}
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			// Entries that are not objects are skipped, but a failed conversion still adds a null
			// entry.
			if (item != null) {
				list.add(toBean(item, c));
			}
		}
		return list;
	}

	private static Object toBean(JSONObject json, Class<?> c) {
		try {
			// c needs an accessible no-argument constructor; otherwise the catch below makes the
			// whole result null.
			Object bean = c.newInstance();
			// Only fields declared by c itself are filled; inherited fields are not.
			for (Field field : c.getDeclaredFields()) {
				// isNull is true both for a missing key and for JSON null, so such fields keep
				// their default values.
				if (Modifier.isStatic(field.getModifiers()) || json.isNull(field.getName())) {
					continue;
				}
				field.setAccessible(true);
				Class<?> type = field.getType();
				String name = field.getName();
				// Fields of other types, such as lists or nested objects, stay unset. A value that
				// cannot be read as the field's type throws, and the whole bean becomes null.
				if (type == String.class) {
					field.set(bean, json.getString(name));
				} else if (type == int.class) {
					field.setInt(bean, json.getInt(name));
				} else if (type == long.class) {
					field.setLong(bean, json.getLong(name));
				} else if (type == double.class) {
					field.setDouble(bean, json.getDouble(name));
				} else if (type == boolean.class) {
					field.setBoolean(bean, json.getBoolean(name));
				}
			}
			return bean;
		} catch (Exception e) {
			SLog.e("JsonUtil", e.toString());
			return null;
		}
	}
}
