package app.common;

import java.util.List;

import app.json.JsonMapper;
import app.json.JsonMapperBuilder;

public class JsonHelper {
	private static JsonHelper instance = new JsonHelper();
	private JsonMapper gson;
	
	private JsonHelper() {
		JsonMapperBuilder builder = new JsonMapperBuilder();
		// Every date field shares this pattern, without zone or milliseconds.
		builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		gson = builder.create();
	}
	public static JsonHelper getInstance() {
		return instance;
	}
	public JsonMapper getGson() {
		return gson;
	}
	public <T> T fromJson(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> fromJsonList(String json, Class<T> clazz) {
		// ListTypeToken keeps the element class at runtime, so the mapper builds List<clazz>
		// instead of a list of untyped maps.
		return gson.fromJsonType(json, new ListTypeToken<>(clazz));
	}
	
	
	public String toJson(Object obj) {
		return gson.toJson(obj);
	}
}
