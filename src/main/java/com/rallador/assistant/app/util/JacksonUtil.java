package com.rallador.assistant.app.util;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.util.Collection;

/**
 * JSON to and from objects with Jackson. JSON keys that the class does not have are skipped.
 */
public class JacksonUtil {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	static {
		MAPPER.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	public static String obj2Json(Object obj) throws JsonGenerationException, JsonMappingException, IOException {
		return MAPPER.writeValueAsString(obj);
	}

	public static <T> T json2Obj(String json, Class<T> clazz) throws JsonParseException, JsonMappingException,
			IOException {
		return MAPPER.readValue(json, clazz);
	}

	/**
	 * Reads a JSON array into a collectionClass (e.g. List.class) of elementClass objects.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> T json2Collection(String json, Class<?> collectionClass, Class<?> elementClass)
			throws JsonParseException, JsonMappingException, IOException {
		return (T) MAPPER.readValue(json,
				MAPPER.getTypeFactory().constructCollectionType((Class<? extends Collection>) collectionClass, elementClass));
	}
}
