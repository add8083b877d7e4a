package com.lanrozo.datamanager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;

/**
 * Caches deserialized objects by class name, plus the category id when there is one, so each
 * category is parsed from file at most once while it stays cached.
 */
public class DataManager {
	private Serializer persister;

	private FileManager fileMgr = null;

	private HashMap<String, Object> categoryObjectList = new HashMap<String, Object>();

	public DataManager(FileManager fileManager) {
		fileMgr = fileManager;
	}

	public Serializer getSerializer() throws Exception {
		// Built on first use and then reused for every read and write.
		if (persister == null) {
			Strategy strategy = new AnnotationStrategy();
			persister = new Persister(strategy);
		}
		return persister;
	}

	/**
	 * Returns the list of persistent objects of the DataObjectModel type. The
	 * object are mapped using the name of the data class name as key. Be aware,
	 * if you never initialize the object using getDataObjectModelById function,
	 * the object is not populated in this list.
	 * 
	 * @return Map of the loaded objects
	 */
	public HashMap<String, Object> getCategoryObjectList() {
		return categoryObjectList;
	}

	/**
	 * Sets the persistent objects into a list mapped by its Class Name. This
	 * wont work with the DataObjectModel type as the category Id id part of the
	 * key. If you want to deal with DataObjectModel, you better call
	 * getDataObjectModelById to enforce the correct key naming.
	 * 
	 * @param category
	 * @param object
	 */
	public void setCategoryObjectList(Class<?> category, Object object) {
		categoryObjectList.put(category.getName(), object);
	}

	/*
	 * Return the value of generic type using xml stream.
	 */
	private Object initCategory(InputStream xml, Class<?> category) {
		Object o = null;
		if (category == null || xml == null) {
			return null;
		}
		try {
			Serializer serializer = this.getSerializer();
			// category needs an accessible no-argument constructor; the instance is used only for
			// its class.
			Object object = category.newInstance();
			// Non-strict read: XML elements or attributes with no matching field are skipped
			// rather than failing the parse.
			o = serializer.read(object.getClass(), xml, false);

			String key = category.getName();
			if (DataObjectModel.class.isInstance(o)) {
				// getDeclaredMethod finds only methods declared on category itself, not inherited
				// ones; otherwise the exception below returns null and nothing is cached.
				Method methodToExtractId = category.getDeclaredMethod("getCategoryId", (Class[]) null);
				String categoryId = (String) methodToExtractId.invoke(o, (Object[]) null);

				// For example, id "3" gives the key "com.lanrozo.data.panels.Panels3"; a null id
				// leaves the plain class name.
				if (categoryId != null) {
					key += categoryId;
				}
			}

			// Replaces any object cached under the same key. Any exception earlier leaves the map
			// unchanged.
			categoryObjectList.put(key, o);
		} catch (Exception e) {
			e.printStackTrace();
			o = null;
		}

		return o;
	}

	/**
	 * Generic function to get and initialize the object from the file using the
	 * object class and the category Id.
	 * 
	 * @param id
	 *            Id to identify the data object in the category table.
	 *            Typically, the categories have an Identificators to distinct
	 *            multiples DataObjectModel of the same type. If the category
	 *            doesn't have an ID, set the id argument to null.
	 * @param category
	 *            Category. In this version, this value must be the object
	 *            class.
	 * @param fileName
	 *            Name of the file to load the /write the Object through the
	 *            InputStream /OutputStream.
	 * @return Object with all properties loaded. Return null if something goes
	 *         wrong.
	 */
	public Object getDataObjectModelById(String id, Class<?> category, String fileName) {

		Object dataObjectModel = null;
		InputStream xml = null;

		if (category != null) {
			String categoryName = category.getName();
			if (id != null) {
				categoryName += id;
			}

			// The id passed here must equal what the object's getCategoryId returns, or a cached
			// object is never found and the file is parsed again.
			dataObjectModel = categoryObjectList.get(categoryName); // Getting
																	// from
																	// memory
			// If not in memory, read from file.
			if (dataObjectModel == null) {
				// The file is opened only on a cache miss.
				xml = fileMgr.getFileStream(fileName, "xml");

				if (xml != null) {
					try {
						dataObjectModel = initCategory(xml, category);
					} finally {
						try {
							xml.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		return dataObjectModel;
	}

	/**
	 * Write the local object to file. If the Stream is given and the local
	 * object is not in memory or isSynch is set, the local object is first
	 * loaded from the Stream.
	 * 
	 * @param id
	 *            Id to identify the data object in the category table.
	 *            Typically, the categories have an Identificators to distinct
	 *            multiples DataObjectModel of the same type. If the category
	 *            doesn't have an ID, set the id argument to null.
	 * @param category
	 *            Category. In this version, this value must be the object
	 *            class.
	 * @param fileName
	 *            Name of the file to load the /write the Object through the
	 *            InputStream /OutputStream.
	 * @param Stream
	 *            Stream with the data in xml format to be loaded into local
	 *            object. If this argument has null value, local object wont get
	 *            updated.
	 * @param isSynch
	 *            Tell the function if the local Object should be updated with
	 *            the Stream data.
	 */
	public void writeDataObjectModelById(String id, Class<?> category, String fileName, byte[] Stream, boolean isSynch) {
		OutputStreamWriter osw = null;
		if (category != null) {
			try {
				Object dataObjectModel = null;
				String categoryName = category.getName();

				if (id != null) {
					categoryName += id;
				}

				dataObjectModel = categoryObjectList.get(categoryName);

				// If not in memory or synchronizing, load from the stream.
				if ((dataObjectModel == null || isSynch) && Stream != null && Stream.length != 0) {
					initCategory(new ByteArrayInputStream(Stream), category);
					// Looked up by the key built from id, so if the parsed object reports a
					// different id, this finds the older entry or null and may write nothing.
					dataObjectModel = categoryObjectList.get(categoryName);
				}

				if (dataObjectModel != null) {
					Serializer serializer = this.getSerializer();

					OutputStream fOut = fileMgr.getFileStreamtoWrite(fileName);

					if (fOut != null) {
						// Uses the platform default charset.
						osw = new OutputStreamWriter(fOut);
						serializer.write(dataObjectModel, osw);
						osw.flush();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closing the writer also closes the file stream under it.
				if (osw != null) {
					try {
						osw.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Write the local objectModel to file.
	 * 
	 * @param dataObjectModel
	 *            Object to write.
	 * @param fileName
	 *            Name of the file to write the object.
	 * @return Return false if writing the file failed, true otherwise.
	 */
	@SuppressWarnings("unused")
	public boolean overWriteDataObjectModelStream(Object dataObjectModel, String fileName) {
		OutputStreamWriter osw = null;
		OutputStream fOut = null;
		// Stays true when the object is null or no file stream is available; only an exception
		// makes it false.
		boolean ret = true;

		if (dataObjectModel != null) {
			try {
				Serializer serializer = this.getSerializer();

				fOut = fileMgr.getFileStreamtoWrite(fileName);

				if (fOut != null) {
					osw = new OutputStreamWriter(fOut);
					serializer.write(dataObjectModel, osw);
					osw.flush();
				}

			} catch (Exception e) {
				e.printStackTrace();
				ret = false;
			} finally {
				if (osw != null) {
					try {
						osw.close();
						fOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
		return ret;
	}

	/**
	 * Serialize the Object into String with xml format. Also write the xml in
	 * the File if fileName is not null.
	 * 
	 * @param dataObjectModel
	 * @param fileName
	 * @return The xml string, or null if the serialization failed.
	 */
	public String getObjectModelasStream(Object dataObjectModel, String fileName) {
		OutputStreamWriter osw = null;
		OutputStreamWriter fosw = null;
		OutputStream fOut = null;
		ByteArrayOutputStream bOut = null;
		String categoryAsString = null;
		if (dataObjectModel != null) {
			try {
				Serializer serializer = this.getSerializer();

				bOut = new ByteArrayOutputStream();
				// Writes to memory first. A later failure writing the file still makes the method
				// return null.
				osw = new OutputStreamWriter(bOut);
				serializer.write(dataObjectModel, osw);
				osw.flush();

				if (fileName != null) {
					// Getting fileOutstream
					fOut = this.fileMgr.getFileStreamtoWrite(fileName);
					// A null stream from the file manager throws here, so the method returns null.
					fosw = new OutputStreamWriter(fOut);
					serializer.write(dataObjectModel, fosw);
					fosw.flush();
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Nothing is returned when serialization fails.
				bOut = null;
			} finally {
				if (osw != null) {
					try {
						osw.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fosw != null) {
					try {
						fosw.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			if (bOut != null) {
				// Decoded with the default charset, matching the writer above.
				categoryAsString = bOut.toString();
			}
		}
		return categoryAsString;
	}

	/**
	 * Function to instantiate an object with xml content stream.
	 * 
	 * @param stream
	 *            XML Stream
	 * @param category
	 *            : Category in class Type.
	 * @return Return the object loaded with the stream inside. Return null if
	 *         get any error.
	 */
	public Object getObjectModelFromStream(String stream, Class<?> category) {

		Object dataObjectModel = null;

		if (stream != null && category != null) {
			try {

				Serializer serializer = this.getSerializer();
				Reader reader = new StringReader(stream);
				Object object = category.newInstance();
				// Same non-strict read as initCategory, but the result is not cached.
				dataObjectModel = serializer.read(object.getClass(), reader, false);

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				dataObjectModel = null;
			} catch (InstantiationException e) {
				e.printStackTrace();
				dataObjectModel = null;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				dataObjectModel = null;
			} catch (Exception e) {
				e.printStackTrace();
				dataObjectModel = null;
			}
		}

		return dataObjectModel;
	}

}
