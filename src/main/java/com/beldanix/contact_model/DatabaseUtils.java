package com.beldanix.contact_model;

import android.database.Cursor;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Some useful SQL-related functions
 * 
 * 
 */
public class DatabaseUtils {
	// based on the class, cast the cursor to the appropriate type
	private static Object castType(Class<?> cast, Cursor cursor, int index) {
		// Handles String and the four numeric types only; any other field type yields null.
		Object data = null;

		if (cast == String.class) {
			data = cursor.getString(index);
		} else if (cast == Integer.class || cast == int.class) {
			data = cursor.getInt(index);
		} else if (cast == Long.class || cast == long.class) {
			data = cursor.getLong(index);
		} else if (cast == Float.class || cast == float.class) {
			data = cursor.getFloat(index);
		} else if (cast == Double.class || cast == double.class) {
			data = cursor.getDouble(index);
		}

		return data;
	}

	// makes a Map of objects of class U, one per row, keyed by the value
	// of the given id column
	public static <T, U> Map<T, U> createIndexedMap(Class<U> cast,
			String idColumn, Cursor cursor) {
		// LinkedHashMap keeps the cursor row order, so the query's sort order survives in
		// iteration.
		Map<T, U> map = new LinkedHashMap<T, U>();

		try {
			// iterate through all the rows in the table
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				U entry = cast.newInstance();

				T id = null;
				int columns = cursor.getColumnCount();

				for (int i = 0; i < columns; i++) {
					// Null columns are skipped, so those fields keep the values the no-argument
					// constructor gives them.
					if (cursor.isNull(i) == true) {
						continue;
					}

					// gets the active column name
					String columnName = cursor.getColumnName(i);
					// Each column needs a field of the same name in the class or a superclass;
					// otherwise NoSuchFieldException ends the loop.
					final Field field = getField(cast, columnName);
					field.setAccessible(true);

					final Class<?> type = field.getType();
					
					Object data = castType(type, cursor, i);
					field.set(entry, data);

					if (columnName.equals(idColumn)) {
						id = (T) data;
					}
				}

				// The key is null when the id column is missing or null. A repeated id replaces
				// the earlier entry.
				map.put(id, entry);
				cursor.moveToNext();
			}

			// This line is reached only when every row was read.
			cursor.close();
		} catch (Exception e) {
			// Errors are logged rather than thrown, and the rows read so far are returned.
			Log.e(e.getClass().getSimpleName(), e.getLocalizedMessage());
		}

		return map;
	}

	/**
	 * Searches declared fields of any visibility up the superclass chain, and throws only when no
	 * class declares the name.
	 */
	private static Field getField(final Class<?> clazz, final String fieldName)
			throws NoSuchFieldException {
		try {
			return clazz.getDeclaredField(fieldName);
		} catch (final NoSuchFieldException ex) {
			final Class<?> superClass = clazz.getSuperclass();
			if (superClass == null) {
				throw ex;
			} else {
				return getField(superClass, fieldName);
			}
		}
	}
}
