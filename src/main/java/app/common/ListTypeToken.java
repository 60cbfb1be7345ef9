package app.common;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/*
 * Type describing a List of the given element class, used to parse JSON arrays
 */
public class ListTypeToken<T> implements ParameterizedType {

	private Class<?> wrapped;

	public ListTypeToken(Class<T> wrapped) {
		this.wrapped = wrapped;
	}

	/**
	 * The one argument is the element class, giving List<wrapped>.
	 */
	public Type[] getActualTypeArguments() {
		return new Type[] { wrapped };
	}

	public Type getRawType() {
		return List.class;
	}

	/**
	 * Null because List is not nested in another type.
	 */
	public Type getOwnerType() {
		return null;
	}
}
