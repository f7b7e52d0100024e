package com.obmemex.java.serialization;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obmemex.java.secure.AESEncryption;
import com.obmemex.java.serialization.annotation.JsonIgnore;
import com.obmemex.java.serialization.annotation.JsonName;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.io.xml.XmlFriendlyNameCoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

/**
 * The class <code>Serializer</code> provides methods to serialize object to xml and Json and deserialize object from xml and Json 
 * 
 */
public class Serializer {
	private static final Gson gson;

	static {
		gson = new GsonBuilder()
			.setFieldNamingStrategy(new FieldNamingStrategy() {
				public String translateName(Field f) {
					String name = f.getName();

					JsonName jsonName = f.getAnnotation(JsonName.class);
					if (jsonName != null && jsonName.value() != null) {
						name = jsonName.value();
					}
					return name;
				}
			})
			.addSerializationExclusionStrategy(new ExclusionStrategy() {
				public boolean shouldSkipClass(Class<?> clazz) {
					return false;
				}
	
				public boolean shouldSkipField(FieldAttributes f) {
					JsonIgnore jsonIgnore = f.getAnnotation(JsonIgnore.class);
	
					if (jsonIgnore != null && jsonIgnore.ignoreSerialize()) {
						return true;
					}
					return false;
				}
			})
			.addDeserializationExclusionStrategy(new ExclusionStrategy() {
				public boolean shouldSkipClass(Class<?> clazz) {
					return false;
				}
	
				public boolean shouldSkipField(FieldAttributes f) {
					JsonIgnore jsonIgnore = f.getAnnotation(JsonIgnore.class);
	
					if (jsonIgnore != null && jsonIgnore.ignoreDeserialize()) {
						return true;
					}
					return false;
				}
			})
			.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
			.create();
	}

	/**
	 * Returns the JSON String of the obj specified.
	 * @param obj object to be serialized
	 * @return JSON String of the obj
	 */
	public static String serializeToJson(Object obj) {
		return gson.toJson(obj);
	}

	private static void setValue(Class<?> clazz, Object sourceObj, Object targetObj, boolean ignoreNull) {
		Class<?> superClazz = clazz.getSuperclass();
		if (superClazz != null && !superClazz.equals(Object.class)) {
			setValue(superClazz, sourceObj, targetObj, ignoreNull);
		}

		for (Field field : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
				try {
					JsonIgnore jsonIgnore = field.getAnnotation(JsonIgnore.class);
					if (jsonIgnore == null || !jsonIgnore.ignoreDeserialize()) {
						if (!field.isAccessible()) {
							field.setAccessible(true);
							Object sourceVal = field.get(sourceObj);
							if (!ignoreNull || sourceVal != null) {
								field.set(targetObj, sourceVal);
							}
							field.setAccessible(false);
						} else {
							Object sourceVal = field.get(sourceObj);
							if (!ignoreNull || sourceVal != null) {
								field.set(targetObj, sourceVal);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	* Load (deserialize) the object with the values from the file (not ignore null values)
	* @param file to be loaded (deserialized) from
	* @param targetObj target object loaded with values
	* @param encryptionKey encryption key is used to decrypt the file
	* @return true if the load is successful
	*/
	public static boolean loadFile(File file, Object targetObj, String encryptionKey) {
		return loadFile(file, targetObj, encryptionKey, false);
	}

	/**
	* Load (deserialize) the object with the values from the file
	* @param file to be loaded (deserialized) from
	* @param targetObj target object loaded with values
	* @param encryptionKey encryption key is used to decrypt the file
	* @param ignoreNull ignore null values
	* @return true if the load is successful
	*/
	public static boolean loadFile(File file, Object targetObj, String encryptionKey, boolean ignoreNull) {
		try {
			Object sourceObj = deserializeFile(file, targetObj.getClass(), encryptionKey);
			setValue(targetObj.getClass(), sourceObj, targetObj, ignoreNull);
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	* Load (deserialize) the object with the values from the file (not ignore null values)
	* @param file to be loaded (deserialized) from
	* @param targetObj target object loaded with values
	* @return true if the load is successful
	*/
	public static boolean loadFile(File file, Object targetObj) {
		return loadFile(file, targetObj, false);
	}

	/**
	* Load (deserialize) the object with the values from the file
	* @param file to be loaded (deserialized) from
	* @param targetObj target object loaded with values
	* @param ignoreNull ignore null values
	* @return true if the load is successful
	*/
	public static boolean loadFile(File file, Object targetObj, boolean ignoreNull) {
		try {
			Object sourceObj = deserializeFile(file, targetObj.getClass());
			setValue(targetObj.getClass(), sourceObj, targetObj, ignoreNull);
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	* Loads (deserializes) the object with the values from the json string specified (not ignore null values)
	* @param json to be loaded (deserialized) from
	* @param targetObj target object loaded with values
	* @return true if the load is successful
	*/
	public static boolean loadJson(String json, Object targetObj) {
		return loadJson(json, targetObj, false);
	}

	/**
	* Loads (deserializes) the object with the values from the json string specified
	* @param json to be loaded (deserialized) from
	* @param targetObj target object loaded with values
	* @param ignoreNull ignore null values
	* @return true if the load is successful
	*/
	public static boolean loadJson(String json, Object targetObj, boolean ignoreNull) {
		try {
			Object sourceObj = deserializeJson(json, targetObj.getClass());
			setValue(targetObj.getClass(), sourceObj, targetObj, ignoreNull);
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Return the object specified by the JSON string
	 * @param json JSON string to be deserialized
	 * @param clazz class of the object to be returned
	 * @return object specified by the JSON string
	 */
	public static <T> T deserializeJson(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}

	/**
	 * Serialize the object to file (no encryption)
	 * @param file file to serialize to
	 * @param obj Serializable object to be serialized
	 * @throws Exception if failed
	 */
	public static void serializeToFile(File file, Serializable obj) throws Exception {
		serializeToFile(file, obj, null);
	}

	/**
	 * Serialize the object to file (with encryption)
	 * @param file file to serialize to
	 * @param obj Serializable object to be serialized
	 * @param encryptionKey encryption key
	 * @throws Exception if failed
	 */
	public static void serializeToFile(File file, Serializable obj, String encryptionKey) throws Exception {
		if (!file.exists()) {
			System.out.println("create file="+file.getPath());
			file.createNewFile();
		}
		FileOutputStream fos= new FileOutputStream(file);
		if (encryptionKey != null) {
			ObjectOutputStream oos= new ObjectOutputStream(AESEncryption.encryptOutputStream(fos, encryptionKey));
			oos.writeObject(obj);
			oos.close();
			fos.close();
		} else {
			ObjectOutputStream oos= new ObjectOutputStream(fos);
			oos.writeObject(obj);
			oos.close();
			fos.close();
		}
	}

	/**
	 * De-serialize the file and returns an object of the class type (without encryption)
	 * @param file file to de-serializ from
	 * @param clazz class for the deserialized object
	 * @throws Exception if failed
	 */
	public static <T> T deserializeFile(File file, Class<T> clazz) throws Exception {
		return deserializeFile(file, clazz, null);
	}

	/**
	 * De-serialize the file and returns an object of the class type (with encryption)
	 * @param file file to de-serializ from
	 * @param clazz class for the deserialized object
	 * @param encryptionKey encryption key
	 * @throws Exception if failed
	 */
	public static <T> T deserializeFile(File file, Class<T> clazz, String encryptionKey) throws Exception {
		System.out.println("file="+file.getPath());
		FileInputStream fis= new FileInputStream(file);
		if (encryptionKey != null) {
			ObjectInputStream ois= new ObjectInputStream(AESEncryption.decryptInputStream(fis, encryptionKey));
			T obj= clazz.cast(ois.readObject());
			ois.close();
			fis.close();
			return obj;
		} else {
			ObjectInputStream ois= new ObjectInputStream(fis);
			T obj= clazz.cast(ois.readObject());
			ois.close();
			fis.close();
			return obj;
		}
	}

	/**
	 * Return the object specified by the XML string
	 * @param xml XML string to be deserialized
	 * @param clazz class of the object to be returned
	 * @return object specified by the XML string
	 */
	public static <T> T deserializeXml(String xml, Class<T> clazz) {
			XStream xstream = new XStream(new DomDriver("UTF-8", new XmlFriendlyNameCoder("_-", "_")));
			XStream.setupDefaultSecurity(xstream);
			allowFieldTypes(xstream, clazz, new HashSet<Type>());
			xstream.processAnnotations(clazz);
			return (T)xstream.fromXML(xml);
	}

	private static void allowFieldTypes(XStream xstream, Type type, Set<Type> visited) {
		if (type instanceof ParameterizedType) {
			for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
				allowFieldTypes(xstream, arg, visited);
			}
			type = ((ParameterizedType) type).getRawType();
		}
		if (!(type instanceof Class) || !visited.add(type)) {
			return;
		}
		Class<?> c = (Class<?>) type;
		if (c.isArray()) {
			allowFieldTypes(xstream, c.getComponentType(), visited);
			return;
		}
		if (c.isPrimitive() || c.getName().startsWith("java.")) {
			return;
		}
		xstream.allowTypeHierarchy(c);
		for (Class<?> k = c; k != null && !k.equals(Object.class); k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers())) {
					allowFieldTypes(xstream, f.getGenericType(), visited);
				}
			}
		}
	}

	/**
	 * Returns the XML String of the obj specified.
	 * @param obj object to be serialized
	 * @return XML String of the obj
	 */
	public static String serializeToXml(Object obj) {
		XStream xstream = new XStream(new DomDriver("UTF-8", new XmlFriendlyNameCoder("_-", "_")));
		xstream.processAnnotations(obj.getClass());
		return xstream.toXML(obj);
	}

}
