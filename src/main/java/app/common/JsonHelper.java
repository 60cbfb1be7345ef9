/*
 * Holds the one Gson instance that the app uses to read and write JSON, built with a date pattern
 * that has no zone. fromJsonList passes a ListTypeToken so that Gson knows the element class
 * despite erasure.
 */
package app.common;

import java.util.List;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonHelper {
	private static JsonHelper instance = new JsonHelper();
	private Gson gson;
	
	private JsonHelper() {
		GsonBuilder builder = new GsonBuilder();
		builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		gson = builder.create();
	}
	public static JsonHelper getInstance() {
		return instance;
	}
	public Gson getGson() {
		return gson;
	}
	public <T> T fromJson(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> fromJsonList(String json, Class<T> clazz) {
		return gson.fromJson(json, new ListTypeToken<>(clazz));
	}
	
	
	public String toJson(Object obj) {
		return gson.toJson(obj);
	}
}
