/*
 * Copies between entities and database rows by reflection, matching each declared field name to a
 * column name; fields inherited from a superclass are not visited.
 */
package cn.daldevik.pt.db;

import android.content.ContentValues;
import android.database.Cursor;

import cn.daldevik.pt.utils.SLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 实体与数据库记录的转换：实体的字段名即表的列名
 */
public class DBUtil {

	/** 把当前行转成cls的实例，按字段名读取同名列 */
	public static <T> T getObject(Cursor cursor, Class<T> cls) {
		try {
			// Needs an accessible no-argument constructor; if that fails, the catch below logs and
			// returns null.
			T obj = cls.newInstance();
			for (Field field : cls.getDeclaredFields()) {
				int index = cursor.getColumnIndex(field.getName());
				// Static fields, fields with no matching column and NULL values are skipped and
				// keep their defaults.
				if (Modifier.isStatic(field.getModifiers()) || index < 0 || cursor.isNull(index)) {
					continue;
				}
				field.setAccessible(true);
				Class<?> type = field.getType();
				if (type == String.class) {
					field.set(obj, cursor.getString(index));
				} else if (type == int.class) {
					field.setInt(obj, cursor.getInt(index));
				} else if (type == long.class) {
					field.setLong(obj, cursor.getLong(index));
				} else if (type == double.class) {
					field.setDouble(obj, cursor.getDouble(index));
				}
			}
			// Fields of any other type, such as boolean, were left at their defaults.
			return obj;
		} catch (Exception e) {
			SLog.e("DBUtil", e.toString());
			return null;
		}
	}

	/** 把实体的字段转成ContentValues，id为空时不写入，由数据库自动生成 */
	public static ContentValues getContentValues(Object entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : entity.getClass().getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				field.setAccessible(true);
				Object value = field.get(entity);
				// Null fields are not written, so a null String id leaves that column out of the
				// values; a primitive is boxed and always written, even as 0.
				if (value == null) {
					continue;
				}
				String name = field.getName();
				if (value instanceof Integer) {
					values.put(name, (Integer) value);
				} else if (value instanceof Long) {
					values.put(name, (Long) value);
				} else if (value instanceof Double) {
					values.put(name, (Double) value);
				} else {
					// Any other type is stored as its toString text; a boolean becomes "true" or
					// "false".
					values.put(name, value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			SLog.e("DBUtil", e.toString());
		}
		return values;
	}
}
