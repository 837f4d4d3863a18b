/*
 * Extends Cache to store whole Java objects in the shared FastCache under dbid, using Java
 * serialization. putObject serializes a value and writes it with the maxPersLife lifetime, or
 * removes the entry when the value is null. getObject reads the bytes and turns a missing, empty
 * or unreadable entry into null. The serialize and deserialize helpers return null instead of
 * throwing. putObject turns that null into an IOException, while getObject passes it on.
 */
package com.caltarex.proxylet.acauth.utils;

import alcatel.tess.hometop.gateways.logger.Logger;

import com.caltarex.dbase.api.FastCacheException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectCache extends Cache {

		public ObjectCache(int id) throws Exception {
			super(id);
		}

		public ObjectCache(String gwAddress, int gwPort, int id) throws Exception {
			super(gwAddress, gwPort, id);
		}
		
		/**
		 * Writes the object into an in-memory buffer and returns its bytes. An object that cannot
		 * be serialized raises an IOException here, so null is returned.
		 */
		protected static byte[] serialize(Object o) {
			ByteArrayOutputStream baos = null;
			ObjectOutputStream oos= null;
			try {
				baos = new ByteArrayOutputStream();
				oos = new ObjectOutputStream(baos);
				oos.writeObject(o);
				return baos.toByteArray();
			} catch (IOException e) {
				if (Logger.isEnabled(0))
					Logger.log(0, "Exception occured during object serialization : " + o, e);
				e.printStackTrace();
				return null;
			} finally {
				if (oos != null) {
					try {
						oos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (baos != null) {
					try {
						baos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}	
		}
		
		/**
		 * A null src makes the ByteArrayInputStream constructor throw NullPointerException, which
		 * is not caught. getObject screens out null and empty arrays before calling this method.
		 */
		protected static Object deserialize(byte[] src) {
			ByteArrayInputStream bais= null;
			ObjectInputStream ois = null;
			Object o = null;
			
			try {
				bais = new ByteArrayInputStream(src);
				ois = new ObjectInputStream(bais);
				o = ois.readObject();
				return o;
			} catch (IOException e) {
				if (Logger.isEnabled(0))
					Logger.log(0, "Exception occured during byte array deserialization : " + src);
				e.printStackTrace();
				return null;
			} catch (ClassNotFoundException e) {
				if (Logger.isEnabled(0))
					Logger.log(0, "Deserialized object class not found");
				e.printStackTrace();
				return null;
			} finally {
				if (bais != null) {
					try {
						bais.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (ois != null) {
					try {
						ois.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		/**
		 * Stores the serialized value under the given key; a null value
		 * removes the entry.
		 * 
		 * @param key
		 * @param value
		 * @throws IOException
		 */
		public void putObject(String key, Object value) throws IOException {
			
			// A null key returns without doing anything.
			if (key == null) return;
			
			byte[] k = key.getBytes();
			if (value == null) {
				try {
					fc.remove(dbid, k);
				} catch (FastCacheException e) {
					// Because of this check, putObject(key, null) on an absent key returns
					// normally, and other removal errors are raised as IOException.
					if (e.getCode() != -7) {
						// Throw an exception only if it is not a NOT_FOUND error
						throw new IOException("Failed to remove entry from " +
								"ObjectCache. Error status is: " + 
								e.getCode() + ". Message is: " + e.getMessage());
					}
				}
			}
			else {
				byte[] v = serialize(value);
				// Serialization failure is reported as IOException, so nothing is written.
				if (v == null)
					throw new IOException("Cannot serialize the value of ObjectCache entry: " + key);
				try {
					// The entry's lifetime is maxPersLife, 100 unless changed, whereas Cache.put
					// uses 0.
					fc.update(dbid, k, v, maxPersLife, true);
				} catch (FastCacheException e) {
					throw new IOException("Failed to add entry in ObjectCache" +
							". Key is: " + key +
							" - value is: " + value +
							" - error status is: " + e.getCode() +
							" - reason is: " + e.getMessage());
				}
			}
		}
		
		/**
		 * Returns the deserialized value stored under the given key, or null.
		 * 
		 * @param key
		 * @throws IOException
		 */
		public Object getObject(String key) throws IOException {
			
			if (key == null)
				return null;
			
			byte[] v = null;
			
			try {
				v = fc.get(dbid, key.getBytes());
			} catch (FastCacheException e) {
				if (-7 == e.getCode()) {
					// The cache does not contains a value associated to the key
					return null;
				}
				throw new IOException("Failed to get entry from ObjectCache. Key is: " + key
						+ " - error status is: " + e.getCode() + " - reason is: " + e.getMessage());
			}
			// An empty stored array is treated as absent and is never passed to deserialize.
			if (v == null || v.length == 0)
				return null;
			// deserialize returns null when the stream is corrupt or a class is missing, so
			// callers get null for those cases as well as for absent keys.
			return deserialize(v);
		}
	
}
