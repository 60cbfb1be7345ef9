/*
 * Turns server JSON into ApiResponse objects whose data is one T or a List of T, using the shared
 * Gson from JsonHelper. ResponseType and ListResponseType describe the full generic type at
 * runtime, which erasure would otherwise lose. Null, blank or unparseable input yields a fresh
 * response with success false instead of an exception.
 */
package app.common;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import com.google.gson.Gson;
import app.model.ApiResponse;

public class ResponseParser {
	private static final Gson gson = JsonHelper.getInstance().getGson();

	/**
	 * cls only fixes T; no data is set, so callers see just the failed flag.
	 */
	public static <T> ApiResponse<T> emptyResponse(Class<T> cls) {
		ApiResponse<T> response = new ApiResponse<T>();
		response.setSuccess(false);
		return response;
	}
	
	public static <T> ApiResponse<List<T>> emptyListResponse(Class<T> cls) {
		ApiResponse<List<T>> response = new ApiResponse<>();
		response.setSuccess(false);
		return response;
	}

	public static <T> ApiResponse<List<T>> parseListResponse(String data, Class<T> cls) {
		ApiResponse<List<T>> response = null;
		try {
			if (data != null && ! data.trim().equals("")) {
				response = gson.fromJson(data, new ListResponseType<>(cls));
			} else {
				response = emptyListResponse(cls);
			}
		} catch (Exception e) {
			// Any exception, including malformed JSON or a type mismatch, becomes the failed
			// response.
			response = emptyListResponse(cls);
		}
		return response;
	}
	
	public static <T> ApiResponse<T> parseResponse(String data, Class<T> cls) {
		ApiResponse<T> response = null;
		try {
			if (data != null && ! data.trim().equals("")) {
				response = gson.fromJson(data, new ResponseType<T>(cls));
			} else {
				response = emptyResponse(cls);
			}
		} catch (Exception e) {
			response = emptyResponse(cls);
		}
		return response;
	}
	
	static class ListResponseType<T> implements ParameterizedType {
		private Class<?> elementClass;

		public ListResponseType(Class<T> cls) {
			this.elementClass = cls;
		}

		public Type[] getActualTypeArguments() {
			// This nested type makes Gson read the data field as List of elementClass, describing
			// ApiResponse<List<T>>.
			return new Type[] { new ParameterizedType() {
									public Type[] getActualTypeArguments() {
										return new Type[] { elementClass };
									}

									public Type getRawType() {
										return List.class;
									}

									public Type getOwnerType() {
										return null;
									}
								} };
		}

		public Type getRawType() {
			return ApiResponse.class;
		}

		public Type getOwnerType() {
			return null;
		}
	}
	
	/**
	 * Describes ApiResponse<T>, with the given data class as its single type argument.
	 */
	static class ResponseType<T> implements ParameterizedType {
		private Class<?> dataClass;

		public ResponseType(Class<T> cls) {
			this.dataClass = cls;
		}

		public Type[] getActualTypeArguments() {
			return new Type[] { dataClass };
		}

		public Type getRawType() {
			return ApiResponse.class;
		}

		public Type getOwnerType() {
			return null;
		}
	}

}
